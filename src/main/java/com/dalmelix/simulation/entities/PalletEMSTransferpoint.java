/*
 * Models a pallet conveyor acting as an EMS transfer point, identified by EMS number and
 * area/location/place coordinates. onAttributesChanged publishes these fields to the property
 * sheet, and onPropertiesChanged reads them back before the base class handles its own. onReset
 * looks up the controller by emsNumber, so getEmsController is filled only after a reset. External
 * get and put also require that the point is not in error. Validation checks that the id is unique
 * for real points and that virtual points have no ports.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.utils.CoreUtils;

import java.awt.Graphics;
import java.util.List;

public class PalletEMSTransferpoint extends PalletConveyor implements IEMSTransferpointPreSdxp
{
	private static final long serialVersionUID = 1L;

	@PropertyTooltip("EMS conveyor system number")
	protected int emsNumber = 0;

	@PropertyTooltip("area number<br>Area, location and place numbers define the EMS location coordinates")
	protected int area = 0;

	@PropertyTooltip("location number<br>Area, location and place numbers define the EMS location coordinates")
	protected int location = 0;

	@PropertyTooltip("place number<br>Area, location and place numbers define the EMS location coordinates")
	protected int place = 0;

	@PropertyTooltip("does this entity represent a virtual destination defined for use in TT1611 transport telegrams?")
	protected boolean virtual = false;

	/**
	 * Transient, so it is not serialized and has to be resolved again; onReset fills it from the
	 * core by emsNumber.
	 */
	protected transient PalletEMSController emsController;

	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();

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

		// The fields are updated before the base class processes its properties, so anything it
		// reads through this class's getters gets the new values.
		super.onPropertiesChanged();
	}

	@Override
	public void onReset()
	{
		super.onReset();
		// A fresh lookup runs on every reset, so a changed emsNumber takes effect at the next
		// reset.
		emsController = CoreUtils.getPalletEMSController(core, emsNumber);
	}

	@Override
	public boolean isReadyForGet(Item item)
	{
		// Items leave only while the point is ready for external output and not in error;
		// isReadyForPut applies the same rule to input.
		return readyForExternalOutput(item) && !isError();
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
			return (PalletEMSTransferpoint) super.clone();
		}
		catch (Exception e)
		{
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public String getTransferpointId()
	{
		// Built from area, location and place only; for example area 1, location 2101 and place 1
		// give "1/2101/1". emsNumber is not part of the id.
		return area + "/" + location + "/" + place;
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport)
	{
		super.onDraw(g, viewport);

		// The id is drawn only in detail view; material flow points pass 42 instead of 28 as the
		// last label argument.
		if (viewport.showDetails(core))
		{
			if (isMaterialFlowPoint())
			{
				drawRotatedString(g, getTransferpointId(), 0, 4, 42);
			}
			else
			{
				drawRotatedString(g, getTransferpointId(), 0, 4, 28);
			}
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
		// Validation for non-virtual transfer points
		if (!virtual)
		{
			super.onValidate(results);

			// Verify that transfer point id is unique
			for (Entity entity : core.getEntities())
			{
				if (entity instanceof PalletEMSTransferpoint)
				{
					PalletEMSTransferpoint tp = (PalletEMSTransferpoint) entity;

					// Ids clash only within the same EMS number, and the entity is skipped when
					// compared with itself. The first duplicate adds one HIGH message and stops
					// the scan.
					if (getEmsNumber() == tp.getEmsNumber() && this != tp && getTransferpointId().equals(tp.getTransferpointId()))
					{
						results.add(new ValidationMessage(this, "transfer", "transfer point id " + getTransferpointId() + " is already used by " + tp, ValidationMessage.Severity.HIGH));
						return;
					}
				}
			}
		}
		// Validation for virtual transfer points
		else
		{
			// Validate number of inputs
			if (inputs.size() != 0)
			{
				// Each port check adds its own LOW message, so a virtual point with both inputs
				// and outputs gets two.
				results.add(new ValidationMessage(this, "virtual", "virtual EMS transferpoints should not have input ports", ValidationMessage.Severity.LOW));
			}

			// Validate number of outputs
			if (outputs.size() != 0)
			{
				results.add(new ValidationMessage(this, "virtual", "virtual EMS transferpoints should not have output ports", ValidationMessage.Severity.LOW));
			}
		}
	}

	@Override
	public boolean hasItem(int type)
	{
		// Only the first item is checked; an empty conveyor returns false.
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

	@Override
	public int getConveyorPosition()
	{
		return getConveyorPlace();
	}
}
