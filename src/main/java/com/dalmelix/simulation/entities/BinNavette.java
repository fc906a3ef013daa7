package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.BinNavetteRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.TelegramValidation;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT1413;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTOBlock;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTUBlock;
import com.dalmelix.simulation.telegrams.ngkp.TT1430;
import com.dalmelix.simulation.telegrams.ngkp.TT1434;
import com.dalmelix.simulation.telegrams.ngkp.TT1434Version1;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JFrame;

/**
 * Storage navette driven by NGKP telegrams. TT1413 orders are queued and run one at a time through
 * three steps: move, transfer, and completion. TT1430 requests are answered with a TT1434 status.
 * Validation always reports this class as deprecated.
 */
@Deprecated
public class BinNavette extends Entity implements ISRM {
	
	private static final long serialVersionUID = 1L;

	/**
	 * the default depth offset
	 */
	public static final int depthOffset = 411;
	
	/**
	 * the default lsd chain space
	 */
	public static final String SPACE = "default";

	/**
	 * the mechanical name
	 */
	protected String mechanicalName = "";
	
	/**
	 * the telegram sender address
	 */
	protected int senderId;

	/**
	 * the telegram receiver address
	 */
	protected int receiverId;

	/**
	 * the telegram sender port for logical addressing
	 */
	protected int senderPort;

	/**
	 * the telegram receiver port for logical addressing
	 */
	protected int receiverPort;

	/**
	 * the logical address of the navette
	 */
	protected int number;

	/**
	 * the number of forks
	 */
	protected int forks;

	/**
	 * the number of storage places per fork
	 */
	protected int places;

	/**
	 * the orientation (north, east, south, west)
	 */
	protected String orientation;

	/**
	 * the speed m/s in horizontal direction
	 */
	protected double travelSpeed;

	/**
	 * the acceleration/deceleration in m/s^2 in horizontal direction
	 */
	protected double travelAcceleration;

	/**
	 * the speed m/s in vertical direction
	 */
	protected double liftSpeed;

	/**
	 * the acceleration/deceleration in m/s^2 in vertical direction
	 */
	protected double liftAcceleration;
	
	/**
	 * the transfer time in [ms] (for putting/getting), 0 for no transfer time
	 */
	protected int transferTime;

	/**
	 * item rotation angle in [degree]
	 */
	protected double itemRotation;
	
	/**
	 * the received orders (TT1413)
	 */
	protected transient LinkedList <TT1413> orders;

	/**
	 * the active order (TT1413)
	 */
	protected transient TT1413 activeOrder;
	
	/**
	 * the current error code, 0 == no error
	 */
	protected transient int errorCode;
	
	/**
	 * used to force the next get error, 0 == no error
	 */
	protected transient int forceGetError;

	/**
	 * used to force the next put error, 0 == no error
	 */
	protected transient int forcePutError;

	/**
	 * reset flag for forced errors
	 */
	protected transient boolean resetForceError;
	
	/**
	 * last aisle reported in a TT1434 status message
	 */
	protected transient int lastAisle;

	/**
	 * last x location reported in a TT1434 status message
	 */
	protected transient int lastX;

	/**
	 * last y location reported in a TT1434 status message
	 */
	protected transient int lastY;

	/**
	 * last side location reported in a TT1434 status message
	 */
	protected transient int lastSide;

	/**
	 * last depth location reported in a TT1434 status message
	 */
	protected transient int lastDepth;
	
	/**
	 * true if the transfer of the active order has started
	 */
	protected transient boolean transferStarted;

