package com.dalmelix.simulation.entities;

/**
 * Interface for all entities that act as srm transferpoint for discrete
 * connections with SRM.
 */
public interface ISRMDiscreteTransferPoint extends ISRMTransferPoint {

	/**
	 * Gets the aisle and aisle x value.
	 * 
	 * @return The aisle and aisle x position value
	 */
	public int getAisle();

	/**
	 * Gets the side index of the transferpoint.
	 * 
	 * @return Side index
	 */
	public int getSide();

	/**
	 * Gets the x value of the transferpoint position.
	 * 
	 * @return The x position value
	 */
	public int getX();

	/**
	 * Gets the y value of the transferpoint position.
	 * 
	 * @return The y position value
	 */
	public int getY();

	/**
	 * Gets the depth value of the transferpoint position.
	 * 
	 * @return The depth position value
	 */
	public int getDepth();

}
