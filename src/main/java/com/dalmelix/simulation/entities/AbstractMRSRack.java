/*
 * Models one rack of a mobile rack system, with an mrsId, a wagon number and a static flag as
 * editable properties. On every reset it records its starting position as ground position and
 * clears ventilation mode. It reports its axes of movement from its orientation. When moved, it
 * notifies its inputs, outputs and observers. While moving, it draws its outline and bounds but
 * not its storage places.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.Viewport;

import java.awt.Graphics;

public class AbstractMRSRack extends AbstractRack2 
{
	private static final long    		serialVersionUID = 1L;
	protected int mrsId 		   = 1;
	protected int wagonNumber 	   = 1;
	protected boolean staticRack   = false;
	
	/**
	 * Copied from the current position on each reset, before the superclass reset runs.
	 */
	protected transient double groundPosX;
	protected transient double groundPosY;
	protected transient double groundPosZ;
	/**
	 * invert is not touched by onReset, while ventilationMode is cleared there.
	 */
	protected transient boolean invert;
	protected transient boolean ventilationMode;

    @Override
	public void onReset()
	{
    	setGroundPosX(getPosx());
    	setGroundPosY(getPosy());
    	setGroundPosZ(getPosz());
    	this.ventilationMode = false;
    	super.onReset();
	}
    
    @Override
    public void onAttributesChanged()
    {
    	super.onAttributesChanged();
    	setIntegerProperty("mrsId", mrsId, "Mobile Rack");
    	setIntegerProperty("wagonNumber", wagonNumber, "Mobile Rack");
    	setBooleanProperty("staticRack", staticRack, "Mobile Rack");
    }
    
    @Override
    public void onPropertiesChanged()
    {
    	this.mrsId = getIntegerProperty("mrsId");
    	this.wagonNumber = getIntegerProperty("wagonNumber");
    	this.staticRack = getBooleanProperty("staticRack");
        super.onPropertiesChanged();
    }
    
    @Override
	public Object clone()
    {
    	try 
    	{
			return (AbstractMRSRack) super.clone();
		}
    	catch (Exception error) 
    	{
    		core.logError(this, "unable to clone entity: " + error.toString(), error);
    		return null;
		}
    }
    
    @Override
	public void onMoved(double x, double y, double z)
	{
		super.onMoved(x, y, z);
		// After the inherited move handling, linked inputs, outputs and observers are notified of
		// the new position.
		triggerInputs();
		triggerOutputs();
		triggerObservers(null, null);
	}
    
    @Override
	public void onDraw(Graphics g, Viewport viewport)
    {
    	getViewportPolygon(viewport, xpointsi, ypointsi);
        if (!this.transparent)
        {
        	g.setColor(getBackgroundColor());
            g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
        }
        // Storage places are drawn only when the rack stands still and the shown space has
        // coordinates.
        if (!isMoving())
        {
	        AbstractRack2Coordinates coordinate = spaces.get(this.showSpace);
	        if (coordinate != null)
	        {
	        	onPlacesDraw(coordinate, -1, g, viewport);
	        }
        }
        drawRackBounds(g, viewport, false);
        
        if (viewport.showDetails(core)) g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
    }
    
	public String getSpaceForAisle(int aisle)
	{
		// Returns the space of the first coordinate entry for the aisle, or an empty string when
		// no entry matches.
		for (AbstractRack2Coordinates c: coordinates)
		{
			if (c.getAisle() == aisle) return c.getSpace();
		}
		return "";
	}
    
    public boolean moveAlongX()
    {
    	// X is the moving axis for orientation "y" and Y for orientation "x"; any other value
    	// enables neither, while Z is always enabled.
    	return orientation.equals("y");
    }
    
    public boolean moveAlongY()
    {
    	return orientation.equals("x");
    }
    
    public boolean moveAlongZ()
    {
    	return true;
    }

	public int getMrsId() {
		return mrsId;
	}

	public void setMrsId(int mrsId) {
		this.mrsId = mrsId;
	}

	public boolean isVentilationMode() {
		return ventilationMode;
	}

	public void setVentilationMode(boolean ventilationMode) {
		this.ventilationMode = ventilationMode;
	}

	public boolean isInvert() {
		return invert;
	}

	public void setInvert(boolean invert) {
		this.invert = invert;
	}

	public double getGroundPosX() {
		return groundPosX;
	}

	public void setGroundPosX(double groundPosX) {
		this.groundPosX = groundPosX;
	}

	public double getGroundPosY() {
		return groundPosY;
	}

	public void setGroundPosY(double groundPosY) {
		this.groundPosY = groundPosY;
	}

	public double getGroundPosZ() {
		return groundPosZ;
	}

	public void setGroundPosZ(double groundPosZ) {
		this.groundPosZ = groundPosZ;
	}

	public boolean isStaticRack() {
		return staticRack;
	}

	public void setStaticRack(boolean staticRack) {
		this.staticRack = staticRack;
	}

	public int getWagonNumber() {
		return wagonNumber;
	}

	public void setWagonNumber(int wagonNumber) {
		this.wagonNumber = wagonNumber;
	}
}
