/*
 * Models a transfer rack with two coordinate spaces, a shuttle side and a lift side, built on the
 * shuttle rack parent. Editor values flow into fields through onPropertiesChanged and back out
 * through onAttributesChanged. onReset derives the level offset between the two spaces and finds
 * the connected lift, so getLift returns null until a reset has run. Levels listed in
 * transferConveyors are excluded from hasCoordinate and containsRackLocation. The rack counts as
 * retrieval when exactly one output is a lift, and as storage otherwise.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.LifterViewDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerListProperty;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.PropertyTooltip;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.JFrame;

public class BinFlexiShuttleTransferRack extends BinFlexiShuttleRack 
{
	private static final long serialVersionUID = 1L;
	public static final String SHUTTLE_SPACE = "shuttle";
	public static final String LIFT_SPACE = "lift";

	private static final String CATEGORY_TU_ALIGNMENT = "TU Alignment";

	@PropertyTooltip("are there occupancy sensors or not")
	protected boolean occupancySensors;

	@PropertyTooltip(key="Y of Connected Transfer Conveyors", value="optional list of Y coordinates for which there is no transfer rack<br>"
			+ "because of conveyors at these levels")
	protected List<Integer> transferConveyors;

	@PropertyTooltip(key="Y of Bidirectional Transfer Points", value="optional list of Y coordinates where the transfer compartments are bi-directional (for storage and retrieval)")
	protected List<Integer> bidirectionalTransferpoints;
	
	/**
	 * NON_DEFAULT keeps each of these four offsets out of the serialized JSON while it is 0, the
	 * int default.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip(key="Offset X shuttle PUT", value="MFS: Specifies an offset from the default x-position for shuttle PUTs")
	protected int offsetXShuttlePut;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip(key="Offset Z shuttle PUT", value="MFS: Specifies an offset from the default z-position for shuttle PUTs")
	protected int offsetZShuttlePut;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip(key="Offset X lift PUT booking", value="MFS: Specifies an offset from the default x-position for lift PUT bookings")
	protected int offsetXLiftPutBooking;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip(key="Offset Z lift PUT booking", value="MFS: Specifies an offset from the default z-position for lift PUTs bookings")
	protected int offsetZLiftPutBooking;

	/**
	 * Not serialized; onReset recomputes it as the lift space's first Y minus the shuttle space's
	 * first Y, e.g. a lift starting at Y 3 and a shuttle starting at Y 1 give 2.
	 */
	protected transient int deltaYLiftToShuttle;
	/**
	 * Set in onReset to a BinFlexiShuttleLift found among the outputs, otherwise among the inputs;
	 * it stays null when no lift is connected.
	 */
	protected transient BinFlexiShuttleLift lift;

	public BinFlexiShuttleTransferRack()
	{
		super();
		sizex=0.9;
		sizey=1.0;
		statefull=true;
		coordinates = new ArrayList<AbstractRack2Coordinates>();
		// Only these two space names are expected: onReset logs a warning for any coordinate with
		// another space.
		coordinates.add(new AbstractRack2Coordinates(SHUTTLE_SPACE,1,1,0,900,1,4,0,960,false,false, false));
		coordinates.add(new AbstractRack2Coordinates(LIFT_SPACE,1,2,1,1,1,4,1,1, false,false, false));
		rackFields.clear();
		showSpace = SHUTTLE_SPACE;
		occupancySensors = true;
	}

	/**
	 * Returns the category as shown in the Entity-Menu of the editor
	 */
	@Override
	public String getCategory() 
	{
		return "Bin";
	}

	/**
	 * Clones the entity
	 */
	public Object clone() 
	{
		try {
			return (BinFlexiShuttleTransferRack) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: "+e.toString(), e);
		}
		return null;
	}

	public void onAttributesChanged() 
	{
		super.onAttributesChanged();
		setBooleanProperty("occupancySensors", occupancySensors, "FlexiShuttleTransfer");
		// These display names are the keys read back in onPropertiesChanged, so both places must
		// use the same strings.
		setListProperty("Y of Connected Transfer Conveyors", transferConveyors, "FlexiShuttleTransfer", new IntegerListProperty());
        setListProperty("Y of Bidirectional Transfer Points", bidirectionalTransferpoints, "FlexiShuttleTransfer", new IntegerListProperty());
        setIntegerProperty("offsetXShuttlePut", offsetXShuttlePut, CATEGORY_TU_ALIGNMENT);
        setIntegerProperty("offsetZShuttlePut", offsetZShuttlePut, CATEGORY_TU_ALIGNMENT);
        setIntegerProperty("offsetXLiftPutBooking", offsetXLiftPutBooking, CATEGORY_TU_ALIGNMENT);
        setIntegerProperty("offsetZLiftPutBooking", offsetZLiftPutBooking, CATEGORY_TU_ALIGNMENT);
	}

	public void onPropertiesChanged() 
	{
		occupancySensors = getBooleanProperty("occupancySensors");
		transferConveyors = getListProperty("Y of Connected Transfer Conveyors", Integer.class);
		bidirectionalTransferpoints = getListProperty("Y of Bidirectional Transfer Points", Integer.class);
		offsetXShuttlePut = getIntegerProperty("offsetXShuttlePut");
		offsetZShuttlePut = getIntegerProperty("offsetZShuttlePut");
		offsetXLiftPutBooking = getIntegerProperty("offsetXLiftPutBooking");
		offsetZLiftPutBooking = getIntegerProperty("offsetZLiftPutBooking");
		// Runs after this class's fields are read, so the parent sees the new values.
		super.onPropertiesChanged();
	}

	public void onReset() 
	{
		super.onReset();
		// A value of 1 applies when a space has no coordinate; if a space appears more than once,
		// the last entry's first Y wins.
		int minYLift = 1;
		int minYShuttle = 1;
		for (AbstractRack2Coordinates coord : coordinates)
		{
			if (SHUTTLE_SPACE.equals(coord.getSpace())) minYShuttle = coord.getFirsty();
			else if (LIFT_SPACE.equals(coord.getSpace())) minYLift = coord.getFirsty();
			else
				core.logWarn(this, "illegal space configured: "+coord);
		}
		deltaYLiftToShuttle = minYLift - minYShuttle;
		// Cleared first so that a lift connection removed since the last run does not survive;
		// outputs are scanned after inputs, so a lift on the output side takes precedence.
		lift = null;
		for (Entity input : inputs)
			if (input instanceof BinFlexiShuttleLift) lift = (BinFlexiShuttleLift) input;
		for (Entity output : outputs)
			if (output instanceof BinFlexiShuttleLift) lift = (BinFlexiShuttleLift) output;
	}

	public void onValidate(List<ValidationMessage> messages) 
	{
		super.onValidate(messages);
		for (AbstractRack2Coordinates coordinate : coordinates)
		{
			// The lift space must be one column wide and the shuttle space must span more than one
			// X; only equality of firstX and lastX is tested.
			if (LIFT_SPACE.equals(coordinate.getSpace()) && coordinate.getFirstx() != coordinate.getLastx())
			{
				messages.add(new ValidationMessage(this, "coordinates", "lift space coordinate should have firstX = lastX", ValidationMessage.Severity.MEDIUM));
			}
			if (SHUTTLE_SPACE.equals(coordinate.getSpace()) && coordinate.getFirstx() == coordinate.getLastx())
			{
				messages.add(new ValidationMessage(this, "coordinates", "shuttle space coordinate should have firstX < lastX", ValidationMessage.Severity.MEDIUM));
			}
		}
	}

	public EntityRuntimeDialog getRuntimeDialog(JFrame frame) 
	{
		return new LifterViewDialog(frame);
	}

	/**
	 * Takes the item like the parent class and makes sure it is shown
	 */
	public void onInput(Entity input, Item item) 
	{
		super.onInput(input, item);
		item.setBooleanTag("hide",false);
	}

	/**
	 * Draws the fields of the given coordinate in the link color
	 */
	public void onPlacesDraw(AbstractRack2Coordinates coordinate, int racky, Graphics g, Viewport viewport)
	{
		g.setColor(core.linkColor);
		drawFields(coordinate, racky, g, viewport);
	}

	public void onDrawFillPolygon(Graphics g) 
	{
		g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
	}

	@Override
	public Item getItemAtRackLocation(String space, int racki, int bayi, int levi, int sidei, int deepi) 
	{
		// Only the space and the level are compared, and the bay, side, depth and rack indexes are
		// ignored. An item in the lift or shuttle space also matches at the same level whatever
		// space is asked for, so the first match in getItems order wins. For example, a query for
		// shuttle at level 3 returns a lift item at level 3 if that item comes first.
		for (Item item : getItems())
		{
			String itemSpace = item.getStringTag("space");
			int itemLevi = item.getIntegerTag("y");
			if (itemSpace.equals(space))
			{
				if (itemLevi == levi)
					return item;
			}
			else if (LIFT_SPACE.equals(itemSpace))
			{
				if (itemLevi == levi)
					return item;
			}
			else if (SHUTTLE_SPACE.equals(itemSpace))
			{
				if (itemLevi == levi)
					return item;
			}
		}
		return null;
	}

	/**
	 * Returns the first coordinate whose space equals the argument, or null; getSideOfLift and
	 * getSideOfShuttle need their space to be configured.
	 */
	public AbstractRack2Coordinates getCoordinate(String space)
	{
		for (AbstractRack2Coordinates coordinate : coordinates)
			if (coordinate.getSpace().equals(space))
				return coordinate;
		return null;
	}

	/**
	 * True when a coordinate with this side and space covers y inclusively and y is not a transfer
	 * conveyor level. For example, a range of 1..4 with transferConveyors [2] gives true for 3 and
	 * false for 2; a null list excludes no level.
	 */
	public boolean hasCoordinate(String space, int y, int side)
	{
		for (AbstractRack2Coordinates coordinate : coordinates)
		{
			if (coordinate.getSide() == side && coordinate.getSpace().equals(space) 
					&& coordinate.getFirsty() <= y && y <= coordinate.getLasty())
				if (transferConveyors == null || !transferConveyors.contains(y))
						return true;
		}
		return false;
	}

	@Override
	public boolean containsRackLocation(String space, int aisle, int x, int y, int side, int depth, boolean considerBlocks, AbstractErrorCode errorCode)
	{
		// Adds the same transfer conveyor exclusion as hasCoordinate on top of the parent's check.
		if (super.containsRackLocation(space, aisle, x, y, side, depth, considerBlocks, errorCode))
			if (transferConveyors == null || !transferConveyors.contains(y))
				return true;
		return false;
	}


	////////////////////////  ATTRIBUTSGETTER UND -SETTER

	public boolean isOccupancySensors() {
		return occupancySensors;
	}

	public void setOccupancySensors(boolean occupancySensors) {
		this.occupancySensors = occupancySensors;
	}

	/**
	 * The first BinFlexiShuttle among the inputs, and then among the outputs, supplies the AAC;
	 * the result is empty when no shuttle is connected.
	 */
	public Optional<BinFlexiShuttleAAC> getAac() 
	{
		for (Entity entity : inputs)
			if (entity instanceof BinFlexiShuttle)
				return ((BinFlexiShuttle)entity).getAac();
		for (Entity entity : outputs)
			if (entity instanceof BinFlexiShuttle)
				return ((BinFlexiShuttle)entity).getAac();
		return Optional.empty();
	}

	public BinFlexiShuttleLift getLift() 
	{
		return lift;
	}

	public List<Integer> getBidirectionalTransferpoints() {
		return this.bidirectionalTransferpoints;
	}

	public List<Integer> getTransferConveyors() {
		return this.transferConveyors;
	}

	
	public void setBidirectionalTransferpoints(
			List<Integer> bidirectionalTransferpoints) {
		this.bidirectionalTransferpoints = bidirectionalTransferpoints;
	}

	public void setTransferConveyors(List<Integer> transferConveyors) {
		this.transferConveyors = transferConveyors;
	}

    public boolean isRetrieval()
    {
    	// Retrieval only when exactly one output is a lift; zero or two lift outputs count as
    	// storage.
    	return getOutputs().stream().filter(entity -> (entity instanceof BinFlexiShuttleLift)).count() == 1L;
    }

    public boolean isStorage()
    {
    	// A rack with no lift output therefore reports storage.
    	return !isRetrieval();
    }

	public int getSideOfLift() {
		return getCoordinate(LIFT_SPACE).side;
	}

	public int getSideOfShuttle() {
		return getCoordinate(SHUTTLE_SPACE).side;
	}

	public int getOffsetXShuttlePut()
	{
		return offsetXShuttlePut;
	}
	
	public int getOffsetZShuttlePut()
	{
		return offsetZShuttlePut;
	}

	public int getOffsetXLiftPutBooking()
	{
		return offsetXLiftPutBooking;
	}
	
	public int getOffsetZLiftPutBooking()
	{
		return offsetZLiftPutBooking;
	}
}
