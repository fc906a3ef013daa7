/*
 * Models a conveyor position where a storage and retrieval machine loads or unloads bins,
 * addressed by a block of rack coordinates: an aisle, an x range, a y range, a side and a depth
 * range. The coordinates pass between the fields and the editor's integer properties through
 * onAttributesChanged and onPropertiesChanged. Each incoming bin is tagged with the first
 * coordinates and may get a delayed occupancy notification event. Readiness for a get or a put
 * depends on whether a bin is present and whether a transfer is running.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.OccupancyNotificationEvent;
import com.dalmelix.simulation.items.Bin;

import java.awt.Graphics;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Transferpoint for horizontal bin conveyor as loading/unloading sources/destinations of a bin storage and retrieval
 * machine.
 * 
 */
public class BinNavetteTransferpoint extends BinConveyor implements IRackLocation, ISRMTransferPoint {
	private static final long serialVersionUID = 1L;
	/**
	 * The bounds below are inclusive, so firstx equal to lastx covers one x position, and
	 * containsRackLocation tests against all of them.
	 */
	protected int aisle = 0;
	protected int firstx = 0;
	protected int lastx = 0;
	protected int firsty = 0;
	protected int lasty = 0;
	protected int side = 0;
	protected int firstDepth = 0;
	protected int lastDepth = 0;
	/**
	 * Appended to the formatted function point in getFormattedFunctionPoint.
	 */
	protected int scannerNumber;