	/**
	 * the ngkp connector
	 */
	protected transient ConnectorNGKP connector;
	
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setStringProperty("mechanicalName", mechanicalName, "Navette");
		setIntegerProperty("senderId", senderId, 0, "Navette");
		setIntegerProperty("receiverId", receiverId, 0, "Navette");
		setIntegerProperty("senderPort", senderPort, 0, "Navette");
		setIntegerProperty("receiverPort", receiverPort, 0, "Navette");
		setIntegerProperty("number", number, "Navette");
		// Editor ranges: forks and places 1 to 2, speeds at least 0.01, item rotation -360 to 360.
		// Keep these lists in step with onPropertiesChanged.
		setIntegerProperty("forks", forks, 1, 2, "Navette");
		setIntegerProperty("places", places, 1, 2, "Navette");
		setStringProperty("orientation", orientation, new String [] {"north", "east", "south", "west"}, "Navette");
		setDoubleProperty("travelSpeed", travelSpeed, 0.01, "Navette");
		setDoubleProperty("travelAcceleration", travelAcceleration, "Navette");
		setDoubleProperty("liftSpeed", liftSpeed, 0.01, "Navette");
		setDoubleProperty("liftAcceleration", liftAcceleration, "Navette");
		setIntegerProperty("transferTime", transferTime, 0, "Navette");
		setDoubleProperty("itemRotation", itemRotation, -360.0, 360.0, "Navette");
	}
	
	@Override
	public void onPropertiesChanged() {
		mechanicalName = getStringProperty("mechanicalName");
		senderId = getIntegerProperty("senderId");
		receiverId = getIntegerProperty("receiverId");
		senderPort = getIntegerProperty("senderPort");
		receiverPort = getIntegerProperty("receiverPort");
		number = getIntegerProperty("number");
		forks = getIntegerProperty("forks");
		places = getIntegerProperty("places");
		orientation = getStringProperty("orientation");
		travelSpeed = getDoubleProperty("travelSpeed");
		travelAcceleration = getDoubleProperty("travelAcceleration");
		liftSpeed = getDoubleProperty("liftSpeed");
		liftAcceleration = getDoubleProperty("liftAcceleration");
		transferTime = getIntegerProperty("transferTime");
		itemRotation = getDoubleProperty("itemRotation");
		super.onPropertiesChanged();
	}

	public BinNavette() {
		sizex = 0.8;
		sizey = 0.8;
		sizez = 1;
		orientation = "east";
		senderId = 0;
		receiverId = 201;
		senderPort = 0;
		receiverPort = 0;
		number = 0;
		forks = 2;
		places = 2;
		travelSpeed = 2.3;
		travelAcceleration = 2.0;
		liftSpeed = 1.8;
		liftAcceleration = 2.0;
		transferTime = 1000;
		itemRotation = 0;
	}
	
	@Override
	public Object clone() {
		try {
			BinNavette entity = (BinNavette) super.clone();
			// The clone gets its own empty queue, so clone and original never share orders. On
			// failure, null is returned.
			entity.orders = new LinkedList<TT1413>();
			return entity;
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onLoad() {
		super.onLoad();
		if (mechanicalName == null) {
			mechanicalName = "";
		}
		if (orientation == null) {
			orientation = "north";
		}
		// Any unknown orientation falls back to north. Otherwise neither horizontal axis would
		// match in moveToRackLocation and only the lift would move.
		if (!orientation.equals("north") && !orientation.equals("east") && !orientation.equals("south") && !orientation.equals("west")) {
			orientation = "north";
		}
	}
	
	@Override
	public String getCategory() {
		return "Bin";
	}
	
	@Override
	public void onReset() {
		super.onReset();
		orders = new LinkedList<TT1413>();
		activeOrder = null;
		transferStarted = false;
		errorCode =	0;
		forceGetError = 0;
		forcePutError = 0;
		resetForceError = true;
		lastAisle = 0;
		lastX = 0;
		lastY = 0;
		lastSide = 0;
		lastDepth = 0;
		connector = null;
		// Position is restored from the stored properties, undoing any movement from the previous
		// run.
		posx = getDoubleProperty("posx");
		posy = getDoubleProperty("posy");
		posz = getDoubleProperty("posz");
		// The connector is looked up by senderId on each reset, so a changed sender id takes
		// effect only after the next reset.
		connector = CoreUtils.getConnectorNGKP(core, senderId);
	}
	
	@Override
	public void onStarted() {
		super.onStarted();
		// An unsolicited status with request id 0 announces the navette as soon as the simulation
		// starts.
		handleStatusRequest(0);
	}

	public void onRestart() {
		core.logInfo(this, "restart navette");
		orders.clear();
		activeOrder = null;
		transferStarted = false;
		errorCode =	0;
		// The error state is switched on even though errorCode is 0. The next non-empty order must
		// therefore be a follow-up order, or it is rejected with 14281.
		onErrorOn();
		triggerEntity();
		triggerObservers();
	}

	@Override
	public String getTelegramHandlerId() {
		return Integer.toString(senderId);
	}
	
	@Override
	public void onTelegram(Telegram telegram) {
		if (telegram instanceof TT1413) {
			TT1413 tt1413 = (TT1413) telegram;
			// Orders are only queued here. onTrigger starts one when the navette is idle.
			orders.addLast(tt1413);
			triggerEntity();
		} else if (telegram instanceof TT1430) {
			TT1430 tt1430 = (TT1430) telegram;
			handleStatusRequest(tt1430.getStatusRequestID());
		} else {
			core.logError(this, "unable to handle telegram, unknown telegram type: " + telegram);
		}
	}
	
	@Override
	public void onTrigger(Entity entity) {
		// start new order if navette is ready
		if (!isMoving() && !inTransfer() && getActiveOrder() == null) {
			// Orders are taken strictly first in, first out, and only when the navette is idle
			// with no active order.
			if (!orders.isEmpty()) {
				activeOrder = orders.remove(0);
				handleTransportOrder(activeOrder);
			}
		}
		// continue order if all unload/load units are ready
		if (!isError() && !isMoving() && !inTransfer() && getActiveOrder() != null && !isTransferStarted()) {
			// All three steps are tested in one call, so one step may follow another directly if
			// it left the navette idle. An error blocks continuing and completing, but not
			// starting a new order; that is how a follow-up order can clear the error.
			if (canContinue(activeOrder)) {
				continueTransportOrder(activeOrder);
			}
		}
		// complete order if all unload/load units are finished
		if (!isError() && !isMoving() && !inTransfer() && getActiveOrder() != null && isTransferStarted()) {
			// Completion sends the order back with the acknowledge codes set during the transfer,
			// then triggers again to pick up the next queued order.
			handleTransportCompletion(activeOrder);
		}
	}

	/**
	 * starts a transport order by moving the SRM to the first unload/load unit and triggering this entity when SRM reached pick/place location
	 * @param tt1413 the NGKP telegram
	 */
	public void handleTransportOrder(TT1413 tt1413) {
		core.logInfo(this, "handle transport order: " + tt1413);
		// On failure, checkBeforeMoving has already answered the order and cleared the active
		// order, so no move is made.
		if (checkBeforeMoving(tt1413)) {
			createItems(tt1413);
			IRackLocation rackLocation = null;
			// move to first location
			for (TT141xTOBlock toBlock : tt1413.getToBlocks()) {
				// if follow up order: reset error before moving to new location
				if (toBlock.isFollowUpOrder()) {
					// Clearing the error before the move lets the later steps in onTrigger run,
					// since they require no error.
					onErrorOff();
					setErrorCode(0);
				}
				// move to rack location
				if (toBlock.isGetOrder() || toBlock.isPutOrder() || toBlock.isPositioningOrder()) {
					int aisle = getAisleFromOrder(toBlock);
					int side = getSideFromOrder(toBlock);
					int x = getXFromOrder(toBlock);
					int y = getYFromOrder(toBlock);
					int depth = getDepthFromOrder(toBlock);
					rackLocation = getRackLocation(aisle, x, y, side, depth);
					// move to location, trigger at the end
					moveToRackLocation(rackLocation, aisle, x, y, side, depth);
					// Only the first get, put or positioning block chooses the travel target.
					// Blocks with none of these cause no move.
					break;
				}
			}
		}
		triggerObservers();
	}
	
	/**
	 * starts the get or put operation
	 * @param tt1413 the NGKP telegram
	 */
	public void continueTransportOrder(TT1413 tt1413) {
		// run runtime validation before modifying items counter
		if (!TelegramValidation.runtimeCheck(tt1413, this)) {
			core.logError(this, "runtime validation failed: " + tt1413);
			// The order stays active with transferStarted false, so the next trigger runs the
			// runtime check again.
			return;
		}
		// set transfer started flag
		setTransferStarted(true);
		// transferStarted is set before the item moves. Once the transfers end, onTrigger then
		// completes the order instead of starting it again. Each unit handled sets acknowledge
		// 14001 and the last location. The last location comes from the raw telegram fields, not
		// from the get...FromOrder methods, so a corrected coordinate never appears in TT1434.
		for (int i = 0; i < tt1413.getToBlocks().length; i++) {
			TT141xTOBlock toBlock = tt1413.getToBlocks()[i];
			int aisle = getAisleFromOrder(toBlock);
			int side = getSideFromOrder(toBlock);
			int x = getXFromOrder(toBlock);
			int y = getYFromOrder(toBlock);
			int depth = getDepthFromOrder(toBlock);
			int fork = toBlock.getLsd();
			int amount = toBlock.getTuAmount();
			// get operation on rack
			if (toBlock.isGetOrder()) {
				// compact items to back or front of navette
				core.logInfo(this, "start get operation for fork " + fork + ", number of items to handle: " + amount);
				// For side 1, existing items are packed to the highest places, so new items fill
				// places 1, 2 and so on. For any other side, they are packed to places 1..n and
				// new items fill from the highest place down. Example: with 2 places and one item
				// on the fork, a get from side 1 moves that item to place 2 and the new item takes
				// place 1.
				compactToSide(fork, side != 1);
				// take items starting from front or back of storage location
				for (int j = 0; j < amount; j++) {
					int effectiveDepth = calculateDepth(depth, j);
					IRackLocation sourceRackLocation = getRackLocation(aisle, x, y, side, effectiveDepth);
					Item item = sourceRackLocation.getItemAtRackLocation(SPACE, aisle, x, y, side, effectiveDepth);
					item.setIntegerTag("fork", fork);
					item.setIntegerTag("place", side == 1 ? j + 1 : places - j);
					((Entity) sourceRackLocation).moveItem(this, item, transferTime);
					// acknowledge order
					toBlock.setAcknowledge(14001);
					// update last location
					setLastAisle(toBlock.getAisle());
					setLastX(toBlock.getX());
					setLastY(toBlock.getY());
					setLastSide(toBlock.getSide());
					setLastDepth(toBlock.getDepth());
				}
			}
			// put operation on rack
			if (toBlock.isPutOrder()) {
				// compact items to back or front of navette
				core.logInfo(this, "start put operation for fork " + fork + ", number of items to handle: " + amount);
				// This mirrors the get. For side 1, items are packed to places 1..n and handed out
				// from place 1 upward. Otherwise they are packed to the top and handed out from
				// the highest place downward.
				compactToSide(fork, side == 1);
				// place items starting from front or back of storage location
				for (int j = 0; j < amount; j++) {
					int effectiveDepth = calculateDepth(depth, j);
					IRackLocation destinationRackLocation = getRackLocation(aisle, x, y, side, effectiveDepth);
					// checkBeforeMoving has already rejected orders with fewer items on the fork
					// than amount, and orders with unknown locations. Compacting just above makes
					// the places read here contiguous.
					Item item = getItemAt(fork, side == 1 ? j + 1 : places - j);
					item.setIntegerTag("aisle", aisle);
					item.setIntegerTag("x", x);
					item.setIntegerTag("y", y);
					item.setIntegerTag("side", side);
					item.setIntegerTag("depth", effectiveDepth);
					// The amount tag is the unit's 1-based index within its block.
					item.setIntegerTag("amount", j + 1);
					moveItem((Entity) destinationRackLocation, item, transferTime);
					// acknowledge order
					toBlock.setAcknowledge(14001);
					// update last location
					setLastAisle(toBlock.getAisle());
					setLastX(toBlock.getX());
					setLastY(toBlock.getY());
					setLastSide(toBlock.getSide());
					setLastDepth(toBlock.getDepth());
				}
			}
			if (toBlock.isPositioningOrder()) {
				toBlock.setAcknowledge(14001);
				// update last location
				setLastAisle(toBlock.getAisle());
				setLastX(toBlock.getX());
				setLastY(toBlock.getY());
				setLastSide(toBlock.getSide());
				setLastDepth(toBlock.getDepth());
			}
		}
	}

	/**
	 * sends the completed order and clears the active order
	 * @param tt1413 the NGKP telegram
	 */
	public void handleTransportCompletion(TT1413 tt1413) {
		core.logInfo(this, "complete transport order: " + tt1413);
		sendTelegram(activeOrder);
		setTransferStarted(false);
		setActiveOrder(null);
		triggerEntity();
	}

	/**
	 * send a TT1434 status response telegram  for a TT1430 status request
	 * @param statusRequestID the request id
	 */
	public void handleStatusRequest(int statusRequestID) {
		core.logInfo(this, "handle status request for request id " + statusRequestID);
		TT1434 tt1434 = new TT1434Version1();
		tt1434.setStatusRequestID(statusRequestID);
		// presentation
		tt1434.setTopic(1);
		// Offsets are byte positions in TT1434. 22 holds the queue length and 24 the navette
		// number. 26 to 34 hold the last location. 36 holds the active request id and 40 the next
		// queued request id, each 0 when absent.
		tt1434.setInt2Byte(number, 24);
		tt1434.setInt2Byte(orders.size(), 22);
		tt1434.setInt4Byte(activeOrder != null ? activeOrder.getRequestID() : 0, 36);
		tt1434.setInt4Byte(!orders.isEmpty() ? orders.get(0).getRequestID() : 0, 40);
		tt1434.setInt2Byte(lastAisle, 26);
		tt1434.setInt2Byte(lastX, 28);
		tt1434.setInt2Byte(lastY, 30);
		tt1434.setInt2Byte(lastSide, 32);
		tt1434.setInt2Byte(lastDepth, 34);
		tt1434.setBit(isError(), 16, 2);
		tt1434.setBit(true, 17, 0);
		tt1434.setBit(false, 17, 6);
		// Each fork has one byte starting at 18. Bits 0 to 3 are set cumulatively for 1 to 4
		// items, and bit 7 marks the fork as present. Example: fork 1 holding 2 items sets bits 0,
		// 1 and 7 of byte 18. The editor limits forks to 1 or 2, so bytes 20 and 21 are filled
		// only if forks is set through setForks.
		if (forks >= 1) {
			int itemCount = getItemCount(1);
			tt1434.setBit(itemCount >= 1, 18, 0);
			tt1434.setBit(itemCount >= 2, 18, 1);
			tt1434.setBit(itemCount >= 3, 18, 2);
			tt1434.setBit(itemCount >= 4, 18, 3);
			tt1434.setBit(true, 18, 7);
		}
		if (forks >= 2) {
			int itemCount = getItemCount(2);
			tt1434.setBit(itemCount >= 1, 19, 0);
			tt1434.setBit(itemCount >= 2, 19, 1);
			tt1434.setBit(itemCount >= 3, 19, 2);
			tt1434.setBit(itemCount >= 4, 19, 3);
			tt1434.setBit(true, 19, 7);
		}
		if (forks >= 3) {
			int itemCount = getItemCount(3);
			tt1434.setBit(itemCount >= 1, 20, 0);
			tt1434.setBit(itemCount >= 2, 20, 1);
			tt1434.setBit(itemCount >= 3, 20, 2);
			tt1434.setBit(itemCount >= 4, 20, 3);
			tt1434.setBit(true, 20, 7);
		}
		if (forks >= 4) {
			int itemCount = getItemCount(4);
			tt1434.setBit(itemCount >= 1, 21, 0);
			tt1434.setBit(itemCount >= 2, 21, 1);
			tt1434.setBit(itemCount >= 3, 21, 2);
			tt1434.setBit(itemCount >= 4, 21, 3);
			tt1434.setBit(true, 21, 7);
		}
		sendTelegram(tt1434);
	}

	/**
	 * moves the SRM to first move order unload/load unit
	 * @param rackLocation the rack location
	 * @param aisle the aisle number
	 * @param x the x location
	 * @param y the y location
	 * @param side the side
	 * @param depth the depth
	 */
	public void moveToRackLocation(IRackLocation rackLocation, int aisle, int x, int y, int side, int depth) {
		// target position in 3D space
		double tposx = rackLocation.getRackLocationPosx(SPACE, aisle, x, y, side, depth);
		double tposy = rackLocation.getRackLocationPosy(SPACE, aisle, x, y, side, depth);
		double tposz = rackLocation.getRackLocationPosz(SPACE, aisle, x, y, side, depth);
		// start position in 3D space
		double sposx = getInterpolatedPosx();
		double sposy = getInterpolatedPosy();
		double sposz = getInterpolatedPosz();
		// main direction
		double nposx = orientation.equals("east") || orientation.equals("west") ? tposx : sposx;
		double nposy = orientation.equals("north") || orientation.equals("south") ? tposy : sposy;
		double nposz = tposz;
		// calculate moving time
		int time = movingTime(sposx, sposy, sposz, nposx, nposy, nposz);
		setLayer(rackLocation.getLayer());
		// The self trigger at the end of the motion starts the transfer step in onTrigger.
		moveEntity(nposx, nposy, nposz, time);
		// self trigger at the end of motion
		triggerEntity(this, time);
	}
	
	/**
	 * returns the movement time in ms for point to point movement
	 * @param sposx x start position in m
	 * @param sposy y start position in m
	 * @param sposz lift start position in m
	 * @param nposx x end position in m
	 * @param nposy y end position in m
	 * @param nposz lift end position in m
	 */
	public int movingTime(double sposx, double sposy, double sposz, double nposx, double nposy, double nposz) {
		// Each axis is timed with its own speed and equal acceleration and deceleration, and is
		// truncated to whole milliseconds.
		int timex = (int) (1000 * MathUtils.motionTime(Math.abs(nposx - sposx), travelSpeed, travelAcceleration, travelAcceleration));
		int timey = (int) (1000 * MathUtils.motionTime(Math.abs(nposy - sposy), travelSpeed, travelAcceleration, travelAcceleration));
		int timez = (int) (1000 * MathUtils.motionTime(Math.abs(nposz - sposz), liftSpeed, liftAcceleration, liftAcceleration));
		return Math.max(Math.max(timex, timey), timez);
	}

	/**
	 * creates the items of get orders in the rack and initializes the item tags
	 * @param tt1413 the NGKP telegram
	 */
	public void createItems(TT1413 tt1413) {
		// register items only for get operation
		for (TT141xTOBlock toBlock : tt1413.getToBlocks()) {
			if (toBlock.isGetOrder()) {
				int aisle = getAisleFromOrder(toBlock);
				int side = getSideFromOrder(toBlock);
				int x = getXFromOrder(toBlock);
				int y = getYFromOrder(toBlock);
				int depth = getDepthFromOrder(toBlock);
				int amount = toBlock.getTuAmount();
				for (int i = 0; i < amount; i++) {
					// TU blocks are placed in reverse depth order, opposite to the order the get
					// loop walks. Example: amount 2 at depth 900 puts TU block 0 at depth 489 and
					// TU block 1 at depth 900, which the get then takes first.
					int effectiveDepth = calculateDepth(depth, amount - (i + 1));
					IRackLocation rackLocation = getRackLocation(aisle, x, y, side, effectiveDepth);
					// Items are generated only for BinNavetteRack locations. Any other location,
					// such as a conveyor, must already hold the unit when the get runs.
					if (rackLocation instanceof BinNavetteRack) {
						BinNavetteRack binNavetteRack = (BinNavetteRack) rackLocation;
						TT141xTUBlock tuBlock = toBlock.getTuBlocks()[i];
						Item item = createItem(tuBlock);
						item.setEntity(binNavetteRack);
						// set item tags for get operation
						item.setIntegerTag("aisle", aisle);
						item.setIntegerTag("x", x);
						item.setIntegerTag("y", y);
						item.setIntegerTag("side", side);
						item.setIntegerTag("depth", effectiveDepth);
						item.setIntegerTag("amount", i + 1);
						item.setRotation(itemRotation);
						// add item to rack
						binNavetteRack.addItem(null, item);
					}
				}
			}
		}
	}
	
	/**
	 * creates a single item and sets item properties from TU
	 * @param tuBlock the TU
	 * @return the item
	 */
	public Item createItem(TT141xTUBlock tuBlock) {
		// create item from tu
		Bin item = new Bin(core);
		item.setId(tuBlock.getTuId());
		item.setType(tuBlock.getTuType());
		item.setLength(tuBlock.getLength());
		item.setWidth(tuBlock.getWidth());
		item.setHeight(tuBlock.getHeight());
		item.setWeight(tuBlock.getWeight());
		return item;
	}

	/**
	 * compact items to side of navette, use integer tag <i>place</i> with value starting from 1 after compacting
	 * @param fork the fork number
	 * @param side true for compacting to back location, false for compacting to front 
	 */
	public void compactToSide(int fork, boolean side) {
		// get items on fork
		List <Item> itemsToCompact = new ArrayList <Item> ();
		for (Item item : items) {
			if (item.getIntegerTag("fork") == fork) {
				itemsToCompact.add(item);
			}
		}
		// sort by current place
		Collections.sort(itemsToCompact, new Comparator <Item> () {
			@Override
			public int compare(Item item1, Item item2) {
				int place1 = item1.getIntegerTag("place");
				int place2 = item2.getIntegerTag("place");
				if (place1 < place2) {
					return -1;
				} else if (place1 > place2) {
					return 1;
				} else {
					return 0;
				}
			}
		});
		if (side) { 
			// compact to back
			for (int i = 0; i < itemsToCompact.size(); i++) {
				Item item = itemsToCompact.get(i);
				item.setIntegerTag("place", i + 1);
				item.setPosx(getInputOffsetx(null, item));
				item.setPosy(getInputOffsety(null, item));
				item.setPosz(getInputOffsetz(null, item));
			}
		} else {
			// compact to front
			for (int i = 0; i < itemsToCompact.size(); i++) {
				Item item = itemsToCompact.get(i);
				// Example: with 2 places and one item, compacting to the front gives place 2 and
				// compacting to the back gives place 1. Positions are recomputed from the new
				// place tags.
				item.setIntegerTag("place", places - itemsToCompact.size() + i + 1);
				item.setPosx(getInputOffsetx(null, item));
				item.setPosy(getInputOffsety(null, item));
				item.setPosz(getInputOffsetz(null, item));
			}
		}
	}

	public void sendTelegram(NGKPTelegram telegram) {
		// Every outgoing telegram, including returned TT1413 orders, gets this navette's ids and
		// its sender port. Without a connector, the telegram is only logged and dropped.
		telegram.setSenderID(senderId);
		telegram.setReceiverID(receiverId);
		telegram.setPort(senderPort);
		if (connector != null) {
			connector.sendTelegram(this, telegram);
		} else {
			core.logError(this, "unable to send telegram, no ngkp connector found: " + telegram);
		}
	}
	
	/**
	 * validates and processes the whole telegram before moving
	 * @param tt1413 the navette order
	 * @return false if navette cannot move, true otherwise
	 */
	public boolean checkBeforeMoving(TT1413 tt1413) {
		// check preconditions
		Set <IRackLocation> singleTransferLocations = new TreeSet <IRackLocation> ();
		Set <String> singleTransferLocationCoordinates = new TreeSet <String> ();
		// errorCode starts at 0 here. The first failing check sets it and leaves the block loop.
		errorCode = 0;
		for (TT141xTOBlock toBlock : tt1413.getToBlocks()) {
			// make sure order fits to navette
			int aisle = getAisleFromOrder(toBlock);
			int srmNumber = toBlock.getSrm();
			int fork = toBlock.getLsd();
			int side = getSideFromOrder(toBlock);
			int x = getXFromOrder(toBlock);
			int y = getYFromOrder(toBlock);
			int depth = getDepthFromOrder(toBlock);
			int amount = toBlock.getTuAmount();
			int itemCount = getItemCount(fork);
			// The expected subtype packs the configuration as forks times 1000 plus places times
			// 10, so 2 forks with 2 places require subtype 2020. The check does not depend on the
			// block, so an order without blocks never reaches it.
			int subType = forks * 1000 + places * 10;
			if (tt1413.getSubType() != subType) {
				core.logError(this, "unable to execute order, wrong subtype: " + tt1413);
				errorCode = 14103;
				break;
			}
			// check order type
			if (!toBlock.isEmptyOrder() && !toBlock.isPositioningOrder() && !toBlock.isGetOrder() && !toBlock.isPutOrder()) {
				core.logError(this, "unable to execute order, unkopwn order: " + tt1413);
				errorCode = 14130;
				break;
			}
			// check for forced errors
			if (forceGetError > 0 && toBlock.isGetOrder()) {
				core.logError(this, "unable to execute order, get error forced (" + forceGetError + "): " + tt1413);
				// A forced error fires once, because its value is consumed when used.
				errorCode = forceGetError;
				forceGetError = 0;
				break;
			}
			if (forcePutError > 0 && toBlock.isPutOrder()) {
				core.logError(this, "unable to execute order, get error forced (" + forcePutError + "):" + tt1413);
				errorCode = forcePutError;
				forcePutError = 0;
				break;
			}
			// it is allowed to send a follow-up error reset order
			if (isError() && !toBlock.isFollowUpOrder() && !toBlock.isEmptyOrder()) {
				core.logError(this, "unable to execute order, follow up expected: " + tt1413);
				errorCode = 14281;
				break;
			}
			// it is allowed to send a follow-up error reset order
			if (!isError() && toBlock.isFollowUpOrder() && !toBlock.isEmptyOrder()) {
				core.logError(this, "unable to execute order, follow-up not expected: " + tt1413);
				errorCode = 14282;
				break;
			}
			// check srm number
			if (srmNumber != getNumber() && !toBlock.isEmptyOrder()) {
				core.logError(this, "unable to execute order, wrong srm number: " + tt1413);
				errorCode = 14126;
				break;
			} else if (fork < 1 && toBlock.isTransportOrder()) {
				core.logError(this, "unable to execute order, wrong fork number: " + tt1413);
				errorCode = 14127;
				break;
			} else if (fork > forks && toBlock.isTransportOrder()) {
				core.logError(this, "unable to execute order, wrong fork number: " + tt1413);
				errorCode = 14127;
				break;
			} else if (amount < 1 && toBlock.isTransportOrder()) {
				core.logError(this, "unable to execute order, amount is 0 or negative: " + tt1413);
				errorCode = 14129;
				break;
			} else if (amount > places && toBlock.isTransportOrder()) {
				core.logError(this, "unable to execute order, amount is greater than availabe places on fork: " + tt1413);
				errorCode = 14129;
				break;
			} else if (toBlock.isGetOrder() && places - itemCount < amount) {
				core.logError(this, "unable to execute get order, amount is greater than availabe places on fork: " + tt1413);
				errorCode = 14273;
				break;
			} else if (toBlock.isPutOrder() && itemCount == 0) {
				core.logError(this, "unable to execute put order, fork is empty.");
				errorCode = 14271;
				break;
			} else if (toBlock.isPutOrder() && itemCount < amount) {
				core.logError(this, "unable to execute put order, amount is greater than availabe items on fork: " + tt1413);
				errorCode = 14272;
				break;
			} else {
				// check coordinates
				for (int i = 0; i < amount; i++) {
					// A failure in this loop leaves only the coordinate loop. Later blocks are
					// still checked, and the code stays set unless a later block sets another.
					int effectiveDepth = calculateDepth(depth, i);
					IRackLocation rackLocation = getRackLocation(aisle, x, y, side, effectiveDepth);
					String co = aisle + "/" + x + "/" + y + "/" + side + "/" + effectiveDepth;
					if (rackLocation == null) {
						core.logError(this, "unable to execute order, transfer location " + co + " not found");
						errorCode = 14160;
						break;
					} else if (singleTransferLocations.contains(rackLocation)) {
						core.logError(this, "unable to execute order, multiple references to the same single transfer location " + co + ": " + rackLocation);
						errorCode = 14160;
						break;
					} else if (singleTransferLocationCoordinates.contains(co)) {
						core.logError(this, "unable to execute order, multiple references to the same coordinate: " + co);
						errorCode = 14160;
						break;
					}
					// register single transfer location
					if (rackLocation instanceof AbstractConveyor) {
						singleTransferLocations.add(rackLocation);
					}
					singleTransferLocationCoordinates.add(co);
				}
			}
		}
		// answer error, reset navette state
		if (errorCode != 0) {
			// On any error, every block carries the same code and the order is sent back at once.
			// The active order is cleared so the next queued order can start.
			onErrorOn();
			for (TT141xTOBlock toBlock : tt1413.getToBlocks()) {
				toBlock.setAcknowledge(errorCode);
			}
			setActiveOrder(null);
			setTransferStarted(false);
			sendTelegram(tt1413);
			triggerEntity();
			triggerObservers();
			return false;
		}
		return true;
	}

	/**
	 * checks if the rack locations of all blocks are ready
	 * @param tt1413 the navette order
	 * @return false if navette cannot continue, true otherwise
	 */
	public boolean canContinue(TT1413 tt1413) {
		// check preconditions
		for (TT141xTOBlock toBlock : tt1413.getToBlocks()) {
			int aisle = getAisleFromOrder(toBlock);
			int side = getSideFromOrder(toBlock);
			int x = getXFromOrder(toBlock);
			int y = getYFromOrder(toBlock);
			int depth = getDepthFromOrder(toBlock);
			int amount = toBlock.getTuAmount();
			// Positioning and empty blocks always pass. A single unready unit of any get or put
			// holds back the whole order.
			for (int i = 0; i < amount; i++) {
				IRackLocation rackLocation = getRackLocation(aisle, x, y, side, calculateDepth(depth, i));
				if (toBlock.isGetOrder() && !rackLocation.readyForGet()) {
					return false;
				}
				if (toBlock.isPutOrder() && !rackLocation.readyForPut()) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * returns the rack location for given coordinate
	 * @param aisle the aisle number
	 * @param x the x location
	 * @param y the y location
	 * @param side the side
	 * @param depth the depth
	 * @return the rack location, or null if not found
	 */
	public IRackLocation getRackLocation(int aisle, int x, int y, int side, int depth) {
		// Conveyors win over other rack locations with the same coordinate. Within each group,
		// inputs are searched before outputs.
		for (Entity entity : inputs) {
			// single transfer locations have priority
			if (entity instanceof IRackLocation && entity instanceof AbstractConveyor) {
				IRackLocation rackLocation = (IRackLocation) entity;
				if (rackLocation.containsRackLocation(SPACE, aisle, x, y, side, depth)) {
					return rackLocation;
				}
			}
		}
		for (Entity entity : outputs) {
			// single transfer locations have priority
			if (entity instanceof IRackLocation && entity instanceof AbstractConveyor) {
				IRackLocation rackLocation = (IRackLocation) entity;
				if (rackLocation.containsRackLocation(SPACE, aisle, x, y, side, depth)) {
					return rackLocation;
				}
			}
		}
		for (Entity entity : inputs) {
			// multiple transfer locations
			if (entity instanceof IRackLocation && !(entity instanceof AbstractConveyor)) {
				IRackLocation rackLocation = (IRackLocation) entity;
				if (rackLocation.containsRackLocation(SPACE, aisle, x, y, side, depth)) {
					return rackLocation;
				}
			}
		}
		for (Entity entity : outputs) {
			// multiple transfer locations
			if (entity instanceof IRackLocation && !(entity instanceof AbstractConveyor)) {
				IRackLocation rackLocation = (IRackLocation) entity;
				if (rackLocation.containsRackLocation(SPACE, aisle, x, y, side, depth)) {
					return rackLocation;
				}
			}
		}
		return null;
	}

	@Override
	public String getAliasId() {
		return "NAVETTE" + senderId;
	}

	/**
	 * returns the item at given fork and given place
	 * @param fork the fork number
	 * @param place the fork place number
	 * @return the item, or null if not found
	 */
	public Item getItemAt(int fork, int place) {
		for (Item item : items) {
			if (fork == item.getIntegerTag("fork") && place == item.getIntegerTag("place")) {
				return item;
			}
		}
		return null;
	}

	/**
	 * returns the number of items on given fork 
	 * @param fork the fork number
	 * @return the number of items on given fork 
	 */
	public int getItemCount(int fork) {
		int count = 0;
		for (Item item : items) {
			if (item.getIntegerTag("fork") == fork) {
				count++;
			}
		}
		return count;
	}

	/**
	 * returns the effective depth of the i-th unit, reduced by the depth offset per unit and not below 0
	 * @param depth the original depth
	 * @param i the unit index
	 * @return the effective depth
	 */
	protected int calculateDepth(int depth, int i) {
		// Each further unit lies depthOffset lower than the given depth, and the result is clamped
		// at 0. Example: depth 900 gives 900, 489 and 78 for units 0, 1 and 2, and 0 for unit 3
		// instead of -333.
		return Math.max(0, depth - i * depthOffset);
	}

	/**
	 * returns the rack location aisle for a TT141xTOBlock, can be changed for correction
	 * @param toBlock the unload/load block
	 * @return the rack location aisle
	 */
	public int getAisleFromOrder(TT141xTOBlock toBlock) {
		return toBlock.getAisle();
	}

	/**
	 * returns the rack location position x for a TT141xTOBlock, can be changed for correction
	 * @param toBlock the unload/load block
	 * @return the rack location position x
	 */
	public int getXFromOrder(TT141xTOBlock toBlock) {
		return toBlock.getX();
	}

	/**
	 * returns the rack location position y for a TT141xTOBlock, can be changed for correction
	 * @param toBlock the unload/load block
	 * @return the rack location position y
	 */
	public int getYFromOrder(TT141xTOBlock toBlock) {
		return toBlock.getY();
	}

	/**
	 * returns the side for a TT141xTOBlock, can be changed for correction
	 * @param toBlock the unload/load block
	 * @return the side 
	 */
	public int getSideFromOrder(TT141xTOBlock toBlock) {
		return toBlock.getSide();
	}

	/**
	 * returns the depth for a TT141xTOBlock, can be changed for correction
	 * @param toBlock the unload/load block
	 * @return the depth
	 */
	public int getDepthFromOrder(TT141xTOBlock toBlock) {
		return toBlock.getDepth();
	}
	
	// UI INTERFACE
	
	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new BinNavetteRuntimeDialog(parent);
	}
	
	@Override
	public Color getBackgroundColor() {
		if (isError()) {
			return core.entityErrorColor;
		} else if (activeOrder != null) {
			return core.entityOccupiedColor2;
		} else {
			return core.entityIdleColor;
		}		
	}
	
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		// shape
		getViewportPolygon(viewport, xpointsi, ypointsi);
		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		// The corner arrays are shifted in place to draw a second outline 2 pixels inside the
		// first. This relies on four corner points, and the label below uses the shifted first
		// corner.
		xpointsi[0] += 2;
		ypointsi[0] += 2;
		xpointsi[1] -= 2;
		ypointsi[1] += 2;
		xpointsi[2] -= 2;
		ypointsi[2] -= 2;
		xpointsi[3] += 2;
		ypointsi[3] -= 2;
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		// details
		if (viewport.showDetails(core)) {
			g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
			StringBuilder s = new StringBuilder();
			s.append("[");
			// The label lists item counts per fork, for example [1/0] for two forks.
			for (int i = 1; i <= forks; i++) {
				s.append(Integer.toString(getItemCount(i)));
				if (i != forks) {
					s.append("/");
				}
			}
			s.append("]");
			g.setColor(getForegroundColor());
			FontMetrics fontMetrics = g.getFontMetrics();
			int x = viewport.transformXToViewport(getInterpolatedPosx());
			int y = viewport.transformYToViewport(getInterpolatedPosy());
			x -= fontMetrics.stringWidth(s.toString()) / 2;
			y -= fontMetrics.getHeight() / 2;
			y += fontMetrics.getAscent();
			g.drawString(s.toString(), x, y);
		}
	}
	
	@Override
	public void onItemsDraw(Graphics g, Viewport viewport, boolean randomColors, double minx, double miny, double maxx, double maxy) {
		// draw moving items on top of entity
		for (Item item : items) {
			// Only moving items are drawn here, matching selectItem, which also ignores resting
			// items.
			if (item.isMoving()) {
				// draw only if visible
				if (item.visible(minx, miny, maxx, maxy)) {
					item.onDraw(g, viewport, randomColors);
				}
			}
		}						
	}

	@Override
	public Item selectItem(double x, double y) {
		// search in reverse order, because top most item is on last position
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = getItems().get(i);
			if (item.isMoving()) {
				if (item.contains(x, y)) {
					return item;
				}
			}
		}
		return null;
	}
	
	@Override
	public String getToolTip() {
		StringBuilder result = new StringBuilder();
		result.append(super.getToolTip());
		result.append("<br>" + "errorCode=" + getErrorCode());
		result.append("<br>" + "buffer=" + orders.size());
		result.append("<br>" + "activeOrder=" + (getActiveOrder() != null));
		for (int i = 1; i <= forks; i++) {
			result.append("<br>" + "fork" + i + "[" + i + "]=" + getItemCount(i));
		}
		return result.toString();
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		if (connector == null) {
			results.add(new ValidationMessage(this, "connector", "no ngkp connector found"));
		}
		for (Entity entity: inputs) {
			if (entity instanceof BinNavetteRack) {
				BinNavetteRack rack = (BinNavetteRack) entity;
				// Each attached BinNavetteRack must share this orientation, because travel follows
				// the orientation axis only.
				if (!orientation.equals(rack.getOrientation())) {
					results.add(new ValidationMessage(this, "orientation", "different orientation to rack " + rack));
				}
			}
		}
		for (Entity entity: outputs) {
			if (entity instanceof BinNavetteRack) {
				BinNavetteRack rack = (BinNavetteRack) entity;
				if (!orientation.equals(rack.getOrientation())) {
					results.add(new ValidationMessage(this, "orientation", "different orientation to rack " + rack));
				}
			}
		}
		results.add(new ValidationMessage(this, "deprecated", "BinNavette entities are deprecated, use BinNavette2 instead"));
	}
	
	// GETTER & SETTER
	
	public String getMechanicalName() {
		return mechanicalName;
	}

	public void setMechanicalName(String mechanicalName) {
		this.mechanicalName = mechanicalName;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public int getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	public int getSenderPort() {
		return senderPort;
	}

	public void setSenderPort(int senderPort) {
		this.senderPort = senderPort;
	}

	public int getReceiverPort() {
		return receiverPort;
	}

	public void setReceiverPort(int receiverPort) {
		this.receiverPort = receiverPort;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getForks() {
		return forks;
	}

	public void setForks(int forks) {
		this.forks = forks;
	}

	public int getPlaces() {
		return places;
	}

	public void setPlaces(int places) {
		this.places = places;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public double getTravelSpeed() {
		return travelSpeed;
	}

	public void setTravelSpeed(double travelSpeed) {
		this.travelSpeed = travelSpeed;
	}

	public double getTravelAcceleration() {
		return travelAcceleration;
	}

	public void setTravelAcceleration(double travelAcceleration) {
		this.travelAcceleration = travelAcceleration;
	}

	public double getLiftSpeed() {
		return liftSpeed;
	}

	public void setLiftSpeed(double liftSpeed) {
		this.liftSpeed = liftSpeed;
	}

	public double getLiftAcceleration() {
		return liftAcceleration;
	}

	public void setLiftAcceleration(double liftAcceleration) {
		this.liftAcceleration = liftAcceleration;
	}

	public int getTransferTime() {
		return transferTime;
	}

	public void setTransferTime(int transferTime) {
		this.transferTime = transferTime;
	}

	public double getItemRotation() {
		return itemRotation;
	}

	public void setItemRotation(double itemRotation) {
		this.itemRotation = itemRotation;
	}

	public LinkedList<TT1413> getOrders() {
		return orders;
	}

	public void setOrders(LinkedList<TT1413> orders) {
		this.orders = orders;
	}

	public TT1413 getActiveOrder() {
		return activeOrder;
	}

	public void setActiveOrder(TT1413 activeOrder) {
		this.activeOrder = activeOrder;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getForceGetError() {
		return forceGetError;
	}

	public void setForceGetError(int forceGetError) {
		this.forceGetError = forceGetError;
	}

	public int getForcePutError() {
		return forcePutError;
	}

	public void setForcePutError(int forcePutError) {
		this.forcePutError = forcePutError;
	}

	public boolean isResetForceError() {
		return resetForceError;
	}

	public void setResetForceError(boolean resetForceError) {
		this.resetForceError = resetForceError;
	}

	public int getLastAisle() {
		return lastAisle;
	}

	public void setLastAisle(int lastAisle) {
		this.lastAisle = lastAisle;
	}

	public int getLastX() {
		return lastX;
	}

	public void setLastX(int lastX) {
		this.lastX = lastX;
	}

	public int getLastY() {
		return lastY;
	}

	public void setLastY(int lastY) {
		this.lastY = lastY;
	}

	public int getLastSide() {
		return lastSide;
	}

	public void setLastSide(int lastSide) {
		this.lastSide = lastSide;
	}

	public int getLastDepth() {
		return lastDepth;
	}

	public void setLastDepth(int lastDepth) {
		this.lastDepth = lastDepth;
	}

	public boolean isTransferStarted() {
		return transferStarted;
	}

	public void setTransferStarted(boolean transferStarted) {
		this.transferStarted = transferStarted;
	}

	public ConnectorNGKP getConnector() {
		return connector;
	}

	public void setConnector(ConnectorNGKP connector) {
		this.connector = connector;
	}

}
