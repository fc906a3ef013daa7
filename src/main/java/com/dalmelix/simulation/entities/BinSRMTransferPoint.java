package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.OccupancyNotificationEvent;
import com.dalmelix.simulation.items.Bin;

import java.awt.Graphics;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A conveyor acting as one rack location aisle/x/y/side/depth for an SRM; it pairs bins from
 * deeper locations and sends a nopair bin on after a timeout.
 */
public class BinSRMTransferPoint extends BinConveyor implements IRackLocation2, ISRMDiscreteTransferPoint
{
	private static final long	serialVersionUID	= 1L;

	protected int				aisle				= 0;

	protected int				x					= 0;

	protected int				y					= 0;

	protected int				side				= 0;

	protected int				depth				= 0;

	protected int				scannerNumber		= 0;

	/**
	 * -1 means no nopair direction is declared.
	 */
	protected int				nopairDirection		= -1;

	public BinSRMTransferPoint()
	{
		super();

		// this transfer point uses no overflow strategies
		overflowStrategies.clear();
	}

	@Override
	public void onLoad()
	{
		super.onLoad();
	}

	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();

		setIntegerProperty("aisle", aisle, 0, "Transfer Point");
		setIntegerProperty("x", x, 0, "Transfer Point");
		setIntegerProperty("y", y, 0, "Transfer Point");
		setIntegerProperty("side", side, 0, "Transfer Point");
		setIntegerProperty("depth", depth, 0, "Transfer Point");
		setIntegerProperty("scannerNumber", scannerNumber, 0, "Material Flow Point");
		setIntegerProperty("nopairDirection", nopairDirection, -1, "Transfer Point");
	}

	@Override
	public void onPropertiesChanged()
	{
		// Fields are read before the parent handler runs; keep this order if the parent uses them.
		aisle = getIntegerProperty("aisle");
		x = getIntegerProperty("x");
		y = getIntegerProperty("y");
		side = getIntegerProperty("side");
		depth = getIntegerProperty("depth");
		scannerNumber = getIntegerProperty("scannerNumber");
		nopairDirection = getIntegerProperty("nopairDirection");

		super.onPropertiesChanged();
	}

	@Override
	public Object clone()
	{
		try
		{
			return (BinSRMTransferPoint) super.clone();
		}
		catch (Exception e)
		{
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onStartOutput(Entity output, Item item)
	{
		// Move-up only happens when the bin leaves for something that is not a rack location.
		if (!(output instanceof IRackLocation))
		{
			Collection<BinConveyor> all = directions.values();

			for (BinConveyor other : all)
			{
				// if there are any other relevant rack locations feeding this one with a greater depth
				if (other != this && other.isRelevantRackLocation() && getInputPort(other) != -1 && getDepth() < other.getDepth())
				{
					// Assumes every item on the neighbours is a Bin.
					Bin bin = (Bin) other.getFirstItem();

					// if they have a pairable bin, and it's not moving yet
					if (bin != null && !bin.isMoving() && !bin.getBooleanTag("nopair") && !bin.getBooleanTag("moveup"))
					{
						// move the bin up to this transfer point without sending a completion
						core.logInfo(this, "move-up bin " + bin + " from relevant rack location " + other + " to " + this);
						// The waiting bin follows this point's current direction; it sends no
						// completion and may not overflow.
						bin.setIntegerTag("direction", directionNumber);
						bin.setBooleanTag("nopair", false);
						bin.setBooleanTag("moveup", true);
						bin.setBooleanTag("sendCompletion", false);
						bin.setBooleanTag("allowOverflow", false);
					}
				}
			}
		}

		// Runs after retagging, so the parent sees the move-up tags.
		super.onStartOutput(output, item);
	}

	@Override
	public void onInput(Entity input, Item item)
	{
		// input from some source
		super.onInput(input, item);

		Bin bin = (Bin) item;

		// set the bin location
		item.setIntegerTag("aisle", aisle);
		item.setIntegerTag("x", x);
		item.setIntegerTag("y", y);
		item.setIntegerTag("side", side);
		item.setIntegerTag("depth", depth);

		// if a nopair direction is declared, schedule a trigger for the nopair timeout
		if (directionExists(nopairDirection))
			triggerEntity(this, item.getIntegerTag("pairTimeout"));

		// if this is a rack location and the pair is complete, mark completion
		if (isRelevantRackLocation() && isPairComplete())
		{
			core.logInfo(this, "bin " + bin + " completes pair at " + this);
			bin.setIntegerTag("direction", getDirectionNumber());
			bin.setBooleanTag("nopair", false);
			bin.setBooleanTag("moveup", false);
			bin.setBooleanTag("sendCompletion", true);
			bin.setBooleanTag("allowOverflow", false);

			// handle the completion if the bin carries a scanner number
			int scanner = bin.getIntegerTag("scanner");
			// Scanner 0 means the completion is not handled here.
			if (scanner != 0)
				handleCompletion(bin);
		}

		// if a notification timeout is declared, create the event to handle it
		int timeout = bin.getIntegerTag("notificationTimeout");
		if (timeout > 0)
		{
			OccupancyNotificationEvent event = new OccupancyNotificationEvent();

			// the timeout is given in tenths of a second
			event.setTime(core.now() + timeout * 100);
			event.setConveyor(this);
			event.setBin(bin);
			event.setTimeout(timeout);

			core.addEvent(event);
		}
	}

	@Override
	public void onTrigger(Entity from)
	{
		// did we declare a nopair direction, and is there a bin waiting here?
		if (!isError() && hasItem() && !inTransfer() && directionExists(nopairDirection))
		{
			Bin bin = (Bin) getFirstItem();

			// item is not yet a nopair, does it have a nopair timeout?
			if (!bin.getBooleanTag("nopair") && !bin.getBooleanTag("moveup"))
			{
				int nopairTimeput = bin.getIntegerTag("pairTimeout");

				// if the nopair timeout has expired and the pair is still not complete, mark nopair
				if (core.now() - bin.getLastInputTime() >= nopairTimeput && !isPairComplete())
				{
					core.logInfo(this, "nopair detected, move bin to nopair direction " + nopairDirection);

					// retag bin and let it go to the nopair output direction
					bin.setIntegerTag("direction", nopairDirection);
					bin.setIntegerTag("originalDirection", nopairDirection);
					bin.setBooleanTag("nopair", true);
					bin.setBooleanTag("moveup", false);
					bin.setBooleanTag("sendCompletion", true);
					bin.setBooleanTag("allowOverflow", false);

					// if we're already sending on the nopair port, make sure we do actually send the bin onward
					if (directionNumber == nopairDirection)
						handleCompletion(bin);
				}
			}
		}

		super.onTrigger(from);
	}

	@Override
	public boolean readyForGet()
	{
		// Get and put exclude each other by occupancy; both are false during a transfer or an
		// error.
		return hasItem() && !inTransfer() && !isError();
	}

	@Override
	public boolean readyForPut()
	{
		return !hasItem() && !inTransfer() && !isError();
	}

	@Override
	public boolean isRelevantRackLocation()
	{
		// Always true, so the move-up and pair-completion paths always apply.
		return true;
	}

	@Override
	public boolean hasItem(String itemId)
	{
		// Only the first item is checked.
		Bin bin = (Bin) getFirstItem();
		if (bin != null && bin.is(itemId))
			return true;

		return false;
	}

	@Override
	public boolean hasItem(int type)
	{
		Bin bin = (Bin) getFirstItem();
		if (bin != null && bin.getType() == type)
			return true;

		return false;
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport)
	{
		drawPolygon(g, viewport);

		xpointsi[0] += 2;
		ypointsi[0] += 2;
		xpointsi[1] -= 2;
		ypointsi[1] += 2;
		xpointsi[2] -= 2;
		ypointsi[2] -= 2;
		xpointsi[3] += 2;
		ypointsi[3] -= 2;

		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		if (viewport.showDetails(core))
		{
			g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
			g.drawString(getAliasId(), xpointsi[0] + 4, ypointsi[0] + 28);

			// E.g. aisle 1, x 5, y 3, side 2, depth 1 shows "1/5/3/2/1".
			String loc = aisle + "/" + x + "/" + y + "/" + side + "/" + depth;
			g.drawString(loc, xpointsi[0] + 4, ypointsi[0] + 42);

			String str = getFormattedDirection();
			g.drawString(str, xpointsi[3] + 4, ypointsi[3] - 5);
		}
	}

	@Override
	public void onValidate(List<ValidationMessage> results)
	{
		super.onValidate(results);

		// check nopair direction declared together with a default output port
		if (getNopairDirection() != -1 && defaultOutputPort != -1)
			results.add(new ValidationMessage(this, "nopairDirection", "entity declares a nopair direction, but also declares a default output port", ValidationMessage.Severity.MEDIUM));

		// check for retrieval without empty reply port
		if (!emptyReply)
		{
			// One message is enough, so the loop stops at the first SRM input.
			for (Entity input : inputs)
			{
				if (input instanceof AbstractSRM2)
				{
					results.add(new ValidationMessage(this, "emptyReply", "entity is transfer point retrieval, but no empty reply is configured"));
					break;
				}
			}
		}

		// check for retrieval without default output port
		if (defaultOutputPort == -1)
		{
			for (Entity input : inputs)
			{
				if (input instanceof AbstractSRM2)
				{
					results.add(new ValidationMessage(this, "defaultOutputPort", "entity is transfer point retrieval, but does not declare a default output port", ValidationMessage.Severity.MEDIUM));
					break;
				}
			}
		}

		// check for unique locations
		Set<String> defaultLocations = getDefaultRackLocations("default");

		// check all other entities
		for (Entity entity : core.getEntities())
		{
			// is this another SRM transfer point with rack locations?
			if (entity != this && entity instanceof ISRMTransferPoint && entity instanceof IRackLocation)
			{
				IRackLocation other = (IRackLocation) entity;
				Set<String> otherLocations = other.getDefaultRackLocations("default");

				// if the other entity declares a default rack location that is also available to this transfer point
				for (String loc : otherLocations)
				{
					if (defaultLocations.contains(loc))
					{
						results.add(new ValidationMessage(this, "locations", "default rack location " + loc + " is not unique (also defined in " + entity + ")"));
					}
				}
			}
		}
	}

	@Override
	public boolean containsRackLocation(String space, int _aisle, int _x, int _y, int _side, int _depth)
	{
		// Exact match on all five fields; space is ignored.
		if (aisle == _aisle && x == _x && y == _y && side == _side && depth == _depth)
			return true;
		else
			return false;
	}

	@Override
	public boolean containsRackLocation(String space, int _aisle, int _x, int _y, int _side, int _depth, AbstractErrorCode errorCode)
	{
		// The first mismatching field sets the code: aisle -14, x -10, y -11, side -13, depth -12.
		// errorCode is untouched on a match and must not be null otherwise.
		if (aisle == _aisle)
		{
			if (x == _x)
			{
				if (y == _y)
				{
					if (side == _side)
					{
						// depth 0 matches any depth at the given location
						if (_depth == 0)
							return true;

						if (depth == _depth)
							return true;
						else
							errorCode.setErrorCode(AbstractErrorCode.WRONG_DEPTH);
					}
					else
						errorCode.setErrorCode(AbstractErrorCode.WRONG_SIDE);
				}
				else
					errorCode.setErrorCode(AbstractErrorCode.WRONG_Y);
			}
			else
				errorCode.setErrorCode(AbstractErrorCode.WRONG_X);
		}
		else
			errorCode.setErrorCode(AbstractErrorCode.WRONG_AISLE);

		return false;
	}

	@Override
	public String getFormattedFunctionPoint()
	{
		// The scanner number is appended with no separator.
		return formatter.format(functionPointNumber) + scannerNumber;
	}

	@Override
	public Set<String> getDefaultRackLocations(String space)
	{
		Set<String> result = new HashSet<String>();
		// Always a single location, whatever the space.
		result.add(aisle + "/" + x + "/" + y + "/" + side + "/" + depth);

		return result;
	}

	@Override
	public Item getItemAtRackLocation(String space, int _aisle, int _x, int _y, int _side, int _depth)
	{
		// Ignores the coordinates and returns the held item, possibly null.
		return getFirstItem();
	}

	@Override
	public double getRackLocationPosx(String space, int _aisle, int _x, int _y, int _side, int _depth)
	{
		// The entity's own position serves every location it holds.
		return posx;
	}

	@Override
	public double getRackLocationPosy(String space, int _aisle, int _x, int _y, int _side, int _depth)
	{
		return posy;
	}

	@Override
	public double getRackLocationPosz(String space, int _aisle, int _x, int _y, int _side, int _depth)
	{
		return posz;
	}

	@Override
	public boolean isRack()
	{
		return false;
	}

	@Override
	public boolean isStateless()
	{
		return false;
	}

	@Override
	public int getSide()
	{
		return side;
	}

	public void setSide(int side)
	{
		this.side = side;
	}

	@Override
	public int getX()
	{
		return x;
	}

	public void setX(int x)
	{
		this.x = x;
	}

	@Override
	public int getY()
	{
		return y;
	}

	public void setY(int y)
	{
		this.y = y;
	}

	@Override
	public int getDepth()
	{
		return depth;
	}

	public void setDepth(int depth)
	{
		this.depth = depth;
	}

	@Override
	public int getAisle()
	{
		return aisle;
	}

	public void setAisle(int aisle)
	{
		this.aisle = aisle;
	}

	public int getScannerNumber()
	{
		return scannerNumber;
	}

	public void setScannerNumber(int scannerNumber)
	{
		this.scannerNumber = scannerNumber;
	}

	public int getNopairDirection()
	{
		return nopairDirection;
	}

	public void setNopairDirection(int nopairDirection)
	{
		this.nopairDirection = nopairDirection;
	}
}
