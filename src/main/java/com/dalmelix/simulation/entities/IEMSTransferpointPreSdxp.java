package com.dalmelix.simulation.entities;

/**
 * Interface for all entities that act as pallet conveyor system transferpoint
 * with presdxp parameters.
 */
public interface IEMSTransferpointPreSdxp extends IEMSTransferpoint {

	/**
	 * Gets the conveyor system number.
	 * 
	 * @return The conveyor system number
	 */
	public int getConveyorSystem();

	/**
	 * Gets the conveyor unit number.
	 * 
	 * @return The conveyor unit number
	 */
	public int getConveyorUnit();

	/**
	 * Gets the conveyor position.
	 * 
	 * @return The conveyor position
	 */
	public int getConveyorPosition();

	/**
	 * Matches only the conveyor system number.
	 */
	@Override
	public default boolean isConveyorSystem(final int csNumber) {

		return this.getConveyorSystem() == csNumber;

	}

	/**
	 * Lookup by name is not supported: the result is always false for any name, null included.
	 */
	@Override
	public default boolean isConveyorSystem(final String sysName) {

		return false;

	}

}
