package com.dalmelix.simulation.entities;

/**
 * Interface for all entities that act as miniload conveyor system transferpoint
 * for connections with AbstractMRS compatible entities.
 */
public interface IMRSTransferPoint extends IRackLocation, ISRMTransferPoint {

	/**
	 * Gets the MRS id this transferpoint is connected to.
	 * 
	 * @return The mrs id
	 */
	public int getMrsId();

	/**
	 * Gets the wagon number for this transferpoint.
	 * 
	 * @return The wagon number
	 */
	public int getWagonNumber();

	/**
	 * Gets the x ground position value of the wagon if the wagon should move to
	 * this transferpoint.
	 * 
	 * @return The x ground position
	 */
	public double getGroundPosX();

	/**
	 * Gets the y ground position value of the wagon if the wagon should move to
	 * this transferpoint.
	 * 
	 * @return The y ground position
	 */
	public double getGroundPosY();

	/**
	 * Gets the z ground position value of the wagon if the wagon should move to
	 * this transferpoint.
	 * 
	 * @return The z ground position
	 */
	public double getGroundPosZ();

}
