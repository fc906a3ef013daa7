package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.SRMPositioningFinishedEvent;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.TelegramValidation;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT1411;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTOBlock;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTUBlock;
import com.dalmelix.simulation.telegrams.ngkp.TT1430;
import com.dalmelix.simulation.telegrams.ngkp.TT1434;
import com.dalmelix.simulation.telegrams.ngkp.TT1434Version1;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Basic implementation of a srm. Transport orders are collected in a fifo
 * buffer and processed sequentially.
 * 
 * The size of the srm depends on the number of available places and forks.
 * 
 * The behaviour of the srm can be customized by overridding the appropriate
 * handler methods.
 * 
 * The motion time for movement is based on separate parameters for travel
 * speed (x and y), lift speed (z) and fork speed (transfer).
 */
@Deprecated
public class AbstractSRM extends Entity implements ISRM {

	/**
	 * Generated serial version uid.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Space identifier, rack locations are identified by aisle/x/y/side/depth. 
	 */
	public static final String SPACE = "default";
	/**
	 * The mechanical name of the srm.
	 */
	protected String mechanicalName = ""; 
	/**
	 * The sender id of the srm.
	 */
	protected int senderId = 0;
	/**
	 * The receiver id of the srm's host system.
	 */
	protected int receiverId = 201;
	/**
	 * The sender port of the srm.
	 */
	protected int senderPort = 0;
	/**
	 * The receiver port of the srm's host system.
	 */
	protected int receiverPort = 0;
	/**
	 * The number of the srm.
	 */
	protected int number = 0;
	/**
	 * The number of forks.
	 */
	protected int forks = 1; 
	/**
	 * The number of places per fork.
	 */
	protected int places = 1;
	/**
	 * The movement options.
	 */
	protected int movementOptions = 0;
	/**
	 * The orientation (north, east, south, west).
	 */
	protected String orientation = "north"; 
	/**
	 * The invert flag.
	 */
	protected boolean invert = false;
	/**
	 * The travel speed (x and y axis).
	 */
	protected double travelSpeed = 1.0; 
	/**
	 * The travel acceleration (x and y axis).
	 */
	protected double travelAcceleration = 1.0; 
	/**
	 * The lift speed (z axis).
	 */
	protected double liftSpeed = 1.0;
	/**
	 * The lift acceleration (z axis).
	 */
	protected double liftAcceleration = 1.0; 
	/**
	 * The positioning time in ms.
	 */
	protected int positioningTime = 0; 
	/**
	 * The fork speed.
	 */
	protected double forkSpeed = 1.0;
	/**
	 * The fork acceleration.
	 */
	protected double forkAcceleration = 0.6;
	/**
	 * The missing signal timeout is in ms.
	 */
	protected int missingSignalTimeout = 5000; 
	/**
	 * The dimension check is enabled/disabled.
	 */
	protected boolean dimensionCheck = false; 
	/**
	 * The item rotation in degrees.
	 */
	protected double itemRotation = 0.0;
	/**
	 * The next point in time to check the missing signal timeout.
	 */
	protected transient long missingSignalNext;
	/**
	 * The last aisle of the srm.
	 */
	protected transient int lastAisle;
	/**
	 * The last x of the srm.
	 */
	protected transient int lastX;
	/**
	 * The last y of the srm.
	 */
	protected transient int lastY;
	/**
	 * The last side of the srm.
	 */
	protected transient int lastSide;
	/**
	 * The last depth of the srm.
	 */
	protected transient int lastDepth;
	/**
	 * The last error code of the srm.
	 */
	protected transient int errorCode;
	/**
	 * The force errors of the srm.
	 */
	protected transient List<AbstractSRMError> forcedErrors;
	/**
	 * The transport orders of the srm.
	 */
	protected transient LinkedList<TT1411> orders;
	/**
	 * The active transport order of the srm.
	 */
	protected transient TT1411 activeOrder; 
	/**
	 * The transfer started flag of the srm.
	 */
	protected transient boolean transferStarted;
	/**
	 * The connector of the srm.
	 */
	protected transient ConnectorNGKP connector;
	/**
	 * The fork locations of the srm.
	 */
	protected transient List<AbstractSRMLocation> locations;
	/**
	 * The positioning flag of the srm.
	 */
	protected transient boolean positioning;
	/**
	 * The automatic off flag of the srm.
	 */
	protected transient boolean automaticOff;
	/**
	 * The hard error flag of the srm.
	 */
	protected transient boolean hardError;
	/**
	 * The bounding box polygon of the srm.
	 */
	public double[] boundingBoxx;
	/**
	 * The bounding box polygon of the srm.
	 */
	public double[] boundingBoxy;
	
	/**
	 * Creates a new abstract srm.
	 */
	public AbstractSRM() {
		
		initPlaces();
	}
	
	//
	// base class implementation
	//

	/**
	 * Overridden, normalizes loaded attribute values.
	 */
	@Override
	public void onLoad() {
		
		super.onLoad();
		
		if (mechanicalName == null) mechanicalName = "";
		
		// A stored fork speed of zero is replaced by 1.5, which also meets the 0.01 minimum
		// declared in onAttributesChanged.
		if (forkSpeed == 0.0) {
			
			forkSpeed = 1.5;
		}
		
		if (orientation == null) orientation = "north";
		
		// Layout, reshape and travel handle only these four directions, so any other value falls
		// back to north.
		if (orientation.equals("north") 
		|| orientation.equals("east")
		|| orientation.equals("south")
		|| orientation.equals("west")) {
			
			
		} else {
			
			orientation = "north";
		}
	}	
	
	/**
	 * Overridden, synchronizes srm parameters.
	 */
	@Override
	public void onAttributesChanged() {

		super.onAttributesChanged();
		
		// Pushes the fields into the editor properties with their limits: forks and places at
		// least 1, movementOptions 0 to 2, itemRotation -360 to 360.
		setStringProperty("mechanicalName", mechanicalName, "SRM");
		setIntegerProperty("senderId", senderId, 0, "SRM");
		setIntegerProperty("receiverId", receiverId, 0, "SRM");
		setIntegerProperty("senderPort", senderPort, 0, "SRM");
		setIntegerProperty("receiverPort", receiverPort, 0, "SRM");
		setIntegerProperty("number", number, "SRM");
		setIntegerProperty("forks", forks, 1, "SRM");
		setIntegerProperty("places", places, 1, "SRM");
		setIntegerProperty("movementOptions", movementOptions, 0, 2, "SRM");
		setStringProperty("orientation", orientation, new String[] {"north", "east", "south", "west" }, "SRM");
		setBooleanProperty("invert", invert, "SRM");
		setDoubleProperty("travelSpeed", travelSpeed, 0.01, "SRM");
		setDoubleProperty("travelAcceleration", travelAcceleration, 0.0, "SRM");
		setDoubleProperty("liftSpeed", liftSpeed, 0.01, "SRM");
		setDoubleProperty("liftAcceleration", liftAcceleration, 0.0, "SRM");
		setIntegerProperty("positioningTime", positioningTime, 0, "SRM");
		setDoubleProperty("forkSpeed", forkSpeed, 0.01, "SRM");
		setDoubleProperty("forkAcceleration", forkAcceleration, 0.0, "SRM");
		setIntegerProperty("missingSignalTimeout", missingSignalTimeout, "SRM");
		setBooleanProperty("dimensionCheck", dimensionCheck, "SRM");
		setDoubleProperty("itemRotation", itemRotation, -360.0, 360.0, "SRM");
		
		// The layout depends on forks, places, orientation, invert and size, so it is rebuilt
		// after every change.
		initPlaces();
	}
	
	/**
	 * Overridden, synchronizes srm parameters.
	 */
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
		movementOptions = getIntegerProperty("movementOptions");
		orientation = getStringProperty("orientation");
		invert = getBooleanProperty("invert");
		travelSpeed = getDoubleProperty("travelSpeed");
		travelAcceleration = getDoubleProperty("travelAcceleration");
		liftSpeed = getDoubleProperty("liftSpeed");
		liftAcceleration = getDoubleProperty("liftAcceleration");
		positioningTime = getIntegerProperty("positioningTime");
		forkSpeed = getDoubleProperty("forkSpeed");
		forkAcceleration = getDoubleProperty("forkAcceleration");
		missingSignalTimeout = getIntegerProperty("missingSignalTimeout");
		dimensionCheck = getBooleanProperty("dimensionCheck");
		itemRotation = getDoubleProperty("itemRotation");
		
		super.onPropertiesChanged();
		
