/*
 * Describes an overhead component that always reports the type "UnloadingBuffer". It carries one
 * editable string property, bufferType, which is read and written through its getter and setter.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.properties.StringProperty;

public class OverheadUnloadingBufferComponent extends AbstractOverheadComponent {
	
	private static final long serialVersionUID = 1L;

	public static final String TYPE = "UnloadingBuffer";
	
	@StringProperty(tooltip="Type of the Unloading-Buffer")
	protected String bufferType;
	
	@Override
	public String getType() {
		return TYPE;
	}
	
	public String getBufferType() {
		return bufferType;
	}
	
	public void setBufferType(String bufferType) {
		this.bufferType = bufferType;
	}
	
}
