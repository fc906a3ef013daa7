package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.BinSCSRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.SCSHandleStatusEvent;
import com.dalmelix.simulation.events.SCSPositioningFinishedEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT10;
import com.dalmelix.simulation.telegrams.ngkp.TT30;
import com.dalmelix.simulation.telegrams.ngkp.TT34;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Graphics;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFrame;

/**
 * Bin carousel driven by NGKP telegrams: carrierCount carriers ride a closed ring of waypoints,
 * and the carrier at waypoint 0 is the one the lift serves. The lift, transfer points, connector
 * and all order and motion state are transient and rebuilt in onReset.
 */
@Deprecated
public class BinSCS extends Entity {

	private static final long serialVersionUID = 1L;

	protected int senderId;
	protected int receiverId;
	protected int senderPort;
	protected int receiverPort;
	protected int scsNumber;
	protected int aisleNumber;
	
	protected double carouselSpeed;
	protected double carouselAcceleration;
	
	/**
	 * initCarriers keeps this even by rounding an odd count up (81 becomes 82), since the ring has
	 * two equal sides plus two end waypoints.
	 */
	protected int carrierCount;
	protected int traySize;
	protected double aisleWidth;
	protected double aisleLength;
	protected String aisleOrientation;
	protected boolean invert;
	protected int positioningTime;
	protected double itemRotation;
	
	protected int statusInterval;
	protected boolean sendInfoAfterFollowUp;
	
	protected transient ConnectorNGKP connector;
	protected transient BinSCSLift lift;
	protected transient ISCSTransferpoint retrievalPoint;
	protected transient ISCSTransferpoint storagePoint;
	
	// waypoints
	protected transient double[] xWaypoints;
	protected transient double[] yWaypoints;
	/**
	 * Entry i carries X = i + 1. After initCarriers, carriers, xWaypoints and yWaypoints all hold
	 * carrierCount entries.
	 */
	protected transient List<BinSCSCarrier> carriers;
	
	// movement
	protected transient BinSCSCarrier currentCarrier;
	/**
	 * startRotation sets this, and onPositioningFinished and onReset clear it. onNotify and
	 * continueRotation dereference it while rotating.
	 */
	protected transient BinSCSCarrier targetCarrier;
	
	// orders
	protected transient List<TT10> retrievalOrders;
	protected transient List<TT10> storageOrders;
	
	protected transient TT10 activeStorageOrder;
	protected transient TT10 activeRetrievalOrder;
	/**
	 * True between a follow-up request and the matching follow-up order. While it is set,
	 * onTrigger starts no queued order and checkFollowUpOrder accepts follow-ups.
	 */
	protected transient boolean followUpRequested;
	
	// rotation
	protected transient boolean rotating;
	protected transient boolean positioning;
	protected transient double currentSpeed;
	protected transient boolean accelerating;
	protected transient boolean decelerating;
	protected transient boolean forward;
	/**
	 * Set when a retrieval starts rotating. Cleared by onTimeout or when a storage order joins as
	 * a double game; this is the window in which a double game can start.
	 */
	protected transient boolean waiting;
	
	public BinSCS() {
		super();
		sizex = 0.6;
		sizey = 0.4;
		sizez = 1.0;
		senderId = 0;
		receiverId = 201;
		senderPort = 0;
		receiverPort = 0;
		scsNumber = 0;
		aisleNumber = 0;
		carouselSpeed = 0.6;
		carouselAcceleration = 0.3;	
		aisleLength = 18.0;
		aisleWidth = 2.0;
		aisleOrientation = "north";
		invert = false;
		carrierCount = 80;
		traySize = 13;
		positioningTime = 500;
		statusInterval = 0;
		sendInfoAfterFollowUp = false;
		// The ring is built at construction, so onDraw and getToolTip have waypoints and carriers
		// before the first reset.
		initCarriers();
	}