		// The layout is rebuilt last, after the fields and the base class are updated, so it sees
		// the final values.
		initPlaces();
	}
	
	/**
	 * Implements the cloning mechanism for srm objects.
	 */
	@Override
	public Object clone() {
		
		try {
			
			AbstractSRM entity = (AbstractSRM) super.clone();
			
			// Rebuilding gives the clone its own locations list and bounding box arrays.
			entity.initPlaces();
			
			return entity;
			
		} catch (Exception e) {
			
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}
		
		// Returns null when cloning fails; the failure is only logged.
		return null;
	}
	
	//
	// initializer and subtasks
	//
	
	/**
	 * Creates the fork locations and the bounding box of the srm.
	 */
	public void initPlaces() {
		
		locations = new LinkedList<>();
		
		for (int i = 1; i <= forks; i++) {
			
			for (int j = 1; j <= places; j++) {
				
				AbstractSRMLocation location = new AbstractSRMLocation();
				
				location.setSrm(number);
				location.setFork(i);
				location.setPlace(j);
				
				double startx = 0.0;
				double starty = 0.0;
				double offsetx = 0.0;
				double offsety = 0.0;
				
				if (orientation.equals("north")) {
					
					int countx = places;
					int county = forks;
					
					// Centres the places along x on the srm origin. With sizex 1 and three places,
					// startx is -1, so places 1 to 3 sit at -1, 0 and 1. Two places give -0.5 and
					// 0.5, and with one place the terms cancel to 0.
					startx = -((countx / 2 - 1) * sizex) - (countx % 2 == 0 ? sizex * 0.5 : sizex);
					// The same centring along y, but forks count downward from the positive side.
					// With sizey 1 and two forks, starty is 0.5 and the forks sit at 0.5 and -0.5.
					starty = (county / 2 - 1) * sizey + (county % 2 == 0 ? sizey * 0.5 : sizey);
					offsetx = (j - 1) * sizex;
					offsety = (i - 1) * -sizey;
					
					// Inverting mirrors only the place axis, so place 1 moves to the other end
					// while the fork order is kept.
					if (invert) {
						
						startx *= -1.0;
						offsetx *= -1.0;
					}
					
				} else if (orientation.equals("east")) {
					
					// East and west swap the axes, so forks run along x and places along y.
					int countx = forks;
					int county = places;
					
					startx = -((countx / 2 - 1) * sizex) - (countx % 2 == 0 ? sizex * 0.5 : sizex);
					starty = (county / 2 - 1) * sizey + (county % 2 == 0 ? sizey * 0.5 : sizey);
					offsetx = (i - 1) * sizex;
					offsety = (j - 1) * -sizey;
					
					if (invert) {
						
						starty *= -1.0;
						offsety *= -1.0;
					}
					
				} else if (orientation.equals("south")) {
					
					int countx = places;
					int county = forks;
					
					startx = -((countx / 2 - 1) * sizex) - (countx % 2 == 0 ? sizex * 0.5 : sizex);
					starty = -((county / 2 - 1) * sizey) - (county % 2 == 0 ? sizey * 0.5 : sizey);
					offsetx = (j - 1) * sizex;
					offsety = (i - 1) * sizey;
					
					if (invert) {
						
						startx *= -1.0;
						offsetx *= -1.0;
					}
					
				} else if (orientation.equals("west")) {
					
					int countx = forks;
					int county = places;
					
					// West mirrors east on both axes, so forks run toward negative x and places
					// toward negative y.
					startx = (countx / 2 - 1) * sizex + (countx % 2 == 0 ? sizex * 0.5 : sizex);
					starty = (county / 2 - 1) * sizey + (county % 2 == 0 ? sizey * 0.5 : sizey);
					offsetx = (i - 1) * -sizex;
					offsety = (j - 1) * -sizey;
					
					if (invert) {
						
						starty *= -1.0;
						offsety *= -1.0;
					}
				}
				
				location.setOffsetx(startx + offsetx);
				location.setOffsety(starty + offsety);
				
				locations.add(location);
			}
		}
		
		// The bounding box is the union of all location rectangles. With no locations (forks or
		// places below 1), it keeps the infinite start values.
		double minx = Double.POSITIVE_INFINITY;
		double miny = Double.POSITIVE_INFINITY;
		double maxx = Double.NEGATIVE_INFINITY;
		double maxy = Double.NEGATIVE_INFINITY;
		
		for (AbstractSRMLocation location : locations) {
			
			// xpointsd and ypointsd are shared scratch arrays, overwritten for every location.
			getPolygon(location, xpointsd, ypointsd);
			
			for (double px : xpointsd) {
				
				if (px < minx) minx = px;
				if (px > maxx) maxx = px;
			}
			
			for (double py : ypointsd) {
				
				if (py < miny) miny = py;
				if (py > maxy) maxy = py;
			}
		}
		
		boundingBoxx = new double[4];
		boundingBoxy = new double[4];
		
		boundingBoxx[0] = minx;
		boundingBoxy[0] = miny;		
		boundingBoxx[1] = maxx;
		boundingBoxy[1] = miny;
		boundingBoxx[2] = maxx;
		boundingBoxy[2] = maxy;
		boundingBoxx[3] = minx;
		boundingBoxy[3] = maxy;
	}
	
	//
	// entity interface
	//

	/**
	 * Initializes the srm entity.
	 */
	@Override
	public void onReset() {

		super.onReset();
		
		orders = new LinkedList<TT1411>();
		activeOrder = null;
		transferStarted = false;
		// -1 marks the missing signal timeout as not running.
		missingSignalNext = -1;
		errorCode = 0;
		forcedErrors = new LinkedList<AbstractSRMError>();
		
		// The position is restored from the stored properties, undoing the travel of the previous
		// run.
		posx = getDoubleProperty("posx");
		posy = getDoubleProperty("posy");
		posz = getDoubleProperty("posz");
		
		lastAisle = 0;
		lastX = 0;
		lastY = 0;
		lastSide = 0;
		lastDepth = 0;
		
		// The initial last position comes from the default rack location of an input, written as
		// aisle/x/y/side/depth. Each input with a default location overwrites the previous one, so
		// the last one wins.
		for (Entity input : inputs) {
			
			try {
				
				if (input instanceof IRackLocation) {
					
					IRackLocation location = (IRackLocation) input;
					
					List<String> locs = new ArrayList<>(location.getDefaultRackLocations(SPACE));
					
					if (!locs.isEmpty()) {
						
						// A malformed entry is ignored by the empty catch, possibly after some
						// fields were already assigned.
						String[] coordinates = locs.get(0).split("/");
						
						lastAisle = Integer.parseInt(coordinates[0]);
						lastX = Integer.parseInt(coordinates[1]);
						lastY = Integer.parseInt(coordinates[2]);
						lastSide = Integer.parseInt(coordinates[3]);
						lastDepth = Integer.parseInt(coordinates[4]);
					}
				}
				
			} catch (Exception e) {
			}
		}
		
		positioning = false;
		connector = null;
		automaticOff = false;
		hardError = false;
		// The connector is found by senderId. A null result is reported by onValidate and by
		// sendTelegram.
		connector = CoreUtils.getConnectorNGKP(core, senderId);
	}
	
	/**
	 * Handles initial delivery of status data to the host system.
	 */
	@Override
	public void onStarted() {
		
		super.onStarted();
		
		handleStatusRequest(0);
	}
	
	/**
	 * Restarts the entity. Any current error will be cleared
	 * and any active transport will be aborted.
	 */
	public void onRestart() {
		
		orders.clear();
		activeOrder = null;
		transferStarted = false;
		missingSignalNext = -1;
		errorCode = 0;
		error = false;
		automaticOff = false;
		hardError = false;
		
		triggerEntity();
		triggerObservers();
	}
	
	//
	// srm interface
	//
	
	/**
	 * Gets the telegram id of the srm.
	 *
	 * @return The id.
	 */
	@Override
	public String getTelegramHandlerId() {
		
		return Integer.toString(senderId);
	}
	
	/**
	 * Handles messages received from the shs. Transport orders are
	 * added into a fifo buffer and processed sequentially, control
	 * telegrams handle status requests and control settings.
	 *
	 * @param telegram The telegram received.
	 */
	@Override
	public void onTelegram(Telegram telegram) {

		if (telegram instanceof TT1411) {
			
			TT1411 tt1411 = (TT1411)telegram;
			
			// Orders are only queued here. onTrigger takes them one at a time.
			orders.addLast(tt1411);
			
			triggerEntity();
			
		} else if (telegram instanceof TT1430) {
			
			TT1430 tt1430 = (TT1430)telegram;
			
			// Topic 1 is a status request and topic 2 a control setting. Any other topic is
			// ignored without a log entry.
			if (tt1430.getTopic() == 1) handleStatusRequest(tt1430.getStatusRequestID());
			
			if (tt1430.getTopic() == 2) handleControlSetting(tt1430);
			
		} else {
			
			core.logError(this, "unable to handle telegram, unknown telegram type: " + telegram);
		}
	}

	/**
	 * Processes transport orders. This is a sequential process with 
	 * several steps:
	 * 
	 * - get order from buffer
	 * - start transport order
	 *   - check before moving
	 *   - start movement
	 * - positioning finished
	 *   - check after moving
	 *   - start transfer
	 * - transfer finished
	 *   - transport order completion
	 * 
	 */
	@Override
	public void onTrigger(Entity entity) {

		// get order from buffer
		
		if (!isAutomaticOff() && !isMoving() && !isPositioning() && !inTransfer() && getActiveOrder() == null && !orders.isEmpty()) {
			
			// Orders are taken even while the srm is in error, so a follow-up order can reach
			// checkBeforeMoving and clear the error there. Automatic off holds the whole buffer.
			activeOrder = orders.remove(0);
			
			startTransportOrder(activeOrder);
		}
		
		// start positioning, only if the rack locations are ready
		
		if (!isAutomaticOff() && !isError() && !isMoving() && !isPositioning() && !inTransfer() && getActiveOrder() != null && !isTransferStarted()) {
			
			// This branch runs only after travel has ended. moveToRackLocation re-triggers the
			// entity once the movement time has elapsed.
			if (canContinue(activeOrder)) {
				
				continueTransportOrder(activeOrder);
				
			} else {
				
				// While the rack locations are not ready, the order stays active.
				// handleMissingSignal arms the timeout and fails the order once it expires.
				handleMissingSignal(activeOrder);
			}
		}
		
		// complete the order after the transfer
		
		if (!isAutomaticOff() && !isError() && !isMoving() && !isPositioning() && !inTransfer() && getActiveOrder() != null && isTransferStarted()) {
			
			// transferStarted is set only by onPositioningFinished, so completion happens after
			// positioning, once no flag reports movement, positioning or transfer.
			handleTransportCompletion(activeOrder);
		}
	}
	
	/**
	 * Starts a transport order. The order is checked, items are created
	 * for get orders and the srm moves to the first rack location. If
	 * no movement is needed the order is completed immediately.
	 * 
	 * @param tt1411 Telegram transport order.
	 */
	public void startTransportOrder(TT1411 tt1411) {
		
		core.logInfo(this, "handle transport order: " + tt1411);
		
		// A failed check has already acknowledged and dropped the order, so only the observer
		// notification follows.
		if (checkBeforeMoving(tt1411)) {
			
			// reset error
			
			onErrorOff();
			// Passing the check clears any previous error. This is how a follow-up order returns
			// the srm to normal operation.
			setErrorCode(0);
			
			boolean moved = false;
			
			// create items
			
			createItems(tt1411);
			
			// get lsd and position
			
			IRackLocation location = null;
			
			// Only the first block that needs a rack location decides the travel target. Later
			// blocks are served from that position.
			for (TT141xTOBlock block : tt1411.getToBlocks()) {
				
				if (block.isGetOrder() || block.isPutOrder() || block.isForkClearanceOrder() || block.isRackClearanceOrder() || block.isPositioningOrder()) {
					
					int aisle = block.getAisle();
					int x = block.getX();
					int y = block.getY();
					int side = block.getSide();
					// Positioning orders always target depth 1, whatever depth the block carries.
					int depth = block.isPositioningOrder() ? 1 : block.getDepth();
					int fork = block.getLsd();
					
					location = getRackLocation(aisle, x, y, side, depth);
					
					moveToRackLocation(location, aisle, x, y, side, depth, fork);
					
					moved = true;
					
					break;
				}
			}
			
			// manage completion if no movement needed
			
			if (!moved) {
				
				// An order made only of empty blocks needs no travel and is acknowledged at once.
				handleTransportCompletion(activeOrder);
			}
		}
		
		triggerObservers();
	}
	
	/**
	 * Validates the transport order at runtime and starts the
	 * positioning. If the runtime check fails then a message is
	 * logged and the order is not continued. The positioning
	 * finished event is triggered after the positioning time.
	 * 
	 * @param tt1411 Telegram tranport order.
	 */
	public void continueTransportOrder(TT1411 tt1411) {
		
		// When the runtime check fails, the order stays active and positioning is not started.
		if (!TelegramValidation.runtimeCheck(tt1411, this)) {
			
			core.logError(this, "runtime validation failed: " + tt1411);
			
			return;
		}
		
		core.logInfo(this, "start positioning");
		
		// only start positioning
		
		positioning = true;

		// trigger positioning finished event
		
		SRMPositioningFinishedEvent event = new SRMPositioningFinishedEvent();
		// The event fires positioningTime ms from now. Until then, isPositioning keeps onTrigger
		// from starting anything else.
		event.setTime(core.now() + positioningTime);
		event.setTt1411(tt1411);
		event.setSrm(this);
		core.addEvent(event);
	}
	
	/**
	 * Handles the positioning finished event. After the check the items
	 * of get, put and fork clearance orders are transferred between the
	 * rack locations and the forks, and the last position is updated.
	 * 
	 * This behaviour can be customized by overridding the method.
	 * 
	 * @param tt1411 Telegram transport order. 
	 */
	public void onPositioningFinished(TT1411 tt1411) {
		
		positioning = false;
		
		// transferStarted is set before the check so that the completion branch of onTrigger runs
		// next. A failed check resets it together with the active order.
		setTransferStarted(true);
		
		if (checkAfterMoving(tt1411)) {
			
			for (int i = 0; i < tt1411.getToBlocks().length; i++) {
				
				TT141xTOBlock block = tt1411.getToBlocks()[i];
				
				if (block.isEmptyOrder()) continue;
				
				int aisle = block.getAisle();
				int x = block.getX();
				int y = block.getY();
				int side = block.getSide();
				int depth = block.isPositioningOrder() ? 1 : block.getDepth();
				int fork = block.getLsd();
				int amount = block.getTuAmount();
				int currentDepth = depth;
				
				IRackLocation _location = getRackLocation(aisle, x, y, side, depth);
				
				double px = _location.getRackLocationPosx(SPACE, aisle, x, y, side, depth);
				double py = _location.getRackLocationPosy(SPACE, aisle, x, y, side, depth);
				double pz = _location.getRackLocationPosz(SPACE, aisle, x, y, side, depth);
				
				double distance = MathUtils.distance(getInterpolatedPosx(), getInterpolatedPosy(), getInterpolatedPosz(), px, py, pz);
				// The transfer time comes from the distance between the current srm position and
				// the rack location, converted from seconds to ms. The same time is used for every
				// item of the block.
				int time = (int) (MathUtils.motionTime(distance, forkSpeed, forkAcceleration, forkAcceleration) * 1000);
				
				if (block.isGetOrder()) {
					
					core.logInfo(this, "start get operation for fork " + fork + ", number of items to handle: " + amount);
					
					// Before a get from side 1, the items already on the fork are pushed to the
					// high places, which frees places 1, 2 and so on for j + 1. For the other side
					// they are pushed to the low places, which frees places, places - 1 and so on.
					// For example, with 4 places, one item at place 2 and a get of 2 from side 1,
					// the item moves to place 4 and the new items fill places 1 and 2.
					compactToSide(fork, side != 1);
					
					for (int j = 0; j < amount; j++) {
						
						// Items are taken from depth downward. With depth 3 and amount 2, the
						// first comes from depth 3 and the second from depth 2.
						IRackLocation location = getRackLocation(aisle, x, y, side, currentDepth);
						
						Item item = location.getItemAtRackLocation(SPACE, aisle, x, y, side, currentDepth);
						
						item.setIntegerTag("fork", fork);
						item.setIntegerTag("place", side == 1 ? j + 1 : places - j);
						
						((Entity) location).moveItem(this, item, time);
						
						currentDepth--;
					}
					
					block.setAcknowledge(14001);
				}
				
				if (block.isPutOrder()) {
					
					core.logInfo(this, "start put operation for fork " + fork + ", number of items to handle: " + amount);
					
					// For a put, the fork is compacted toward the side the items leave from. Place
					// j + 1 (side 1) or places - j (other side) then holds an item for each of the
					// amount transfers.
					compactToSide(fork, side == 1);
					
					for (int j = 0; j < amount; j++) {
						
						IRackLocation location = getRackLocation(aisle, x, y, side, currentDepth);
						
						Item item = getItemAt(fork, side == 1 ? j + 1 : places - j);
						item.setIntegerTag("aisle", aisle);
						item.setIntegerTag("x", x);
						item.setIntegerTag("y", y);
						item.setIntegerTag("side", side);
						item.setIntegerTag("depth", currentDepth);
						
						moveItem((Entity) location, item, time);
						
						currentDepth--;
					}
					
					block.setAcknowledge(14001);
				}
				
				if (block.isForkClearanceOrder()) {
					
					amount = getItemsAtFork(fork);
					
					core.logInfo(this, "start clearance operation for fork " + fork + ", number of items to handle: " + amount);
					
					compactToSide(fork, side == 1);
					
					for (int j = 0; j < amount; j++) {
						
						IRackLocation location = getRackLocation(aisle, x, y, side, currentDepth);
						
						Item item = getItemAt(fork, side == 1 ? j + 1 : places - j);
						item.setIntegerTag("aisle", aisle);
						item.setIntegerTag("x", x);
						item.setIntegerTag("y", y);
						item.setIntegerTag("side", side);
						item.setIntegerTag("depth", currentDepth);
						
						moveItem((Entity) location, item, time);
						
						currentDepth--;
					}
					
					block.setAcknowledge(14001);
				}
				
				if (block.isForkClearanceOrder()) {
				}
				
				if (block.isPositioningOrder()) {
					
					block.setAcknowledge(14001);
				}
				
				// update last position
				
				setLastAisle(block.getAisle());
				setLastX(block.getX());
				setLastY(block.getY());
				setLastSide(block.getSide());
				setLastDepth(block.getDepth());
			}
		}
		
		// finish processing, immediately start to move or complete order
		
		triggerEntity();
	}
	
	/**
	 * Handles the completion of the transport orders, by sending the telegram
	 * positive/negative acknowledgments are forced by error handling.
	 * 
	 * After the completion of a transport order the processing is started for
	 * the next transport order in fifo buffer.
	 * 
	 * @param tt1411 Telegram transport order.
	 */
	public void handleTransportCompletion(TT1411 tt1411) {
		
		core.logInfo(this, "complete transport order: " + tt1411);
		
		for (TT141xTOBlock block : tt1411.getToBlocks()) {
			
			if (block.isGetOrder() || block.isPutOrder()) {
				
				int ammount = block.getTuAmount();
				
				for (int j = 0; j < places && j < ammount; j++) {
					
					// tu blocks are read from the last one back, mirroring the depth order of the
					// transfer.
					TT141xTUBlock tu = block.getTuBlocks()[ammount - j - 1];
					
					String tuId = tu.getTuId();
					
					// Forced errors for execution are applied after the transfer. There is no
					// break, so every matching tu is processed and the last match sets the error
					// code.
					AbstractSRMError forcedError = getError(tuId, block.isGetOrder(), true);
					
					if (forcedError != null) {
						
						core.logInfo(this, "force error code " + forcedError.getCode() + " for id " + tuId + ": " + tt1411);
						
						// force error mechanics
						
						errorCode = forcedError.getCode();
						
						if (forcedError.getTuType() >= 0) tu.setTuType(forcedError.getTuType());
						if (forcedError.getTuLength() >= 0) tu.setLength(forcedError.getTuLength());
						if (forcedError.getTuWidth() >= 0) tu.setWidth(forcedError.getTuWidth());
						if (forcedError.getTuHeight() >= 0) tu.setHeight(forcedError.getTuHeight());
						if (forcedError.getTuWeight() >= 0) tu.setWeight(forcedError.getTuWeight());
						
						if (forcedError.isReset()) forcedErrors.remove(forcedError);
					}
				}
			}
		}
		
		// acknowledge message
		
		if (errorCode != 0) {
			
			// switch error on
			
			onErrorOn();
			
			// set acknolege code
			
			for (TT141xTOBlock block : tt1411.getToBlocks()) {
				
				// A non-zero error code overrides, for every block, the acknowledge codes set
				// during the transfer.
				block.setAcknowledge(errorCode);
			}
		}
		
		// The order is sent back whether or not an error was forced.
		sendTelegram(tt1411);
		
		// finish processing
		
		setTransferStarted(false);
		// -1 stops any missing signal timeout. Clearing the active order lets the re-trigger take
		// the next buffered order.
		setMissingSignalNext(-1);
		setActiveOrder(null);
		triggerEntity();
		triggerObservers();
	}
	
	/**
	 * Handles the status requests.
	 * 
	 * @param requestId Status request id.
	 */
	public void handleStatusRequest(int requestId) {
		
		core.logInfo(this, "handle status request for request id " + requestId);
		
		// The numbers passed to the set methods are byte offsets into the telegram. 2-byte fields
		// start at offset 22, and the two 4-byte request ids sit at 36 and 40.
		TT1434 tt1434 = new TT1434Version1();
		tt1434.setStatusRequestID(requestId);
		tt1434.setTopic(1);
		tt1434.setInt2Byte(orders.size(), 22);
		tt1434.setInt2Byte(number, 24);
		tt1434.setInt2Byte(lastAisle, 26);
		tt1434.setInt2Byte(lastX, 28);
		tt1434.setInt2Byte(lastY, 30);
		tt1434.setInt2Byte(lastSide, 32);
		tt1434.setInt2Byte(lastDepth, 34);
		tt1434.setInt4Byte(activeOrder != null ? activeOrder.getRequestID() : 0, 36);
		// The next order is the head of the fifo buffer, or 0 when the buffer is empty.
		tt1434.setInt4Byte(!orders.isEmpty() ? orders.get(0).getRequestID() : 0, 40);
		
		// Bits are addressed by byte offset and bit index. Forks 1 to 4 use bytes 18 to 21, and
		// bits 0 to 3 there report places 1 to 4.
		tt1434.setBit(isError(), 16, 2);
		// This bit reports automatic on, the inverse of automaticOff.
		tt1434.setBit(!isAutomaticOff(), 17, 0);
		tt1434.setBit(isHardError(), 17, 6);
		
		// fork 1
		
		if (forks >= 1) {
			
			// occupied places
			
			tt1434.setBit(getItemAt(1, 1) != null, 18, 0);
			tt1434.setBit(getItemAt(1, 2) != null, 18, 1);
			tt1434.setBit(getItemAt(1, 3) != null, 18, 2);
			tt1434.setBit(getItemAt(1, 4) != null, 18, 3);
			
			// signal ready
			
			tt1434.setBit(true, 18, 7);
		}
		
		// fork 2
		
		if (forks >= 2) {
			
			// occupied places
			
			tt1434.setBit(getItemAt(2, 1) != null, 19, 0);
			tt1434.setBit(getItemAt(2, 2) != null, 19, 1);
			tt1434.setBit(getItemAt(2, 3) != null, 19, 2);
			tt1434.setBit(getItemAt(2, 4) != null, 19, 3);
			
			// signal ready
			
			tt1434.setBit(true, 19, 7);
		}
		
		// fork 3
		
		if (forks >= 3) {
			
			// occupied places
			
			tt1434.setBit(getItemAt(3, 1) != null, 20, 0);
			tt1434.setBit(getItemAt(3, 2) != null, 20, 1);
			tt1434.setBit(getItemAt(3, 3) != null, 20, 2);
			tt1434.setBit(getItemAt(3, 4) != null, 20, 3);
			
			// signal ready
			
			tt1434.setBit(true, 20, 7);
		}
		
		// fork 4
		
		if (forks >= 4) {
			
			// occupied places
			
			tt1434.setBit(getItemAt(4, 1) != null, 21, 0);
			tt1434.setBit(getItemAt(4, 2) != null, 21, 1);
			tt1434.setBit(getItemAt(4, 3) != null, 21, 2);
			tt1434.setBit(getItemAt(4, 4) != null, 21, 3);
			
			// signal ready
			
			tt1434.setBit(true, 21, 7);
		}
		
		sendTelegram(tt1434);
	}
	
	/**
	 * Handles control setting telegram: automatic on (1), automatic
	 * off (2) and automatic off with hard error (3). A status telegram
	 * is sent if the state changed or a hard error is involved.
	 * 
	 * @param tt1430 Telegram control settings.
	 */
	public void handleControlSetting(TT1430 tt1430) {
		
		// Control code and error reason are 2-byte fields at byte offsets 16 and 18. Codes other
		// than 1, 2 and 3 change nothing.
		int controlCode = tt1430.getInt2Byte(16);
		int errorReason = tt1430.getInt2Byte(18);
		
		boolean _automaticOff = isAutomaticOff();
		boolean _hardError = isHardError();
		
		if (controlCode == 1) {
			
			core.logInfo(this, "handle control settings: automatic on: " + tt1430);
			
			setAutomaticOff(false);
			setHardError(false);
			
			// Only switching automatic on re-triggers, so orders buffered during automatic off
			// resume.
			triggerEntity();
			
		} else if (controlCode == 2) {
			
			core.logInfo(this, "handle control settings: automatic off: " + tt1430);
			
			setAutomaticOff(true);
			
		} else if (controlCode == 3) {
			
			core.logInfo(this, "handle control settings: automatic off (error reason is " + errorReason + "): " + tt1430);
			
			setAutomaticOff(true);
			
			// hard error
			
			setHardError(true);
		}
		
		// A status telegram is sent when automatic off changes, and whenever a hard error was set
		// before or after. For example, code 1 during a hard error clears it and still reports,
		// because the old value was true.
		if (_automaticOff != isAutomaticOff() || _hardError || isHardError()) {
			
			handleStatusRequest(0);
		} 
	}
	
	/**
	 * Handles missing signal timeout for positioning. The first call starts
	 * the timeout, after the timeout has elapsed the order is acknowledged
	 * with an error, sent to the shs and the srm switches to error state.
	 * 
	 * @param tt1411 Telegram transport order.
	 */
	public void handleMissingSignal(TT1411 tt1411) {
		
		// -1 means no timeout is running. It is armed here, and the entity re-triggers itself when
		// the timeout expires.
		if (getMissingSignalNext() == -1) {
			
			// initialize missing signal timeout
			
			setMissingSignalNext(core.now() + getMissingSignalTimeout());
			
			core.logInfo(this, "unable to execute order, start missing signal timeout: " + tt1411);
			
			triggerEntity(this, getMissingSignalTimeout());
			
		} else if (core.now() >= getMissingSignalNext()) {
			
			// error handling
			
			for (TT141xTOBlock block : tt1411.getToBlocks()) {
				
				// Calls before the deadline do nothing. After it, get blocks are acknowledged with
				// 14231 and put blocks with 14232. If one order has both kinds, the error code of
				// the last such block stays.
				if (block.isGetOrder()) {
					
					// acknowledge error
					
					block.setAcknowledge(14231);
					
					// update srm state
					
					setErrorCode(14231);
				}
				
				if (block.isPutOrder()) {
					
					// acknowledge error
					
					block.setAcknowledge(14232);
					
					// update srm state
					
					setErrorCode(14232);
				}
			}
			
			core.logError(this, "unable to execute order, missing signal: " + tt1411);
			
			// send telegram
			
			sendTelegram(tt1411);
			
			// error on
			
			onErrorOn();
			
			// finish processing
			
			setMissingSignalNext(-1);
			// Dropping the active order lets the next buffered order be taken. While the error is
			// on, that order must be a follow-up.
			setActiveOrder(null);
			setTransferStarted(false);
			triggerEntity();
			triggerObservers();
		}
	}
	
	/**
	 * Initialize the motion for entity to rack location.
	 *
	 * @param location Rack location.
	 * @param aisle Aisle.
	 * @param x X.
	 * @param y Y.
	 * @param side Side.
	 * @param depth Depth.
	 * @param fork Fork.
	 */
	public void moveToRackLocation(IRackLocation location, int aisle, int x, int y, int side, int depth, int fork) {
		
		// The target is shifted by place 1 of the given fork, so that place, not the srm origin,
		// lines up with the rack location.
		double px = location.getRackLocationPosx(SPACE, aisle, x, y, side, depth) - getLocationOffsetX(fork, 1);
		double py = location.getRackLocationPosy(SPACE, aisle, x, y, side, depth) - getLocationOffsetY(fork, 1);
		double pz = location.getRackLocationPosz(SPACE, aisle, x, y, side, depth);
		
		double startx = getInterpolatedPosx();
		double starty = getInterpolatedPosy();
		double startz = getInterpolatedPosz();
		
		// Travel uses one horizontal axis only: east and west move along x, north and south along
		// y. The other axis keeps its current position.
		double stopx = orientation.equals("east") || orientation.equals("west") ? px : startx;
		double stopy = orientation.equals("north") || orientation.equals("south") ? py : starty;
		double stopz = pz;
		
		int time = movingTime(startx, starty, startz, stopx, stopy, stopz);
		
		setLayer(location.getLayer());
		moveEntity(stopx, stopy, stopz, time);
		
		// Re-triggers when travel ends, so onTrigger can check readiness and start positioning.
		triggerEntity(this, time);
	}
	
	/**
	 * Calculates the moving time in x,y,z cordinates.
	 *
	 * @param startx Start x.
	 * @param starty Start y.
	 * @param startz Start z.
	 * @param stopx Stop x.
	 * @param stopy Stop y.
	 * @param stopz Stop z.
	 * @return The moving time.
	 */
	public int movingTime(double startx, double starty, double startz, double stopx, double stopy, double stopz) {
		
		int timex = (int) (MathUtils.motionTime(Math.abs(stopx - startx), travelSpeed, travelAcceleration, travelAcceleration) * 1000);
		int timey = (int) (MathUtils.motionTime(Math.abs(stopy - starty), travelSpeed, travelAcceleration, travelAcceleration) * 1000);	
		int timez = (int) (MathUtils.motionTime(Math.abs(stopz - startz), liftSpeed, liftAcceleration, liftAcceleration) * 1000);
		
		// The axes move at the same time, so the longest one decides. For example, 3000 ms along
		// x, 0 along y and a 1200 ms lift give 3000 ms. Each axis value is truncated to whole ms.
		return Math.max(Math.max(timex, timey), timez);
	}
	
	/**
	 * Overridden, the srm is also utilized while positioning.
	 */
	@Override
	public boolean isUtilized() {
		
		return super.isUtilized() || isPositioning();
	}
	
	//
	// custom implementation - can be overridden
	//
	
	/**
	 * Creates items from the get orders within the transport order.
	 * The items are associated with the racks, by creating the item only
	 * the rack location is occupied, the place on the forks is unknown
	 * until the positioning is finished.
	 * 
	 * This can be customized by overridding the method and its subtask,
	 * like create item.
	 * 
	 * @param tt1411 Telegram transport order.
	 */
	public void createItems(TT1411 tt1411) {
		
		for (TT141xTOBlock block : tt1411.getToBlocks()) {
			
			if (block.isGetOrder()) {
				
				int aisle = block.getAisle();
				int x = block.getX();
				int y = block.getY();
				int side = block.getSide();
				int amount = block.getTuAmount();
				int depth = block.getDepth();
				// Items are created from the shallowest depth upward, starting with tu block 0.
				// With depth 3 and amount 2, tu 0 goes to depth 2 and tu 1 to depth 3. This
				// matches the reverse order in which checkAfterMoving and
				// handleTransportCompletion read the tu blocks.
				int currentDepth = depth - amount + 1;
				
				// The rack entity is resolved once, at the shallowest depth, and receives all
				// items of the block. A block whose location is not a rack creates no items.
				IRackLocation location = getRackLocation(aisle, x, y, side, currentDepth);
				
				if (location.isRack()) {
					
					Entity rack = (Entity) location;
					
					for (int i = 0; i < amount; i++) {
						
						TT141xTUBlock tu = block.getTuBlocks()[i];
						
						Item item = createItem(tu);
						item.setEntity(rack);
						item.setIntegerTag("aisle", aisle);
						item.setIntegerTag("x", x);
						item.setIntegerTag("y", y);
						item.setIntegerTag("side", side);
						item.setIntegerTag("depth", currentDepth);
						item.setRotation(itemRotation);
						
						// directly add item, that just means the rack location
						// is now occupied, no fork position or place is known.
						
						rack.addItem(null, item);
						
						currentDepth++;
					}
				}
			}
		}
	}
	
	/**
	 * Creates a standard item.
	 *
	 * @param tu Telegram tu block.
	 * @return The created item.
	 */
	public Item createItem(TT141xTUBlock tu) {
		
		Item item = new Item();
		item.setId(tu.getTuId());
		
		return item;
	}
	
	/**
	 * Shifts item to side of the fork by changing the place tag.
	 *
	 * @param fork Fork.
	 * @param left Left/right.
	 */
	public void compactToSide(int fork, boolean left) {
		
		//
		// collect items
		//
		
		List<Item> list = new ArrayList<Item>();
		
		// Only items tagged with this fork are moved. Items on other forks keep their places.
		for (Item item : items) {
			
				if (item.getIntegerTag("fork") == fork) list.add(item);
		}
		
		// sort items by places
		
		Collections.sort(list, new Comparator<Item>() {

			@Override
			public int compare(Item item1, Item item2) {
				
				int place1 = item1.getIntegerTag("place");
				int place2 = item2.getIntegerTag("place");
				
				if (place1 < place2) return -1;
				if (place1 > place2) return 1;
				
				return 0;
			}
		});
		
		// place items to left or right side
		
		if (left) {
			
			// Left packs the fork's items into places 1 to n, in their current order. Right packs
			// them into the last n places; with 4 places, items at 1 and 3 move to 3 and 4.
			// Positions are refreshed from the new tags.
			for (int i = 0; i < list.size(); i++) {
				
				Item item = list.get(i);
				item.setIntegerTag("place", i + 1);
				
				// update position of item
				
				item.setPosx(getInputOffsetx(null, item));
				item.setPosy(getInputOffsety(null, item));
				item.setPosz(getInputOffsetz(null, item));
			}
			
		} else {
			
			for (int i = 0; i < list.size(); i++) {
				
				Item item = list.get(i);
				item.setIntegerTag("place", places - list.size() + i + 1);
				
				// update position of item
				
				item.setPosx(getInputOffsetx(null, item));
				item.setPosy(getInputOffsety(null, item));
				item.setPosz(getInputOffsetz(null, item));
			}
		}
	}
	
	/**
	 * Sends a telegram with the connector.
	 *
	 * @param telegram The telegram.
	 */
	public void sendTelegram(NGKPTelegram telegram) {
		
		// The header fields are written on every telegram, replacing whatever the caller set.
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
	 * Checks the transport order before moving.
	 *
	 * @param tt1411 The transport order.
	 * @return The result.
	 */
	public boolean checkBeforeMoving(TT1411 tt1411) {
		
		errorCode = 0;
		
		for (TT141xTOBlock block : tt1411.getToBlocks()) {
			
			int aisle = block.getAisle();
			int srm = block.getSrm();
			int fork = block.getLsd();
			int side = block.getSide();
			int x = block.getX();
			int y = block.getY();
			int depth = block.isPositioningOrder() ? 1 : block.getDepth();
			int ammount = block.getTuAmount();
			int total = getItemsAtFork(fork);
			// Expected telegram subtype, built from the configuration digits. For example, 2
			// forks, movement option 1 and 3 places give 2130. A mismatch rejects the whole order
			// with 14103.
			int subtype = forks * 1000 + movementOptions * 100 + places * 10;
			
			// the first forced error of the block is applied
			
			for (int j = 0; j < places && j < ammount; j++) {
				
				int index = ammount - j - 1;
				
				if (index >= 0 && index < block.getTuBlocks().length) {
					
					TT141xTUBlock tu = block.getTuBlocks()[index];

					String tuId = tu.getTuId();
					
					AbstractSRMError forcedError = getError(tuId, block.isGetOrder(), false);
					
					if (forcedError != null) {
						
						core.logError(this, "unable to execute order, error code " + forcedError.getCode() + " forced for id " + tuId + ": " + tt1411);
						
						// force error mechanics
						
						errorCode = forcedError.getCode();
						
						if (forcedError.getTuType() >= 0) tu.setTuType(forcedError.getTuType());
						if (forcedError.getTuLength() >= 0) tu.setLength(forcedError.getTuLength());
						if (forcedError.getTuWidth() >= 0) tu.setWidth(forcedError.getTuWidth());
						if (forcedError.getTuHeight() >= 0) tu.setHeight(forcedError.getTuHeight());
						if (forcedError.getTuWeight() >= 0) tu.setWeight(forcedError.getTuWeight());
						
						// An error flagged as reset fires once and is then removed. Otherwise it
						// fires again for every matching tu.
						if (forcedError.isReset()) forcedErrors.remove(forcedError);
						
						break;
					}
				}
			}
			
			// a failed check stops checking the remaining blocks
			
			if (errorCode == 0) {
			
				// The branches are ordered and only the first failing rule sets the code, so
				// reordering them changes which acknowledge code the host receives.
				if (tt1411.getSubType() != subtype) {
				
					core.logError(this, "unable to execute order, wrong subtype: " + tt1411);
					
					errorCode = 14103;
					
					break;
					
				} else 	if (!block.isEmptyOrder() && !block.isForkClearanceOrder() && !block.isRackClearanceOrder() && !block.isPositioningOrder() && !block.isGetOrder() && !block.isPutOrder()) {
					
					core.logError(this, "unable to execute order, unknown order: " + tt1411);
					
					errorCode = 14130;
					
					break;
					
				} else	if (isError() && !block.isFollowUpOrder() && !block.isForkClearanceOrder() && !block.isRackClearanceOrder() && !block.isEmptyOrder()) {
					
					// While the srm is in error, only follow-up, clearance and empty blocks are
					// accepted. A follow-up that arrives when no error is active is rejected with
					// 14282.
					core.logError(this, "unable to execute order, follow up expected: " + tt1411);
					
					errorCode = 14281;
					
					break;
					
				} else	if (!isError() && block.isFollowUpOrder() && !block.isForkClearanceOrder() && !block.isRackClearanceOrder() && !block.isEmptyOrder()) {
					
					core.logError(this, "unable to execute order, follow-up not expected: " + tt1411);
					
					errorCode = 14282;
					
					break;
					
				} else	if (srm != getNumber() && !block.isEmptyOrder()) {
					
					core.logError(this, "unable to execute order, wrong srm number: " + tt1411);
					
					errorCode = 14126;
					
					break;
					
				} else	if (fork < 1 && block.isTransportOrder()) {
					
					core.logError(this, "unable to execute order, wrong fork number: " + tt1411);
					
					errorCode = 14127;
					
					break;
					
				} else	if (fork > forks && block.isTransportOrder()) {
					
					core.logError(this, "unable to execute order, wrong fork number: " + tt1411);
					
					errorCode = 14127;
					
					break;
					
				} else	if (ammount < 1 && block.isTransportOrder()) {
					
					core.logError(this, "unable to execute order, amount is 0 or negative: " + tt1411);
					
					errorCode = 14129;
					
					break;
					
				} else	if (ammount > places && block.isTransportOrder()) {
					
					core.logError(this, "unable to execute order, amount is greater than availabe places on fork: " + tt1411);
					
					errorCode = 14129;
					
					break;
					
				} else	if (ammount > block.getTuBlocks().length && block.isTransportOrder()) {
					
					core.logError(this, "unable to execute order, amount is greater than availabe tu blocks: " + tt1411);
					
					errorCode = 14129;
					
					break;
					
				} else	if (block.isGetOrder() && depth < ammount) {
					
					core.logError(this, "unable to execute get order, depth < ammount: " + tt1411);
					
					errorCode = 14125;
					
					break;
					
				} else	if (block.isPutOrder() && depth < ammount) {
					
					core.logError(this, "unable to execute put order, depth < ammount: " + tt1411);
					
					errorCode = 14125;
					
					break;
					
				} else	if (block.isGetOrder() && places - total < ammount) {
					
					// total counts the items already on the fork, and a get needs at least amount
					// free places. With 3 places and 1 occupied, at most 2 can be fetched.
					core.logError(this, "unable to execute get order, amount is greater than availabe places on fork: " + tt1411);
					
					errorCode = 14273;
					
					break;
					
				} else	if (block.isPutOrder() && total == 0) {
					
					core.logError(this, "unable to execute put order, fork is empty.");
					
					errorCode = 14271;
					
					break;
					
				} else	if (block.isPutOrder() && total < ammount) {
					
					core.logError(this, "unable to execute put order, amount is greater than availabe items on fork: " + tt1411);
					
					errorCode = 14272;
					
					break;
					
				} else	if (block.isRackClearanceOrder() && getItemsAtFork(fork) > 0) {
					
					core.logError(this, "unable to execute rack clearance order, fork is not empty: " + tt1411);
					
					errorCode = 14273;
					
					break;
					
				} else {
					
					// Every depth from depth down to depth - amount + 1 must resolve to a
					// connected rack location. Later steps use these lookups without a null check.
					int currentDepth = depth;
					
					for (int j2 = 0; j2 < ammount; j2++) {
						
						IRackLocation location = getRackLocation(aisle, x, y, side, currentDepth);
						
						if (location == null) {
							
							core.logError(this, "unable to execute order, transfer location " + aisle + "/" + x + "/" + y + "/" + side + "/" + depth + " not found");
							
							errorCode = 14160;
							
							// This break leaves only the depth loop. The error code set here skips
							// the rule checks of the remaining blocks.
							break;
						}
						
						currentDepth--;
					}
				}
			}
		}
		
		// error handling
		
		if (errorCode != 0) {
		
			// switch error on
			
			onErrorOn();
			
			// set acknolege code 
			
			for (TT141xTOBlock block : tt1411.getToBlocks()) {
				
				// On failure every block carries the same acknowledge code, the order is dropped
				// and sent back, and the re-trigger lets the next buffered order start.
				block.setAcknowledge(errorCode);
			}
			
			setActiveOrder(null);
			setTransferStarted(false);
			
			// send acknowledge
			
			sendTelegram(tt1411);
			
			// active and finish processing
			
			triggerEntity();
			triggerObservers();
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Checks the transport order after moving.
	 *
	 * @param tt1411 The transport order.
	 * @return The result.
	 */
	public boolean checkAfterMoving(TT1411 tt1411) {
		
		errorCode = 0;
		
		for (int i = 0; i < tt1411.getToBlocks().length; i++) {
			
			TT141xTOBlock block = tt1411.getToBlocks()[i];
			
			int aisle = block.getAisle();
			int x = block.getX();
			int y = block.getY();
			int side = block.getSide();
			int fork = block.getLsd();
			int ammount = block.getTuAmount();
			int total = getItemsAtFork(fork);
			int depth = block.getDepth();
			int currentDepth = depth;
			
			if (block.isGetOrder()) {
				
				// tu blocks are matched from the last one back against depths from depth downward,
				// as in the transfer itself.
				for (int j = 0; j < places && j < ammount; j++) {
					
					IRackLocation location = getRackLocation(aisle, x, y, side, currentDepth);
					
					TT141xTUBlock tu = block.getTuBlocks()[ammount - j - 1];

					String tuId = tu.getTuId();
					int tuType = tu.getTuType();
					int length = tu.getLength();
					int width = tu.getWidth();
					int height = tu.getHeight();
					int weight = tu.getWeight();
					
					// When order extension bit (1, 1) is set, the id comparison is skipped. Bit
					// (1, 3) does the same for the type.
					if (!block.getOrderExtensionBit(1, 1) && !location.hasItem(tuId)) {
						
						core.logError(this, "unable to execute order, id mismatch at location " + location.toString() + ":" + tt1411);
						
						errorCode = 14253;
						
						break;
						
					} else	if (!block.getOrderExtensionBit(1, 3) && !location.hasItem(tuType)) {
						
						core.logError(this, "unable to execute order, type mismatch at location " + location.toString() + ": " + tt1411);
						
						errorCode = 14254;
						
						break;
						
					} else	if (dimensionCheck && length == 0) {
						
						core.logError(this, "unable to execute order, tu dimension length '0' is not allowed: " + tt1411);
						
						errorCode = 14144;
						
						break;
						
					} else	if (dimensionCheck && width == 0) {
						
						core.logError(this, "unable to execute order, tu dimension width '0' is not allowed: " + tt1411);
						
						errorCode = 14145;
						
						break;
						
					} else	if (dimensionCheck && height == 0) {
						
						core.logError(this, "unable to execute order, tu dimension height 0 is not allowed: " + tt1411);
						
						errorCode = 14146;
						
						break;
						
					} else	if (dimensionCheck && weight == 0) {
						
						core.logError(this, "unable to execute order, tu dimension weight 0 is not allowed: " + tt1411);
						
						errorCode = 14147;
						
						break;
						
					} else	if (places - total < ammount) {
						
						core.logError(this, "unable to execute get order, amount is greater than availabe places on fork: " + tt1411);
						
						errorCode = 14273;
						
						break;
					}
					
					currentDepth--;
				}
			}
			
			currentDepth = depth;
			
			if (block.isPutOrder()) {
				
				for (int j = 0; j < places && j < ammount; j++) {
					
					if (block.isPutOrder() && total == 0) {
						
						core.logError(this, "unable to execute put order, fork is empty.");
						
						errorCode = 14271;
						
						break;
						
					} else if (block.isPutOrder() && total < ammount) {
						
						core.logError(this, "unable to execute put order, amount is greater than availabe items on fork: " + tt1411);
						
						errorCode = 14272;
						
						break;
					}
					
					currentDepth--;
				}
			}
		}
		
		// error handling
		
		if (errorCode != 0) {
		
			// switch error on
			
			onErrorOn();
			
			// set acknolege code
			
			for (TT141xTOBlock block : tt1411.getToBlocks()) {
				
				block.setAcknowledge(errorCode);
			}
			
			setActiveOrder(null);
			setTransferStarted(false);
			
			// send acknowledge
			
			sendTelegram(tt1411);
			
			// activate and finish processing
			
			triggerEntity();
			triggerObservers();
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Checks the ready flags of the rack locations.
	 *
	 * @param tt1411 The transport order.
	 * @return The result
	 */
	public boolean canContinue(TT1411 tt1411) {
		
		// Readiness is checked for every depth of each get and put block, and the first location
		// not ready stops the order. Locations are used without a null check, so checkBeforeMoving
		// must have resolved them.
		for (TT141xTOBlock block : tt1411.getToBlocks()) {
			
			int aisle = block.getAisle();
			int x = block.getX();
			int y = block.getY();
			int side = block.getSide();
			int depth = block.getDepth();
			int ammount = block.getTuAmount();
			int currentDepth = depth;
			
			if (block.isGetOrder()) {
				
				for (int j = 0; j < places && j < ammount; j++) {
					
					IRackLocation location = getRackLocation(aisle, x, y, side, currentDepth);
					
					if (!location.readyForGet()) {
						
						return false;
					}
					
					currentDepth--;
				}
			}
			
			if (block.isPutOrder()) {
				
				for (int j = 0; j < places && j < ammount; j++) {
					
					IRackLocation location = getRackLocation(aisle, x, y, side, currentDepth);
					
					if (!location.readyForPut()) {
						
						return false;
					}
					
					currentDepth--;
				}
			}
		}		
		
		return true;
	}
	
	/**
	 * Gets x offset of location.
	 *
	 * @param fork Fork.
	 * @param place Place.
	 * @return The offset.
	 */
	public double getLocationOffsetX(int fork, int place) {
		
		for (AbstractSRMLocation location : locations) {
			
			if (location.getFork() == fork && location.getPlace() == place) {
				
				return location.getOffsetx();
			}
		}
		
		// An unknown fork or place yields 0, which is the srm origin.
		return 0;
	}
	
	/**
	 * Gets the alias id of the srm.
	 *
	 * @return The id.
	 */
	@Override
	public String getAliasId() {
		
		return "SRM" + senderId;
	}
	
	//
	// item methods
	//

	/**
	 * Creates an item and add the item to the entity.
	 *
	 * @param item The item.
	 * @param fork The fork.
	 * @param place The place.
	 */
	public void createItemAt(Item item, int fork, int place) {
		
		if (fork < 1 || fork > forks) {
			
			core.logError(this, "unable to create item at fork " + fork + " and place " + place + ", invalid fork");
			
			return;
		}
		
		if (place < 1 || place > places) {
			
			core.logError(this, "unable to create item at fork " + fork + " and place " + place + ", invalid place");
			
			return;
		}
		
		// An occupied place is only logged, and the item is not added.
		if (getItemAt(fork, place) != null) {
			
			core.logError(this, "unable to create item at fork " + fork + " and place " + place + ", item already exists");
			
		} else {
		
			item.setIntegerTag("fork", fork);
			item.setIntegerTag("place", place);
			
			addItem(this, item);
			
			triggerEntity();
		}
	}
	
	/**
	 * Destroys item.
	 *
	 * @param fork Fork.
	 * @param place Place.
	 */
	public void destroyItemAt(int fork, int place) {
		
		Item item = getItemAt(fork, place);
		
		if (item == null) {
			
			core.logError(this, "unable to destroy item at fork " + fork + " and place " + place + ", no item found");
			
		} else if (item.isMoving()) {
			
			// A moving item is not destroyed.
			core.logError(this, "unable to destroy item at fork " + fork + " and place " + place + ", item is moving");
			
		} else {
			
			delItem(this, item);
			
			triggerEntity();
		}
	}

	/**
	 * Gets item at fork/place position.
	 *
	 * @param fork Fork.
	 * @param place Place.
	 * @return The item.
	 */
	public Item getItemAt(int fork, int place) {
	
		// Lookup goes by tags, so an item without matching fork and place tags is never found.
		// With duplicate tags, the first item in items wins.
		for (Item item : items) {
			
			if (fork == item.getIntegerTag("fork") && place == item.getIntegerTag("place")) {
				
				return item;
			}
		}
		
		return null;
	}
	
	/**
	 * Gets items at fork.
	 *
	 * @param fork Fork.
	 * @return The number of items.
	 */
	public int getItemsAtFork(int fork) {
	
		int result = 0;
		
		for (Item item : items) {
			
			if (fork == item.getIntegerTag("fork")) {
				
				result++;
			}
		}
		
		return result;
	}
	
	//
	// helper methods for data access
	//
	
	/**
	 * Gets the rack location, conveyors are searched first, then
	 * the other connected entities.
	 *
	 * @param aisle Aisle.
	 * @param x X.
	 * @param y Y.
	 * @param side Side.
	 * @param depth Depth.
	 * @return The rack location.
	 */
	public IRackLocation getRackLocation(int aisle, int x, int y, int side, int depth) {

		// Conveyors are searched before racks and inputs before outputs, so a location offered by
		// both resolves to the conveyor. Returns null when nothing contains the location.
		for (Entity entity : inputs) {
			
			if (entity instanceof IRackLocation && entity instanceof AbstractConveyor) {
				
				IRackLocation location = (IRackLocation) entity;
				
				if (location.containsRackLocation(SPACE, aisle, x, y, side, depth)) {
					
					return location;
				}
			}
		}
		
		for (Entity entity : outputs) {
			
			if (entity instanceof IRackLocation && entity instanceof AbstractConveyor) {
				
				IRackLocation location = (IRackLocation) entity;
				
				if (location.containsRackLocation(SPACE, aisle, x, y, side, depth)) {
					
					return location;
				}
			}
		}
		
		for (Entity entity : inputs) {
			
			if (entity instanceof IRackLocation && !(entity instanceof AbstractConveyor)) {
				
				IRackLocation location = (IRackLocation) entity;
				
				if (location.containsRackLocation(SPACE, aisle, x, y, side, depth)) {
					
					return location;
				}
			}
		}
		
		for (Entity entity : outputs) {
			
			if (entity instanceof IRackLocation && !(entity instanceof AbstractConveyor)) {
				
				IRackLocation location = (IRackLocation) entity;
				
				if (location.containsRackLocation(SPACE, aisle, x, y, side, depth)) {
					
					return location;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Finds error in error list.
	 *
	 * @param item Item.
	 * @param getError Get or put error.
	 * @param execute Error on execution or before moving.
	 * @return The error or null.
	 */
	public AbstractSRMError getError(String item, boolean getError, boolean execute) {
		
		for (AbstractSRMError _error : forcedErrors) {
			
			if (_error.isGetError() == getError && _error.isExecute() == execute) {
				
				// The tu id is trimmed and must match the configured pattern as a whole regular
				// expression. The first entry in list order with the same get/put kind and phase
				// wins.
				if (item.trim().matches(_error.getItem())) {
					
					return _error;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Gets y offset of location.
	 *
	 * @param fork Fork.
	 * @param place Place.
	 * @return The offset.
	 */
	public double getLocationOffsetY(int fork, int place) {
		
		for (AbstractSRMLocation location : locations) {
			
			if (location.getFork() == fork && location.getPlace() == place) {
				
				return location.getOffsety();
			}
		}
		
		return 0;
	}

	//
	// entity
	//
	
	/**
	 * Gets x offset for item.
	 *
	 * @param input Input.
	 * @param item Item.
	 * @return The input offset x.
	 */
	@Override
	public double getInputOffsetx(Entity input, Item item) {
		
		// Items are drawn at the location given by their fork and place tags, or at the origin if
		// none matches.
		for (AbstractSRMLocation location : locations) {
			
			if (location.getFork() == item.getIntegerTag("fork") && location.getPlace() == item.getIntegerTag("place")) {
				
				return location.getOffsetx();
			}
		}
		
		return 0;
	}

	/**
	 * Gets y offset for item.
	 *
	 * @param input Input.
	 * @param item Item.
	 * @return The input offset y.
	 */
	@Override
	public double getInputOffsety(Entity input, Item item) {
		
		for (AbstractSRMLocation location : locations) {
			
			if (location.getFork() == item.getIntegerTag("fork") && location.getPlace() == item.getIntegerTag("place")) {
				
				return location.getOffsety();
			}
		}
			
		return 0;
	}
	
	/**
	 * Overridden, sets x/y size, for that the orientation is determined.
	 */
	@Override
	public void onReshape(int handle, double dx, double dy, int sepx, int sepy) {
		
		// The separation counts follow the layout: east and west have forks along x and places
		// along y, and north and south the reverse.
		if (orientation.equals("east") || orientation.equals("west")) super.onReshape(handle, dx, dy, forks, places);
		if (orientation.equals("north") || orientation.equals("south")) super.onReshape(handle, dx, dy, places, forks);				
	}
	
	/**
	 * Overridden, sets the polygon coordinates.
	 */
	@Override
	public void getPolygon(double[] x, double[] y) {
		
		// Copies the four bounding box corners, so the arrays must hold at most four entries.
		for (int i = 0; i < x.length; i++) {
			
			x[i] = boundingBoxx[i];
		}
		
		for (int i = 0; i < y.length; i++) {
			
			y[i] = boundingBoxy[i];
		}
	}
	
	/**
	 * Gets the polygon.
	 *
	 * @param location The location.
	 * @param x The x.
	 * @param y The y.
	 */
	public void getPolygon(AbstractSRMLocation location, double[] x, double[] y) {
		
		double ox = location.getOffsetx();
		double oy = location.getOffsety();
		
		// Each location is one sizex by sizey rectangle centred on its offset.
		double sx = sizex / 2;
		double sy = sizey / 2;
		
		x[0] = ox - sx;
		y[0] = oy - sy;
		x[1] = ox + sx;
		y[1] = oy - sy;
		x[2] = ox + sx;
		y[2] = oy + sy;
		x[3] = ox - sx;
		y[3] = oy + sy;
	}
	
	/**
	 * Gets the local polygon.
	 *
	 * @param location The location.
	 * @param x The offset x.
	 * @param y The offset y.
	 */
	public void getLocalPolygon(AbstractSRMLocation location, double[] x, double[] y) {
		
		getPolygon(location, x, y);
		
		double ox = getInterpolatedPosx();
		double oy = getInterpolatedPosy();
		double or = getRotation();
		
		// The corners are moved to the srm position and then rotated about it by the srm rotation.
		double x0 = ox + x[0];
		double y0 = oy + y[0];
		double x1 = ox + x[1];
		double y1 = oy + y[1];
		double x2 = ox + x[2];
		double y2 = oy + y[2];
		double x3 = ox + x[3];
		double y3 = oy + y[3];
		
		x[0] = MathUtils.rotateX(x0, y0, ox, oy, or);
		y[0] = MathUtils.rotateY(x0, y0, ox, oy, or);
		x[1] = MathUtils.rotateX(x1, y1, ox, oy, or);
		y[1] = MathUtils.rotateY(x1, y1, ox, oy, or);
		x[2] = MathUtils.rotateX(x2, y2, ox, oy, or);
		y[2] = MathUtils.rotateY(x2, y2, ox, oy, or);
		x[3] = MathUtils.rotateX(x3, y3, ox, oy, or);
		y[3] = MathUtils.rotateY(x3, y3, ox, oy, or);
	}
	
	/**
	 * Gets the viewport polygon.
	 *
	 * @param location The location.
	 * @param viewport The viewport.
	 * @param x The offset x.
	 * @param y The offset y.
	 */
	public void getViewportPolygon(AbstractSRMLocation location, Viewport viewport, int[] x, int[] y) {
		
		getLocalPolygon(location, xpointsd, ypointsd);
		
		x[0] = viewport.transformXToViewport(xpointsd[0]);
		y[0] = viewport.transformYToViewport(ypointsd[0]);
		x[1] = viewport.transformXToViewport(xpointsd[1]);
		y[1] = viewport.transformYToViewport(ypointsd[1]);
		x[2] = viewport.transformXToViewport(xpointsd[2]);
		y[2] = viewport.transformYToViewport(ypointsd[2]);
		x[3] = viewport.transformXToViewport(xpointsd[3]);
		y[3] = viewport.transformYToViewport(ypointsd[3]);
	}
	
	/**
	 * Draws srm location.
	 *
	 * @param g The graphics.
	 * @param viewport The viewport.
	 * @param location The srm location.
	 */
	public void onSRMLocationDraw(Graphics g, Viewport viewport, AbstractSRMLocation location) {
		
		// xpointsi and ypointsi are shared scratch arrays that this call overwrites.
		getViewportPolygon(location, viewport, xpointsi, ypointsi);
		
		if (!transparent) {
			
			// draw background
			
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		
		// draw border
		
		g.setColor(getForegroundColor());			
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		// An inner outline inset by 2 pixels draws the double border. The label is placed from the
		// inset corner.
		xpointsi[0] += 2; ypointsi[0] += 2;
		xpointsi[1] -= 2; ypointsi[1] += 2;
		xpointsi[2] -= 2; ypointsi[2] -= 2;
		xpointsi[3] += 2; ypointsi[3] -= 2;
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		
		// labels
		
		if (viewport.showDetails(core)) {
			
			g.drawString(location.toString(), xpointsi[0] + 4, ypointsi[0] + 14);
		}		
	}
	
	/**
	 * Overridden, draws the srm.
	 */
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		
		for (AbstractSRMLocation location : locations) {
			
			onSRMLocationDraw(g, viewport, location);
		}
	}
	
	/**
	 * Defines the level of detail rendering.
	 */
	public double detailsScale() {
		
		return 100.0;
	}
	
	/**
	 * Overridden, visualizes the state of the srm.
	 */
	@Override
	public Color getBackgroundColor() {
		
		// Positioning takes precedence, then error or automatic off, then an active order.
		if (positioning) {
			
			return core.entityBusyColor; 
		}
		
		if (isError() || isAutomaticOff()) {
			
			return core.entityErrorColor;
		}
		
		if (activeOrder != null) {
			
			return core.entityOccupiedColor2; 
		}
		
		return core.entityIdleColor;
	}
	
	/**
	 * Gets the tool tip of the srm, this is a hint that pops up in
	 * ui if the mouse is moved over the entity.
	 *
	 * @return The tool tip.
	 */
	@Override
	public String getToolTip() {
		
		return super.getToolTip() + "<br>"
			+ "errorCode=" + getErrorCode() + "<br>"
			+ "buffer=" + orders.size() + "<br>"
			+ "activeOrder=" + (getActiveOrder() != null) + "<br>"
			+ "automaticOff=" + isAutomaticOff();
	}
	
	//
	// configuration
	//
	
	/**
	 * Overridden, allows entity specific configuration validation.
	 */
	@Override
	public void onValidate(List<ValidationMessage> results) {
		
		super.onValidate(results);
		
		if (connector == null) {
			
			results.add(new ValidationMessage(this, "connector", "no ngkp connector found"));
		}		
	}	
	
	//
	// property methods
	//
	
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

	public int getMovementOptions() {
		return movementOptions;
	}

	public void setMovementOptions(int movementOptions) {
		this.movementOptions = movementOptions;
	}
	
	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public boolean isInvert() {
		return invert;
	}

	public void setInvert(boolean invert) {
		this.invert = invert;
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

	public int getPositioningTime() {
		return positioningTime;
	}

	public void setPositioningTime(int positioningTime) {
		this.positioningTime = positioningTime;
	}

	public double getForkSpeed() {
		return forkSpeed;
	}

	public void setForkSpeed(double forkSpeed) {
		this.forkSpeed = forkSpeed;
	}

	public double getForkAcceleration() {
		return forkAcceleration;
	}

	public void setForkAcceleration(double forkAcceleration) {
		this.forkAcceleration = forkAcceleration;
	}

	public int getMissingSignalTimeout() {
		return missingSignalTimeout;
	}

	public void setMissingSignalTimeout(int missingSignalTimeout) {
		this.missingSignalTimeout = missingSignalTimeout;
	}

	public boolean isDimensionCheck() {
		return dimensionCheck;
	}

	public void setDimensionCheck(boolean dimensionCheck) {
		this.dimensionCheck = dimensionCheck;
	}
	
	public double getItemRotation() {
		return itemRotation;
	}

	public void setItemRotation(double itemRotation) {
		this.itemRotation = itemRotation;
	}
	
	//
	// property control methods - srm specific
	//
	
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

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public List<AbstractSRMError> getForcedErrors() {
		return forcedErrors;
	}

	public void setForcedErrors(List<AbstractSRMError> forcedErrors) {
		this.forcedErrors = forcedErrors;
	}	
	
	public LinkedList<TT1411> getOrders() {
		return orders;
	}

	public void setOrders(LinkedList<TT1411> orders) {
		this.orders = orders;
	}

	public TT1411 getActiveOrder() {
		return activeOrder;
	}

	public void setActiveOrder(TT1411 activeOrder) {
		this.activeOrder = activeOrder;
	}

	public boolean isTransferStarted() {
		return transferStarted;
	}

	public void setTransferStarted(boolean transferStarted) {
		this.transferStarted = transferStarted;
	}
	
	public long getMissingSignalNext() {
		return missingSignalNext;
	}

	public void setMissingSignalNext(long missingSignalNext) {
		this.missingSignalNext = missingSignalNext;
	}
	
	public ConnectorNGKP getConnector() {
		return connector;
	}

	public void setConnector(ConnectorNGKP connector) {
		this.connector = connector;
	}

	public List<AbstractSRMLocation> getLocations() {
		return locations;
	}

	public void setLocations(List<AbstractSRMLocation> locations) {
		this.locations = locations;
	}
	
	public boolean isPositioning() {
		return positioning;
	}

	public void setPositioning(boolean positioning) {
		this.positioning = positioning;
	}
	
	public boolean isAutomaticOff() {
		return automaticOff;
	}

	public void setAutomaticOff(boolean automaticOff) {
		this.automaticOff = automaticOff;
	}
	
	public boolean isHardError() {
		return hardError;
	}

	public void setHardError(boolean hardError) {
		this.hardError = hardError;
	}
}
