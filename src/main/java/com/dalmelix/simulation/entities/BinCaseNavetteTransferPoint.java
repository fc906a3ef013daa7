package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.telegrams.ngkp.TT1214Version1;

import java.awt.Graphics;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Conveyor end that also acts as a rack location for SRM transfers. It covers one aisle and side
 * with ranges of x, y and depth. It takes a bin only when empty and hands out only the first item,
 * so it holds one bin at a time.
 */
public class BinCaseNavetteTransferPoint extends BinCaseConveyor implements IRackLocation, ISRMTransferPoint {
	private static final long serialVersionUID = 1L;

	protected int aisle = 0;
	protected int firsty, lasty;
	protected int firstx = 0, lastx = 0;
	protected int side, firstDepth, lastDepth;
	
	public BinCaseNavetteTransferPoint() {
		super();
		firsty = 0;
		lasty = 0;
		side = 0;
		firstDepth = 0;
		lastDepth = 0;
	}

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
	}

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
		super.onPropertiesChanged();
	}

	@Override
	public Object clone() {
		try {
			// Only a shallow copy, which is enough because all own fields are primitives. On
			// failure it logs the error and returns null, so callers must handle null.
			return (BinCaseNavetteTransferPoint) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}
		return null;
	}

	/**
	 * Handle input from another objects
	 * 
	 * @param input input entity
	 * @param item input item
	 */
	@Override
	public void onInput(Entity input, Item item) {
		// Tags the bin with the lower end of each range (firstx, firsty, firstDepth); the last
		// values are not used here. sequenceId is reset to empty, and handleDataSetting assigns
		// the new one.
		super.onInput(input, item);
		item.setIntegerTag("aisle", aisle);
		item.setIntegerTag("x", firstx);
		item.setIntegerTag("y", firsty);
		item.setIntegerTag("side", side);
		item.setIntegerTag("depth", firstDepth);

		item.setStringTag("sequenceId", "");
	}

	/**
	 * Handle output to another entity
	 * 
	 * @param output output entity
	 * @param item output item
	 */
	@Override
	public void onOutput(Entity output, Item item) {
		// Only a handover to an SRM completes a pending storage order. Other outputs pass the bin
		// on unchanged.
		if (output instanceof AbstractSRM2) {
			Bin bin = (Bin) item;
			if (bin.getTT1214() != null) {
				// send completion of storing this item
				TT1214Version1 tt1214 = bin.getTT1214();
				tt1214.setAcknowledge(12001);
				tt1214.setLastNotice(tt1214.getDestination());
				core.logInfo(this, "sending completion for pending order: " + tt1214);
				// The order is detached before sending, so a later output of the same bin does not
				// report it again. Without a controller the completion is only logged and not
				// resent.
				bin.setTT1214(null);
				if (controller != null) {
					controller.sendTelegram(tt1214, this);
				} else {
					core.logError(this, "unable to send telegram, no bin case conveyor controller found for conveyorSystem '" + controllerNumber + "'." + tt1214);
				}
			}
		}
		// The superclass output runs last, after the order has been reported and detached.
		super.onOutput(output, item);
	}

	/**
	 * Returns if this entity is ready to give out, i.e. if it has items or not
	 * 
	 * @return is ready
	 */
	@Override
	public boolean readyForGet() {
		// readyForPut is the mirror image: both require no transfer running and no error.
		if (hasItem() && !inTransfer() && !isError())
			return true;
		return false;
	}

	/**
	 * Returns if this entity is ready to receive, i.e. if it has items or not
	 * 
	 * @return is ready
	 */
	@Override
	public boolean readyForPut() {
		if (!hasItem() && !inTransfer() && !isError())
			return true;
		return false;
	}

	/**
	 * Checks if an item is on the conveyor
	 * 
	 * @param itemId Item to search
	 * @return true if has item
	 */
	@Override
	public boolean hasItem(String itemId) {
		Item item = getFirstItem();
		if (item != null && item.is(itemId))
			return true;
		return false;
	}

	/**
	 * Checks if an item is on the conveyor
	 * 
	 * @param type bin type to search
	 * @return true if has item
	 */
	@Override
	public boolean hasItem(int type) {
		// The cast assumes every item here is a Bin; any other item type throws
		// ClassCastException.
		Bin bin = (Bin) getFirstItem();
		if (bin != null && bin.getType() == type)
			return true;
		return false;
	}

	/**
	 * Validate entity and all its workers and sub entities
	 * 
	 * @param results Container of validation results
	 */
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);

		// Reports each default location that another SRM transfer point also claims. Two points of
		// this class each report the clash, so one duplicate gives two messages.
		Set<String> defaultLocations = getDefaultRackLocations("default");
		for (Entity entity : core.getEntities()) {
			if (entity == this)
				continue;
			if (!(entity instanceof ISRMTransferPoint) || !(entity instanceof IRackLocation))
				continue;
			IRackLocation other = (IRackLocation) entity;
			Set<String> otherLocations = other.getDefaultRackLocations("default");
			for (String loc : otherLocations) {
				if (defaultLocations.contains(loc))
					results.add(new ValidationMessage(this, "locations", "default rack location " + loc + " is not unique (also defined in " + entity + ")"));
			}
		}
	}

	/**
	 * Check if location is valid for a space and this rackunit
	 * 
	 * @param space Space to check - use default if none
	 * @param _aisle Aisle
	 * @param _x x = level, vertical position (starting at 0 at ground)
	 * @param _y y = position, depth position (first = 1)
	 * @param _side Side
	 * @param _depth Depth position
	 * @return true if location is in here
	 */
	@Override
	public boolean containsRackLocation(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		// All bounds are inclusive and space is ignored. Example: firsty=1, lasty=3 accepts y = 1,
		// 2 and 3.
		if (aisle == _aisle && firstx <= _x && _x <= lastx && firsty <= _y && _y <= lasty && side == _side && firstDepth <= _depth && _depth <= lastDepth)
			return true;
		return false;
	}
	
	/**
	 * Get all locations for this rack unit and the given space
	 * 
	 * @param space Space to check - use default if none
	 * @return Set containing all locations for this space
	 */
	@Override
	public Set<String> getDefaultRackLocations(String space) {
		Set<String> result = new HashSet<String>();
		// Exactly one key per point, as aisle/firstx/firsty/side/lastDepth. Example: aisle 2, x
		// 0..4, y 1, side 1, depth 1..2 gives "2/0/1/1/2". The label in onDraw uses lastx and
		// lasty, so it equals this key only when first and last coincide.
		result.add(aisle + "/" + firstx + "/" + firsty + "/" + side + "/" + lastDepth);
		return result;
	}
	
	/**
	 * Return Item at location
	 *
	 * NOTE:
	 * Only one item allowed. Many entities handle segments which are independent from each other.
	 * In this case all items are always at the same location.
	 * 
	 * @param space Space
	 * @param _aisle Aisle
	 * @param _x x = level, vertical position (starting at 0 at ground)
	 * @param _y y = position, depth position (first = 1)
	 * @param _side Side
	 * @param _depth Depth position
	 * @return item 
	 */
	@Override
	public Item getItemAtRackLocation(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		// All coordinates are ignored; every location yields the same first item.
		return getFirstItem();
	}

	
	/**
	 * Get x (floating position) of a given rack location
	 *
	 * NOTE:
	 * All items are always at the same location
	 * 
	 * @param space Space
	 * @param _aisle Aisle
	 * @param _x x = level, vertical position (starting at 0 at ground)
	 * @param _y y = position, depth position (first = 1)
	 * @param _side Side
	 * @param _depth Depth position
	 * @return x position
	 */
	@Override
	public double getRackLocationPosx(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		// Every location maps to the entity's own position, as do posy and posz below.
		return posx;
	}

	/**
	 * Get y (floating position) of a given rack location
	 *
	 * NOTE:
	 * All items are always at the same location
	 * 
	 * @param space Space
	 * @param _aisle Aisle
	 * @param _x x = level, vertical position (starting at 0 at ground)
	 * @param _y y = position, depth position (first = 1)
	 * @param _side Side
	 * @param _depth Depth position
	 * @return y position
	 */
	@Override
	public double getRackLocationPosy(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		return posy;
	}

	/**
	 * Get z (floating position) of a given rack location
	 *
	 * NOTE:
	 * All items are always at the same location
	 * 
	 * @param space Space
	 * @param _aisle Aisle
	 * @param _x x = level, vertical position (starting at 0 at ground)
	 * @param _y y = position, depth position (first = 1)
	 * @param _side Side
	 * @param _depth Depth position
	 * @return z position
	 */
	@Override
	public double getRackLocationPosz(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		return posz;
	}

	/**
	 * Returns if this is a rack entity
	 * 
	 * @return false
	 */
	@Override
	public boolean isRack() {
		return false;
	}

	/**
	 * Returns if this entity is stateless
	 * 
	 * @return isStateless
	 */
	@Override
	public boolean isStateless() {
		return false;
	}

	/**
	 * Draw the entity on canvas
	 */
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		// The point arrays are filled in place and then shifted. The 2-pixel inset assumes four
		// corners ordered left-top, right-top, right-bottom, left-bottom.
		getViewportPolygon(viewport, xpointsi, ypointsi);
		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		
		// draw inner frame
		xpointsi[0] += 2;
		ypointsi[0] += 2;
		xpointsi[1] -= 2;
		ypointsi[1] += 2;
		xpointsi[2] -= 2;
		ypointsi[2] -= 2;
		xpointsi[3] += 2;
		ypointsi[3] -= 2;
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		if (viewport.showDetails(core)) {
			g.setColor(getTextColor());
			// Text is placed from the already inset corner 0, with lines 14 pixels apart.
			g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
			g.drawString(getAliasId(), xpointsi[0] + 4, ypointsi[0] + 28);
			String loc = aisle + "/" + lastx + "/" + lasty + "/" + side + "/" + lastDepth;
			g.drawString(loc, xpointsi[0] + 4, ypointsi[0] + 42);
		}
	}

	/**
	 * Handle announcement of a bin at this transfer point
	 * 
	 * @param bin Bin to announce
	 */
	@Override
	public void handleAnnouncement(Bin bin) {
		// Only bins not yet announced are handled; for announced bins nothing is sent. When fed by
		// another navette transfer point, the last notice is that point's location number rather
		// than this one's.
		if (!bin.isAnnounced()) { // bin is at the transferpoint
			core.logInfo(this, "handle announcement for bin " + bin);
			TT1214Version1 tt1214 = new TT1214Version1();
			Entity input = getInputEntity(0);
			if (input != null && input instanceof BinCaseNavetteTransferPoint) {
				BinCaseNavetteTransferPoint transferpoint = (BinCaseNavetteTransferPoint)input;
				tt1214.setLastNotice(transferpoint.locationNumber);						
			} else {
				tt1214.setLastNotice(locationNumber);
			}
			tt1214.setInputLane1(65535);
			tt1214.setDestinationNumber1(65535);
			tt1214.setItemNumber1(65535);
			tt1214.setSubType(0);
			tt1214.setAcknowledge(12011); // set the completion flag to success
			// and send the telegram to the super ordinate system
			sendTelegram(tt1214);
		}
	}

	/**
	 * Handle order to set an identifier of an item
	 * 
	 * @param tt1214 Telegram with all information
	 */
	@Override
	public void handleDataSetting(TT1214Version1 tt1214) {
		// check if there is a tuType/order to handle
		if (tt1214.getOrder() != 12301) {
			// Any order other than 12301 is only logged and gets no reply telegram.
			core.logError(this, "unable to handle telegram, unknown order" + tt1214);
		}
		// check if the item on the first storage position is a bin
		else if ((getFirstItem() == null || getFirstItem().getClass() == Bin.class) == false) {
			// Reached when the first item's class is not exactly Bin, so subclasses count as
			// unknown. No reply is sent; only an empty position is answered, with code 12160.
			core.logError(this, "unable to handle telegram, unknown item type" + tt1214);
		}
		// check if there is a tuType present at the storage position
		else if (getFirstItem() == null) {
			core.logError(this, "unable to handle telegram, source position empty" + tt1214);
			tt1214.setAcknowledge(12160);
			sendTelegram(tt1214);
		} else {
			String itemId1 = tt1214.getItemIdentifier1();
			String itemId2 = tt1214.getItemIdentifier2();
			Entity next = getOutputEntity(0);
			// we are entering a second transferpoint as backup
			if (next != null && next instanceof BinCaseNavetteTransferPoint && next.getFirstItem() != null) {
				// Two-bin case: identifier 1 goes to the bin on the following transfer point,
				// identifier 2 to the bin here. Both points are then triggered so both bins move
				// on.
				Bin bin1 = (Bin) next.getFirstItem();
				Bin bin2 = (Bin) getFirstItem();
				core.logInfo(this, "handle data setting for bin " + bin1 + ", new item identifier is: " + tt1214.getItemIdentifier1());
				core.logInfo(this, "handle data setting for bin " + bin2 + ", new item identifier is: " + tt1214.getItemIdentifier2());
				bin1.setStringTag("sequenceId", itemId1);
				bin2.setStringTag("sequenceId", itemId2);
				// set the identifier, send the telegram to the super
				// ordinate system
				// and trigger the through transfer
				tt1214.setAcknowledge(12001);
				sendTelegram(tt1214);
				next.triggerEntity();
				next.triggerOutputs();
				triggerEntity();
				triggerOutputs();
			} 
			// we are using this transferpoint only
			else {
				// Single-bin case: identifier 2 is ignored.
				Bin bin = (Bin) getFirstItem();
				core.logInfo(this, "handle data setting for bin " + bin + ", new item identifier is: " + tt1214.getItemIdentifier1());
				bin.setStringTag("sequenceId", tt1214.getItemIdentifier1());
				tt1214.setAcknowledge(12001);
				sendTelegram(tt1214);
				triggerEntity();
				triggerOutputs();				
			}
		}
	}

	/**
	 * @return the aisle
	 */
	public int getAisle() {
		return aisle;
	}

	/**
	 * @param aisle the aisle to set
	 */
	public void setAisle(int aisle) {
		this.aisle = aisle;
	}

	/**
	 * @return the side
	 */
	public int getSide() {
		return side;
	}

	/**
	 * @param side the side to set
	 */
	public void setSide(int side) {
		this.side = side;
	}

	/**
	 * @return the firsty
	 */
	public int getFirsty() {
		return firsty;
	}

	/**
	 * @param firsty the firsty to set
	 */
	public void setFirsty(int firsty) {
		this.firsty = firsty;
	}

	/**
	 * @return the lasty
	 */
	public int getLasty() {
		return lasty;
	}

	/**
	 * @param lasty the lasty to set
	 */
	public void setLasty(int lasty) {
		this.lasty = lasty;
	}

	/**
	 * @return the firstDepth
	 */
	public int getFirstDepth() {
		return firstDepth;
	}

	/**
	 * @param firstDepth the firstDepth to set
	 */
	public void setFirstDepth(int firstDepth) {
		this.firstDepth = firstDepth;
	}

	/**
	 * @return the lastDepth
	 */
	public int getLastDepth() {
		return lastDepth;
	}

	/**
	 * @param lastDepth the lastDepth to set
	 */
	public void setLastDepth(int lastDepth) {
		this.lastDepth = lastDepth;
	}

	/**
	 * @return the firstx
	 */
	public int getFirstx() {
		return firstx;
	}

	/**
	 * @param firstx the firstx to set
	 */
	public void setFirstx(int firstx) {
		this.firstx = firstx;
	}

	/**
	 * @return the lastx
	 */
	public int getLastx() {
		return lastx;
	}

	/**
	 * @param lastx the lastx to set
	 */
	public void setLastx(int lastx) {
		this.lastx = lastx;
	}

}
