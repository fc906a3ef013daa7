package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.BinCaseConveyorRuntimeDialog;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.editor.ListPropertyEditFunction;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.BinCaseDeviatingCompletionEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT1214Version1;
import com.dalmelix.simulation.utils.CoreUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JFrame;

/**
 * 
 * A bin case conveyor provides most of the functions that belong to a bin.
 * 
 * A bin case conveyor always belongs to a {@link BinCaseController}.
 * The bin case controller supervises a bin case system that consist 
 * of bin, bin case conveyors and workstations.
 * 
 * @model
 */
public class BinCaseConveyor extends AbstractConveyor {
	/** serial version */
	private static final long serialVersionUID = 1L;
	
	// bin case controller identifiers
	
	/** the bin case controller number */
	protected int controllerNumber;
	/** the area number */
	protected int areaNumber;
	/** the location number */
	protected int locationNumber;
	
	// properties of a bin case conveyor
	
	/** set true if the bin case conveyor can assign orders to bins */
	protected boolean sourcePoint;
	/** set true if the bin case conveyor should send an entering message to the controller */
	protected boolean announcementPoint;
	/** set true if the bin case conveyor should send a info message if a bin enters */
	protected boolean infoPointInput;
	/** set true if the bin case conveyor should send a info message if a bin leaves */
	protected boolean infoPointOutput;
	/** set true if the bin case conveyor should send a completion message if a bin enters */
	protected boolean destinationPointInput;
	/** set to true if the bin case conveyor should send a completion message if a bin leaves */
	protected boolean destinationPointOutput;
	/** set to true if the bin case conveyor should send a deviating completion message */
	protected boolean devCompletionPoint;
	/** if devCompletionPoint is true and this value is larger than 0 then the deviation point feature
	 * is delayed for this number of milliseconds
	 */
	protected int devCompletionTimeOut;
	/** if hard destination point is true then the bin case conveyor handles the deviation completion feature */
	protected boolean hardDestination;
	/** set to true if the bin case conveyor should return blocked instead of not ready */
	protected boolean longTermBlocking;
	/** set to true if the bin requires a sequence id */
	protected boolean requireSequenceId;
	/** the routing strategies */
	protected List<BinCaseRoutingStrategy> routingStrategies;
	/** the deviating completion strategies */
	protected List<BinCaseDevCompStrategy> devCompStrategies;
	
	// properties that will be add to new bins
	
	/** bin id */
	protected String binId;
	/** bin type */
	protected int binType;
	/** bin sizex in meters */
	protected double binSizex;
	/** bin sizey in meters */
	protected double binSizey;
	/** bin sizez in meters */
	protected double binSizez;
	/** bin width in mm */
	protected int binWidth;
	/** bin lenght in mm */
	protected int binLength;
	/** bin height in mm */
	protected int binHeight;
	/** bin weight in g */
	protected int binWeight;
	/** bin rotation in degrees */
	protected double binRotation;

	// internal variables
	
	/** the bin case controller */
	protected transient BinCaseController controller;
	/** the simulation time of the last status request */
	@RuntimeState
	protected transient long lastRequestTime;
	/** countdown value for fallback deviation completion */
	@RuntimeState
	protected transient long nextDevCompletionTimeOut;
	/** if deleted for a bin then the deletion notification must be send */
	@RuntimeState
	protected transient boolean deleteNotifictaion;
	/** enable/disable conveyor for long term blocking */
	@RuntimeState
	protected transient boolean blocked;

	//
	// standard constructor
	//
	
	/** constructor */
	public BinCaseConveyor() {
		sizex           = 0.8;
		sizey 			= 0.8;
		sizez 			= 0.8;
		controllerNumber = 0;
		locationNumber  = 0;
		routingStrategies = new ArrayList<BinCaseRoutingStrategy>();
		// A new conveyor routes with a single "*" entry to port 0.
		routingStrategies.add(new BinCaseRoutingStrategy("*", 0));
		devCompStrategies = new ArrayList<BinCaseDevCompStrategy>();
		sourcePoint = false;
		announcementPoint = false;
		infoPointInput = false;
		infoPointOutput = false;
		destinationPointInput = false;
		destinationPointOutput = false;
		devCompletionPoint = false;
		devCompletionTimeOut = 5000;
		hardDestination = false;
		longTermBlocking = false;
		binId = "Bin";
		binType = 1001;
		binSizex = 0.6;
		binSizey = 0.4;
		binSizez = 0.2;
		binWidth = 0;
		binLength = 0;
		binHeight = 0;
		binWeight = 0;
		binRotation = 0;
		requireSequenceId = false;
	}
	
	// 
	// certain event
	//

	/** @see Entity#onLoad() */
	@Override
	public void onLoad() {
		super.onLoad();
		// post processing
		if (binId == null) 
			binId = "Bin%d";
		// Zero bin sizes fall back to the constructor defaults. A null bin id becomes "Bin%d", not
		// the constructor's "Bin".
		if (binSizex == 0)
			binSizex = 0.6;
		if (binSizey == 0)
			binSizey = 0.4;
		if (binSizez == 0)
			binSizez = 0.2;
	}

