/*
 * Marks the entrance of one aisle in a mobile rack system. It holds only an mrsId and an aisle
 * number, both editable as properties. Vehicles with the same mrsId drive to its position before
 * entering and after leaving that aisle.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;

public class AbstractMRSAisleEntrance extends Entity 
{
	private static final long    serialVersionUID = 1L;
	
	protected int mrsId;
	protected int aisle;
	
	public AbstractMRSAisleEntrance()
	{
		// Small fixed size; aisle and mrsId stay 0 until set through the properties.
		this.sizex = 0.2;
		this.sizey = 0.2;
		this.sizez = 0.2;
		this.aisle = 0;
		this.mrsId  = 0;
	}
	
	@Override
    public void onAttributesChanged()
    {
    	super.onAttributesChanged();
    	setIntegerProperty("mrsId", mrsId, "MRS");
    	setIntegerProperty("aisle", aisle, "MRS");
    }

    @Override
    public void onPropertiesChanged()
    {
    	this.mrsId = getIntegerProperty("mrsId");
    	this.aisle = getIntegerProperty("aisle");
        super.onPropertiesChanged();
    }
    
    @Override
	public Object clone()
    {
    	try 
    	{
			return (AbstractMRSAisleEntrance) super.clone();
		}
    	catch (Exception error) 
    	{
    		core.logError(this, "unable to clone entity: " + error.toString(), error);
    		return null;
		}
    }

	public int getMrsId() {
		return mrsId;
	}

	public void setMrsId(int mrsId) {
		this.mrsId = mrsId;
	}

	public int getAisle() {
		return aisle;
	}

	public void setAisle(int aisle) {
		this.aisle = aisle;
	}

}
