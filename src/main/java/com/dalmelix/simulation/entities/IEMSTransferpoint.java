package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;

import java.util.List;

/**
 * Interface for all entities that act as pallet conveyor system transferpoint.
 */
public interface IEMSTransferpoint {

	/**
	 * Gets the transferpoint ID.
	 * 
	 * @return The transferpoint id
	 */
	public String getTransferpointId();

	/**
	 * Checks if transferpoint is ready to get a pallet by the sender.
	 * 
	 * @param sender The sender
	 * 
	 * @return True if ready to get, otherwise false
	 */
	public boolean isReadyForGet(Item sender);

	/**
	 * Checks if transferpoint is ready for put by the receiver pallet.
	 * 
	 * @param receiver The receiver
	 * 
	 * @return True if ready for put, otherwise false
	 */
	public boolean isReadyForPut(Item receiver);

	/**
	 * Gets the EMS number of the transferpoint. If ems number is not needed, -1
	 * will be returned, otherwise 0 or greater.
	 * 
	 * @return The number of ems
	 */
	public int getEmsNumber();

	/**
	 * Gets the area number of the transferpoint. If area is not situated on the
	 * pallet conveyor system or doesn't need an area, -1 will be returned,
	 * otherwise 0 or greater.
	 * 
	 * @return The area number
	 */
	public int getArea();

	/**
	 * Gets the location number of the transferpoint. If location is not situated
	 * on the pallet conveyor system or doesn't need a location, -1 will be
	 * returned, otherwise 0 or greater.
	 * 
	 * @return The location number
	 */
	public int getLocation();

	/**
	 * Gets the place number of the transferpoint. If place is not situated on the
	 * pallet conveyor system or doesn't need a place, -1 will be returned,
	 * otherwise 0 or greater.
	 * 
	 * @return The place number
	 */
	public int getPlace();

	/**
	 * Checks if this transferpoint is a virtual transferpoint.
	 * 
	 * @return True if virtual, others false
	 */
	public boolean isVirtual();

	/**
	 * Checks if transferpoint is situated on the given pallet conveyor system
	 * number.
	 * 
	 * @param csNumber The number of the conveyor system
	 * 
	 * @return True if it is situated on the given pallet conveyor system,
	 *         otherwise false
	 */
	public boolean isConveyorSystem(int csNumber);

	/**
	 * Checks if transferpoint is situated on the given pallet conveyor system
	 * name.
	 * 
	 * @param csName The name of the conveyor system
	 * 
	 * @return True if it is situated on the given pallet conveyor system,
	 *         otherwise false
	 */
	public boolean isConveyorSystem(String csName);

	/**
	 * Gets input entity with given index.
	 * 
	 * @param inputIndex The index of the input entity
	 * 
	 * @return The entity
	 */
	public Entity getInputEntity(int inputIndex);

	/**
	 * Get inputs of this transferpoint.
	 * 
	 * @return List of inputs
	 */
	public List<Entity> getInputs();

	/**
	 * Get outputs of this transferpoint.
	 * 
	 * @return List of outputs
	 */
	public List<Entity> getOutputs();

	/**
	 * Same signature as getId in the other entity interfaces, so one implementation serves them
	 * all.
	 */
	public String getId();

	/**
	 * Returns a plain Entity, separate from the typed EMS controller below.
	 */
	public Entity getController();

	public PalletEMSController getEmsController();

	/**
	 * default true
	 * 
	 * @return true if these transferpoints should be able to handle tu type errors
	 *         -> which triggers no pallet errors
	 */
	public default boolean canHandleTuTypeErrors() {

		// By default, TU type errors are handled by the transferpoint and raise no pallet errors.
		return true;

	}

	/**
	 * A class that also implements IRackLocation gets a single method for this and for hasItem(int
	 * rackaisle), although the two take different meanings of the int.
	 */
	public boolean hasItem(int outOfOrderIndex);

}
