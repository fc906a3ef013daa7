/*
 * Gives an id, plus controller and service names that are null unless an implementation overrides
 * them.
 */
package com.dalmelix.simulation.entities.mfs;

public interface IMfsDeviceController {
	
	public String getId();
	
	default public String getMfsDeviceControllerName() {
		return null;
	}
	
	default public String getMfsServiceName() {
		return null;
	}
}