	/** @see BasicEntity#onAttributesChanged() */
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		// set attributes
		setIntegerProperty("controllerNumber", controllerNumber, "Material Flow Point");
		setIntegerProperty("areaNumber", areaNumber, "Material Flow Point");
		setIntegerProperty("locationNumber", locationNumber, "Material Flow Point");
		setBooleanProperty("sourcePoint", sourcePoint, "Material Flow Point");
		setBooleanProperty("announcementPoint", announcementPoint, "Material Flow Point");
		setBooleanProperty("infoPointInput", infoPointInput, "Material Flow Point");
		setBooleanProperty("infoPointOutput", infoPointOutput, "Material Flow Point");
		setBooleanProperty("destinationPointInput", destinationPointInput, "Material Flow Point");
		setBooleanProperty("destinationPointOutput", destinationPointOutput, "Material Flow Point");
		setBooleanProperty("devCompletionPoint", devCompletionPoint, "Material Flow Point");
		setIntegerProperty("devCompletionTimeOut", devCompletionTimeOut, -1, "Material Flow Point");
		setBooleanProperty("hardDestination", hardDestination,"Material Flow Point");
		setBooleanProperty("longTermBlocking", longTermBlocking,"Material Flow Point");
		setBooleanProperty("requireSequenceId", requireSequenceId,"Material Flow Point");
		setStringProperty("binId", binId, "Defaults");
		setIntegerProperty("binType", binType, "Defaults");
		setDoubleProperty("binSizex", binSizex, 0.1, "Defaults");
		setDoubleProperty("binSizey", binSizey, 0.1, "Defaults");
		setDoubleProperty("binSizez", binSizez, 0.1, "Defaults");
		setIntegerProperty("binWidth", binWidth, "Defaults");
		setIntegerProperty("binLength", binLength, "Defaults");
		setIntegerProperty("binHeight", binHeight, "Defaults");
		setIntegerProperty("binWeight", binWeight, "Defaults");
		setDoubleProperty("binRotation", binRotation, "Defaults");
		setListProperty("routingStrategies", routingStrategies, "Material Flow Point", createPojoListProperty(BinCaseRoutingStrategy.class));
		setListProperty("devCompStrategies", devCompStrategies, "Material Flow Point", createPojoListProperty(BinCaseDevCompStrategy.class));
	}

	/** @see BasicEntity#onPropertiesChanged() */
	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		// copy attributes to member variables
		controllerNumber = getIntegerProperty("controllerNumber");
		areaNumber = getIntegerProperty("areaNumber");
		locationNumber = getIntegerProperty("locationNumber");
		sourcePoint = getBooleanProperty("sourcePoint");
		announcementPoint = getBooleanProperty("announcementPoint");
		infoPointInput = getBooleanProperty("infoPointInput");
		infoPointOutput = getBooleanProperty("infoPointOutput");
		destinationPointInput = getBooleanProperty("destinationPointInput");
		destinationPointOutput = getBooleanProperty("destinationPointOutput");
		devCompletionPoint = getBooleanProperty("devCompletionPoint");
		devCompletionTimeOut = getIntegerProperty("devCompletionTimeOut");
		hardDestination = getBooleanProperty("hardDestination");
		longTermBlocking = getBooleanProperty("longTermBlocking");
		requireSequenceId = getBooleanProperty("requireSequenceId");
		binId = getStringProperty("binId");
		binType = getIntegerProperty("binType");
		binSizex = getDoubleProperty("binSizex");
		binSizey = getDoubleProperty("binSizey");
		binSizez = getDoubleProperty("binSizez");
		binWidth = getIntegerProperty("binWidth");
		binLength = getIntegerProperty("binLength");
		binHeight = getIntegerProperty("binHeight");
		binWeight = getIntegerProperty("binWeight");
		binRotation = getDoubleProperty("binRotation");
		routingStrategies = getListProperty("routingStrategies", BinCaseRoutingStrategy.class);
		devCompStrategies = getListProperty("devCompStrategies", BinCaseDevCompStrategy.class);
	}

	/** @see Entity#clone() */
	@Override
	public Object clone() {
		try {
			BinCaseConveyor entity =(BinCaseConveyor)super.clone();
			// The lists are copied so that editing a clone's strategy lists does not change this
			// conveyor's lists. The strategy objects themselves are shared.
			entity.routingStrategies = new ArrayList<BinCaseRoutingStrategy>(routingStrategies);
			entity.devCompStrategies = new ArrayList<BinCaseDevCompStrategy>(devCompStrategies);
			return entity;
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}
		return null;
	}

	/** @see Entity#getCategory() */
	@Override
	public String getCategory() {
		return "Bin";
	}
	
	/** @see Entity#onReset() */
	@Override
	public void onReset() {
		super.onReset();
		
		controller = null;
		lastRequestTime = 0L;
		nextDevCompletionTimeOut = -1L;
		deleteNotifictaion = false;
		blocked = false;
		
		// The first controller with a matching number is used. If none matches, controller stays
		// null, sendTelegram only logs, and onValidate reports it.
		for (Entity entity : core.getEntities()) {
			if (entity instanceof BinCaseController == false) 
				continue;
			BinCaseController caseController = (BinCaseController)entity;
			if (caseController.getControllerNumber() == controllerNumber) {
				controller = caseController;
				break;
			}
		}
	}

	/**
	 * @see Entity#onInput(Entity, Item)
	 */
	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		// The order of these steps matters. An announcement and a completion on input both clear
		// the bin's order, so the deviating completion event and the hard deviating completion
		// below then see no order and do nothing for that bin.
		Bin bin = (Bin)item;
		
		// create announcement
		if (announcementPoint)
			handleAnnouncement(bin);
		// create info input
		if (infoPointInput) 
			handleInfo(bin);
		// create completion
		if (destinationPointInput) 
			handleCompletion(bin);
		// create a deviation completion with timeout
		if (devCompletionPoint && bin.getTT1214() != null) {
			// The event time is now plus the timeout; with the default of 5000 and now at 12000,
			// it is due at 17000. The event is only scheduled here and is acted on later.
			BinCaseDeviatingCompletionEvent event = new BinCaseDeviatingCompletionEvent();
			event.setTime(core.now() + devCompletionTimeOut);
			event.setConveyor(this);
			event.setBin(bin);
			core.addEvent(event);
		}
		// create a hard deviation completion
		if (hardDestination)
			handleHardDeviatingCompletion(bin);
	}

	/**
	 * @see Entity#onOutput(Entity, Item)
	 */
	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);
		Bin bin = (Bin)item;
		
		// create delete
		if (deleteNotifictaion && output == null) 
			handleDeletion(bin);
		// create info output
		if (infoPointOutput) 
			handleInfo(bin);
		// create completion
		if (destinationPointOutput) 
			handleCompletion(bin);
	}
	
	/** handle a deviating completion if the bin is still here and not moving */
	public void onDeviatingCompletion(Bin bin) {
		// A bin that has already left or is still moving is ignored, so a timeout scheduled
		// earlier has no effect once the bin has moved on.
		if (hasItem(bin) == false)
			return;
		if (bin.isMoving())
			return;
		if (deviatingCompletion() == true) 
			handleDeviatingCompletion(bin);
	}
	
	/** defines the next output engine for an item based on the destination of the item
	 * @see AbstractConveyor#nextOutputPort(Item)
	 */
	@Override
	public int nextOutputPort(Item item) {
		Bin bin = (Bin)item;
		if (bin == null) 
			return -1;
		TT1214Version1 tt1214 = bin.getTT1214();
		if (tt1214 == null)
			return defaultOutputPort;
		// The key has the same "controller/area/location" form as getAliasId, but it takes the
		// area and destination from the order and the controller number from this conveyor. For
		// example, area 2 and destination 15 under controller 3 give "3/2/15". Strategies are
		// tried in list order and the first match decides, so a broad entry placed early hides
		// later ones.
		String destination = controllerNumber + "/" + tt1214.getAreaNumber() + "/" + tt1214.getDestination();
		for (BinCaseRoutingStrategy strategy : routingStrategies) {
			if (strategy.match(destination)) {
				// A matched strategy whose port lies outside the output list ends the search with
				// -1. Later strategies are not tried.
				if (strategy.getPort() < 0 || strategy.getPort() >= outputs.size()) {
					core.logError(this, "invalid output (" + strategy.getPort() + ") port for bin " + bin + " with destination to " + destination);
					return -1;
				}
				return strategy.getPort();
			}
		}
		// error
		core.logError(this, "unable to find a valid output port for bin " + bin + " with destination to " + destination);
		return -1;
	}
	
	//
	// telegram helper and handler
	//
	
	/** formats and truncates a bin id to identifier */
	public String formatTuID(String _id) {
		// Ids are fixed at 20 characters. "B7" is padded on the right with 18 spaces, and a
		// 25-character id keeps its first 20. A null id throws NullPointerException.
		if (_id.length() > 20) 
			return _id.substring(0, 20);
		else
			return String.format("%-20s", _id);
	}

	/** create an announcement message */
	public void handleAnnouncement(Bin bin) {
		if (bin.isAnnounced() == false) {
			core.logInfo(this, "handle announcement for bin " + bin);
			TT1214Version1 tt1214 = new TT1214Version1();
			// The producer id is the sum of area and location numbers; area 2 and location 15 give
			// 17.
			tt1214.setProducerID(areaNumber + locationNumber);
			tt1214.setSubType(1);
			tt1214.setInputLane1(areaNumber);
			tt1214.setDestinationNumber1(1);
			tt1214.setItemNumber1(IntegerProperty.parseInteger(bin.getId(), 0));
			tt1214.setAreaNumber(areaNumber);
			tt1214.setAcknowledge(12011);
			tt1214.setTuId(formatTuID(bin.getId()));
			// Any earlier order is dropped before announcing, so the bin has no order until a
			// transport order is handled. It also keeps the deviating completion step in onInput
			// from scheduling an event.
			bin.setTT1214(null);
			sendTelegram(tt1214);
		} 
	}

	/** notifies the controller about a deleted bin */
	public void handleDeletion(Bin bin) {
		TT1214Version1 tt1214 = bin.getTT1214();
		if (tt1214 != null) {
			core.logInfo(this, "handle deletion for bin " + bin);
			tt1214.setAcknowledge(12023);
			tt1214.setLastNotice(getLocationNumber());
			sendTelegram(tt1214);
		}
	}

	/** notify an object */
	public void handleInfo(Bin bin) {
		TT1214Version1 tt1214 = bin.getTT1214();
		if (tt1214 != null) {
			core.logInfo(this, "handle info for bin " + bin);
			tt1214.setAcknowledge(12021);
			tt1214.setLastNotice(getLocationNumber());
			sendTelegram(tt1214);
		}
	}

	/** complete and deletes an object */
	public void handleCompletion(Item pItem) {
		Bin bin = (Bin)pItem;
		TT1214Version1 tt1214 = bin.getTT1214();
		// Completes only when the order's destination equals this location number; an order for
		// elsewhere is left untouched.
		if (tt1214 != null && tt1214.getDestination() == getLocationNumber()) {
			core.logInfo(this, "handle completion for bin " + bin);
			tt1214.setAcknowledge(12001);
			tt1214.setLastNotice(getLocationNumber());
			// The order is cleared before sending, so from here on hasOrder is false and
			// nextOutputPort falls back to defaultOutputPort for this bin.
			bin.setTT1214(null);
			sendTelegram(tt1214);
		}
	}

	/** complete and deleted an object */
	public void handleDeviatingCompletion(Bin bin) {
		TT1214Version1 tt1214 = bin.getTT1214();
		if (tt1214 != null) {
			core.logInfo(this, "handle deviating completion for bin " + bin);
			tt1214.setAcknowledge(12002);
			tt1214.setLastNotice(getLocationNumber());
			bin.setTT1214(null);
			sendTelegram(tt1214);
		}
	}
	
	/** complete and deliver an object to a deviating destination */
	public void handleHardDeviatingCompletion(Bin bin) {
		TT1214Version1 tt1214 = bin.getTT1214();
		// Fires only when the destination is another location. An order for this location is left
		// to handleCompletion.
		if (tt1214 != null && tt1214.getDestination() != getLocationNumber()) {
			core.logInfo(this, "handle hard deviating completion for bin " + bin);
			tt1214.setAcknowledge(12002);
			// No explicit last notice is set here. sendTelegram sets it, because hardDestination
			// makes this a material flow point.
			bin.setTT1214(null);
			sendTelegram(tt1214);
		}
	}

	/** handles a transport order */
	public void handleTransportOrder(TT1214Version1 telegram) {
		if (sourcePoint == false) {
			core.logError(this, "unable to handle telegram, not a source point: " + telegram);
		} else if (telegram.getOrder() != 12451 && telegram.getOrder() != 12452) {
			core.logError(this, "unable to handle telegram, unknown order: " + telegram);
		} else if (getFirstItem() != null && getFirstItem().getClass() != Bin.class) {
			core.logError(this, "unable to handle telegram, unknown item type: " + telegram);
		} else if (getFirstItem() == null) {
			telegram.setAcknowledge(12160);
			core.logError(this, "unable to handle telegram, source position empty: " + telegram);
			sendTelegram(telegram);
		} else {
			Bin bin = (Bin)getFirstItem();
			bin.setTT1214(telegram);
			// Order 12452 blocks further input, making readyForInput and readyForExternalInput
			// return false. Order 12451 releases it. onReset also clears the flag.
			if (telegram.getOrder() == 12451)
				blocked = false;
			if (telegram.getOrder() == 12452)
				blocked = true;
			// Neighbours and observers are triggered after the order is attached, so their
			// readiness is re-evaluated with the new order.
			triggerEntity();
			triggerOutputs();
			triggerObservers();
			// A bin that already sits on the source position gets its order here without passing
			// through onInput, so the deviating completion timeout is scheduled here as well.
			if (devCompletionPoint) {
				BinCaseDeviatingCompletionEvent event = new BinCaseDeviatingCompletionEvent();
				event.setTime(core.now() + devCompletionTimeOut);
				event.setConveyor(this);
				event.setBin(bin);
				core.addEvent(event);
			}
		}
	}
	
	/** handle a data setting telegram */
	public void handleDataSetting(TT1214Version1 tt1214) {
		// Only order 12301 is accepted. An empty position is answered with 12160, as in
		// handleTransportOrder.
		if (tt1214.getOrder() != 12301) {
			core.logError(this, "unable to handle telegram, unknown order" + tt1214);
		} else if (getFirstItem() != null && getFirstItem().getClass() != Bin.class) {
			core.logError(this, "unable to handle telegram, unknown item type" + tt1214);
		} else if (getFirstItem() == null) {
			tt1214.setAcknowledge(12160);
			core.logError(this, "unable to handle telegram, source position empty" + tt1214);
			sendTelegram(tt1214);
		} else {
			Bin bin = (Bin)getFirstItem();
			core.logInfo(this, "handle data setting for bin " + bin + ", item identifier is: " + tt1214.getItemIdentifier1());
			// set the sequenze id for the current bin
			bin.setStringTag("sequenceId", tt1214.getItemIdentifier1());
			// The sequence id is stored before acknowledging with 12001, and the triggers
			// afterwards let readyForOutput re-check it.
			tt1214.setAcknowledge(12001);
			// send to controller
			sendTelegram(tt1214);
			// trigger 
			triggerEntity();
			triggerOutputs();
		}
	}

	/** send a telegram using the controller */
	public void sendTelegram(TT1214Version1 tt1214) {
		// For any material flow point, the last notice is overwritten with this location number,
		// whatever the handler set before.
		if (isMaterialFlowPoint()) 
			tt1214.setLastNotice(locationNumber);
		// If no controller matched controllerNumber at reset, the telegram is only logged and not
		// sent.
		if (controller != null)
			controller.sendTelegram(tt1214, this); // from the conveyor to the controller
		else
			core.logError(this, "unable to send telegram, no bin case conveyor controller found for conveyorSystem '" + controllerNumber + "'." + tt1214);
	}
	
	// ready for ...
	
	/** Override of the ready for input method */
	@Override
	public boolean readyForInput(Entity input, Item item) {
		// A blocked conveyor refuses all input before the superclass is asked.
		if (blocked)
			return false;
		return super.readyForInput(input, item);
	}
	
	/** Override of the ready for output method */
	@Override
	public boolean readyForOutput(Entity output, Item item) {

		// 1) definition for all standard conveyors (no source point)
		// if the conveyor provides an orderData then it is ready for output
		
		// 2) definition for a standard source point
		// if the conveyor has no item and an order then it is ready for output
		
		// 3) definition for a announcement point
		// the conveyor cannot handle deviating completions
		// and it is not ready for output
		// set request flag
		
		// 4) definition for deviating destination
		// if the conveyor has an item, an order and there is space on the outputlane
		// then wait for a deviation completion
		
		// 5) if lane has material but can not complete the order then it is blocker
		
		// if the conveyor has an item then check for deviating completion
		// this method is overwritten, because item can
		// be send to a downstream entity even if there is no order, but ...
		if (isError() == false && hasItem(item) && item.isMoving() == false && inTransfer() == false && deviatingCompletion() == true)
			return false;
		// if requireSequenceId is set then check if there is a sequenceId
		if (isRequireSequenceId() && hasItem(item)) {
			Bin bin = (Bin)item;
			// Output waits until a data setting telegram has stored a sequence id on the bin; a
			// missing tag and an empty tag are treated alike.
			if (bin.getStringTag("sequenceId") == null || bin.getStringTag("sequenceId").equals(""))
				return false;
		}
		return super.readyForOutput(output, item);
	}
	
	// additional functions
	
	/** 
	 * Is this a point in the material flow
	 */
	public boolean isMaterialFlowPoint() {
		return (sourcePoint || announcementPoint || infoPointInput || infoPointOutput ||
				destinationPointInput || destinationPointOutput || devCompletionPoint || hardDestination);
	}
	
	/** 
	 * Is this an info point at input or output
	 */
	public boolean isInfoPoint() {
		return (infoPointInput || infoPointOutput);
	}
	
	/** 
	 * Is this a destination point at input or output
	 */
	public boolean isDestinationPoint() {
		return (destinationPointInput || destinationPointOutput);
	}

	/** Checks if the conveyor provides an order */
	public boolean hasOrder() {
		Bin bin = (Bin)getFirstItem();
		// With requireSequenceId set, an order only counts once a non-empty sequence id tag is
		// present, the same rule readyForOutput applies.
		if (requireSequenceId == false)
			return (bin != null && bin.getTT1214() != null);
		else
			return bin != null && bin.getTT1214() != null && bin.getStringTag("sequenceId") != null && !bin.getStringTag("sequenceId").equals("");
	}
	
	/** visualizer ready for input */
	public boolean readyForExternalInput(Item item) {
		// Accepts only a bin, and only onto an empty conveyor that is not in transfer and not
		// blocked.
		return (hasItem() == false && inTransfer() == false && item instanceof Bin && blocked == false);
	} 
	
	/** visualizer ready for output */
	public boolean readyForExternalOutput(Item item) {
		return (hasItem(item) && inTransfer() == false);
	} 
	
	/** returns all reachable destination bin case conveyors from a bin case conveyor */
	public static Set<Entity> calculateNextReachableCompletionPoints(Entity start, Set<Entity> visited) {
		// This is a breadth-first search that records a destination point but does not search past
		// it. The caller's visited set is updated, so when one set is reused for several outputs,
		// an entity already reached through a lower port is not listed again for a higher one.
		Set<Entity> results = new TreeSet<Entity>();
		Queue<Entity> tovisit = new LinkedList<Entity>();
		
		// initialize
		tovisit.add(start);
		
		// process list
		while (tovisit.isEmpty() == false) {
			// poll next element from queue
			start = tovisit.poll();
			// mark this entity as visited
			visited.add(start);
			// check for destination
			if (start instanceof BinCaseConveyor && ((BinCaseConveyor)start).isDestinationPoint()) {
				results.add(start);
				continue;
			}
			// iterate all outgoing connections from this entity
			for (Entity next : start.getOutputs())
				if (!visited.contains(next)) {
					tovisit.add(next);
				}
		}
		
		// return
		return results;
	}
	
	/** returns all reachable destination bin case conveyors from a bin case conveyor */
	public static Set<Entity> calculateAllReachableCompletionPoints(Entity start, Entity exclusion) {
		// Unlike calculateNextReachableCompletionPoints, this search continues past destination
		// points. The exclusion is marked visited up front, so no path passes through it.
		Set<Entity> results = new TreeSet<Entity>();
		Set<Entity> visited = new TreeSet<Entity>();
		visited.add(exclusion);
		Queue<Entity> tovisit = new LinkedList<Entity>();
		
		// initialize
		tovisit.add(start);
		
		// process list
		while (tovisit.isEmpty() == false) {
			// poll next element from queue
			start = tovisit.poll();
			// mark this entity as visited
			visited.add(start);
			// check for destination
			if (start instanceof BinCaseConveyor && ((BinCaseConveyor)start).isDestinationPoint()) {
				results.add(start);
			}
			// iterate all outgoing connections from this entity
			for (Entity next : start.getOutputs())
				if (!visited.contains(next)) {
					tovisit.add(next);
				}
		}
		
		// return
		return results;
	}
	
	/** Return the alias id for this bin case conveyor */
	@Override
	public String getAliasId() {
		// Controller 3, area 2 and location 15 give "3/2/15"; routing and deviating completion
		// keys are written in this form.
		return controllerNumber + "/" + areaNumber + "/" + locationNumber;
	}

	/** returns true if a bin case conveyor is causes a deviating completion
	 * that would be appropriate. bins at destination points will wait for a
	 * completion.
	 */
	public boolean deviatingCompletion() {
		if (devCompletionPoint == false) 
			return false;
		Bin bin = (Bin)getFirstItem();
		if (bin == null)
			return false;
		// A deviation is wanted as soon as any checked entity refuses the bin. With no applicable
		// strategies, or none resolving to an entity, the list is empty and the result is false.
		List<Entity> checks = deviatingCompletionEntities(bin);
		for (Entity entity : checks) 
			if (entity.readyForInput(this, bin) == false)
				return true;
		return false;
	}
		
	/** returns all entities that must be checked before a deviating occurs */
	public List<Entity> deviatingCompletionEntities(Bin bin) {
		List<Entity> result = new LinkedList<Entity>();
		TT1214Version1 tt1214 = bin.getTT1214();
		if (tt1214 == null) 
			return result;
		String destination = controllerNumber + "/" + tt1214.getAreaNumber() + "/" + tt1214.getDestination();
		for (BinCaseDevCompStrategy strategy : devCompStrategies) {
			// A strategy applies when it matches the destination key or its destination is the
			// default entry. A default occupation check means the destination's own entity is
			// checked. Aliases that resolve to no entity are skipped.
			if (strategy.match(destination) || BinCaseDevCompStrategy.isDefaultEntry(strategy.getDestination())) {
				Entity entity = null;
				if (BinCaseDevCompStrategy.isDefaultEntry(strategy.getOccupationCheck()))
					entity = core.getEntityByAliasId(destination);
				else 
					entity = core.getEntityByAliasId(strategy.getOccupationCheck());
				if (entity != null) 
					result.add(entity);
			}
		}
		return result;
	}
	
	/** returns an entity from destination */
	public Entity getWcByNumber2(String destination) {
		// null check
		if (destination == null) 
			return null;
		// parse
		try {
			// Expects "controller/area/location", for example "1/2/15". Fewer than three parts or
			// a non-numeric part returns null through the catch.
			String[] dest = destination.split("/");
			int destController = Integer.parseInt(dest[0]);
			int destArea = Integer.parseInt(dest[1]);
			int destLocation = Integer.parseInt(dest[2]);
			// look for entity
			for (Entity entity : core.getEntities()) {
				if (entity instanceof BinCaseConveyor) {
					BinCaseConveyor conveyor = (BinCaseConveyor)entity;
					if (conveyor.getControllerNumber() == destController &&
						conveyor.getAreaNumber() == destArea && 
						conveyor.getLocationNumber() == destLocation) 
						return conveyor;
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	
	/** @see PropertyEditor#onErrorOn(Object...) */
	public void onErrorOn(Object... argument) {
		super.onErrorOn(argument);
		// Both turning the error on and turning it off send a status request to the controller.
		if (controller != null)
			controller.handleStatusRequest(0);
	}


	/** @see PropertyEditor#onErrorOff(Object...) */
	public void onErrorOff(Object... argument) {
		super.onErrorOff(argument);
		if (controller != null)
			controller.handleStatusRequest(0);
	}
	
	//
	// property editor extensions
	//
	
	/** @see Entity#addListPropertyEditFunctions(String, List) */
	public void addListPropertyEditFunctions(String key, List<ListPropertyEditFunction> list) {
		if (key.equals("routingStrategies")) {
			list.add(new ListPropertyEditFunction() {
				public String getTitle() {
					return "Auto";
				}
				public void action(BasicTable table) {
					table.clear();
					// With at most one output, every destination goes to port 0 through a single
					// "*" entry, the same entry the constructor creates.
					if (getOutputs().size() <= 1) {
						table.addRow("*", "0");
					} else {
						Set<Entity> visited = new HashSet<Entity>();
						visited.add(BinCaseConveyor.this);
						// Because the visited set is shared across outputs, the lower port wins
						// when a destination is reachable through several outputs.
						for (int i = 0; i < getOutputs().size(); i++) {
							Entity output = getOutputEntity(i);
							Set<Entity> _list = calculateNextReachableCompletionPoints(output, visited);
							for (Entity next : _list) {
								table.addRow(next.getAliasId(), Integer.toString(i));
							}
						}
					}
				}
			});
			// add intelligent automatic entries
			list.add(new ListPropertyEditFunction() {
				public String getTitle() {
					return "Auto (intelligent)";
				}
				public void action(BasicTable table) {
					table.clear();
					if (getOutputs().size() <= 1) {
						table.addRow("*", "0");
					} else {
						// get all destinations
						Set<BinCaseConveyor> destinations = new TreeSet<BinCaseConveyor>();
						for (Entity _entity : core.getEntities())
							if (_entity instanceof BinCaseConveyor) {
								BinCaseConveyor destination = (BinCaseConveyor)_entity;
								if (destination.isDestinationPoint()) 
									destinations.add(destination);
							}
						// calculate pathes
						for (BinCaseConveyor destination : destinations) {
							List<Entity> route = CoreUtils.computeRoute(core, BinCaseConveyor.this, destination, Entity.class, AbstractConveyor.class);
							if (route.isEmpty() == false) {
								// The second route element is taken as the next hop, and its
								// output port index becomes the routing port.
								Entity next = route.get(1);
								int port = getOutputPort(next);
								table.addRow(destination.getAliasId(), Integer.toString(port));
							}
						}
					}
				}
			});
		} else if (key.equals("devCompStrategies")) {
			list.add(new ListPropertyEditFunction() {
				public String getTitle() {
					return "Auto";
				}
				public void action(BasicTable table) {
					table.clear();
					Set<Entity> visited = new HashSet<Entity>();
					visited.add(BinCaseConveyor.this);
					for (int i = 0; i < getOutputs().size(); i++) {
						Entity output = getOutputEntity(i);
						Set<Entity> _list = calculateNextReachableCompletionPoints(output, visited);
						for (Entity next : _list) {
								// Each reachable destination gets the output entity that leads to
								// it as its occupation check.
								table.addRow(next.getAliasId(), output.getAliasId());
						}
					}
				}
			});
		}
	}

		
	// visualisation methods
		
	/** get background color */
	public Color getBackgroundColor() {
		// The error colour wins over an order, and an order wins over plain occupancy.
		if (isError())
			return core.entityErrorColor;
		else if (hasOrder())
			return core.entityOccupiedColor2;
		else if (hasItem())
			return core.entityOccupiedColor1;
		else 
			return getBackgroundColorIdle();
	}
		
	/** update graphic interface, you can use the graphics object to paint the current status */
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		// draw frame 
		if (transparent == false) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		// draw inner polygon
		if (isMaterialFlowPoint())
			drawInnerPolygon(g, 2);
		// draw detais
		if (viewport.showDetails(core)) {
			g.setColor(getTextColor());
			// draw id and alias id for materialFlow
			if (isMaterialFlowPoint()) {
				g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
				g.drawString(getAliasId(), xpointsi[0] + 4, ypointsi[0] + 28);
			} else {
				g.drawString(getAliasId(), xpointsi[0] + 4, ypointsi[0] + 14);
			}
			// draw tags info
			String flags = "";
			if (isSourcePoint())
				flags += "S/";
			if (isAnnouncementPoint())
				flags += "A/";
			if (isDestinationPoint())
				flags += "D/";
			if (isInfoPoint())
				flags += "I/";
			if (isDevCompletionPoint() || isHardDestination())
				flags += "X/";
			// draw flags
			if (flags.isEmpty() == false)
				flags = flags.substring(0, flags.length() - 1);
			g.drawString(flags, xpointsi[3] + 4, ypointsi[3] - 5);
		}
	}
	
	/** return a properties string to show in the tooltip */
	@Override
	public String getToolTip() {
		return super.getToolTip() + "<br>controller=" + getController();
	}
		
	// runtime dialog
	
	/** return an object related runtime dialog */
	public EntityRuntimeDialog getRuntimeDialog(JFrame frame) {
		return new BinCaseConveyorRuntimeDialog(frame);
	}
	
	// validation
	
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		
		if (controller == null)
			results.add(new ValidationMessage(this, "controller", "no bin case controller found for controller number " + controllerNumber, ValidationMessage.Severity.HIGH));
		
		if (getInputs().isEmpty() && getOutputs().isEmpty())
			results.add(new ValidationMessage(this, "ports", "entity has no input and no output ports", ValidationMessage.Severity.HIGH));
		
		// check that every output conveyor is covered by a routing strategy
		for (int i = 0; i < outputs.size(); i++) {
			// Only outputs that are conveyors need a routing entry.
			if (getOutputEntity(i) instanceof AbstractConveyor) {
				boolean found = false;
				for (BinCaseRoutingStrategy strategy : getRoutingStrategies()) {
					if (strategy.getPort() == i) { found = true; break; }
				}
				if (found == false) 
					results.add(new ValidationMessage(this, "routing", "missing routing stratgey for output conveyor at port " + i, ValidationMessage.Severity.MEDIUM));
			}
		}

		// validate routing strategies
		Set<String> set = new HashSet<String>();
		for (BinCaseRoutingStrategy strategy : getRoutingStrategies()) {
			String destination = strategy.getDestination();
			if (!BinCaseDevCompStrategy.isDefaultEntry(destination) && core.getEntityByAliasId(destination) == null) {
				results.add(new ValidationMessage(this, "routing", "routing stratgey does not match to an entity (" + destination + ")", ValidationMessage.Severity.MEDIUM));
			}
			if (strategy.getPort() > 0 && outputPortExists(strategy.getPort()) == false) {
				results.add(new ValidationMessage(this, "routing", "output port invalid (" + strategy.getPort() + ").", ValidationMessage.Severity.HIGH));
			}
			// Only the first matching strategy is used in nextOutputPort, so a repeated
			// destination is reported as ambiguous.
			if (set.contains(strategy.getDestination())) {
				results.add(new ValidationMessage(this, "routing", "routing strategy is ambiguous (" + strategy.getDestination() + ")", ValidationMessage.Severity.MEDIUM));
			}
			set.add(strategy.getDestination());
		}
		// check source
		if (isSourcePoint()) {
			// A source point takes its outputs from orders, so a default output port other than -1
			// is reported.
			if (getDefaultOutputPort() != -1) 
				results.add(new ValidationMessage(this, "orderHandling", "entity is a source point, but declares a default output port", ValidationMessage.Severity.MEDIUM));
			if (isDestinationPointOutput()) 
				results.add(new ValidationMessage(this, "orderHandling", "entity is a source point, but a destination point at output", ValidationMessage.Severity.MEDIUM));
		}
		// verify deviating
		if (isDevCompletionPoint() && getDevCompStrategies().size() == 0) {
			results.add(new ValidationMessage(this, "devitatingCompletion", "entity is a deviating completion point, but has no deviating completion strategies", ValidationMessage.Severity.MEDIUM));
		}
		// validate deviating completion strategies
		for (BinCaseDevCompStrategy strategy : getDevCompStrategies()) {
			String destination = strategy.getDestination();
			String occuppied = strategy.getOccupationCheck();
			if (!BinCaseDevCompStrategy.isDefaultEntry(destination) && core.getEntityByAliasId(destination) == null) {
				results.add(new ValidationMessage(this, "devitatingCompletion", "deviating completion stratgey does not match to an entity (" + destination + ")", ValidationMessage.Severity.MEDIUM));
			}
			if (!BinCaseDevCompStrategy.isDefaultEntry(occuppied) && core.getEntityByAliasId(occuppied) == null) {
				results.add(new ValidationMessage(this, "devitatingCompletion", "deviating completion stratgey does not match to an entity (" + occuppied + ")", ValidationMessage.Severity.MEDIUM));
			}
		}
	}


	/** returns the routing strategies */
	public List<BinCaseRoutingStrategy> getRoutingStrategies() {
		return routingStrategies;
	}


	public void setRoutingStrategies(List<BinCaseRoutingStrategy> routingStrategies) {
		this.routingStrategies = routingStrategies;
	}


	public List<BinCaseDevCompStrategy> getDevCompStrategies() {
		return devCompStrategies;
	}


	public void setDevCompStrategies(List<BinCaseDevCompStrategy> devCompStrategies) {
		this.devCompStrategies = devCompStrategies;
	}


	public int getControllerNumber() {
		return controllerNumber;
	}


	public void setControllerNumber(int controllerNumber) {
		this.controllerNumber = controllerNumber;
	}


	public int getAreaNumber() {
		return areaNumber;
	}


	public void setAreaNumber(int areaNumber) {
		this.areaNumber = areaNumber;
	}


	public int getLocationNumber() {
		return locationNumber;
	}


	public void setLocationNumber(int locationNumber) {
		this.locationNumber = locationNumber;
	}


	public boolean isSourcePoint() {
		return sourcePoint;
	}


	public void setSourcePoint(boolean sourcePoint) {
		this.sourcePoint = sourcePoint;
	}


	public boolean isAnnouncementPoint() {
		return announcementPoint;
	}


	public void setAnnouncementPoint(boolean announcementPoint) {
		this.announcementPoint = announcementPoint;
	}


	public boolean isInfoPointInput() {
		return infoPointInput;
	}


	public void setInfoPointInput(boolean infoPointInput) {
		this.infoPointInput = infoPointInput;
	}


	public boolean isInfoPointOutput() {
		return infoPointOutput;
	}


	public void setInfoPointOutput(boolean infoPointOutput) {
		this.infoPointOutput = infoPointOutput;
	}


	public boolean isDestinationPointInput() {
		return destinationPointInput;
	}


	public void setDestinationPointInput(boolean destinationPointInput) {
		this.destinationPointInput = destinationPointInput;
	}


	public boolean isDestinationPointOutput() {
		return destinationPointOutput;
	}


	public void setDestinationPointOutput(boolean destinationPointOutput) {
		this.destinationPointOutput = destinationPointOutput;
	}


	public boolean isDevCompletionPoint() {
		return devCompletionPoint;
	}


	public void setDevCompletionPoint(boolean devCompletionPoint) {
		this.devCompletionPoint = devCompletionPoint;
	}


	public int getDevCompletionTimeOut() {
		return devCompletionTimeOut;
	}


	public void setDevCompletionTimeOut(int devCompletionTimeOut) {
		this.devCompletionTimeOut = devCompletionTimeOut;
	}


	public boolean isHardDestination() {
		return hardDestination;
	}


	public void setHardDestination(boolean hardDestination) {
		this.hardDestination = hardDestination;
	}


	public boolean isLongTermBlocking() {
		return longTermBlocking;
	}


	public void setLongTermBlocking(boolean longTermBlocking) {
		this.longTermBlocking = longTermBlocking;
	}


	public BinCaseController getController() {
		return controller;
	}


	public void setController(BinCaseController controller) {
		this.controller = controller;
	}


	public long getLastRequestTime() {
		return lastRequestTime;
	}


	public void setLastRequestTime(long lastRequestTime) {
		this.lastRequestTime = lastRequestTime;
	}


	public String getBinId() {
		return binId;
	}


	public void setBinId(String binId) {
		this.binId = binId;
	}


	public int getBinType() {
		return binType;
	}


	public void setBinType(int binType) {
		this.binType = binType;
	}


	public double getBinSizex() {
		return binSizex;
	}


	public void setBinSizex(double binSizex) {
		this.binSizex = binSizex;
	}


	public double getBinSizey() {
		return binSizey;
	}


	public void setBinSizey(double binSizey) {
		this.binSizey = binSizey;
	}


	public double getBinSizez() {
		return binSizez;
	}


	public void setBinSizez(double binSizez) {
		this.binSizez = binSizez;
	}


	public int getBinWidth() {
		return binWidth;
	}


	public void setBinWidth(int binWidth) {
		this.binWidth = binWidth;
	}


	public int getBinLength() {
		return binLength;
	}


	public void setBinLength(int binLength) {
		this.binLength = binLength;
	}


	public int getBinHeight() {
		return binHeight;
	}


	public void setBinHeight(int binHeight) {
		this.binHeight = binHeight;
	}


	public int getBinWeight() {
		return binWeight;
	}


	public void setBinWeight(int binWeight) {
		this.binWeight = binWeight;
	}


	public double getBinRotation() {
		return binRotation;
	}


	public void setBinRotation(double binRotation) {
		this.binRotation = binRotation;
	}


	public long getNextDevCompletionTimeOut() {
		return nextDevCompletionTimeOut;
	}


	public void setNextDevCompletionTimeOut(long nextDevCompletionTimeOut) {
		this.nextDevCompletionTimeOut = nextDevCompletionTimeOut;
	}


	public boolean isRequireSequenceId() {
		return requireSequenceId;
	}


	public void setRequireSequenceId(boolean requireSequenceId) {
		this.requireSequenceId = requireSequenceId;
	}


	public boolean isDeleteNotifictaion() {
		return deleteNotifictaion;
	}


	public void setDeleteNotifictaion(boolean deleteNotifictaion) {
		this.deleteNotifictaion = deleteNotifictaion;
	}


	public boolean isBlocked() {
		return blocked;
	}


	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}
	
}
