/*
 * Makes a conveyor segment an EMS transfer point, identified by an EMS number and an
 * area/location/place triple. Validation reports a segment with no linked PalletEMSWaypoint, and a
 * transfer point id already used by another IEMSTransferpoint entity with the same EMS number.
 * Location and place serve as the conveyor line and depth descriptors. Segment depth falls back to
 * the conveyor's x size when none is configured.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.entities.IEMSTransferpoint;
import com.dalmelix.simulation.entities.PalletEMSWaypoint;
import com.dalmelix.simulation.properties.IntegerProperty;

import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class CsEMSTransferPointPlugin extends AbstractCsSegmentPlugin
{
	private static final long serialVersionUID = 1L;

	@IntegerProperty(key = "EMS/",
			min = 0,
			tooltip = "EMS conveyor system number")
	protected int emsNumber;

	@IntegerProperty(key = "EMS/",
			min = 0,
			tooltip = "EMS coordinates: area number")
	protected int area;

	@IntegerProperty(key = "EMS/",
			min = 0,
			tooltip = "EMS coordinates: location number")
	protected int location;

	@IntegerProperty(key = "EMS/",
			min = 0,
			tooltip = "EMS coordinates: place number")
	protected int place;

	/**
	 * Returns the superclass clone cast to this type, or null if that call throws.
	 */
	@Override
	public CsEMSTransferPointPlugin clone()
	{
		try
		{
			return (CsEMSTransferPointPlugin) super.clone();
		}
		catch (Exception e)
		{
		}

		return null;
	}

	@Override
	public void onValidate(List<ValidationMessage> results)
	{
		// Adds one message when no linked entity is a PalletEMSWaypoint.
		if (!conveyor.getLinked().stream().anyMatch(PalletEMSWaypoint.class::isInstance))
		{
			results.add(new ValidationMessage(this.conveyor, "transferPoint", "EMS transfer point conveyor is not linked to any EMS waypoint"));
		}

		for (Entity entity : getCore().getEntities())
		{
			if (!(entity instanceof IEMSTransferpoint))
				continue;

			IEMSTransferpoint tp = (IEMSTransferpoint) entity;
			// The reference check skips the conveyor itself. Ids match as strings, so area 2,
			// location 5, place 1 on EMS 1 clashes only with another "2/5/1" on EMS 1.
			if ((emsNumber == tp.getEmsNumber()) && (conveyor != tp) && getTransferpointId().equals(tp.getTransferpointId()))
			{
				results.add(new ValidationMessage(this.conveyor,
						"transfer",
						"transfer point id " + getTransferpointId() + " is already used by " + tp));
				// Stops at the first clash, so validation adds at most one duplicate message.
				break;
			}
		}
	}

	@Override
	boolean isDevice(Entity linked)
	{
		return (linked instanceof PalletEMSWaypoint);
	}

	@Override
	protected int getConveyorLineDescriptor()
	{
		return location;
	}

	@Override
	protected int getConveyorDepthDescriptor()
	{
		return place;
	}

	@Override
	protected int getSegmentDepth()
	{
		// A configured depth above 0 wins. Otherwise sizex times 1000 is truncated toward zero, so
		// 1.25 gives 1250.
		if ((conveyor.getSegParam().getSegmentDepth() > 0))
			return conveyor.getSegParam().getSegmentDepth();
		else
			return (int) (conveyor.getSizex() * 1000.0);
	}

	@Override
	public int getPairBuildingTimeout()
	{
		return 0;
	}

	@Override
	public String getAutoMoveUp()
	{
		return "";
	}

	public String getTransferpointId()
	{
		return area + "/" + location + "/" + place;
	}

	public int getEmsNumber()
	{
		return emsNumber;
	}

	public void setEmsNumber(int emsNumber)
	{
		this.emsNumber = emsNumber;
	}

	public int getArea()
	{
		return area;
	}

	public void setArea(int area)
	{
		this.area = area;
	}

	public int getLocation()
	{
		return location;
	}

	public void setLocation(int location)
	{
		this.location = location;
	}

	public int getPlace()
	{
		return place;
	}

	public void setPlace(int place)
	{
		this.place = place;
	}

}