	/*
	 * (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onAttributesChanged()
	 */
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("senderId", senderId, 0, "SCS");
		setIntegerProperty("receiverId", receiverId, 0, "SCS");
		setIntegerProperty("senderPort", senderPort, 0, "SCS");
		setIntegerProperty("receiverPort", receiverPort, 0, "SCS");
		setIntegerProperty("scsNumber", scsNumber, 0, "SCS");
		setIntegerProperty("aisleNumber", aisleNumber, 0, "SCS");
		setDoubleProperty("carouselSpeed", carouselSpeed, 0.0, "SCS");
		setDoubleProperty("carouselAcceleration", carouselAcceleration, 0.0, "SCS");
		// The editor minimum of 6 keeps len in initCarriers at 2 or more for values entered there,
		// so its divisor len - 1 is not zero.
		setIntegerProperty("carrierCount", carrierCount, 6, "SCS");
		setIntegerProperty("traySize", traySize, 0, "SCS");
		setDoubleProperty("aisleWidth", aisleWidth, 0.0, "SCS");
		setDoubleProperty("aisleLength", aisleLength, 0.0, "SCS");
		setStringProperty("aisleOrientation", aisleOrientation, new String[]{"north", "south", "east", "west"}, "SCS");
		setBooleanProperty("invert", invert, "SCS");
		setIntegerProperty("positioningTime", positioningTime, 0, "SCS");
		setDoubleProperty("itemRotation", itemRotation, -360.0, 360.0, "SCS");
		setIntegerProperty("statusInterval", statusInterval, 0, "SCS");
		setBooleanProperty("sendInfoAfterFollowUp", sendInfoAfterFollowUp, "SCS");
		initCarriers();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onPropertiesChanged()
	 */
	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		senderId = getIntegerProperty("senderId");
		receiverId = getIntegerProperty("receiverId");
		senderPort = getIntegerProperty("senderPort");
		receiverPort = getIntegerProperty("receiverPort");
		scsNumber = getIntegerProperty("scsNumber");
		aisleNumber = getIntegerProperty("aisleNumber");
		carouselSpeed = getDoubleProperty("carouselSpeed");
		carouselAcceleration = getDoubleProperty("carouselAcceleration");
		carrierCount = getIntegerProperty("carrierCount");
		traySize = getIntegerProperty("traySize");
		aisleWidth = getDoubleProperty("aisleWidth");
		aisleLength = getDoubleProperty("aisleLength");
		aisleOrientation = getStringProperty("aisleOrientation");
		invert = getBooleanProperty("invert");
		positioningTime = getIntegerProperty("positioningTime");
		itemRotation = getDoubleProperty("itemRotation");
		statusInterval = getIntegerProperty("statusInterval");
		sendInfoAfterFollowUp = getBooleanProperty("sendInfoAfterFollowUp");
		initCarriers();
	}	
	
	/*
	 * (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#clone()
	 */
	@Override
	public Object clone() {
		try {
			BinSCS entity = (BinSCS)super.clone();
			// Carriers are rebuilt so each one is bound to the copy through setScs and placed at
			// its position, not at the source entity's.
			entity.initCarriers();
			return entity;
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#getCategory()
	 */
	@Override
	public String getCategory() {
		return "Bin";
	}

	/*
	 * (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#getAliasId()
	 */
	@Override
	public String getAliasId() {
		return "SCS" + senderId; 
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onReset()
	 */
	@Override
	public void onReset() {
		super.onReset();
		
		// initialize variables
		lift = null;
		retrievalPoint = null;
		storagePoint = null;	
		
		// Queued and active orders from a previous run are dropped.
		retrievalOrders = new LinkedList<TT10>();
		storageOrders = new LinkedList<TT10>();
		
		activeRetrievalOrder = null;
		activeStorageOrder = null;
		followUpRequested = false;
		
		currentSpeed = 0;
		rotating = false;
		positioning = false;
		waiting = false;
		decelerating = false;
		accelerating = false;
		targetCarrier = null;
		
		// resolve references
		connector = CoreUtils.getConnectorNGKP(core, senderId);
		
		for (Entity input: inputs) {
			if (input instanceof BinSCSLift) {
				lift = (BinSCSLift)input;
				storagePoint = lift.getStorageTransferpoint();
				retrievalPoint = lift.getRetrievalTransferpoint();
				break;
			}
		}
	
		// This loop runs second, so a lift among the outputs overrides one found among the inputs.
		for (Entity output: outputs) {
			if (output instanceof BinSCSLift) {
				lift = (BinSCSLift)output;
				storagePoint = lift.getStorageTransferpoint();
				retrievalPoint = lift.getRetrievalTransferpoint();
				break;
			}
		}
		
		// initialize carriers
		initCarriers();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onStarted()
	 */
	@Override
	public void onStarted() {
		super.onStarted();
		
		// observe storage and retrieval transfer points
		if (storagePoint != null) {
			CoreUtils.asEntity(storagePoint).addObserver(this);
		}
		if (retrievalPoint != null) {
			CoreUtils.asEntity(retrievalPoint).addObserver(this);
		}
		
		// add notifier
		core.addNotifier(this);
	
		// schedule status event
		if (statusInterval > 0) {
			// An interval of 0 disables the periodic status telegram. onHandleStatus reschedules
			// itself with the same interval.
			SCSHandleStatusEvent event = new SCSHandleStatusEvent();
			event.setTime(core.now() + statusInterval);
			event.setScs(this);
			core.addEvent(event);
		}
	}
	
	/**
	 * Creates all carriers and associated waypoints.
	 * <br><br> 
	 */
	public void initCarriers() {
		
		// check if even number of carriers is specified 
		if (carrierCount % 2 != 0) {
			// add one more
			carrierCount += 1;
		}
		
		// Layout with n = carrierCount and len = (n - 2) / 2. Index 0 sits at (posx, posy) on the
		// aisle axis, and indices 1..len run along one side. Index len + 1 is the far end on the
		// axis, and len + 2..n - 1 run back along the other side to close the ring.
		xWaypoints = new double[carrierCount];
		yWaypoints = new double[carrierCount];
	
		// create waypoints
		double len = (carrierCount - 2) / 2.0;

		// wd offsets a side from the axis and ld is the spacing along it. Example, north with n =
		// 80, aisleWidth 2.0 and sizex 0.6: len = 39, wdx = -0.7 and ldy = -18 / 38 ≈ -0.474, so
		// the 39 side points span exactly aisleLength.
		double px = posx;
		double py = posy;
		double wdx = 0;
		double wdy = 0;
		double ldx = 0;
		double ldy = 0;
		
		// Only these four values set an offset. Any other string leaves all deltas at zero and
		// puts every waypoint on (posx, posy).
		if (aisleOrientation.equals("north")) {
			wdx = -(aisleWidth - sizex) / 2;
			ldy = -aisleLength / (len - 1);
		}
		if (aisleOrientation.equals("south")) {
			wdx = (aisleWidth - sizex) / 2;
			ldy = aisleLength / (len - 1);
		}
		if (aisleOrientation.equals("east")) {
			wdy = -(aisleWidth - sizex) / 2;
			ldx = aisleLength / (len - 1);
		}
		if (aisleOrientation.equals("west")) {
			wdy = (aisleWidth - sizex) / 2;
			ldx = -aisleLength / (len - 1);
		}
		
		int index = 0;
		
		// first retrieval point
		xWaypoints[index] = px; 
		yWaypoints[index] = py;
		// The first side point lies half a spacing past index 0, shifted by wd.
		px = px + wdx + ldx / 2;
		py = py + wdy + ldy / 2;
		
		// retrieval points
		index += 1;
		for (int i = 0; i < len; i++) {
			xWaypoints[index] = px;
			yWaypoints[index] = py;
			// There is no step after the last side point, because the far end is placed relative
			// to it.
			if (i < len - 1) {
				px = px + ldx;
				py = py + ldy;
			}
			index += 1;
		}
		
		// first storage point
		px = px - wdx + ldx / 2;
		py = py - wdy + ldy / 2;
		xWaypoints[index] = px; 
		yWaypoints[index] = py;
		// The return side starts half a spacing back, shifted by -wd, and walks towards index 0.
		px = px - wdx - ldx / 2;
		py = py - wdy - ldy / 2;
		
		// storage points
		index += 1;
		for (int i = 0; i < len; i++) {
			xWaypoints[index] = px;
			yWaypoints[index] = py;
			if (i < len - 1) {
				px = px - ldx;
				py = py - ldy;
			}
			index += 1;
		}
		
		// create carriers
		carriers = new LinkedList<BinSCSCarrier>();
		// With invert false, carrier i starts at waypoint i. With invert true the ring is filled
		// backwards (0, n - 1, n - 2, ...), so carrier X = 2 sits at n - 1.
		int waypoint = 0;
		for (int i = 0; i < xWaypoints.length; i++) {
			BinSCSCarrier carrier = new BinSCSCarrier();
			carrier.setCore(core);
			carrier.setScs(this);
			carrier.setPosx(xWaypoints[waypoint]);
			carrier.setPosy(yWaypoints[waypoint]);
			carrier.setPosz(posz);
			carrier.setSizex(sizex);
			carrier.setSizey(sizey);
			carrier.setSizez(sizez);
			carrier.setFrom(waypoint);
			carrier.setTo(waypoint);
			carrier.setScsNumber(scsNumber);
			carrier.setAisleNumber(aisleNumber);
			// X = i + 1 is the 1-based number that startRotation looks up as carriers.get(x - 1).
			carrier.setX(i + 1);
			carrier.setY(1);
			carrier.setZ(11);
			carriers.add(carrier);
			
			// update waypoint
			waypoint = nextWaypoint(waypoint, invert);
		}
		
		// set current carrier
		currentCarrier = carriers.get(0);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onInput(com.dalmelix.simulation.core.Entity, com.dalmelix.simulation.core.Item)
	 */
	@Override
	public void onInput(Entity input, Item item) {
		// Items arriving from inputs are removed at once; carousel bins are created in onTrigger
		// instead.
		super.onInput(input, item);
		
		// remove item from input
		delItem(input, item);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onTrigger(com.dalmelix.simulation.core.Entity)
	 */
	@Override
	public void onTrigger(Entity entity) {
		
		/*
		 * storage and retrieval actions
		 */
		
		// check if storage fork can be moved to storage point
		if (lift.isReady() && !isRotating() && !isPositioning() && !isWaiting() && activeRetrievalOrder == null && activeStorageOrder == null &&
			!followUpRequested && retrievalOrders.isEmpty() && storageOrders.isEmpty() && CoreUtils.asEntity(storagePoint).hasItem() &&
			!lift.storageForkAtStoragePoint()) {
			// Every block below re-tests the full state and the blocks run in order within one
			// call. They need lift, storagePoint and retrievalPoint to be resolved. This first
			// block sends the storage fork ahead to a waiting bin while no order is queued or
			// active.
			lift.moveStorageForkToStoragePoint();
		}
		
		// check if new retrieval order can be executed
		if (lift.isReady() && !isRotating() && !isPositioning() && !isWaiting() && activeRetrievalOrder == null && activeStorageOrder == null &&
			!followUpRequested && !retrievalOrders.isEmpty()) {
			// Retrieval is checked before storage. With both queues filled, a retrieval starts
			// first and a storage order can then join it as a double game.
			activeRetrievalOrder = retrievalOrders.remove(0);
			core.logInfo(this, "next retrieval order is: " + activeRetrievalOrder);
			// The rotation time becomes the waiting timeout, and onTimeout clears waiting when it
			// expires.
			long time = startRotation(activeRetrievalOrder.getSourceX());
			startTimeOut(time);
			
			// set waiting flag
			waiting = true;
		}
		
		// check if new storage order can be executed
		if (lift.isReady() && !isRotating() && !isPositioning() && !isWaiting() && activeRetrievalOrder == null && activeStorageOrder == null &&
			!followUpRequested && !storageOrders.isEmpty()) {
			activeStorageOrder = storageOrders.remove(0);
			core.logInfo(this, "next storage order is: " + activeStorageOrder);
			if (CoreUtils.asEntity(storagePoint).hasItem()) {
				if (!lift.storageForkAtStoragePoint()) {
					lift.moveStorageForkToStoragePoint();
				}
			} else {
				core.logError(this, "unable to execute storage order, storage poitn is empty");
				activeStorageOrder.setOrderStatus2(118);
				sendTelegram(activeStorageOrder);
				activeStorageOrder = null;
				triggerEntity();
			}
		}
		
		// check if retrieval fork can be moved to carousel
		if (lift.isReady() && !isRotating() && !isPositioning() && !isWaiting() && activeRetrievalOrder != null && activeStorageOrder == null && 
			!lift.hasRetrievalItem() && !lift.retrievalForkAtCarousel(activeRetrievalOrder.getSourceY())) {
			lift.moveRetrievalForkToCarousel(activeRetrievalOrder.getSourceY());
		}
		
		// check if item can be transferred from carousel
		if (lift.isReady() && !isRotating() && !isPositioning() && !isWaiting() && activeRetrievalOrder != null && activeStorageOrder == null &&
			!lift.hasRetrievalItem() && lift.retrievalForkAtCarousel(activeRetrievalOrder.getSourceY())) {
			// The retrieved bin is created from the order's barcode rather than taken from a
			// stored item.
			Bin bin = new Bin();
			bin.setId(activeRetrievalOrder.getTuBarcode());
			bin.setRotation(itemRotation);
			addItem(null, bin);
			lift.getItemToRetrievalFork(this);
			handleTransportNotice(activeRetrievalOrder);
		}
		
		// check if lift can be moved to retrieval point
		if (lift.isReady() && !isRotating() && !isPositioning() && !isWaiting() && activeRetrievalOrder != null && activeStorageOrder == null &&
			lift.hasRetrievalItem() && !lift.retrievalForkAtRetreivalPoint()) {
			lift.moveRetrievalForkToRetrievalPoint();
		}
		
		// check if item can be transferred to retrieval device
		if (lift.isReady() && !isRotating() && !isPositioning() && !isWaiting() && activeRetrievalOrder != null && activeStorageOrder == null &&
			lift.hasRetrievalItem() && CoreUtils.asEntity(retrievalPoint).readyForExternalInput(lift.getRetrievalItem()) &&
			lift.retrievalForkAtRetreivalPoint()) {
			// Completion clears activeRetrievalOrder, which lets onTrigger start the next order.
			lift.putItemFromRetrievalFork((Entity)retrievalPoint);
			handleRetrievalCompletion(activeRetrievalOrder);
		}
		
		/*
		 * storage actions during double game
		 */
		
		// check if double game can be initiated and storage fork can be moved to storage point
		if (lift.isReady() && isWaiting() && activeRetrievalOrder != null && activeStorageOrder == null && !storageOrders.isEmpty()) {
			core.logInfo(this, "initiating double game");
			// Double game: waiting is cleared here, and the single-game retrieval blocks stay off
			// because activeStorageOrder is now set.
			activeStorageOrder = storageOrders.remove(0);
			waiting = false;
			if (!lift.storageForkAtStoragePoint()) {
				lift.moveStorageForkToStoragePoint();
			}
		}
		
		// check if item can be transferred from storage device 
		if (lift.isReady() && activeRetrievalOrder != null && activeStorageOrder != null && !lift.hasStorageItem() &&
			lift.storageForkAtStoragePoint()) {
			// This step and the next one skip the rotation, positioning and waiting checks, so the
			// storage fork loads while the carousel is still moving.
			lift.getItemToStorageFork((Entity)storagePoint);
			handleTransportNotice(activeStorageOrder);
		}
		
		// check if retrieval fork can be moved to carousel
		if (lift.isReady() && activeRetrievalOrder != null && activeStorageOrder != null && lift.hasStorageItem() &&
			!lift.hasRetrievalItem() && !lift.retrievalForkAtCarousel(activeRetrievalOrder.getSourceY())) {
			lift.moveRetrievalForkToCarousel(activeRetrievalOrder.getSourceY());
			// Ends this call right after the retrieval fork move starts, so no later block acts on
			// the same trigger.
			return;
		}
		
		// check if item can be transferred from carousel
		if (lift.isReady() && !isRotating() && !isPositioning() && !isWaiting() && activeRetrievalOrder != null && activeStorageOrder != null &&
			lift.hasStorageItem() && !lift.hasRetrievalItem() && lift.retrievalForkAtCarousel(activeRetrievalOrder.getSourceY())) {
			Bin bin = new Bin();
			bin.setId(activeRetrievalOrder.getTuBarcode());
			bin.setRotation(itemRotation);
			addItem(null, bin);
			lift.getItemToRetrievalFork(this);
			handleTransportNotice(activeRetrievalOrder);
			// update storage order destination, as it is identical to the origin of the retrieval order in a double game
			activeStorageOrder.setDestinationX(activeRetrievalOrder.getSourceX());
			activeStorageOrder.setDestinationY(activeRetrievalOrder.getSourceY());
			activeStorageOrder.setDestinationZ(activeRetrievalOrder.getSourceZ());
		}
		
		// check if storage fork can be moved to carousel
		if (lift.isReady() && !isRotating() && !isPositioning() && !isWaiting() && activeRetrievalOrder != null && activeStorageOrder != null &&
			lift.hasStorageItem() && lift.hasRetrievalItem() && lift.hasStorageItem() && !lift.storageForkAtCarousel(activeRetrievalOrder.getSourceY())) {
			lift.moveStorageForkToCarousel(activeRetrievalOrder.getSourceY());
		}
		
		// check if item can be transferred to carousel
		if (lift.isReady() && !isRotating() && !isPositioning() && !isWaiting() && activeRetrievalOrder != null && activeStorageOrder != null &&
			lift.hasStorageItem() && lift.hasRetrievalItem() && lift.storageForkAtCarousel(activeRetrievalOrder.getSourceY())) {
			lift.putItemFromStorageFork(this);
			handleStorageCompletion(activeStorageOrder);
		}
		
		/*
		 * storage actions
		 */

		// check if item can be transferred from storage device 
		if (lift.isReady() && !isRotating() && !isPositioning() && !isWaiting() && activeRetrievalOrder == null && activeStorageOrder != null && 
			!lift.hasStorageItem() && lift.storageForkAtStoragePoint()) {
			lift.getItemToStorageFork((Entity)storagePoint);
			
			// request follow-up if no destination is specified
			if (!isDestinationSpecified(activeStorageOrder)) {
				// The follow-up request clears activeStorageOrder, but the bin stays on the
				// storage fork until handleFollowUpOrder installs the follow-up telegram.
				handleFollowUpRequest(activeStorageOrder);
			}
		}
		
		// check if fork can be moved to carousel
		if (lift.isReady() && !isRotating() && !isPositioning() && !isWaiting() && activeRetrievalOrder == null && activeStorageOrder != null &&
			lift.hasStorageItem() && isDestinationSpecified(activeStorageOrder) && !isRetrievalOrder(activeStorageOrder) && !lift.storageForkAtCarousel(activeStorageOrder.getDestinationY())) {
			// Fork move and rotation start together, and no waiting timeout is set. Completion
			// below waits until rotation and positioning are over.
			lift.moveStorageForkToCarousel(activeStorageOrder.getDestinationY());
			startRotation(activeStorageOrder.getDestinationX());
			// With sendInfoAfterFollowUp false, a single-game storage sends no transport notice.
			if (sendInfoAfterFollowUp) {
				handleTransportNotice(activeStorageOrder);
			}
		}
		
		// check if fork can be moved to retrieval point
		if (lift.isReady() && !isRotating() && !isPositioning() && !isWaiting() && activeRetrievalOrder == null && activeStorageOrder != null &&
			lift.hasStorageItem() && isDestinationSpecified(activeStorageOrder) && isRetrievalOrder(activeStorageOrder) && !lift.storageForkAtRetreivalPoint()) {
			// A storage order whose destination is the retrieval fork bypasses the carousel as a
			// throughput.
			lift.moveStorageForkToRetrievalPoint();
			if (sendInfoAfterFollowUp) {
				handleTransportNotice(activeStorageOrder);
			}
		}
		
		// check if throughput can be completed
		if (lift.isReady() && !isRotating() && !isPositioning() && !isWaiting() && activeRetrievalOrder == null && activeStorageOrder != null &&
			lift.hasStorageItem() && isDestinationSpecified(activeStorageOrder) && isRetrievalOrder(activeStorageOrder) && lift.storageForkAtRetreivalPoint()) {
			lift.putItemFromStorageFork((Entity)lift.getRetrievalTransferpoint());
			handleThroughputCompletion(activeStorageOrder);
		}
		
		// check if storage can be completed
		if (lift.isReady() && !isRotating() && !isPositioning() && !isWaiting() && activeRetrievalOrder == null && activeStorageOrder != null &&
			lift.hasStorageItem() && isDestinationSpecified(activeStorageOrder) && lift.storageForkAtCarousel(activeStorageOrder.getDestinationY())) {
			lift.putItemFromStorageFork(this);
			handleStorageCompletion(activeStorageOrder);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#getTelegramHandlerId()
	 */
	@Override
	public String getTelegramHandlerId() {
		// Telegrams are routed here by senderId, the same id onReset uses to look up the
		// connector.
		return Integer.toString(senderId);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onTelegram(com.dalmelix.simulation.telegrams.Telegram)
	 */
	@Override
	public void onTelegram(Telegram telegram) {
		// Telegrams are handled only once lift and both transfer points are resolved. Otherwise
		// they are logged and dropped without a reply.
		if (lift == null) {
			core.logError(this, "unable to handle telegram, no lift found:" + telegram);
		} else if (storagePoint == null) {
			core.logError(this, "unable to handle telegram, no storage point found:" + telegram);
		} else if (retrievalPoint == null) {
			core.logError(this, "unable to handle telegram, no retrieval point found:" + telegram);
		} else if (telegram instanceof TT30) {
			handleTT30((TT30)telegram);
		} else if (telegram instanceof TT10) {
			handleTT10((TT10)telegram);
		} else {
			core.logError(this, "unable to handle telegram, unknown telegram type:" + telegram);
		}
	}
	
	/**
	 * Handles TT30 telegram.
	 * <br><br>
	 * @param tt30 TT30 telegram
	 */
	public void handleTT30(TT30 tt30) {
		// Either of the first two action flags produces the same status response.
		boolean[] actions = tt30.getActions();
		if (actions[0] || actions[1]) {
			handleStatusRequest(tt30.getRequestID());
		} else {
			core.logError(this, "unable to handle status request, unknown request actions: " + tt30);
		}
	}

	/**
	 * Handles TT10 telegram.
	 * <br><br>
	 * @param tt10 TT10 telegram
	 */
	public void handleTT10(TT10 tt10) {
		// Storage is tested before retrieval, so a transport order from the storage point to the
		// retrieval fork counts as storage and later runs as a throughput. A failed check has
		// already answered the host.
		if (isStorageOrder(tt10)) {
			// check if storage order is correct
			if (checkStorageOrder(tt10)) {
				handleStorageOrder(tt10);
			}
		} else if (isRetrievalOrder(tt10)) {
			// check if retrieval order is correct
			if (checkRetrievalOrder(tt10)) {
				handleRetrievalOrder(tt10);
			}
		} else if (tt10.isFollowupOrder()) {
			// check if follow-up order is correct
			if (checkFollowUpOrder(tt10)) {
				handleFollowUpOrder(tt10);
			}
		} else if (tt10.isDeletionOrder()){
			// check if deletion order is correct
			if (checkDeletionOrder(tt10)) {
				handleDeletionOrder(tt10);
			}
		} else {
			core.logError(this, "unable to handle telegram, unknown order: " + tt10);
		}
	}
	
	/**
	 * Lets the SCS send an automatic status response after a certain interval.
	 * <br><br>
	 */
	public void onHandleStatus() {
		core.logInfo(this, "handle automatic status response");
		// Automatic responses use request id 1.
		handleStatusRequest(1);
		if (statusInterval > 0) {
			SCSHandleStatusEvent event = new SCSHandleStatusEvent();
			event.setTime(core.now() + statusInterval);
			event.setScs(this);
			core.addEvent(event);
		}
	}
	
	/**
	 * Sends status response to host depending on the specified request id.
	 * <br><br>
	 * @param requestId request id
	 */
	public void handleStatusRequest(int requestId) {
		core.logInfo(this, "handle status request for request id " + requestId);
		TT34 tt34 = new TT34();
		tt34.setSenderID(senderId);
		tt34.setReceiverID(receiverId);
		tt34.setPort(senderPort);
		tt34.setProducerID(senderId);
		tt34.setRequestID(requestId);
		tt34.setSrmNo(scsNumber);
		tt34.getSystemStatus()[1][0] = true;
		tt34.getSystemStatus()[0][6] = isError();
		tt34.getSystemStatus()[1][2] = followUpRequested;
		tt34.getActivities()[0][2] = lift != null && lift.hasRetrievalItem();
		tt34.getActivities()[0][3] = lift != null && lift.hasStorageItem();
		// Bits [0][0] and [0][1] are always the complements of [0][2] and [0][3].
		tt34.getActivities()[0][0] = !tt34.getActivities()[0][2];
		tt34.getActivities()[0][1] = !tt34.getActivities()[0][3];
		tt34.setAisle(aisleNumber);
		// These are the coordinates of the carrier last positioned at waypoint 0.
		tt34.setxCoordinate(currentCarrier.getX());
		tt34.setyCoordinate(currentCarrier.getY());
		tt34.setzCoordinate(currentCarrier.getZ());
		tt34.setCurrentPalletTypeFork1(1001);
		tt34.setCurrentPalletTypeFork2(1001);
		sendTelegram(tt34);
	}
	
	/**
	 * Handle the specified storage order.
	 * <br><br>
	 * @param tt10 storage order
	 */
	public void handleStorageOrder(TT10 tt10) {
		storageOrders.add(tt10);
		triggerEntity();
	}
	
	/**
	 * Handle the specified retrieval order.
	 * <br><br>
	 * @param tt10 retrieval order
	 */
	public void handleRetrievalOrder(TT10 tt10) {
		retrievalOrders.add(tt10);
		triggerEntity();
	}

	/**
	 * Handles the specified follow-up order.
	 * <br><br>
	 * @param tt10 follow-up order
	 */
	public void handleFollowUpOrder(TT10 tt10) {
		core.logInfo(this, "handle follow-up order: " + tt10);
		// The follow-up telegram replaces the active storage order. The bin is already on the
		// storage fork, so onTrigger resumes at the carousel or throughput step.
		followUpRequested = false;
		activeStorageOrder = tt10;
		triggerEntity();
	}
	
	/**
	 * Handles the specified deletion order.
	 * <br><br>
	 * @param order deletion order
	 */
	public void handleDeletionOrder(TT10 order) {
		core.logInfo(this, "handle deletion order");
		// Matches are collected first and removed afterwards, because removing inside the for-each
		// would throw ConcurrentModificationException. Only queued orders are deleted; active
		// orders continue.
		List<TT10> toDelete = new LinkedList<TT10>();
		
		// delete retrieval orders
		for (TT10 tt10: retrievalOrders) {
			// Barcodes are compared after trimming, so padding differences still match.
			if (tt10.getTuBarcode().trim().equals(order.getTuBarcode().trim())) {
				toDelete.add(tt10);
			}
		}
		retrievalOrders.removeAll(toDelete);
		toDelete.clear();
		
		// delete storage orders
		for (TT10 tt10: storageOrders) {
			if (tt10.getTuBarcode().trim().equals(order.getTuBarcode().trim())) {
				toDelete.add(tt10);
			}
		}
		storageOrders.removeAll(toDelete);
		
		// trigger entity
		triggerEntity();
	}
	
	/**
	 * Sends transport notice for the specified order to host.
	 * <br><br>
	 * @param order storage or retrieval order
	 */
	public void handleTransportNotice(TT10 order) {
		core.logInfo(this, "handle transport notice");
		// A transport notice uses the current fork position as the last location. That is the
		// retrieval fork for orders classified as retrieval and the storage fork otherwise.
		order.setOrderStatus2(21);
		order.setLastDevice(scsNumber);
		order.setLastAisle(aisleNumber);
		if (isRetrievalOrder(order)) {
			order.setLastX(lift.getRetrievalForkX());
			order.setLastY(lift.getRetrievalForkY());
			order.setLastZ(lift.getRetrievalForkZ());
		} else {
			order.setLastX(lift.getStorageForkX());
			order.setLastY(lift.getStorageForkY());
			order.setLastZ(lift.getStorageForkZ());
		}
		// The MSB flag array moves into the LSB slot, and the MSB is replaced with eight cleared
		// flags.
		order.setOrderStatus3LSB(order.getOrderStatus3MSB());
		order.setOrderStatus3MSB(new boolean[8]);
		sendTelegram(order);
	}
	
	/**
	 * Sends follow-up request for the specified order to host.
	 * <br><br>
	 * @param order storage order
	 */
	public void handleFollowUpRequest(TT10 order) {
		core.logInfo(this, "handle follow-up request");
		// New orders stay blocked in onTrigger until the follow-up arrives.
		followUpRequested = true;
		order.setOrderStatus1(TT10.FOLLOW_UP_REQUEST);
		order.getOrderStatus3MSB()[1] = true;
		order.setLastX(lift.getStorageForkX());
		order.setLastY(lift.getStorageForkY());
		order.setLastZ(lift.getStorageForkZ());
		sendTelegram(order);
		// The bin stays on the storage fork while no storage order is active.
		activeStorageOrder = null;
		triggerEntity();
	}
	
	/**
	 * Sends storage completion for the specified order to host.
	 * <br><br>
	 * @param order storage order
	 */
	public void handleStorageCompletion(TT10 order) {
		core.logInfo(this, "handle storage completion");
		order.setOrderStatus2(1);
		order.getOrderStatus3MSB()[2] = true;
		// A storage completion reports its destination as the last location.
		order.setLastDevice(order.getDestinationDevice());
		order.setLastAisle(order.getDestinationAisle());
		order.setLastX(order.getDestinationX());
		order.setLastY(order.getDestinationY());
		order.setLastZ(order.getDestinationZ());
		sendTelegram(order);
		activeStorageOrder = null;
		triggerEntity();
	}
	
	/**
	 * Sends throughput completion for the specified order to host.
	 * <br><br>
	 * @param order throughput order
	 */
	public void handleThroughputCompletion(TT10 order) {
		core.logInfo(this, "handle throughput completion");
		order.setOrderStatus2(1);
		order.getOrderStatus3MSB()[2] = true;
		// Throughput and retrieval completions report the retrieval point's SCS coordinates as the
		// last location.
		order.setLastX(retrievalPoint.getScsX());
		order.setLastY(retrievalPoint.getScsY());
		order.setLastZ(retrievalPoint.getScsZ());
		sendTelegram(order);
		activeStorageOrder = null;
		triggerEntity();
	}

	/**
	 * Sends retrieval completion for the specified order to host.
	 * <br><br>
	 * @param order retrieval order
	 */
	public void handleRetrievalCompletion(TT10 order) {
		core.logInfo(this, "handle retrieval completion");
		order.setOrderStatus2(1);
		order.getOrderStatus3MSB()[2] = true;
		order.setLastX(retrievalPoint.getScsX());
		order.setLastY(retrievalPoint.getScsY());
		order.setLastZ(retrievalPoint.getScsZ());
		sendTelegram(order);
		activeRetrievalOrder = null;
		triggerEntity();
	}
	
	/**
	 * Returns true if the specified order is a storage order, otherwise false.
	 * <br><br>
	 * @param tt10 TT10 telegram
	 * @return true or false
	 */
	public boolean isStorageOrder(TT10 tt10) {
		// Storage orders are recognized by a source equal to the storage point's SCS coordinates.
		// This is false while storagePoint is unresolved.
		if (tt10.isTransportOrder() && 
			storagePoint != null &&
			storagePoint.getScsX() == tt10.getSourceX() &&
			storagePoint.getScsY() == tt10.getSourceY() &&
			storagePoint.getScsZ() == tt10.getSourceZ()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true if the specified order is a retrieval order, otherwise false.
	 * <br><br>
	 * @param tt10 TT10 telegram
	 * @return true or false
	 */
	public boolean isRetrievalOrder(TT10 tt10) {
		// Retrieval orders are recognized by a destination equal to the retrieval fork
		// coordinates. This is false while lift is unresolved.
		if (tt10.isTransportOrder() && 
			lift != null &&
			lift.getRetrievalForkX() == tt10.getDestinationX() &&
			lift.getRetrievalForkY() == tt10.getDestinationY() &&
			lift.getRetrievalForkZ() == tt10.getDestinationZ()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true if the specified storage order can be executed, otherwise false.
	 * In case of an error, appropriate information is send to the host and error is logged.
	 * <br><br>
	 * @param tt10 storage order
	 * @return true or false 
	 */
	public boolean checkStorageOrder(TT10 tt10) {
		// Only device and aisle are checked. The destination may be all zero, which later leads to
		// a follow-up request.
		int status = -1;
		
		if (tt10.getDestinationDevice() != scsNumber) {
			core.logError(this, "unable to handle storage order, wrong destination scs number: " + tt10);
			status = 60;
		} else if (tt10.getDestinationAisle() != aisleNumber) {
			core.logError(this, "unable to handle storage order, wrong destination aisle number: " + tt10);
			status = 60;
		}
		
		if (status != -1) {
			tt10.setOrderStatus2(status);
			// A rejection returns the received telegram with status2 set and eight cleared MSB
			// flags.
			tt10.setOrderStatus3MSB(new boolean[8]);
			sendTelegram(tt10);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns true if the specified retrieval order can be executed, otherwise false.
	 * In case of an error, appropriate information is send to the host and error is logged.
	 * <br><br>
	 * @param tt10 retrieval order
	 * @return true or false 
	 */
	public boolean checkRetrievalOrder(TT10 tt10) {
		int status = -1;

		if (tt10.getSourceDevice() != scsNumber) {
			core.logError(this, "unable to handle retrieval order, wrong source scs number: " + tt10);
			status = 60;
		} else if (tt10.getSourceAisle() != aisleNumber) {
			core.logError(this, "unable to handle retrieval order, wrong source aisle number: " + tt10);
			status = 60;
		} else if ((tt10.getSourceX() <= 0) || (tt10.getSourceX() > carrierCount)) {
			core.logError(this, "unable to handle retrieval order, wrong source x-coordinate: " + tt10);
			status = 61;
		} else if ((tt10.getSourceY() <= 0) || (tt10.getSourceY() > traySize)) {
			core.logError(this, "unable to handle retrieval order, wrong source y-coordinate: " + tt10);
			status = 62;
		}
		
		if (status != -1) {
			tt10.setOrderStatus2(status);
			tt10.setOrderStatus3MSB(new boolean[8]);
			sendTelegram(tt10);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns true if the specified follow-up order can be executed, otherwise false.
	 * In case of an error, appropriate information is send to the host and error is logged.
	 * <br><br>
	 * @param tt10 follow-up order
	 * @return true or false 
	 */
	public boolean checkFollowUpOrder(TT10 tt10) {
		int status = -1;

		if (tt10.getDestinationDevice() != scsNumber) {
			core.logError(this, "unable to handle follow-up order, wrong destination scs number: " + tt10);
			status = 60;
		} else if (tt10.getDestinationAisle() != aisleNumber) {
			core.logError(this, "unable to handle follow-up order, wrong destination aisle number: " + tt10);
			status = 60;
		} else if ((tt10.getDestinationX() <= 0) || (tt10.getDestinationX() > carrierCount)) {
			core.logError(this, "unable to handle follow-up order, wrong destination x-coordinate: " + tt10);
			status = 64;
		} else if ((tt10.getDestinationY() <= 0) || (tt10.getDestinationY() > traySize)) {
			core.logError(this, "unable to handle follow-up order, wrong destination y-coordinate: " + tt10);
			status = 65;
		} else {
			// Range checks come first. Status 70 is set only when the coordinates are valid but no
			// follow-up is pending.
			if (!followUpRequested) {
				core.logError(this, "unable to handle follow-up order, follow-up not requested: " + tt10);
				status = 70;
			}
		}
		
		if (status != -1) {
			tt10.setOrderStatus2(status);
			tt10.setOrderStatus3MSB(new boolean[8]);
			sendTelegram(tt10);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns true if the specified deletion order can be executed, otherwise false.
	 * In case of an error, appropriate information is send to the host and error is logged.
	 * <br><br>
	 * @param tt10 deletion order
	 * @return true or false 
	 */
	public boolean checkDeletionOrder(TT10 tt10) {
		int status = -1;
		if (tt10.getSourceDevice() != this.getScsNumber()) {
			core.logError(this, "unable to handle deletion order, wrong source scs number: " + tt10);
			status = 60;
		} else if (tt10.getSourceAisle() != this.getAisleNumber()) {
			core.logError(this, "unable to handle deletion order, wrong source aisle number: " + tt10);
			status = 60;
		}
		if (status != -1) {
			tt10.setOrderStatus2(status);
			tt10.setOrderStatus3MSB(new boolean[8]);
			sendTelegram(tt10);
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true if a destination is specified, otherwise false.
	 * <br><br>
	 * @param order TT10 telegram
	 * @return true or false
	 */
	public boolean isDestinationSpecified(TT10 order) {
		// Any non-zero coordinate counts. An all-zero destination means the host still has to
		// supply one through a follow-up.
		return order.getDestinationX() != 0 || order.getDestinationY() != 0 || order.getDestinationZ() != 0;
	}
	
	/**
	 * Sends specified telegram to host.
	 * <br><br>
	 * @param telegram NGKP telegram
	 */
	public void sendTelegram(NGKPTelegram telegram) {
		// Header fields are overwritten with this entity's ids on every send. Without a connector
		// the telegram is logged and dropped.
		if (connector != null) {
			telegram.setSenderID(senderId);
			telegram.setReceiverID(receiverId);
			telegram.setPort(senderPort);
			telegram.setProducerID(senderId);
			connector.sendTelegram(this, telegram);
		} else {
			core.logError(this, "unable to send telegram, no ngkp connector found: " + telegram);
		}
	}
	
	/**
	 * Starts rotation for the specified carrier.
	 * <br><br>
	 * @param target target x position of carrier, starting with 1.
	 * @return rotation time in milliseconds
	 */
	public long startRotation(int target) {

		// get new target carrier
		targetCarrier = carriers.get(target - 1);
		
		// target is 1-based and must lie in 1..carrierCount, which checkRetrievalOrder and
		// checkFollowUpOrder enforce for accepted orders.
		core.logInfo(this, "start rotation for carrier " + targetCarrier.getX());
		
		// get n-difference
		int diff =  targetCarrier.getX() - currentCarrier.getX();
		
		// get final forward or backward
		forward = diff < -carrierCount / 2 || (diff > 0 && diff < (carrierCount / 2)); 
		
		// invert direction if specified
		if (invert) {
			// Direction rule with n = 80 carriers: diff 10 gives forward, diff 60 gives backward,
			// and diff -66 gives forward. Diff 0, 40 or -40 gives backward. invert then flips
			// whatever was chosen.
			forward = !forward;
		}
		
		// set flags
		rotating = true;
		accelerating = true;
		decelerating = false;
		currentSpeed = 0;
		
		// initialize all carriers
		for (BinSCSCarrier carrier: carriers) {
			// Each carrier is aimed at its neighbour in the chosen direction. Its move start and
			// stop collapse onto its current position, which is the base continueRotation moves
			// from.
			carrier.setMoving(false);
			carrier.setTo(nextWaypoint(carrier.getFrom(), forward));
			carrier.setMoveStartx(carrier.getPosx());
			carrier.setMoveStarty(carrier.getPosy());
			carrier.setMoveStartz(carrier.getPosz());
			carrier.setMoveStopx(carrier.getPosx());
			carrier.setMoveStopy(carrier.getPosy());
			carrier.setMoveStopz(carrier.getPosz());
		}
		
		// Distance runs from the target carrier's current spot to waypoint 0. Multiplying by 1000
		// gives the milliseconds documented as the return value.
		double totalDistance = distance(targetCarrier);
		double totalTime = MathUtils.motionTime(totalDistance, carouselSpeed, carouselAcceleration, carouselAcceleration);
		return (long)(totalTime * 1000.0);
	}
	
	/**
	 * Propagates carriers until target carrier has reached target, then start positioning. 
	 * <br><br>
	 */
	@Override
	public void onNotify() {
		
		// process all carriers
		if (rotating) {
			
			// check target carrier
			if (isAt(targetCarrier, targetCarrier.getTo())) {
				// fix coordinates of all carriers
				for (BinSCSCarrier carrier: carriers) {
					// The target has reached its waypoint. All carriers snap to their waypoints
					// and advance one step together, so small errors cannot make them drift apart.
					carrier.setMoving(false);
					carrier.setPosx(xWaypoints[carrier.getTo()]);
					carrier.setPosy(yWaypoints[carrier.getTo()]);
					carrier.setFrom(carrier.getTo());
					carrier.setTo(nextWaypoint(carrier.getTo(), forward));
				}
			}

			// check if target carrier has reached target
			if (targetCarrier.getFrom() == 0) {
				// start positioning
				core.logInfo(this, "start positioning for carrier " + targetCarrier.getX());
	
				// set current carrier
				currentCarrier = targetCarrier;
				
				// update flags
				accelerating = false;
				decelerating = false;
				rotating = false;
				currentSpeed = 0;
				positioning = true;
				
				// start positioning
				SCSPositioningFinishedEvent event = new SCSPositioningFinishedEvent();
				// Until this event fires, positioning stays true and onTrigger takes no carousel
				// step. onPositioningFinished ends the phase.
				event.setTime(core.now() + positioningTime);
				event.setScs(this);
				core.addEvent(event);
			} else {
				// continue rotation
				continueRotation();
			}
		}
	}
	
	/**
	 * Returns true if the specified target carrier must start to brake, otherwise false.
	 * <br><br>
	 * @param carrier target carrier
	 * @return true or false
	 */
	public boolean mustBrake(BinSCSCarrier carrier) {
		// Braking distance is v² / (2a). At 0.6 m/s and 0.3 m/s² that gives t = 2 s and 0.6 m.
		double decelerationTime = currentSpeed / carouselAcceleration;
		double decelerationDistance = 0.5 * carouselAcceleration * decelerationTime * decelerationTime;
		double distance = distance(carrier);
		
		if (distance < decelerationDistance) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns distance in meters to target carrier.
	 * <br><br>
	 * @param carrier target carrier
	 * @return distance in meters
	 */
	public double distance(BinSCSCarrier carrier) {
		// check if positioning
		if (carrier.getFrom() == 0) {
			// A target that is already at waypoint 0 has nothing left to travel.
			return 0;
		}
		
		// compute distance to target position
		double result = 0;
		double tempx = carrier.getInterpolatedPosx();
		double tempy = carrier.getInterpolatedPosy();
		// The walk starts from targetCarrier's waypoint, not the argument's; every call here
		// passes targetCarrier. The first segment runs from the interpolated position to the next
		// waypoint, then whole segments follow until waypoint 0.
		int current = targetCarrier.getFrom();
		int next = 0;
		while (current != 0) {
			next = nextWaypoint(current, forward);
			result += MathUtils.distance(tempx, tempy, xWaypoints[next], yWaypoints[next]);
			tempx = xWaypoints[next];
			tempy = yWaypoints[next];
			current = next;
		} 
		
		return result;
	}
	
	/**
	 * Continues rotation by scheduling next movement depending on reaction delay.
	 * <br><br>
	 */
	public void continueRotation() {
		// update flags
		accelerating = false;
		decelerating = false;
		
		// check if breaking has to start
		if (mustBrake(targetCarrier)) {
            if (currentSpeed > 0) {
            	// Speed changes by acceleration times the reaction delay in ms times 0.001 on each
            	// call. With acceleration 0.3 and a 100 ms delay that is 0.03 m/s per call, so 20
            	// calls take the carousel from 0 to 0.6 m/s.
            	currentSpeed = Math.max(currentSpeed - carouselAcceleration * core.getReactionDelay() * 0.001, 0);
            	decelerating = true;
            }        	
        } else {
            if (currentSpeed < carouselSpeed) {
            	currentSpeed = Math.min(currentSpeed + carouselAcceleration * core.getReactionDelay() * 0.001, carouselSpeed);
				accelerating = true;
            }
        }
		
		// calculate max distance for the current interval
		double distanceToNext = MathUtils.distance(targetCarrier.getPosx(), targetCarrier.getPosy(), xWaypoints[targetCarrier.getTo()], yWaypoints[targetCarrier.getTo()]);
		// distanceToNext is measured on the target carrier only. Every carrier then moves the same
		// fraction of its own segment, so all carriers reach their next waypoints together even
		// where segments differ in length, as at the ends of the ring.
		for (BinSCSCarrier carrier: carriers) {
			// start from last stop position
			carrier.setPosx(carrier.getMoveStopx());
			carrier.setPosy(carrier.getMoveStopy());
			carrier.setPosz(carrier.getMoveStopz());
			
			// setup start coordinates and time
			double maxDistance = currentSpeed * core.getReactionDelay() * 0.001;
			double startx = carrier.getPosx();
			double starty = carrier.getPosy();
			double startz = carrier.getPosz();
			double stopx = xWaypoints[carrier.getTo()];
			double stopy = yWaypoints[carrier.getTo()];
			double stopz = carrier.getPosz();

			// check if next waypoint is reached during current time interval
			if (maxDistance < distanceToNext) {
				// calculate movement coordinate
				double ratio = maxDistance / distanceToNext;
				
				// setup movement
				carrier.setMoving(true);
				// Partial step: the carrier covers the fraction ratio of its segment within one
				// reaction delay.
				carrier.setMoveStartx(startx);
				carrier.setMoveStarty(starty);
				carrier.setMoveStartz(startz);
				carrier.setMoveStopx(startx - ratio * (startx - stopx));
				carrier.setMoveStopy(starty - ratio * (starty - stopy));
				carrier.setMoveStopz(startz - ratio * (startz - stopz));
				carrier.setMoveStartTime(core.now());
				carrier.setMoveStopTime(core.now() + core.getReactionDelay());
			} else {
				// setup movement
				carrier.setMoving(true);
				carrier.setMoveStartx(startx);
				carrier.setMoveStarty(starty);
				carrier.setMoveStartz(startz);
				// The whole remaining segment fits into this interval, so the carrier stops
				// exactly on the waypoint and isAt matches on the next notify.
				carrier.setMoveStopx(stopx);
				carrier.setMoveStopy(stopy);
				carrier.setMoveStopz(stopz);
				carrier.setMoveStartTime(core.now());
				carrier.setMoveStopTime(core.now() + core.getReactionDelay());
			}			
		}
	}
	
	/**
	 * Returns true if the specified carrier is positioned at the specified waypoint, otherwise false.
	 * <br><br>
	 * @param carrier carrier
	 * @param waypoint waypoint index
	 * @return true or false
	 */
	public boolean isAt(BinSCSCarrier carrier, int waypoint) {
		// Only x and y are compared, within 0.01 m.
		double tolerance = 0.01;
		if (Math.abs(carrier.getPosx() - xWaypoints[waypoint]) < tolerance &&
			Math.abs(carrier.getPosy() - yWaypoints[waypoint]) < tolerance) {
			return true;
		}
		return false;
	}

	/**
	 * This method is called when the positioning of the carriers is finished.
	 * <br><br>
	 */
	public void onPositioningFinished() {
		// update flags
		positioning = false;
		// Clearing targetCarrier and triggering lets the blocks that wait for !isPositioning()
		// proceed.
		targetCarrier = null;
		
		// trigger entity
		triggerEntity();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onTimeout()
	 */
	@Override
	public void onTimeout() {
		// reset waiting flag
		waiting = false;
		// Ends the waiting window of a single-game retrieval. If no storage order joined, the
		// retrieval steps in onTrigger may now run.
		triggerEntity();
	}

	/**
	 * Returns rotation time in milliseconds for the specified distance in meters.
	 * <br><br>
	 * @param distance distance in meters
	 * @return time in milliseconds
	 */
	public double rotateTime(double distance) {
		// Solves d = v·t + a·t²/2 for t. Example: v = 0, a = 0.3, d = 0.6 gives p = 0, q = -4 and
		// root = 2, so 2000 ms.
		double p = currentSpeed / carouselAcceleration;
		double q = -2 * distance / carouselAcceleration;
		double root = Math.sqrt(p * p - q);
		double t1 = -p + root;
		double t2 = -p - root;
		
		// return values
		if (t1 >= 0) {
			return t1 * 1000.0;
		} else {
			return t2 * 1000.0;
		}
	}

	/**
	 * Advances waypoint index depending on the specified direction.
	 * <br><br>
	 * @param waypoint current waypoint index
	 * @param _forward true if forward, otherwise backward
	 * @return next waypoint index
	 */
	public int nextWaypoint(int waypoint, boolean _forward) {
		if (_forward) {
			// Indices wrap in both directions: forward from n - 1 gives 0, and backward from 0
			// gives n - 1.
			if (waypoint == xWaypoints.length - 1) {
				return 0;
			} else {
				return waypoint + 1;
			}	
		} else {
			if (waypoint == 0) {
				return xWaypoints.length - 1;
			} else {
				return waypoint - 1;
			}
		}	
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#isUtilized()
	 */
	@Override
	public boolean isUtilized() {
		return super.isUtilized() || isRotating() || isPositioning() || activeRetrievalOrder != null || activeStorageOrder != null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#visible(double, double, double, double)
	 */
	@Override
	public boolean visible(double minx, double miny, double maxx, double maxy) {
		// always visible
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#getRuntimeDialog(javax.swing.JFrame)
	 */
	@Override
	public BinSCSRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new BinSCSRuntimeDialog(parent);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#getToolTip()
	 */
	@Override
	public String getToolTip() {
		return super.getToolTip() + 
			   "<br>carriers=" + getCarriers().size() +
			   "<br>currentCarrier=" + getCurrentCarrier() +
			   "<br>lift=" + getLift() + 
			   "<br>storagePoint=" + getStoragePoint() + 
			   "<br>retrievalPoint=" + getRetrievalPoint() +			   
			   "<br>storageOrders=" + getStorageOrders().size() + 
			   "<br>retrievalOrders=" + getRetrievalOrders().size() +
			   "<br>activeStorageOrder=" + (getActiveStorageOrder() != null) + 
			   "<br>activeRetrievalOrder=" + (getActiveRetrievalOrder() != null) +
			   "<br>rotating=" + isRotating() +
			   "<br>positioning=" + isPositioning() + 
			   "<br>waiting=" + isWaiting() + 
			   "<br>currentSpeed=" + getCurrentSpeed() + 
			   "<br>accelerating=" + isAccelerating() +
			   "<br>decelerating=" + isDecelerating();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onDraw(java.awt.Graphics, com.dalmelix.simulation.editor.Viewport)
	 */
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		
		// draw all waypoints and links
		for (int i = 0; i < xWaypoints.length; i++) {
			// The modulo closes the ring with a line from the last waypoint back to 0. It relies
			// on carrierCount matching the waypoint count.
			int j = (i + 1) % carrierCount;
			int x1 = viewport.transformXToViewport(xWaypoints[i]);
			int y1 = viewport.transformYToViewport(yWaypoints[i]);
			int x2 = viewport.transformXToViewport(xWaypoints[j]);
			int y2 = viewport.transformYToViewport(yWaypoints[j]);
			g.setColor(core.linkColor);
			g.drawLine(x1, y1, x2, y2);
		}
		
		// draw waypoints
		for (int i = 0; i < xWaypoints.length; i++) {
			int x = viewport.transformXToViewport(xWaypoints[i]);
			int y = viewport.transformYToViewport(yWaypoints[i]);
			g.setColor(core.linkColor);
			g.fillRect(x - 2, y - 2, 5, 5);
		}
	
		// draw rectangle
		getViewportPolygon(viewport, xpointsi, ypointsi);
		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		
		// draw text
		if (viewport.showDetails(core)) {
			g.drawString(getId(), xpointsi[3] + 4, ypointsi[3] + 14);
		}

		// draw carriers
		for (BinSCSCarrier carrier: carriers) {
			carrier.setTransparent(transparent);
			carrier.onDraw(g, viewport);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onValidate(java.util.List)
	 */
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		
		if (connector == null) {
			results.add(new ValidationMessage(this, "connector", "no ngkp connector found"));
		}
		
		// The connection is checked only when a connector was found.
		if (connector != null && !connector.hasConnection(senderPort, receiverPort)) {
			results.add(new ValidationMessage(this, "connector", "no ngkp connection found for sender port " + senderPort + " and receiver port " + receiverPort));
		}
		
		if (lift == null) {
			results.add(new ValidationMessage(this, "lift", "no lift available"));
		}

		if (storagePoint == null) {
			results.add(new ValidationMessage(this, "storagePoint", "no storage point available"));
		}
		
		if (retrievalPoint == null) {
			results.add(new ValidationMessage(this, "retrievalPoint", "no retrieval point available"));
		}
	}
	
/*
 * getter & setter
 */
	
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
	
	public int getScsNumber() {
		return scsNumber;
	}

	public void setScsNumber(int scsNumber) {
		this.scsNumber = scsNumber;
	}
	
	public int getAisleNumber() {
		return aisleNumber;
	}

	public void setAisleNumber(int aisleNumber) {
		this.aisleNumber = aisleNumber;
	}
	
	public double getCarouselSpeed() {
		return carouselSpeed;
	}

	public void setCarouselSpeed(double carouselSpeed) {
		this.carouselSpeed = carouselSpeed;
	}

	public double getCarouselAcceleration() {
		return carouselAcceleration;
	}

	public void setCarouselAcceleration(double carouselAcceleration) {
		this.carouselAcceleration = carouselAcceleration;
	}
	
	public int getCarrierCount() {
		return carrierCount;
	}

	public void setCarrierCount(int carrierCount) {
		this.carrierCount = carrierCount;
	}

	public int getTraySize() {
		return traySize;
	}

	public void setTraySize(int traySize) {
		this.traySize = traySize;
	}

	public double getAisleWidth() {
		return aisleWidth;
	}

	public void setAisleWidth(double aisleWidth) {
		this.aisleWidth = aisleWidth;
	}

	public double getAisleLength() {
		return aisleLength;
	}

	public void setAisleLength(double aisleLength) {
		this.aisleLength = aisleLength;
	}

	public String getAisleOrientation() {
		return aisleOrientation;
	}

	public void setAisleOrientation(String aisleOrientation) {
		this.aisleOrientation = aisleOrientation;
	}
	
	public int getPositioningTime() {
		return positioningTime;
	}

	public void setPositioningTime(int positioningTime) {
		this.positioningTime = positioningTime;
	}

	public double getItemRotation() {
		return itemRotation;
	}

	public void setItemRotation(double itemRotation) {
		this.itemRotation = itemRotation;
	}

	public ConnectorNGKP getConnector() {
		return connector;
	}

	public void setConnector(ConnectorNGKP connector) {
		this.connector = connector;
	}

	public BinSCSLift getLift() {
		return lift;
	}

	public void setLift(BinSCSLift lift) {
		this.lift = lift;
	}

	public ISCSTransferpoint getRetrievalPoint() {
		return retrievalPoint;
	}

	public void setRetrievalPoint(ISCSTransferpoint retrievalPoint) {
		this.retrievalPoint = retrievalPoint;
	}

	public ISCSTransferpoint getStoragePoint() {
		return storagePoint;
	}

	public void setStoragePoint(ISCSTransferpoint storagePoint) {
		this.storagePoint = storagePoint;
	}

	public double[] getxWaypoints() {
		return xWaypoints;
	}

	public void setxWaypoints(double[] xWaypoints) {
		this.xWaypoints = xWaypoints;
	}

	public double[] getyWaypoints() {
		return yWaypoints;
	}

	public void setyWaypoints(double[] yWaypoints) {
		this.yWaypoints = yWaypoints;
	}

	public List<BinSCSCarrier> getCarriers() {
		return carriers;
	}

	public void setCarriers(List<BinSCSCarrier> carriers) {
		this.carriers = carriers;
	}

	public BinSCSCarrier getCurrentCarrier() {
		return currentCarrier;
	}

	public void setCurrentCarrier(BinSCSCarrier currentCarrier) {
		this.currentCarrier = currentCarrier;
	}

	public BinSCSCarrier getTargetCarrier() {
		return targetCarrier;
	}

	public void setTargetCarrier(BinSCSCarrier targetCarrier) {
		this.targetCarrier = targetCarrier;
	}
	
	public List<TT10> getRetrievalOrders() {
		return retrievalOrders;
	}

	public void setRetrievalOrders(List<TT10> retrievalOrders) {
		this.retrievalOrders = retrievalOrders;
	}

	public List<TT10> getStorageOrders() {
		return storageOrders;
	}

	public void setStorageOrders(List<TT10> storageOrders) {
		this.storageOrders = storageOrders;
	}

	public TT10 getActiveStorageOrder() {
		return activeStorageOrder;
	}

	public void setActiveStorageOrder(TT10 activeStorageOrder) {
		this.activeStorageOrder = activeStorageOrder;
	}

	public TT10 getActiveRetrievalOrder() {
		return activeRetrievalOrder;
	}

	public void setActiveRetrievalOrder(TT10 activeRetrievalOrder) {
		this.activeRetrievalOrder = activeRetrievalOrder;
	}

	public boolean isFollowUpRequested() {
		return followUpRequested;
	}

	public void setFollowUpRequested(boolean followUpRequested) {
		this.followUpRequested = followUpRequested;
	}

	public boolean isRotating() {
		return rotating;
	}

	public void setRotating(boolean rotating) {
		this.rotating = rotating;
	}

	public boolean isPositioning() {
		return positioning;
	}

	public void setPositioning(boolean positioning) {
		this.positioning = positioning;
	}

	public double getCurrentSpeed() {
		return currentSpeed;
	}

	public void setCurrentSpeed(double currentSpeed) {
		this.currentSpeed = currentSpeed;
	}

	public boolean isAccelerating() {
		return accelerating;
	}

	public void setAccelerating(boolean accelerating) {
		this.accelerating = accelerating;
	}

	public boolean isDecelerating() {
		return decelerating;
	}

	public void setDecelerating(boolean decelerating) {
		this.decelerating = decelerating;
	}

	public boolean isForward() {
		return forward;
	}

	public void setForward(boolean forward) {
		this.forward = forward;
	}

	public boolean isWaiting() {
		return waiting;
	}

	public void setWaiting(boolean waiting) {
		this.waiting = waiting;
	}
	
	public boolean isInvert() {
		return invert;
	}

	public void setInvert(boolean invert) {
		this.invert = invert;
	}
	
	public int getStatusInterval() {
		return statusInterval;
	}

	public void setStatusInterval(int statusInterval) {
		this.statusInterval = statusInterval;
	}

	public boolean isSendInfoAfterFollowUp() {
		return sendInfoAfterFollowUp;
	}

	public void setSendInfoAfterFollowUp(boolean sendInfoAfterFollowUp) {
		this.sendInfoAfterFollowUp = sendInfoAfterFollowUp;
	}
}
