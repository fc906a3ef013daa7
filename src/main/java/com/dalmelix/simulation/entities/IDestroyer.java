package com.dalmelix.simulation.entities;

/**
 * Interface to implement for an entity that is able of destroying the items.
 */
public interface IDestroyer extends IInterruptable {

	void setDestructionInterval(int destructionInterval);

	int getDestructionInterval();

	/**
	 * These deprecated aliases with the double-l spelling only forward to the interval accessors
	 * above.
	 */
	@Deprecated
	public default void setDestructionIntervall(final int destructionInterval) {

		this.setDestructionInterval(destructionInterval);

	}

	@Deprecated
	public default int getDestructionIntervall() {

		return this.getDestructionInterval();

	}

}
