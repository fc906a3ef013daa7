/*
 * Holds a serializable pair of strings, a conveyor station name and a transfer location kind, with
 * plain getters and setters and no validation of its own.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

/**
 * Configuration of a station connection for a conveyor. 
 **/
public class ConveyorStationConfiguration implements Serializable 
{
	private static final long serialVersionUID = 1L;

	@StringProperty(tooltip="WMS: (optional) the name of the conveyor station this entity is a transfer location for. " +
    		"<br>Note: if this entity is a transfer location of a conveyor station group this property must be empty.")
	protected String conveyorStation;
	
	/**
	 * The annotation lists the empty string, ENTRY and EXIT, but the two-argument constructor and
	 * the setter store any string without checking that list.
	 */
	@StringProperty(allowed={ "", "ENTRY", "EXIT" }, tooltip="WMS: (optional) the kind of transfer location. Only used if either conveyorStation is set " +
			"<br>or if this entity belongs to a ConveyorStationGroup." +
	   		"<br>  ENTRY: entry transfer location, used as transport destination" +
	   		"<br>  EXIT: exit transfer location for conveyor station, used as source for transport creation")
	protected String transferLocationKind;		
	
	/**
	 * Leaves both fields null, so the object can be created first and filled through the setters.
	 */
	public ConveyorStationConfiguration() {
	}
	
	public ConveyorStationConfiguration(String conveyorStation, String transferLocationKind) {
		this.conveyorStation = conveyorStation;
		this.transferLocationKind = transferLocationKind;
	}

	public String getConveyorStation() {
		return conveyorStation;
	}

	public void setConveyorStation(String conveyorStation) {
		this.conveyorStation = conveyorStation;
	}

	public String getTransferLocationKind() {
		return transferLocationKind;
	}

	public void setTransferLocationKind(String transferLocationKind) {
		this.transferLocationKind = transferLocationKind;
	}

	@Override
	public String toString()
	{
		// Null fields print as the text null, e.g. a default instance gives conveyorStation=null,
		// transferLocationKind=null.
		return "ConveyorStationConfiguration [conveyorStation=" + conveyorStation + ", transferLocationKind=" + transferLocationKind + "]";
	}
	
	
}