	/**
	 * Pushes every coordinate field into the property table under the "Transfer Point" group, and
	 * the scanner number under "Material Flow Point", after the superclass has set its own
	 * properties.
	 */
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("aisle", aisle, 0, "Transfer Point");
		setIntegerProperty("firstx", firstx, 0, "Transfer Point");
		setIntegerProperty("lastx", lastx, 0, "Transfer Point");
		setIntegerProperty("firsty", firsty, 0, "Transfer Point");
		setIntegerProperty("lasty", lasty, 0, "Transfer Point");
		setIntegerProperty("side", side, 0, "Transfer Point");
		setIntegerProperty("firstDepth", firstDepth, 0, "Transfer Point");
		setIntegerProperty("lastDepth", lastDepth, 0, "Transfer Point");
		setIntegerProperty("scannerNumber", scannerNumber, 0, "Material Flow Point");
	}
	
	/**
	 * Reads every property back into its field before the superclass does its own update, which is
	 * the reverse direction of onAttributesChanged.
	 */
	@Override
	public void onPropertiesChanged() {
		aisle = getIntegerProperty("aisle");
		firstx = getIntegerProperty("firstx");
		lastx = getIntegerProperty("lastx");
		firsty = getIntegerProperty("firsty");
		lasty = getIntegerProperty("lasty");
		side = getIntegerProperty("side");
		firstDepth = getIntegerProperty("firstDepth");
		lastDepth = getIntegerProperty("lastDepth");
		scannerNumber = getIntegerProperty("scannerNumber");
		super.onPropertiesChanged();
	}

	/**
	 * Shallow copy through super.clone(); on any failure it logs the error and returns null
	 * instead of throwing.
	 */
	@Override
	public Object clone() {
		try {
			return (BinNavetteTransferpoint) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}
	
	@Override
	public void onInput(Entity input,Item item) {
		super.onInput(input,item);
		// propagate transfer point to item as aisle/x/y/side/depth tags
		item.setIntegerTag("aisle",aisle);
		item.setIntegerTag("x",firstx);
		item.setIntegerTag("y",firsty);
		item.setIntegerTag("side",side);
		item.setIntegerTag("depth",firstDepth);
		// check if item contains a notification timeout
		int timeout = item.getIntegerTag("notificationTimeout");
		// The event time is now plus timeout times 100, so a timeout of 5 schedules the event at
		// now + 500; zero or negative timeouts schedule nothing.
		if ( timeout > 0 ) {
			// schedule an occupancy notification event after the timeout
			OccupancyNotificationEvent event = new OccupancyNotificationEvent();
			event.setTime(core.now()+timeout*100);
			event.setConveyor(this);
			// The item is cast to Bin here, so a non-bin item with a positive timeout throws
			// ClassCastException.
			event.setBin((Bin)item);
			event.setTimeout(timeout);
			core.addEvent(event);
		}
	}

	/**
	 * Bin available and conveyor not in transfer.
	 */
	@Override
	public boolean readyForGet() {
		return hasItem() && ! inTransfer();
	}

	/**
	 * Bin space available and conveyor not in transfer.
	 */
	@Override
	public boolean readyForPut() {
		return ! hasItem() && ! inTransfer();
	}

	/**
	 * Only the first item is checked, and it is cast to Bin; an empty conveyor returns false.
	 */
	@Override
	public boolean hasItem(String itemId) {
		Bin bin = (Bin)getFirstItem();
		if ( bin != null && bin.is(itemId) ) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean hasItem(int type) {
		Bin bin = (Bin)getFirstItem();
		if ( bin != null && bin.getType() == type ) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		// check if rack locations of this transfer point are unique
		Set<String> defaultLocations = getDefaultRackLocations("default");
		// Each shared location adds one message per other entity. Both entities run this check, so
		// a duplicate is reported from each side.
		for(Entity entity : core.getEntities() ) {
			if ( entity!=this && entity instanceof ISRMTransferPoint && entity instanceof IRackLocation ) {
				IRackLocation other = (IRackLocation)entity;
				Set<String> otherLocations = other.getDefaultRackLocations("default");
				for(String loc : otherLocations ) {
					if ( defaultLocations.contains(loc) ) {
						results.add(new ValidationMessage(this,"locations","default rack location "+loc+" is not unique (also defined in "+entity+")"));
					}
				}
			}
		}
	}
	
	@Override
	public void onDraw(Graphics g,Viewport viewport) {
		drawPolygon(g,viewport);
		// add marker
		xpointsi[0] += 2;
		ypointsi[0] += 2;
		xpointsi[1] -= 2;
		ypointsi[1] += 2;
		xpointsi[2] -= 2;
		ypointsi[2] -= 2;
		xpointsi[3] += 2;
		ypointsi[3] -= 2;
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		// add labels
		if (viewport.showDetails(core)) {
			drawRotatedString(g,getId(),0,4,+14);
			drawRotatedString(g,getAliasId(),0,4,+28);
			// The label shows the last x, y and depth values, while the item tags and the default
			// rack location use firstx and firsty.
			String loc = aisle+"/"+lastx+"/"+lasty+"/"+side+"/"+lastDepth;
			drawRotatedString(g,loc,0,4,+42);
			drawRotatedString(g,getFormattedDirection(),3,4,-5);
		}
	}
	
	// implementation of IRackLocation
	
	@Override
	public boolean containsRackLocation(String space,int _aisle, int _x, int _y,int _side, int _depth) {
		// Every bound is inclusive, and the space argument is ignored. Example: aisle 1, x 3..5, y
		// 2..2, side 0, depth 1..2 contains (1,4,2,0,2) but not (1,6,2,0,2).
		if ( aisle == _aisle && firstx <= _x && _x <= lastx && firsty <= _y && _y <= lasty && side == _side && firstDepth <= _depth && _depth <= lastDepth ) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public String getFormattedFunctionPoint() {
		// The scanner number is appended as decimal text right after the formatted number, with no
		// separator.
		return formatter.format(functionPointNumber)+scannerNumber;
	}
	
	/**
	 * By default rack locations of aisle/firstx/firsty/side/lastDepth.
	 */
	@Override
	public Set<String> getDefaultRackLocations(String space) {
		Set<String> result = new HashSet<String>();
		// Always a single key, whatever the space. Example: aisle 1, firstx 3, firsty 2, side 0,
		// lastDepth 1 gives "1/3/2/0/1", which onValidate compares with other transfer points.
		result.add(aisle+"/"+firstx+"/"+firsty+"/"+side+"/"+lastDepth);
		return result;
	}

	@Override
	public Item getItemAtRackLocation(String space,int _aisle, int _x, int _y,int _side, int _depth) {
		// Ignores the coordinates and returns the first item the conveyor holds. The position
		// getters below likewise return the entity's own position for any coordinates.
		return getFirstItem();
	}

	@Override
	public double getRackLocationPosx(String space,int _aisle, int _x, int _y,int _side, int _depth) {
		return posx;
	}

	@Override
	public double getRackLocationPosy(String space,int _aisle, int _x, int _y,int _side, int _depth) {
		return posy;
	}

	@Override
	public double getRackLocationPosz(String space,int _aisle, int _x, int _y,int _side, int _depth) {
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

	// getters and setters
	
	public int getAisle() {
		return aisle;
	}

	public void setAisle(int aisle) {
		this.aisle = aisle;
	}

	public int getFirstx() {
		return firstx;
	}

	public void setFirstx(int firstx) {
		this.firstx = firstx;
	}

	public int getLastx() {
		return lastx;
	}

	public void setLastx(int lastx) {
		this.lastx = lastx;
	}

	public int getFirsty() {
		return firsty;
	}

	public void setFirsty(int firsty) {
		this.firsty = firsty;
	}

	public int getLasty() {
		return lasty;
	}

	public void setLasty(int lasty) {
		this.lasty = lasty;
	}

	public int getSide() {
		return side;
	}

	public void setSide(int side) {
		this.side = side;
	}

	public int getFirstDepth() {
		return firstDepth;
	}

	public void setFirstDepth(int firstDepth) {
		this.firstDepth = firstDepth;
	}

	public int getLastDepth() {
		return lastDepth;
	}

	public void setLastDepth(int lastDepth) {
		this.lastDepth = lastDepth;
	}

	public int getScannerNumber() {
		return scannerNumber;
	}

	public void setScannerNumber(int scannerNumber) {
		this.scannerNumber = scannerNumber;
	}
	
}
