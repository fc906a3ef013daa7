/*
 * Adds a manual release button to a conveyor location where a forklift drops off or picks up load
 * units. registerButton hands one button to the segment point and to each of its places. On a
 * retrieval point, onInput activates the button while the pair holds items. onButtonPressed
 * deactivates it and triggers the segment conveyor, and readyForInput then refuses items from
 * outside the segment. onOutput resets the button and retriggers inputs once the pair is empty.
 * All of this depends on the retrieval flag, which initializeConveyors derives from the segment
 * parameters.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.StringProperty;

@JsonTypeInfo(use= JsonTypeInfo.Id.NONE)
public class CsForkliftTransferPointPlugin extends AbstractCsSegmentPlugin
        implements IButtonPlugin<SdxpItemReleaseButton>
{
	private static final long serialVersionUID = 1L;

	/**
	 * The same value is reported as the conveyor depth descriptor and, as text, as the transfer
	 * point id.
	 */
	@IntegerProperty(
			key="SP/depth",
			min = 0,
			tooltip = "segment point depth descriptor for this location (defines the order in the segments structure)"
	)
	protected int depth;

	@IntegerProperty(
			key="SP/pairBuildingTimeout",
			min = 0,
			tooltip = "conveyor retrieval point: for SOC-controlled pair-building, configure a timeout value (in milliseconds),<br>otherwise set the value 0 for MFS control or for single-place transfer points"
	)
	protected int pairBuildingTimeout;

	@StringProperty(
			key="SP/autoMoveUp",
			allowedProvider = "outputConveyorAliases",
			allowOther = true,
			allowOtherEmpty = true,
			tooltip = "conveyor retrieval point: set the next conveyor location to move to,<br>if after pair-building timeout or after partial \"get\" items move up to fill in gaps"
	)
	protected String autoMoveUp;

	@StringProperty(
			key="SP/wmsTransferLocationName",
			tooltip = "name of the WMS location associated with this conveyor location,<br>i.e. where the forklift drops to or picks up from"
	)
	protected String wmsTransferLocationName;

	/**
	 * Transient, so it is not serialized. It stays null until registerButton or setButton supplies
	 * it, and a null button counts as interrupted.
	 */
	protected transient SdxpItemReleaseButton button;

	@Override
	public CsForkliftTransferPointPlugin clone()
	{
		try
		{
			return (CsForkliftTransferPointPlugin)super.clone();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	@Override
	boolean isDevice(Entity linked)
	{
		return false;
	}

	@Override
	protected CsForkliftTransferPointPlugin getSegmentPoint()
	{
		return (CsForkliftTransferPointPlugin)super.getSegmentPoint();
	}

	/**
	 * With no segment point nothing is registered. Otherwise the button goes onto the segment
	 * point's plugin and onto the plugin of each segment place, so every place plugin must be a
	 * CsForkliftTransferPointPlugin or the cast fails.
	 */
	@Override
	public void registerButton(SdxpItemReleaseButton _button)
	{
		// pass the button on to the segment point and all of its places
		if(segmentPoint != null)
		{
			getSegmentPoint().setButton(_button);
			segmentPoint.getSegmentPlaces().values()
				.forEach(place -> ((CsForkliftTransferPointPlugin)place.getPlugin()).setButton(_button));
		}
	}

	@Override
	public void initializeConveyors()
	{
		super.initializeConveyors();

		if(segmentPoint != null)
		{
			// A positive request repeat time marks the point as a retrieval point, and a positive
			// occupied repeat time marks it as a storage point; both can be true at once.
			retrieval = segmentPoint.getConveyor().getSegParam().getRequestRepeatTime() > 0;
			storage = segmentPoint.getConveyor().getSegParam().getOccupiedRepeatTime() > 0;
		}
	}

	/**
	 * True when no button is attached, so all the button gating in this class switches off for
	 * points without a button.
	 */
	public boolean isButtonInterrupted()
	{
		return button == null || button.isInterrupted();
	}

	public boolean isButtonPressed()
	{
		return button != null && button.isPressed();
	}

	@Override
	public void onButtonPressed(SdxpItemReleaseButton pressedButton)
	{
		// Deactivates the button first, then, if a segment point exists, triggers the segment
		// point's conveyor from this conveyor with a delay of 0.
		button.setActive(false);
		if(segmentPoint != null)
			conveyor.triggerEntity(segmentPoint.getConveyor(), 0L);
	}

	@Override
	public void onInput(Entity input, Item item)
	{
		super.onInput(input, item);

		// only inputs from outside the segment are considered
		if (retrieval
			&& !conveyors.containsValue(input)
			&& !(input instanceof AbstractSdxpConveyor)
			&& segmentPoint != null)
		{
			// while the pair is stationary and the button is usable,
			// the button is active only as long as the pair holds items
			if (super.isPairStationary()
				&& !isButtonInterrupted())
			{
				if(!isPairEmpty())
					button.setActive(true);
				else if(button.isActive())
					button.setActive(false);
			}
		}
	}

	@Override
	public void onOutput(Entity output, Item item)
	{
		super.onOutput(output, item);

		// check if this is a retrieval point
		if (retrieval
			&& segmentPoint != null && button != null)
		{
			// if the pair is empty, reset active and pressed
			if(isPairEmpty())
			{
				button.setActive(false);
				button.setPressed(false);

				segmentPoint.getConveyor().triggerInputs();
			}
		}
	}

	@Override
	public Boolean readyForInput(Entity input, Item item)
	{
		// A non-null answer from the base class decides. Null is returned only when neither the
		// base class nor the pressed-button rule below decides.
		Boolean result = super.readyForInput(input, item);
		if(result != null)
			return result;

		// if this is a retrieval point
		if (button != null
			&& retrieval
			&& segmentPoint != null)
		{
			// only inputs from outside the segment are blocked
			if (!conveyors.containsValue(input)
					&& !(input instanceof AbstractSdxpConveyor)) {
				if (!isButtonInterrupted()) {
					// button pressed: flow has to stop into conveyor
					if (button.isPressed())
						return false;
				}
			}
		}

		return null;
	}

	@Override
	public boolean isPairWaitingForSegmentReply()
	{
		// with a usable button, an occupied pair only counts once the button is pressed
		if(super.isPairWaitingForSegmentReply())
		{
			// With a usable button, an empty pair gives true and an occupied pair gives true only
			// once the button is pressed. For example, two items waiting and no press gives false.
			// An interrupted or missing button keeps the base result.
			if(!isButtonInterrupted())
				return isPairEmpty() || isButtonPressed();
			else
				return true;
		}
		else
			return false;
	}

	@Override
	public boolean isPairStationary()
	{
		// with a usable button, an occupied pair only counts once the button is pressed
		if(super.isPairStationary())
		{
			// Same rule as isPairWaitingForSegmentReply, applied to the base stationary check.
			if(!isButtonInterrupted())
				return isPairEmpty() || isButtonPressed();
			else
				return true;
		}
		else
			return false;
	}

	/**
	 * Depth 3 gives the id "3".
	 */
	public String getTransferpointId() {
		return String.valueOf(depth);
	}

	@Override
	protected int getConveyorLineDescriptor()
	{
		return 1;
	}

	@Override
	protected int getConveyorDepthDescriptor()
	{
		return depth;
	}

	@Override
	protected int getSegmentDepth()
	{
		// A positive configured segment depth wins. Otherwise the conveyor length is multiplied by
		// 1000 and truncated, so sizex 1.25 gives 1250.
		if(conveyor.getSegParam().getSegmentDepth() > 0)
			return conveyor.getSegParam().getSegmentDepth();

		return (int)(conveyor.getSizex() * 1000);
	}

	@Override
	public int getPairBuildingTimeout()
	{
		return 0;
	}

	@Override
	public String getAutoMoveUp()
	{
		return autoMoveUp;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public String getWmsTransferLocationName() {
		return wmsTransferLocationName;
	}

	public void setWmsTransferLocationName(String wmsTransferLocationName) {
		this.wmsTransferLocationName = wmsTransferLocationName;
	}

	public SdxpItemReleaseButton getButton() {
		return button;
	}

	public void setButton(SdxpItemReleaseButton button) {
		this.button = button;
	}
}
