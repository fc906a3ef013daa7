/*
 * Models a pallet conveyor that works as a transfer point of one numbered EMS, identified by an
 * area/location/place triple. The five settings are copied between fields and the editor property
 * sheet in both directions, and onReset looks up the PalletEMSController matching emsNumber. A
 * pallet may be taken only when it has an order, while putting needs no order. Validation either
 * checks that a virtual point has no ports, or runs the inherited checks and then looks for
 * another point on the same EMS with the same id.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.utils.CoreUtils;

import java.awt.Graphics;
import java.util.List;

/**
 * <p>Represents an EMS transfer point. The item has to have an order to be ready
 * for getting. The following properties are supported:</p>
 * <ul>
 * <li>emsNumber, int: number of the EMS system</li>
 * <li>virtual, boolean: if it is a virtual EMS transfer point. If set the TT08xxPalletEMSTransferpoint
 * should have no input or output port.</li>
 * <li>area, int</li>
 * <li>location, int</li>
 * <li>place, int</li>
 * </ul>
 */
public class TT08xxPalletEMSTransferpoint extends TT08xxPalletConveyor implements IEMSTransferpointPreSdxp
{
	private static final long serialVersionUID = 1L;
	
	protected int emsNumber = 0;
	protected int area = 0;
	protected int location = 0;
	protected int place = 0;
	protected boolean virtual = false; 
	/**
	 * Not serialized and null until onReset runs; it is looked up from the emsNumber in effect at
	 * reset time, so changing emsNumber later needs another reset to take effect.
	 */
	protected transient PalletEMSController emsController;

	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();
		// Each value is published with default 0 under the shared "EMS Transfer Point" group,
		// matching the keys read back in onPropertiesChanged.
		setIntegerProperty("emsNumber", emsNumber, 0, "EMS Transfer Point");
		setIntegerProperty("area", area, 0, "EMS Transfer Point");
		setIntegerProperty("location", location, 0, "EMS Transfer Point");
		setIntegerProperty("place", place, 0, "EMS Transfer Point");
		setBooleanProperty("virtual", virtual, "EMS Transfer Point");
	}

	@Override
	public void onPropertiesChanged()
	{
		emsNumber = getIntegerProperty("emsNumber");
		area = getIntegerProperty("area");
		location = getIntegerProperty("location");
		place = getIntegerProperty("place");
		virtual = getBooleanProperty("virtual");
		super.onPropertiesChanged();
	}
	
	@Override
	public void onReset()
	{
		super.onReset();
		// Runs after super.onReset so the lookup sees the simulation state after the inherited
		// reset.
		emsController = CoreUtils.getPalletEMSController(core, emsNumber);
	}
	
	@Override
	public boolean isReadyForGet(Item item)
	{
		// Unlike isReadyForPut, getting also needs hasOrder(), so a pallet without an order stays
		// on the point even when output is otherwise possible.
		return readyForExternalOutput(item) && !isError() && hasOrder();
	}
	
	@Override
	public boolean isReadyForPut(Item item)
	{
		return readyForExternalInput(item) && !isError();
	}

	@Override
	public Object clone()
	{
		try
		{
			return (TT08xxPalletEMSTransferpoint) super.clone();
		}
		catch (Exception e)
		{
			// On failure the error is logged and null is returned, so callers of clone must handle
			// null.
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	/**
	 * Returns the transfer point id in the form area/location/place.
	 */
	@Override
	public String getTransferpointId() 
	{
		// For example area 1, location 20, place 3 gives "1/20/3"; the separators keep triples
		// such as 1/23/4 and 12/3/4 distinct.
		return area + "/" + location + "/" + place;
	}
    
    @Override
    public void onDraw(Graphics g, Viewport viewport)
    {
    	super.onDraw(g, viewport);
    	if (viewport.showDetails(core))
    	{
			drawRotatedString(g, getTransferpointId(), 0, 4, 42);
    	}
    }
    
    @Override
    public String getToolTip()
    {
    	return super.getToolTip() + "<br>transferpointId=" + getTransferpointId();
    }
    
    @Override
    public void onValidate(List<ValidationMessage> results)
    {
    	// A virtual point only gets the port checks; the inherited validation and the uniqueness
    	// check below are skipped.
    	if (virtual)
    	{
	    	if (inputs.size() != 0)
	    	{
	            results.add(new ValidationMessage(this, "virtual", 
	            		"virtual EMS transferpoints should not have input ports", ValidationMessage.Severity.LOW));
	    	}
	    	if (outputs.size() != 0)
	    	{
	            results.add(new ValidationMessage(this, "virtual", 
	            		"virtual EMS transferpoints should not have output port", ValidationMessage.Severity.LOW));
	    	}
    		return;
    	}
        super.onValidate(results);
        
        // check if transfer point ID is unique
		for (Entity entity : core.getEntities())
		{
			if (entity instanceof TT08xxPalletEMSTransferpoint)
			{
				TT08xxPalletEMSTransferpoint tp = (TT08xxPalletEMSTransferpoint) entity;
				// Ids only clash within the same EMS, so "1/2/3" may be reused on another
				// emsNumber; the identity check keeps an entity from matching itself.
				if (getEmsNumber() == tp.getEmsNumber() && this != tp && getTransferpointId().equals(tp.getTransferpointId()))
				{
			        results.add(new ValidationMessage(this, "transfer", "transfer point id " + getTransferpointId() 
			        		+ " is already used by " + tp, ValidationMessage.Severity.MEDIUM));
			        // Stops after the first clash, so each entity reports at most one duplicate;
			        // both entities of a clashing pair report it when validated.
			        break;
				}
			}
		}
    }
    
	@Override
	public boolean hasItem(int type)
	{
		// Assumes the first item is a Pallet; when there is no item the result is false for any
		// type.
		Pallet pallet = (Pallet) getFirstItem();
		if (pallet != null && pallet.getType() == type)
		{
			return true;
		}
		return false;
	}

	@Override
	public int getEmsNumber()
	{
		return emsNumber;
	}

	public void setEmsNumber(int emsNumber)
	{
		this.emsNumber = emsNumber;
	}

	@Override
	public int getArea()
	{
		return area;
	}

	public void setArea(int area)
	{
		this.area = area;
	}

	@Override
	public int getLocation()
	{
		return location;
	}

	public void setLocation(int location)
	{
		this.location = location;
	}

	@Override
	public int getPlace()
	{
		return place;
	}

	public void setPlace(int place)
	{
		this.place = place;
	}

	@Override
	public boolean isVirtual()
	{
		return virtual;
	}

	public void setVirtual(boolean virtual)
	{
		this.virtual = virtual;
	}

	@Override
	public PalletEMSController getEmsController()
	{
		return emsController;
	}

	public void setEmsController(PalletEMSController emsController)
	{
		this.emsController = emsController;
	}
}
