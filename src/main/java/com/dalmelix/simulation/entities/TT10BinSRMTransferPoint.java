/*
 * Models a bin conveyor that doubles as a single storage-and-retrieval transfer point with one
 * fixed rack coordinate (aisle, x, y, side, depth). The coordinate is edited through the property
 * sheet and stamped onto every item that enters. The rack-location queries all answer with this
 * one coordinate and this conveyor's own item and position. Transport orders that this point
 * cannot serve are handed to a matching upstream transfer point. Validation rejects a coordinate
 * that another transfer point also claims.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.telegrams.ngkp.TT10;

import java.awt.Graphics;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TT10BinSRMTransferPoint extends TT10BinConveyor implements IRackLocation, ISRMDiscreteTransferPoint {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Coordinate of the single rack location this point represents; all default to 0 until set
	 * through properties or setters.
	 */
	protected int side;
	protected int x;
	protected int y;
	protected int depth;
	protected int aisle;
	
	public TT10BinSRMTransferPoint() {
		aisle = 0;
		x = 0;
		y = 0;
		side = 0;
		depth = 0;
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		
		setIntegerProperty("aisle", aisle, 0, "Transfer Point");
		setIntegerProperty("x", x, 0, "Transfer Point");
		setIntegerProperty("y", y, 0, "Transfer Point");
		setIntegerProperty("side", side, 0, "Transfer Point");
		setIntegerProperty("depth", depth, 0, "Transfer Point");
	}

	@Override
	public void onPropertiesChanged() {
		// Fields are refreshed before the superclass call, so anything it triggers already sees
		// the new coordinate.
		aisle = getIntegerProperty("aisle");
		x = getIntegerProperty("x");
		y = getIntegerProperty("y");
		side = getIntegerProperty("side");
		depth = getIntegerProperty("depth");
		
		super.onPropertiesChanged();
	}
	
	@Override
	public Object clone() {
		try {
			return (TT10BinSRMTransferPoint)super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onInput(Entity input, Item item) {
		// The superclass handles the arrival first; the coordinate tags are then written onto the
		// item.
		super.onInput(input, item);
		
		item.setIntegerTag("aisle", aisle);
		item.setIntegerTag("x", x);
		item.setIntegerTag("y", y);
		item.setIntegerTag("side", side);
		item.setIntegerTag("depth", depth);
	}

	@Override
	public void handleTransportOrder(TT10 telegram) {
		// check if we should actually be performing the transport
		if (!hasItem() || hasOrder()) {
			for (Entity input : inputs) {
				if (input instanceof TT10BinSRMTransferPoint) {
					TT10BinSRMTransferPoint transferpoint = (TT10BinSRMTransferPoint)input;
					if (transferpoint.getConveyorSystem() == getConveyorSystem() && transferpoint.getConveyorUnit() == getConveyorUnit()) {
						// found another transfer point in this conveyor system and unit, delegate
						transferpoint.handleTransportOrder(telegram);
						core.logInfo(this, "transport order delegated to " + transferpoint);
						return;
					}
				}
			}
		}
		
		super.handleTransportOrder(telegram);
	}

	@Override
	public boolean readyForGet() {
		return (hasItem() && !inTransfer() && !isError());
	}

	@Override
	public boolean readyForPut() {
		return (!hasItem() && !inTransfer() && !isError());
	}

	@Override
	public boolean hasItem(String itemId) {
		// Only the first item is checked, and it is cast to Bin, so a non-Bin item would throw.
		Bin bin = (Bin)getFirstItem();
		if (bin != null && bin.is(itemId)) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean hasItem(int type) {
		Bin bin = (Bin)getFirstItem();
		if (bin != null && bin.getType() == type) {
			return true;
		}
		
		return false;
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		
		// Compares this point's key with the keys of every other entity that implements both
		// ISRMTransferPoint and IRackLocation. The clash is reported on this entity, so each of
		// two clashing points reports it when validated. Example: two points at 1/3/5/0/1 yield
		// one message each.
		Set<String> defaultLocations = getDefaultRackLocations("default");
		
		for (Entity entity : core.getEntities()) {
			if (entity == this) {
				continue;
			}
			
			if (!(entity instanceof ISRMTransferPoint)) {
				continue;
			}
			
			if (entity instanceof IRackLocation) {
				IRackLocation other = (IRackLocation)entity;
				Set<String> otherLocations = other.getDefaultRackLocations("default");
				
				for (String loc : otherLocations) {
					if (defaultLocations.contains(loc)) {
						results.add(new ValidationMessage(this, 
								"loactions", 
								"default rack location " + loc + " is not unique (also defined in " + entity + ")"));
					}
				}
			}
		}
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		
		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		
		// Insets the outline by 2 pixels to draw a double border, which assumes corners run
		// top-left, top-right, bottom-right, bottom-left. The arrays are changed in place, so the
		// text below is placed from the inset corners.
		xpointsi[0] += 2;
		ypointsi[0] += 2;
		xpointsi[1] -= 2;
		ypointsi[1] += 2;
		xpointsi[2] -= 2;
		ypointsi[2] -= 2;
		xpointsi[3] += 2;
		ypointsi[3] -= 2;
		g.drawPolygon(xpointsi, ypointsi, 4);
		
		if (viewport.showDetails(core)) {
			g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
			g.drawString(getAliasId(), xpointsi[0] + 4, ypointsi[0] + 28);
			String loc = aisle + "/" + x + "/" + y + "/" + side + "/" + depth;
			g.drawString(loc, xpointsi[0] + 4, ypointsi[0] + 42);
			g.drawString(Integer.toString(deskArea), xpointsi[0] + 4, ypointsi[0] + 56);
			
			// Flags are joined with '/', and the trailing separator is removed, e.g. source and
			// destination give "S/D".
			String flags = "";
			if (isSourcePoint()) {
				flags += "S/";
			}
			if (isAnnouncementPoint()) {
				flags += "A/";
			}
			if (isDestinationPoint()) {
				flags += "D/";
			}
			if (isInfoPoint()) {
				flags += "I/";
			}
			if (isDevCompletionPoint()) {
				flags += "X/";
			}
			if (!flags.isEmpty()) {
				flags = flags.substring(0, flags.length() - 1);
			}
			g.drawString(flags, xpointsi[3] + 4, ypointsi[3] - 5);
		}
	}

	@Override
	public boolean containsRackLocation(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		// The space argument is ignored; all five values must match exactly.
		if (aisle == _aisle && x == _x && y == _y && side == _side && depth == _depth) {
			return true;
		}
		return false;
	}

	@Override
	public Set<String> getDefaultRackLocations(String space) {
		Set<String> result = new HashSet<String>();
		// Uses the same aisle/x/y/side/depth format as the detail label, so validation compares
		// these strings directly.
		result.add(aisle + "/" + x + "/" + y + "/" + side + "/" + depth);
		return result;
	}

	@Override
	public Item getItemAtRackLocation(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		// Coordinates are ignored, since this point holds only one location.
		return getFirstItem();
	}

	@Override
	public double getRackLocationPosx(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		// The location's position is this entity's own position.
		return posx;
	}

	@Override
	public double getRackLocationPosy(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		return posy;
	}

	@Override
	public double getRackLocationPosz(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		return posz;
	}

	@Override
	public boolean isRack() {
		return false;
	}
	
	@Override
	public boolean isStateless() {
		return false;
	}
	
	@Override
	public int getSide() {
		return side;
	}

	public void setSide(int side) {
		this.side = side;
	}
	
	@Override
	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}
	
	@Override
	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	@Override
	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	@Override
	public int getAisle() {
		return aisle;
	}

	public void setAisle(int aisle) {
		this.aisle = aisle;
	}
}
