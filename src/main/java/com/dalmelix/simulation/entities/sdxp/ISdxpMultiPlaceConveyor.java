package com.dalmelix.simulation.entities.sdxp;

/** an SDXP conveyor extended with a multiplace plugin
 */
public interface ISdxpMultiPlaceConveyor {

	/**
	 * Returns the plugin that supplies this conveyor's multiple places.
	 */
	public abstract CsMultiPlacePlugin getMultiPlacePlugin();

}
