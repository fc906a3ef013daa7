/*
 * Pile dropping point extended with a persisted conveyorId, stored under the "ppsModule" property
 * group and read back before the superclass hook runs.
 */
package com.dalmelix.simulation.entities;

public class PPSPileDroppingPoint extends PCXAFramePileDroppingPoint {

	
	private static final long serialVersionUID = 1L;

	protected String conveyorId;

	
	@Override
	public void onPropertiesChanged()
	{
		conveyorId = getStringProperty("conveyorId");
		super.onPropertiesChanged();
	}
	
	@Override
	public void onAttributesChanged() 
	{
		super.onAttributesChanged();
		setStringProperty("conveyorId", conveyorId,"ppsModule");
	}

	public String getConveyorId() 
	{
		return this.conveyorId;		
	}

	public void setConveyorId(String conveyorId)
	{
		this.conveyorId = conveyorId;
	}
	
}
