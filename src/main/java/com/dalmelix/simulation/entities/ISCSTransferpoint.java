package com.dalmelix.simulation.entities;

/**
 * Interface for all entities that act as miniload conveyor system transferpoint.
 */
public interface ISCSTransferpoint {
	
	/**
	 * These are integer SCS coordinates, declared in X, Z, Y order; the getPos methods below
	 * return double positions.
	 */
	public int getScsNumber();
	
	public int getScsAisle();
	
	public int getScsX();
	
	public int getScsZ();
	
	public int getScsY();
	
	/**
	 * Gets the positions x value.
	 * 
	 * @return The positions x
	 */
	public double getPosx();
	
	/**
	 * Gets the positions y value.
	 * 
	 * @return The positions y
	 */
	public double getPosy();
	
	/**
	 * Gets the positions z value.
	 * 
	 * @return The positions z
	 */
	public double getPosz();

}
