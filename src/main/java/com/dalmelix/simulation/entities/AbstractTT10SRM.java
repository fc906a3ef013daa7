/*
 * Simulates a storage and retrieval machine that takes TT10 transport orders over an NGKP
 * connector, runs them as item moves between rack locations and transfer points, and reports back
 * with telegrams. An incoming TT10 is checked by syntaxCheck, then placed in a storage or
 * retrieval pool of up to four orders, or joined to a load on the fork if it is a follow-up. Each
 * onTrigger call runs at most one step: it starts up to two pooled orders, then moves to the
 * source, gets the item, moves to the destination and puts it. After each move there is a
 * positioning pause that onPositioningFinished ends. The pools, active list, buffer mode, per-fork
 * last positions and status flags are shared by all these steps. onReset must run first, because
 * it creates the lists and maps and looks up the connector that sendTelegram uses.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.TT10SRMRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.SRM2PositioningFinishedEvent;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.TelegramValidation;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT10;
import com.dalmelix.simulation.telegrams.ngkp.TT30;
import com.dalmelix.simulation.telegrams.ngkp.TT34;
import com.dalmelix.simulation.telegrams.ngkp.TT35;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;

/**
 * Subclasses must supply handleDefaultOrder. They can override hooks such as associateFork,
 * computeForkPlace, canCombine, the canHandle methods, the fork place mapping, createItem and the
 * moveAlong axis choice to change how orders are planned.
 */
public abstract class AbstractTT10SRM extends Entity implements ISRMPositioner, IConnectorNGKPPartner
{
	private static final long serialVersionUID = 1L;

	// constants
	public static final int BUFFER_POOL_SIZE = 4;
	public static final int ACTIVE_POOL_SIZE = 2;
	/**
	 * Values of bufferMode: the pool that startTransportOrders asks first, switched by
	 * handleTransportCompletion whenever the active list runs empty.
	 */
	public static final int BUFFER_MODE_STORAGE = 1;
	public static final int BUFFER_MODE_RETRIEVAL = 2;

	// properties
	protected String mechanicalName = "";
	/**
	 * Limited to the two connection types offered in onAttributesChanged and handed to the
	 * connector through getNGKPConnections.
	 */
	@AntSimSocConfig protected String ngkpType;
	/**
	 * Identity of this SRM: builds the alias "SRM" + id and the telegram handler id, selects the
	 * connector in onReset, and is stamped as sender on every outgoing telegram.
	 */
	protected int senderId = 0;
	/**
	 * Stamped as receiver id on every outgoing telegram by sendTelegram.
	 */
	protected int receiverId = 201;
	/**
	 * The sender port is also written as the port of every outgoing telegram; both ports must
	 * match a connector connection unless the connector configures itself (see onValidate).
	 */
	@AntSimSocConfig protected int senderPort = 0;
	@AntSimSocConfig protected int receiverPort = 0;
	/**
	 * Reported as the SRM number in each TT34 status telegram.
	 */
	protected int number;
	/**
	 * Rack space name passed to every rack location lookup, position query and item tag, so
	 * locations in another space are never found.
	 */
	protected String space;
	/**
	 * Fork place grid: placesx times placesy forks, each holding placesz loads in depth; all three
	 * are kept at least 1 by onAttributesChanged, so the offset divisions never divide by zero.
	 */
	protected int placesx;
	protected int placesy;
	protected int placesz;
	/**
	 * Mirror flags for the place offset formulas; onFlipHorizontal and onFlipVertical toggle them
	 * according to orientation.
	 */
	protected boolean invertx;
	protected boolean inverty;
	protected boolean invertz;
	/**
	 * Travel axis, "x" or "y"; chooses which world axis carries travel and which carries fork
	 * depth in the offset, move and drawing code.
	 */
	protected String orientation;
	/**
	 * Travel settings time moves along x and y in movingTime; lift settings time z.
	 */
	protected double travelSpeed;
	protected double travelAcceleration;
	protected double liftSpeed;
	protected double liftAcceleration;
	/**
	 * Pause in milliseconds added after each move in onMoved before the SRM counts as positioned.
	 */
	protected int positioningTime;
	/**
	 * Used only for the get and put transfer time, over the distance from the current position to
	 * the stored transfer point.
	 */
	protected double forkSpeed;
	protected double forkAcceleration;
	/**
	 * Rotation given to items created at stateless racks in prepareItems; kept between -360 and
	 * 360.
	 */
	protected double itemRotation;
	protected int movementOptions;
	/**
	 * Time in milliseconds that runtimeCheck waits for a ready signal at a transfer point before
	 * it reports error 111 or 112.
	 */
	protected int missingSignalTimeout;
	/**
	 * Search tolerance for the closest item to a rack position and for items found between the SRM
	 * and a rack.
	 */
	protected double itemTolerance;
	protected boolean checkForkPlace; // defaults to false
	/**
	 * Destination coordinates used in place of the telegram's own when isDefaultOrder is true,
	 * that is when all four destination fields are zero.
	 */
	protected transient int defaultAisle;
	protected transient int defaultX;
	protected transient int defaultY;
	protected transient int defaultSide;
	protected transient int defaultDepth;

	// transient
	protected transient ConnectorNGKP connector; // reference to the connector entity
	/**
	 * Pending orders by kind, in arrival order; getNextOrders always takes from the front.
	 */
	protected transient List<TT10> storageBuffer;
	protected transient List<TT10> retrievalBuffer;
	/**
	 * Orders started by startTransportOrders and not yet completed; onTrigger runs them and
	 * handleTransportCompletion removes them.
	 */
	protected transient List<TT10> activeOrders;
	protected transient int bufferMode;
	/**
	 * Errors forced on later orders; runtimeCheck looks them up with getError and removes a
	 * one-shot error once it fires.
	 */
	protected transient List<AbstractSRMError> forcedErrors;
	/**
	 * Last handled rack coordinate for each fork, keys 1 to 4; key 1 must always exist because
	 * handleStatusRequest unboxes it.
	 */
	protected transient Map<Integer, Integer> lastAisle;
	protected transient Map<Integer, Integer> lastX;
	protected transient Map<Integer, Integer> lastY;
	protected transient Map<Integer, Integer> lastSide;
	protected transient Map<Integer, Integer> lastDepth;
	/**
	 * True from onMoved until onPositioningFinished; while set, onTrigger starts no step.
	 */
	protected transient boolean positioning;
	protected transient boolean automaticOff;
	protected transient boolean automaticOffByMfs;
	protected transient boolean maintenance;
	protected transient boolean deviceError;
	protected transient boolean aisleAccess;
	protected transient boolean aisleAccessGranted;
	/**
	 * -1 when no ready signal is awaited, otherwise the absolute simulation time at which waiting
	 * ends and runtimeCheck reports an error.
	 */
	protected transient long missingSignal;
	/**
	 * Target of the last moveToRackLocation, already corrected by the fork place offset; the
	 * transfer steps measure fork travel to it.
	 */
	protected transient double transferX;
	protected transient double transferY;
	protected transient double transferZ;

	/**
	 * Design-time defaults; senderId and receiverId keep their field values 0 and 201, and the
	 * default coordinates start at zero.
	 */
	public AbstractTT10SRM()
	{
		ngkpType = ConnectorNGKPConnection.TYPE_NGKP2;
		number = 0;
		space = "default";
		placesx = 1;
		placesy = 1;
		placesz = 1;
		invertx = false;
		inverty = false;
		invertz = false;
		orientation = "x";
		travelSpeed = 1.0;
		travelAcceleration = 1.0;
		liftSpeed = 1.0;
		liftAcceleration = 1.0;
		positioningTime = 0;
		forkSpeed = 1.0;
		forkAcceleration = 0.6;
		itemRotation = 0.0;
		movementOptions = 0;
		missingSignalTimeout = 5000;
		itemTolerance = 0.1;
		checkForkPlace = false;
		defaultAisle = 0;
		defaultX = 0;
		defaultY = 0;
		defaultSide = 0;
		defaultDepth = 0;
	}

	/**
	 * Publishes every field to the editor property table under the group "SRM" with its limits,
	 * such as a 0.01 minimum for speeds, a 0 to 2 range for movementOptions and a minimum of 1
	 * place per axis; onPropertiesChanged reads them back.
	 */
	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();
		setStringProperty("mechanicalName", mechanicalName, "SRM");
		setIntegerProperty("senderId", senderId, 0, "SRM");
		setIntegerProperty("receiverId", receiverId, 0, "SRM");
		setIntegerProperty("senderPort", senderPort, 0, "SRM");
		setIntegerProperty("receiverPort", receiverPort, 0, "SRM");
		setStringProperty("ngkpType", ngkpType, new String[] {ConnectorNGKPConnection.TYPE_NGKPPLUS, ConnectorNGKPConnection.TYPE_NGKP2}, "SRM");
		setIntegerProperty("number", number, "SRM");
		setStringProperty("space", space, "SRM");
		setIntegerProperty("placesx", placesx, 1, "SRM");
		setIntegerProperty("placesy", placesy, 1, "SRM");
		setIntegerProperty("placesz", placesz, 1, "SRM");
		setBooleanProperty("invertx", invertx, "SRM");
		setBooleanProperty("inverty", inverty, "SRM");
		setBooleanProperty("invertz", invertz, "SRM");
		setStringProperty("orientation", orientation, new String[] { "x", "y" }, "SRM");
		setDoubleProperty("travelSpeed", travelSpeed, 0.01, "SRM");
		setDoubleProperty("travelAcceleration", travelAcceleration, 0.0, "SRM");
		setDoubleProperty("liftSpeed", liftSpeed, 0.01, "SRM");
		setDoubleProperty("liftAcceleration", liftAcceleration, 0.0, "SRM");
		setIntegerProperty("positioningTime", positioningTime, 0, "SRM");
		setDoubleProperty("forkSpeed", forkSpeed, 0.01, "SRM");
		setDoubleProperty("forkAcceleration", forkAcceleration, 0.0, "SRM");
		setDoubleProperty("itemRotation", itemRotation, -360.0, 360.0, "SRM");
		setIntegerProperty("movementOptions", movementOptions, 0, 2, "SRM");
		setIntegerProperty("missingSignalTimeout", missingSignalTimeout, "SRM");
		setDoubleProperty("itemTolerance", itemTolerance, 0.0, "SRM");
		setBooleanProperty("checkForkPlace", checkForkPlace, "SRM");
		setIntegerProperty("defaultAisle", defaultAisle, "SRM");
		setIntegerProperty("defaultX", defaultX, "SRM");
		setIntegerProperty("defaultY", defaultY, "SRM");
		setIntegerProperty("defaultSide", defaultSide, "SRM");
		setIntegerProperty("defaultDepth", defaultDepth, "SRM");
	}

	/**
	 * Copies edited property values back into the fields; the base class runs last, after all
	 * fields hold the new values.
	 */
	@Override
	public void onPropertiesChanged()
	{
		mechanicalName = getStringProperty("mechanicalName");
		senderId = getIntegerProperty("senderId");
		receiverId = getIntegerProperty("receiverId");
		senderPort = getIntegerProperty("senderPort");
		receiverPort = getIntegerProperty("receiverPort");
		ngkpType = getStringProperty("ngkpType");
		number = getIntegerProperty("number");
		space = getStringProperty("space");
		placesx = getIntegerProperty("placesx");
		placesy = getIntegerProperty("placesy");
		placesz = getIntegerProperty("placesz");
		invertx = getBooleanProperty("invertx");
		inverty = getBooleanProperty("inverty");
		invertz = getBooleanProperty("invertz");
		orientation = getStringProperty("orientation");
		travelSpeed = getDoubleProperty("travelSpeed");
		travelAcceleration = getDoubleProperty("travelAcceleration");
		liftSpeed = getDoubleProperty("liftSpeed");
		liftAcceleration = getDoubleProperty("liftAcceleration");
		positioningTime = getIntegerProperty("positioningTime");
		forkSpeed = getDoubleProperty("forkSpeed");
		forkAcceleration = getDoubleProperty("forkAcceleration");
		itemRotation = getDoubleProperty("itemRotation");
		movementOptions = getIntegerProperty("movementOptions");
		missingSignalTimeout = getIntegerProperty("missingSignalTimeout");
		itemTolerance = getDoubleProperty("itemTolerance");
		checkForkPlace = getBooleanProperty("checkForkPlace");
		defaultAisle = getIntegerProperty("defaultAisle");
		defaultX = getIntegerProperty("defaultX");
		defaultY = getIntegerProperty("defaultY");
		defaultSide = getIntegerProperty("defaultSide");
		defaultDepth = getIntegerProperty("defaultDepth");
		super.onPropertiesChanged();
	}

	/**
	 * Shallow copy through the base class clone; on failure the error is logged and null is
	 * returned rather than thrown.
	 */
	@Override
	public Object clone()
	{
		try {
			return (AbstractTT10SRM)super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	/**
	 * For example senderId 12 gives the alias "SRM12".
	 */
	@Override
	public String getAliasId()
	{
		return "SRM" + senderId;
	}

	/**
	 * The connector routes telegrams to this entity by its sender id as text, for example "12".
	 */
	@Override
	public String getTelegramHandlerId()
	{
		return Integer.toString(senderId);
	}

	/**
	 * Counts the positioning pause after a move as busy time as well.
	 */
	@Override
	public boolean isUtilized()
	{
		return super.isUtilized() || isPositioning();
	}

	// --- flip ----------------------------------------------------------------

	@Override
	public void onFlipHorizontal()
	{
		if (orientation.equals("x")) {
			invertz = !invertz;
			onAttributesChanged();
		} else if (orientation.equals("y")) {
			invertx = !invertx;
			onAttributesChanged();
		}
	}

	@Override
	public void onFlipVertical()
	{
		if (orientation.equals("x")) {
			invertx = !invertx;
			onAttributesChanged();
		} else if (orientation.equals("y")) {
			invertz = !invertz;
			onAttributesChanged();
		}
	}

	// --- reset ---------------------------------------------------------------

	@Override
	public void onReset()
	{
		// The base reset runs first so the inputs and linked entities that resetLastPosition and
		// the connector lookup use are available.
		super.onReset();
		storageBuffer = new ArrayList<TT10>();
		retrievalBuffer = new ArrayList<TT10>();
		activeOrders = new ArrayList<TT10>();
		// The first start always asks the retrieval pool first.
		bufferMode = BUFFER_MODE_RETRIEVAL;
		forcedErrors = new LinkedList<AbstractSRMError>();
		// The position is reloaded from the stored properties, dropping where the last run left
		// the SRM.
		posx = getDoubleProperty("posx");
		posy = getDoubleProperty("posy");
		posz = getDoubleProperty("posz");
		positioning = false;
		// -1 marks that no ready signal is awaited.
		missingSignal = -1;
		automaticOff = false;
		automaticOffByMfs = false;
		maintenance = false;
		deviceError = false;
		connector = CoreUtils.getConnectorNGKP(core, senderId, this);
		resetLastPosition();
	}

	/**
	 * Sets the last position of forks 1 to 4 to zero, then replaces it with the first default rack
	 * location of each input that is a rack location, parsed as aisle/x/y/side/depth. For example
	 * "3/10/2/1/2" gives aisle 3, x 10, y 2, side 1 and depth 2 for all four forks. A later input
	 * overrides an earlier one, and a parse failure is swallowed, so a map may keep zero or a
	 * value from an earlier input.
	 */
	public void resetLastPosition()
	{
		// Fresh maps, so nothing from a previous run survives.
		lastAisle = new HashMap<Integer, Integer>();
		lastX = new HashMap<Integer, Integer>();
		lastY = new HashMap<Integer, Integer>();
		lastSide = new HashMap<Integer, Integer>();
		lastDepth = new HashMap<Integer, Integer>();
		resetLastPosition(lastAisle, 0);
		resetLastPosition(lastX, 0);
		resetLastPosition(lastY, 0);
		resetLastPosition(lastSide, 0);
		resetLastPosition(lastDepth, 0);
		for (Entity input : inputs) {
			try {
				if (input instanceof IRackLocation) {
					IRackLocation location = (IRackLocation)input;
					// Copied into a list so the first entry can be taken by index.
					List<String> locs = new ArrayList<String>(location.getDefaultRackLocations(space));
					if (!locs.isEmpty()) {
						// Each pass writes the same first location into keys 1 to 4, so the result
						// is the same as a single pass.
						for (int i = 1; i < placesx * placesy + 1; i++) {
							String[] coordinates = locs.get(0).split("/");
							resetLastPosition(lastAisle, Integer.parseInt(coordinates[0])); // aisle
							resetLastPosition(lastX, Integer.parseInt(coordinates[1])); // x
							resetLastPosition(lastY, Integer.parseInt(coordinates[2])); // y
							resetLastPosition(lastSide, Integer.parseInt(coordinates[3])); // side
							resetLastPosition(lastDepth, Integer.parseInt(coordinates[4])); // depth
						}
					}
				}
			} catch (Exception e) { // ignore
			}
		}
	}

	/**
	 * Keys are fixed at 1 to 4, matching the four fork slots in the TT34 status whatever the fork
	 * grid size.
	 */
	public void resetLastPosition(Map<Integer, Integer> map, int position)
	{
		map.put(1, position);
		map.put(2, position);
		map.put(3, position);
		map.put(4, position);
	}

	// --- start --------------------------------------------------------------

	public void onRestart()
	{
		storageBuffer.clear();
		retrievalBuffer.clear();
		activeOrders.clear();
		bufferMode = BUFFER_MODE_RETRIEVAL;
		positioning = false;
		error = false;
		automaticOff = false;
		automaticOffByMfs = false;
		maintenance = false;
		deviceError = false;
		aisleAccess = false;
		aisleAccessGranted = false;
		handleStatusRequest(0); // handle automatic restart
		triggerEntity();
		triggerObservers();
	}

	@Override
	public void onStarted()
	{
		super.onStarted();
		// Sends the start-up status telegram with request id 0.
		handleStatusRequest(0); // handle start up
	}

	// --- input/output --------------------------------------------------------

	@Override
	public void onInput(Entity input, Item item)
	{
		super.onInput(input, item);
		TT10 order = (TT10)item.getTag("order");
		int forkx = placesx > 1 ? item.getIntegerTag("forkX") : 0;
		int forky = placesy > 1 ? item.getIntegerTag("forkY") : 0;
		int forkz = placesz > 1 ? item.getIntegerTag("forkZ") : 0;
		if (order != null) {
			handleTransportNotice(order, forkx, forky, forkz);
		}
	}

	@Override
	public void onOutput(Entity output, Item item)
	{
		super.onOutput(output, item);
		TT10 order = (TT10)item.getTag("order");
		if (order != null) {
			if (isDefaultOrder(order)) { // default order detection
				handleTransportCompletion(order, false);
				handleDefaultOrder(order, item);
			} else {
				handleTransportCompletion(order, true);
			}
		}
		item.delTag("forkX");
		item.delTag("forkY");
		item.delTag("forkZ");
		item.delTag("order");
	}

	// --- telegram ------------------------------------------------------------

	@Override
	public void onTelegram(Telegram telegram)
	{
		// TT10 orders are checked, then sent to follow-up handling or to the pool chosen by
		// isStorageOrder. TT30 either requests status (action 0) or changes control settings. TT35
		// is accepted and ignored, and any other telegram is logged as an error.
		if (telegram instanceof TT10) {
			TT10 tt10 = (TT10)telegram;
			// A failed check has already sent its error telegram, except where the shared telegram
			// validation fails.
			if (syntaxCheck(tt10)) {
				// A follow-up order never enters a pool; it goes straight to the active list if a
				// matching load is found.
				if (tt10.getOrderStatus1() == TT10.ORDER_FOLLOW_UP) {
					handleFollowUpOrder(tt10);
				} else if (isStorageOrder(tt10)) {
					if (storageBuffer.size() < BUFFER_POOL_SIZE) {
						core.logInfo(this, "add order to storage buffer: " + tt10);
						storageBuffer.add(tt10);
					} else {
						handleStorageBufferFull(tt10);
					}
				} else {
					if (retrievalBuffer.size() < BUFFER_POOL_SIZE) {
						core.logInfo(this, "add order to retrieval buffer: " + tt10);
						retrievalBuffer.add(tt10);
					} else {
						handleRetrievalBufferFull(tt10);
					}
				}
			}
			// Triggered even for a rejected order, so an idle SRM picks up anything already
			// pooled.
			triggerEntity();
		} else if (telegram instanceof TT30) {
			TT30 tt30 = (TT30)telegram;
			if (tt30.getActions()[0]) {
				handleStatusRequest(0);
			} else {
				handleControlSetting(tt30);
			}
		} else if (telegram instanceof TT35) {
			// ignored
		} else {
			core.logError(this, "unable to handle telegram, unknown telegram type: " + telegram);
		}
	}

	// --- trigger -------------------------------------------------------------

	@Override
	public void onTrigger(Entity entity)
	{
		// start new transport orders ?
		if (!isAutomaticOff() && !isMaintenance() && !isMoving() && !isPositioning() && !inTransfer() && !hasActiveOrders()) {
			startTransportOrders();
		}
		// perform active transport orders
		for (TT10 order : activeOrders) {
			if (!isAutomaticOff() && !isMaintenance() && !isWaitingForFollowUp()) {
				if (!isMoving() && !isPositioning() && !inTransfer() && !order.isSourceMovementComplete()) {
					moveToSource(order);
					return;
				} else if (!isMoving() && !isPositioning() && !inTransfer() && order.isSourceMovementComplete() && !order.isSourceTransferComplete()) {
					transferFromSource(order);
					// Set by transferFromSource after a failed get; the method returns at once, so
					// the for-each never continues over the changed list and no
					// ConcurrentModificationException can arise.
					if (order.isRemove()) {
						activeOrders.remove(order);
					}					
					return;
				}
			}
		}
		// Reached only when no active order still needs a source step.
		for (TT10 order : activeOrders) {
			if (!isAutomaticOff() && !isMaintenance() && !isWaitingForFollowUp()) {
				if (!isMoving() && !isPositioning() && !inTransfer() && hasActiveOrders() && order.isSourceMovementComplete() && order.isSourceTransferComplete() && !order.isDestinationMovementComplete()) {
					moveToDestination(order);
					return;
				} else if (!isMoving() && !isPositioning() && !inTransfer() && hasActiveOrders() && order.isSourceMovementComplete() && order.isSourceTransferComplete() && order.isDestinationMovementComplete() && !order.isDestinationTransferComplete()) {
					transferToDestination(order);
					// Set by transferToDestination after a failed put, which also starts the wait
					// for a follow-up.
					if (order.isRemove()) {
						activeOrders.remove(order);
					}
					return;
				}
			}
		}
	}

	// --- transport orders ----------------------------------------------------

	public void startTransportOrders()
	{
		List<TT10> orders = null;
		boolean foundStorageOrders = false;
		boolean foundRetrievalOrders = false;
		// alternate between storage and retrieval mode
		if (bufferMode == BUFFER_MODE_STORAGE) {
			orders = getNextOrders(storageBuffer, "storage");
			if (!orders.isEmpty()) {
				foundStorageOrders = true;
			} else {
				orders = getNextOrders(retrievalBuffer, "retrieval");
				if (!orders.isEmpty()) {
					foundRetrievalOrders = true;
				}
			}

		} else {
			orders = getNextOrders(retrievalBuffer, "retrieval");
			if (!orders.isEmpty()) {
				foundRetrievalOrders = true;
			} else {
				orders = getNextOrders(storageBuffer, "storage");
				if (!orders.isEmpty()) {
					foundStorageOrders = true;
				}
			}
		}
		// check if orders prepared to start ?
		if (!orders.isEmpty()) {
			if (foundStorageOrders) {
				core.logInfo(this, "found " + orders.size() + " storage orders, current buffer mode is storage");
				bufferMode = BUFFER_MODE_STORAGE;
				storageBuffer.removeAll(orders);
			}
			if (foundRetrievalOrders) {
				core.logInfo(this, "found " + orders.size() + " retrieval orders, current buffer mode is retrieval");
				bufferMode = BUFFER_MODE_RETRIEVAL;
				retrievalBuffer.removeAll(orders);
			}
			// handle orders and compute fork places
			for (int i = 0; i < orders.size(); i++) {
				TT10 order = orders.get(i);
				int fork = associateFork(order, i);
				order.setAssociatedFork(fork);
				core.logInfo(this, "start order for fork " + fork + ": " + order);
				activeOrders.add(order);
				prepareItems(order);
			}
			triggerObservers();
		}
	}

	/**
	 * Returns up to two orders from the front of the buffer. Bit 0 of order status 3 MSB marks a
	 * bulk order, and a bulk needs two consecutive bulk orders. Traces: first bit false gives
	 * [o1]; bits true and true give [o1, o2]; bits true and false, or a lone bulk order, give an
	 * empty list so the SRM waits. An empty buffer gives an empty immutable list.
	 */
	public List<TT10> getNextOrders(List<TT10> buffer, String bufferName)
	{
		if (buffer.isEmpty()) {
			return Collections.emptyList();
		}

		List<TT10> candidates = new ArrayList<TT10>();
		boolean bulk = false;

		// bulk is defined by the first bit of the order status 3 MSB
		for (TT10 order : buffer) {
			// Inside a bulk, the first non-bulk order ends the scan without being added.
			if (bulk) {
				if (!order.getOrderStatus3MSB()[0]) {
					break;
				} else {
					candidates.add(order);
				}
			} else {
				candidates.add(order);
				if (!order.getOrderStatus3MSB()[0]) {
					break;
				} else {
					bulk = true;
				}
			}
			// No more than two orders are ever started together.
			if (candidates.size() == 2) {
				break;
			}
		}
		if (bulk && candidates.size() < 2) {
			core.logInfo(this, "skip next " + candidates.size() + " orders in " + bufferName + " buffer, wait for outstanding orders for bulk building");
			return Collections.emptyList();
		} else {
			return candidates;
		}
	}

	// --- move operations -----------------------------------------------------

	public void moveToSource(TT10 order)
	{
		int fork = order.getAssociatedFork();
		int aisle = order.getSourceAisle();
		int x = order.getSourceX();
		int y = order.getSourceY();
		int side = order.getSourceZ() / 10;
		int depth = order.getSourceZ() % 10;
		int placex = getPlacexForFork(fork);
		int placey = getPlaceyForFork(fork);
		IRackLocation location = getRackLocation(aisle, x, y, side, depth);
		core.logInfo(this, "move to source location " + location + ": " + order);
		// The move lines up this order's fork place, not the SRM centre, with the rack location;
		// the z place is always 1.
		moveToRackLocation(location, aisle, x, y, side, depth, placex, placey, 1);
		order.setSourceMovementComplete(true);
	}

	/**
	 * Uses the destination accessors, so a default order travels to the configured default
	 * coordinates.
	 */
	public void moveToDestination(TT10 order)
	{
		int fork = order.getAssociatedFork();
		int aisle = getDestinationAisle(order);
		int x = getDestinationX(order);
		int y = getDestinationY(order);
		int side = getDestinationSide(order);
		int depth = getDestinationDepth(order);
		int placex = getPlacexForFork(fork);
		int placey = getPlaceyForFork(fork);
		IRackLocation location = getRackLocation(aisle, x, y, side, depth);
		core.logInfo(this, "move to destination location " + location + ": " + order);
		moveToRackLocation(location, aisle, x, y, side, depth, placex, placey, 1);
		order.setDestinationMovementComplete(true);
	}

	// --- transfer operations -------------------------------------------------

	public void transferFromSource(TT10 order)
	{
		// handle combine operations
		List<TT10> combined = new ArrayList<TT10>();
		combined.add(order);
		for (TT10 _order : activeOrders) {
			if (_order != order) { // self reference check
				if (canCombine(order, _order, true)) {
					core.logInfo(this, "select other order to combine get operation: " + _order);
					combined.add(_order);
				}
			}
		}
		int i = 0;
		for (TT10 _order : combined) {
			if (runtimeCheck(_order, true)) {
				int fork = _order.getAssociatedFork();
				int aisle = _order.getSourceAisle();
				int x = _order.getSourceX();
				int y = _order.getSourceY();
				int side = _order.getSourceZ() / 10;
				int depth = _order.getSourceZ() % 10;
				int placex = getPlacexForFork(fork);
				int placey = getPlaceyForFork(fork);
				// The distance from the current position to the transfer point stored by the last
				// moveToRackLocation, converted to whole milliseconds of fork motion.
				double distance = MathUtils.distance(getInterpolatedPosx(), getInterpolatedPosy(), getInterpolatedPosz(), transferX, transferY, transferZ);
				int time = (int)(MathUtils.motionTime(distance, forkSpeed, forkAcceleration, forkAcceleration) * 1000.0);
				core.logInfo(this, "start get operation for fork " + fork);
				// handle compact to side, side 1 for right side of fork
				compactToSide(placex, placey, side != 1);
				IRackLocation location = getRackLocation(aisle, x, y, side, depth);
				// For a rack the item was found by runtimeCheck just before; this call returns the
				// same item.
				Item item = getItemAtRackLocation(location, space, aisle, x, y, side, depth);
				item.setIntegerTag("forkX", placex);
				item.setIntegerTag("forkY", placey);
				// With the default computeForkPlace every loaded item sits at depth place 1 until
				// compactToSide moves it.
				item.setIntegerTag("forkZ", computeForkPlace(placesz, side, i, 1));
				item.setTag("order", _order);
				((Entity)location).moveItem(this, item, time);
				lastAisle.put(fork, aisle);
				lastX.put(fork, x);
				lastY.put(fork, y);
				lastSide.put(fork, side);
				lastDepth.put(fork, depth);
				_order.setSourceMovementComplete(true);
				// Combined orders are marked as well, so onTrigger does not run a second get for
				// them.
				_order.setSourceTransferComplete(true);
				i++;
			} else if (getMissingSignal() == -1 || getMissingSignal() <= core.now()) {
				// The order is only flagged here. onTrigger takes it out of the active list when
				// it is the order the step was started for. The error telegram was already sent by
				// runtimeCheck. An order waiting for a ready signal stays active.
				_order.setRemove(true);
			}
		}
	}

	/**
	 * Puts this order's item together with any combinable active order. The item is found by its
	 * order tag and given space and rack coordinate tags, so the receiving rack knows where it
	 * belongs; it is then moved off the fork over the fork transfer time. A put that fails for a
	 * reason other than a pending ready signal flags the order and starts the wait for a
	 * follow-up, with the load still on the fork.
	 */
	public void transferToDestination(TT10 order)
	{
		// handle combine operations
		List<TT10> combined = new ArrayList<TT10>();
		combined.add(order);
		for (TT10 _order : activeOrders) {
			if (_order != order) { // self reference check
				if (canCombine(order, _order, false)) {
					core.logInfo(this, "select other order to combine put operation: " + _order);
					combined.add(_order);
				}
			}
		}
		for (TT10 _order : combined) {
			if (runtimeCheck(_order, false)) {
				int fork = _order.getAssociatedFork();
				int aisle = getDestinationAisle(_order);
				int x = getDestinationX(_order);
				int y = getDestinationY(_order);
				int side = getDestinationSide(_order);
				int depth = getDestinationDepth(_order);
				int placex = getPlacexForFork(fork);
				int placey = getPlaceyForFork(fork);
				double distance = MathUtils.distance(getInterpolatedPosx(), getInterpolatedPosy(), getInterpolatedPosz(), transferX, transferY, transferZ);
				int time = (int)(MathUtils.motionTime(distance, forkSpeed, forkAcceleration, forkAcceleration) * 1000.0);
				core.logInfo(this, "start put operation for fork " + fork);
				// handle compact to side, side 1 for left side of fork
				compactToSide(placex, placey, side == 1);
				IRackLocation location = getRackLocation(aisle, x, y, side, depth);
				Item item = getItem(_order);
				item.setStringTag("space", space);
				item.setIntegerTag("aisle", aisle);
				item.setIntegerTag("x", x);
				item.setIntegerTag("y", y);
				item.setIntegerTag("side", side);
				item.setIntegerTag("depth", depth);
				item.setTag("order", _order);
				// The item leaves with its order tag still set, so onOutput can report completion.
				moveItem((Entity)location, item, time);
				lastAisle.put(fork, aisle);
				lastX.put(fork, x);
				lastY.put(fork, y);
				lastSide.put(fork, side);
				lastDepth.put(fork, depth);
				_order.setDestinationMovementComplete(true);
				_order.setDestinationTransferComplete(true);
			} else if (getMissingSignal() == -1 || getMissingSignal() <= core.now()) {
				// A failed put keeps the load on the fork and puts the SRM into the follow-up
				// waiting state. Only a TT10 with order status 1 = 4 for that fork continues it.
				// An order waiting for a ready signal stays active.
				_order.setRemove(true);
				// Maps onto the entity error state, which stops onTrigger and makes syntaxCheck
				// reject everything except a follow-up TT10.
				setWaitingForFollowUp(true);
			}
		}
	}

	// --- compute -------------------------------------------------------------

	/**
	 * Computes the fork associated with the given order and index. For default this
	 * is the order index + 1 (i.e. 1st -> 0 -> 1, 2nd -> 1 -> 2, 3rd -> 2 -> 3 and
	 * 4th -> 3 -> 4). Override as required.
	 * @param order The order.
	 * @param index The order index.
	 * @return The fork.
	 */
	public int associateFork(TT10 order, int index)
	{
		// startTransportOrders passes index 0 or 1, because getNextOrders never returns more than
		// two orders, so the default forks are 1 and 2.
		return index + 1;
	}

	/**
	 * Computes a fork place in z for a load handle at the given side when retrieving
	 * the given amount of load handles at this side. Overwrite as required.
	 * @param places Maximum amount of pallets in z.
	 * @param side Side 0/1 for left/right.
	 * @param index Index of the order.
	 * @param amount Amount of load handles.
	 * @return The place in z.
	 */
	public int computeForkPlace(int places, int side, int index, int amount) {
		// The default ignores every argument and puts each load at depth place 1.
		return 1;
	}

	/**
	 * Compares two orders and checks whether they can be combined to a single transfer operation.
	 * @param order1 The first order.
	 * @param order2 The second order.
	 * @param get True when get operation, false for put operation.
	 * @return True when orders can be combined, false otherwise.
	 */
	public boolean canCombine(TT10 order1, TT10 order2, boolean get)
	{
		// For get the source coordinates are compared; for put the destination accessors are used,
		// so default orders compare against the default coordinates.
		int fork1 = order1.getAssociatedFork();
		int fork2 = order2.getAssociatedFork();

		int aisle1 = get ? order1.getSourceAisle() : getDestinationAisle(order1);
		int aisle2 = get ? order2.getSourceAisle() : getDestinationAisle(order2);
		int x1 = get ? order1.getSourceX() : getDestinationX(order1);
		int x2 = get ? order2.getSourceX() : getDestinationX(order2);
		int y1 = get ? order1.getSourceY() : getDestinationY(order1);
		int y2 = get ? order2.getSourceY() : getDestinationY(order2);
		int side1 = get ? order1.getSourceZ() / 10 : getDestinationSide(order1);
		int side2 = get ? order2.getSourceZ() / 10 : getDestinationSide(order2);
		int depth1 = get ? order1.getSourceZ() % 10 : getDestinationDepth(order1);
		int depth2 = get ? order2.getSourceZ() % 10 : getDestinationDepth(order2);

		if (fork1 == fork2) { // multi-deep order
			// Same fork: same cell with depths that differ by less than placesz. For example, with
			// placesz 2, depths 2 and 1 give 1 < 2 and combine.
			if (aisle1 == aisle2 && x1 == x2 && y1 == y2 && side1 == side2 && depth1 - depth2 < placesz) { // same x,y,z and consecutive deepth order
				return true;
			}
		} else if (
			   y1 == y2 // same y
			&& fork1 - fork2 == x1 - x2 // consecutive places (fork 1 left, fork 2 right)
			) {
			return true;
		}
		return false;
	}

	// --- accessors, modifiers ------------------------------------------------

	public int getDestinationAisle(TT10 order)
	{
		if (isDefaultOrder(order)) {
			return defaultAisle;
		} else {
			return order.getDestinationAisle();
		}
	}

	public int getDestinationX(TT10 order)
	{
		if (isDefaultOrder(order)) {
			return defaultX;
		} else {
			return order.getDestinationX();
		}
	}

	public int getDestinationY(TT10 order)
	{
		if (isDefaultOrder(order)) {
			return defaultY;
		} else {
			return order.getDestinationY();
		}
	}

	public int getDestinationSide(TT10 order)
	{
		if (isDefaultOrder(order)) {
			return defaultSide;
		} else {
			return order.getDestinationZ() / 10;
		}
	}

	public int getDestinationDepth(TT10 order)
	{
		if (isDefaultOrder(order)) {
			return defaultDepth;
		} else {
			return order.getDestinationZ() % 10;
		}
	}

	/**
	 * A destination of aisle 0, x 0, y 0 and z 0 marks a default order; any non-zero field makes
	 * it a normal order.
	 */
	public boolean isDefaultOrder(TT10 order)
	{
		if (order.getDestinationAisle() != 0) {
			return false;
		} else if (order.getDestinationX() != 0) {
			return false;
		} else if (order.getDestinationY() != 0) {
			return false;
		} else if (order.getDestinationZ() != 0) {
			return false;
		} else {
			return true;
		}
	}

	// --- syntax check --------------------------------------------------------

	public boolean syntaxCheck(TT10 order)
	{
		// origin
		int fork = order.getSourceX();
		int sourceAisle = order.getSourceAisle();
		int sourceX = order.getSourceX();
		int sourceY = order.getSourceY();
		int sourceSide = order.getSourceZ() / 10;
		int sourceDepth = order.getSourceZ() % 10;
		// destination
		int destinationAisle = getDestinationAisle(order);
		int destinationX = getDestinationX(order);
		int destinationY = getDestinationY(order);
		int destinationSide = getDestinationSide(order);
		int destinationDepth = getDestinationDepth(order);
		// check locations
		IRackLocation sourceLocation = getRackLocation(sourceAisle, sourceX, sourceY, sourceSide, sourceDepth);
		IRackLocation destinationLocation = getRackLocation(destinationAisle, destinationX, destinationY, destinationSide, destinationDepth);
		// check order status
		if (order.getOrderStatus1() != TT10.ORDER_TRANSPORT && order.getOrderStatus1() != TT10.ORDER_FOLLOW_UP) { // neither order nor follow-up
			core.logError(this, "unable to execute order, unknown order: " + order);
			handleTransportError(order, 42);
			return false;
		} else if (order.getOrderStatus1() == TT10.ORDER_FOLLOW_UP && !isWaitingForFollowUp()) { // not waiting for follow-up
			core.logError(this, "unable to execute order, follow-up not expected: " + order);
			handleTransportError(order, 42);
			return false;
		} else if (order.getOrderStatus1() != TT10.ORDER_FOLLOW_UP && isWaitingForFollowUp()) { // waiting for follow-up
			core.logError(this, "unable to execute order, follow-up not expected: " + order);
			handleTransportError(order, 42);
			return false;
		} else if (order.getOrderStatus1() == TT10.ORDER_FOLLOW_UP && fork < 1) {
			core.logError(this, "unable to execute order, wrong fork number: " + order);
			handleTransportError(order, 70);
			return false;
		} else if (order.getOrderStatus1() == TT10.ORDER_FOLLOW_UP && fork > placesx * placesy) {
			core.logError(this, "unable to execute order, wrong fork number: " + order);
			handleTransportError(order, 70);
			return false;
		} else if (order.getOrderStatus1() == TT10.ORDER_FOLLOW_UP && getItemsAtFork(fork) == 0) {
			core.logError(this, "unable to execute order, no items to follow-up: " + order);
			handleTransportError(order, 82);
			return false;
		// check source
		} else if (order.getOrderStatus1() != TT10.ORDER_FOLLOW_UP && sourceLocation == null) {
			String coordinate = sourceAisle + "/" + sourceX + "/" + sourceY + "/" + sourceSide + "/" + sourceDepth;
			// With blocked-area handling on, a coordinate that is missing because its rack area is
			// blocked reports 71 instead of 70.
			boolean blocked = canHandleBlockedAreas() && isBlockedLocation(sourceAisle, sourceX, sourceY, sourceSide, sourceDepth);
			if (blocked) {
				core.logError(this, "unable to execute order, source location " + coordinate + " in blocked area");
				handleTransportError(order, 71);
				return false;
			} else {
				core.logError(this, "unable to execute order, source location " + coordinate + " not found");
				handleTransportError(order, 70);
				return false;
			}
		// check destination
		} else if (destinationLocation == null) {
			String coordinate = destinationAisle + "/" + destinationX + "/" + destinationY + "/" + destinationSide + "/" + destinationDepth;
			boolean blocked = canHandleBlockedAreas() && isBlockedLocation(destinationAisle, destinationX, destinationY, destinationSide, destinationDepth);
			if (blocked) {
				core.logError(this, "unable to execute order, destination location " + coordinate + " in blocked area");
				handleTransportError(order, 71);
				return false;
			} else {
				core.logError(this, "unable to execute order, destination location " + coordinate + " not found ");
				handleTransportError(order, 70);
				return false;
			}
		// content validation
		} else if (!TelegramValidation.syntaxCheck(order, this)) {
			core.logError(this, "unable to execute order, syntax validation failed: " + order);
			return false;
		}
		return true;
	}

	/**
	 * Checks, just before a get or put, whether the order can be carried out now: forced errors
	 * first, then the contents of the location, then the ready signal at a transfer point, then
	 * the barcode, then the shared runtime validation. Most failures send an error telegram. A
	 * ready signal that is still awaited returns false without any telegram, which the transfer
	 * methods use to keep the order active.
	 */
	public boolean runtimeCheck(TT10 order, boolean get)
	{
		// origin
		int sourceAisle = order.getSourceAisle();
		int sourceX = order.getSourceX();
		int sourceY = order.getSourceY();
		int sourceSide = order.getSourceZ() / 10;
		int sourceDepth = order.getSourceZ() % 10;
		// destination
		int destinationAisle = getDestinationAisle(order);
		int destinationX = getDestinationX(order);
		int destinationY = getDestinationY(order);
		int destinationSide = getDestinationSide(order);
		int destinationDepth = getDestinationDepth(order);
		// check locations
		IRackLocation sourceLocation = getRackLocation(sourceAisle, sourceX, sourceY, sourceSide, sourceDepth);
		IRackLocation destinationLocation = getRackLocation(destinationAisle, destinationX, destinationY, destinationSide, destinationDepth);

		boolean isSourceRack = isRack(sourceLocation);
		boolean isDestinationRack = isRack(destinationLocation);

		// error on transport ?
		if (get) {
			String tuId = order.getTuBarcode();
			// Only forced errors with the execute flag false that match the operation and the rack
			// or transfer point type are looked up here; a reset error fires once and is then
			// removed.
			AbstractSRMError forcedError = getError(tuId, get, false, isSourceRack);
			if (forcedError != null) {
				core.logError(this, "unable to execute order, error code " + forcedError.getCode() + " forced for id " + tuId + ": " + order);
				int errorCode = forcedError.getCode();
				if (forcedError.isReset()) {
					forcedErrors.remove(forcedError);
				}
				handleTransportError(order, errorCode);
				return false;
			}
		} else {
			String tuId = order.getTuBarcode();
			AbstractSRMError forcedError = getError(tuId, get, false, isDestinationRack);
			if (forcedError != null) {
				core.logError(this, "unable to execute order, error code " + forcedError.getCode() + " forced for id " + tuId + ": " + order);
				int errorCode = forcedError.getCode();
				if (forcedError.isReset()) {
					forcedErrors.remove(forcedError);
				}
				handleTransportError(order, errorCode);
				return false;
			}
		}

		// content matching
		if (get) {
			Set<Item> handle = new HashSet<Item>();
			Set<Item> between = new HashSet<Item>();
			// check source rack location
			int found = 0;
			int expected = 0;
			String coordinate = sourceAisle + "/" + sourceX + "/" + sourceY + "/" + sourceSide + "/" + sourceDepth;
			core.logInfo(this, "check source location at coordinate " + coordinate + " to execute get order");
			// A transfer point must hold at least one item for a get; this is checked after the
			// between test.
			if (!isSourceRack) {
				Entity entity = (Entity)sourceLocation;
				found += entity.getItems().size();
				expected++;
			}
			if (isSourceRack) {
				// A rack must hold the item at the coordinate (error 102), and nothing else may
				// lie between the SRM and that position (error 113).
				Item item = getItemAtRackLocation(sourceLocation, space, sourceAisle, sourceX, sourceY, sourceSide, sourceDepth);
				if (item == null) {
					core.logError(this, "unable to continue get order, source rack location empty: " + order);
					handleTransportError(order, 102);
					return false;
				} else {
					handle.add(item);
				}
				between.addAll(getItemsBetween(sourceLocation, space, sourceAisle, sourceX, sourceY, sourceSide, sourceDepth, (Entity)sourceLocation));
			}
			between.removeAll(handle); // handling item itself is not interfering !
			if (!between.isEmpty()) {
				core.logError(this, "unable to continue get order, source rack location blocked with other items between found " + between + " when trying to handle " + handle + ": " + order);
				handleTransportError(order, 113);
				return false;
			} else if (found < expected) {
				core.logError(this, "unable to continue get order, not enough items at source transfer location: " + order);
				handleTransportError(order, 127);
				return false;
			}
		} else {
			Set<Item> between = new HashSet<Item>();
			// check destination rack location
			String coordinate = destinationAisle + "/" + destinationX + "/" + destinationY + "/" + destinationSide + "/" + destinationDepth;
			core.logInfo(this, "check destination location at coordinate " + coordinate + " to execute put order");
			// Only racks are checked for a put: the target must be empty (error 101), and nothing
			// may lie between the SRM and the target (error 114).
			if (isDestinationRack) {
				Item item = getItemAtRackLocation(destinationLocation, space, destinationAisle, destinationX, destinationY, destinationSide, destinationDepth);
				if (item != null) {
					core.logError(this, "unable to continue put order, destination rack location already occupied by another item " + item + ": " + order);
					handleTransportError(order, 101);
					return false;
				} else {
					between.addAll(getItemsBetween(destinationLocation, space, destinationAisle, destinationX, destinationY, destinationSide, destinationDepth, (Entity)destinationLocation));
				}
				if (!between.isEmpty()) {
					core.logError(this, "unable to continue put order, other items between found: " + between);
					handleTransportError(order, 114);
					return false;
				}
			}
		}

		// ready signal
		if (get) {
			if (canHandleMissingSignals() && !isSourceRack) {
				if (!sourceLocation.readyForGet()) {
					if (getMissingSignal() == -1) {
						core.logInfo(this, "unable to continue get order, source location is not ready, wait for storage signal: " + order);
						setMissingSignal(core.now() + getMissingSignalTimeout());
						triggerEntity(this, getMissingSignalTimeout());
						return false;
					} else if (getMissingSignal() != -1 && getMissingSignal() <= core.now()) {
						core.logError(this, "unable to continue get order, missing storage signal timeout is over for order: " + order);
						handleTransportError(order, 111);
						return false;
					} else {
						return false;
					}
				}
			}
		} else {
			if (canHandleMissingSignals() && !isDestinationRack) {
				if (!destinationLocation.readyForPut()) {
					if (getMissingSignal() == -1) {
						core.logInfo(this, "unable to continue put order, destination location is not ready, wait for retrieval signal: " + order);
						setMissingSignal(core.now() + getMissingSignalTimeout());
						triggerEntity(this, getMissingSignalTimeout());
						return false;
					} else if (getMissingSignal() != -1 && getMissingSignal() <= core.now()) {
						core.logError(this, "unable to continue put order, missing retrieval signal timeout is over for order: " + order);
						handleTransportError(order, 112);
						return false;
					} else {
						return false;
					}
				}
			}
		}

		// check tu barcode matching, no rack supported
		if (get && canHandleTuErrors() && !isSourceRack) {
			String tu = order.getTuBarcode();
			if (!tu.trim().equals("0") && !sourceLocation.hasItem(tu)) {
				core.logError(this, "unable to execute order, id mismatch at location " + sourceLocation.toString() + ":" + order);
				handleTransportError(order, 33);
				return false;
			}
		}

		// deeper validations
		if (!TelegramValidation.runtimeCheck(order, this)) {
			core.logError(this, "unable to execute order, runtime validation failed: " + order);
			return false;
		}

		return true;
	}

	// --- SRM2 override -------------------------------------------------------

	@Override
	public void onPositioningFinished()
	{
		setPositioning(false);
		triggerEntity();
	}

	// --- handler -------------------------------------------------------------

	public void handleFollowUpOrder(TT10 order)
	{
		core.logInfo(this, "handle follow-up order: " + order);
		for (Item item : items) {
			TT10 old = (TT10)item.getTag("order");
			if (old != null && old.isSourceMovementComplete() && old.isSourceTransferComplete()) {
				if (old.isDestinationMovementComplete() && !old.isDestinationTransferComplete()) {
					if (old.getAssociatedFork() == order.getSourceX()) {
						core.logInfo(this, "handle follow-up order for " + item + " at fork " + order.getSourceX() + ": " + order);
						order.setAssociatedFork(old.getAssociatedFork());
						order.setSourceMovementComplete(true);
						order.setSourceTransferComplete(true);
						activeOrders.add(order);
						item.setTag("order", order);
						setWaitingForFollowUp(false);
						triggerEntity();
						return;
					}
				}
			}
		}
		core.logError(this, "unable to handle follow-up order for at fork " + order.getSourceX() + ", no item found to follow up: " + order);
	}

	/**
	 * The rejected order itself goes back with the error code in order status 2; the triggers let
	 * idle work and observers react.
	 */
	public void handleTransportError(TT10 order, int errorCode)
	{
		order.setOrderStatus2(errorCode);
		sendTelegram(order);
		triggerEntity();
		triggerObservers();
	}

	/**
	 * Called from onOutput after a default order's item has left the fork, with that item, and
	 * with no completion telegram sent.
	 */
	public abstract void handleDefaultOrder(TT10 order, Item item);

	/**
	 * Status 1 reports a finished order, with last position set to the telegram's own destination.
	 * Completion always clears the ready-signal deadline and removes the order. When the active
	 * list becomes empty the buffer mode flips; for example, after a retrieval batch the next
	 * start asks the storage pool first.
	 */
	public void handleTransportCompletion(TT10 order, boolean notification)
	{
		if (notification) {
			core.logInfo(this, "handle transport order completion (with notification): " + order);
			order.setOrderStatus2(1);
			order.setLastAisle(order.getDestinationAisle());
			order.setLastX(order.getDestinationX());
			order.setLastY(order.getDestinationY());
			order.setLastZ(order.getDestinationZ());
			sendTelegram(order);
		} else {
			core.logInfo(this, "handle transport order completion (without notification): " + order);
		}
		setMissingSignal(-1);
		activeOrders.remove(order);
		if (activeOrders.isEmpty()) {
			if (bufferMode == BUFFER_MODE_RETRIEVAL) {
				core.logInfo(this, "active orders finished, switch to storage mode");
				bufferMode = BUFFER_MODE_STORAGE;
			} else {
				core.logInfo(this, "active orders finished, switch to retrieval mode");
				bufferMode = BUFFER_MODE_RETRIEVAL;
			}
		}
		triggerEntity();
		triggerObservers();
	}

	/**
	 * Status 21 reports a pickup; the last position is the source aisle plus the fork place
	 * coordinates rather than the rack coordinate.
	 */
	public void handleTransportNotice(TT10 order, int forkx, int forky, int forkz)
	{
		core.logInfo(this, "handle transport order notice: " + order);
		order.setOrderStatus2(21);
		order.setLastAisle(order.getSourceAisle());
		order.setLastX(forkx);
		order.setLastY(forky);
		order.setLastZ(forkz);
		sendTelegram(order);
	}

	/**
	 * Status 81 rejects an order for a full storage pool; the order is dropped.
	 */
	public void handleStorageBufferFull(TT10 order)
	{
		core.logError(this, "unable to add order to storage buffer, buffer is full: " + order);
		order.setOrderStatus2(81);
		sendTelegram(order);
	}

	public void handleRetrievalBufferFull(TT10 order)
	{			
		core.logError(this, "unable to add order to retrieval buffer, buffer is full: " + order);
		order.setOrderStatus2(81);
		sendTelegram(order);
	}

	// --- checks --------------------------------------------------------------

	public boolean isRack(int aisle, int x, int y, int side, int depth)
	{
		IRackLocation location = getRackLocation(aisle, x, y, side, depth);
		return isRack(location);
	}

	/**
	 * A location that is null, for example a coordinate no linked entity contains, never counts as
	 * a rack.
	 */
	public boolean isRack(IRackLocation location)
	{
		return location != null && location.isRack();
	}

	// --- movement ------------------------------------------------------------

	@Override
	public void onMoved(double x, double y, double z)
	{
		super.onMoved(x, y, z);
		positioning = true;
		SRM2PositioningFinishedEvent event = new SRM2PositioningFinishedEvent();
		event.setTime(core.now() + positioningTime);
		event.setSrm(this);
		core.addEvent(event);
	}

	// --- rack location -------------------------------------------------------

	public Item getItemAtRackLocation(IRackLocation _location, String _space, int _aisle, int _x, int _y, int _side, int _currentDepth)
	{
		Item item = _location.getItemAtRackLocation(_space, _aisle, _x, _y, _side, _currentDepth);
		if (item != null) {
			return item;
		} else {
			if (!_location.isStateless()) {
				Entity entity = (Entity)_location;
				double x = _location.getRackLocationPosx(_space, _aisle, _x, _y, _side, _currentDepth);
				double y = _location.getRackLocationPosy(_space, _aisle, _x, _y, _side, _currentDepth);
				double z = _location.getRackLocationPosz(_space, _aisle, _x, _y, _side, _currentDepth);
				return CoreUtils.getClostestItem(entity, x, y, z, itemTolerance, itemTolerance, 0.01);
			} else {
				return null;
			}
		}
	}

	/**
	 * Union of the items found between the SRM and the rack position in each of the given
	 * entities.
	 */
	public Set<Item> getItemsBetween(IRackLocation _location, String _space, int _aisle, int _x, int _y, int _side, int _currentDepth, Set<Entity> entities)
	{
		Set<Item> set = new HashSet<Item>();
		for (Entity entity : entities) {
			set.addAll(getItemsBetween(_location, _space, _aisle, _x, _y, _side, _currentDepth, entity));
		}
		return set;
	}

	/**
	 * Searches from the SRM's current x and y to the rack position, both at the rack's z height,
	 * and only inside rack locations that keep state; any other entity gives an empty set.
	 */
	public Set<Item> getItemsBetween(IRackLocation _location, String _space, int _aisle, int _x, int _y, int _side, int _currentDepth, Entity entity)
	{
		double x1 = getInterpolatedPosx();
		double y1 = getInterpolatedPosy();
		double x2 = _location.getRackLocationPosx(_space, _aisle, _x, _y, _side, _currentDepth);
		double y2 = _location.getRackLocationPosy(_space, _aisle, _x, _y, _side, _currentDepth);
		double z2 = _location.getRackLocationPosz(_space, _aisle, _x, _y, _side, _currentDepth);
		if (entity instanceof IRackLocation) {
			IRackLocation l = (IRackLocation)entity;
			if (!l.isStateless()) {
				return CoreUtils.getAllItemsBetween(entity, x1, y1, z2, x2, y2, z2, itemTolerance);
			}
		}
		return Collections.emptySet();
	}

	// --- client specific fork position handling ----------------------------

	public boolean canHandleTuErrors()
	{
		return true;
	}
	public boolean canHandleMissingSignals()
	{
		return true;
	}
	public boolean canHandleBlockedAreas()
	{
		return true;
	}

	/**
	 * Returns the place in x for the given fork. Forks are spread along x when
	 * placesx > placesy, otherwise along y. Overwrite as required.
	 * 
	 * @param fork the fork
	 * @return the place for this fork
	 */
	public int getPlacexForFork(int fork)
	{
		return placesx > placesy ? fork : 1;
	}

	/**
	 * For example, with placesx 2 and placesy 1, fork 2 maps to place x 2 and y 1; with placesx 1
	 * and placesy 2 it maps to x 1 and y 2; with a square grid forks run along y.
	 */
	public int getPlaceyForFork(int fork)
	{
		return placesx > placesy ? 1 : fork;
	}

	public int computeX(int x)
	{
		return x;
	}

	/**
	 * At a stateless rack a new item for the order is placed at the rack with its coordinate tags
	 * and rotation. At a rack that keeps state, the existing item is shown by clearing its hide
	 * tag. Transfer points are left alone.
	 */
	public void prepareItems(TT10 order)
	{
		// show items at racks or create items at a stateless rack
		int aisle = order.getSourceAisle();
		int x = order.getSourceX();
		int y = order.getSourceY();
		int side = order.getSourceZ() / 10;
		int depth = order.getSourceZ() % 10;
		IRackLocation location = getRackLocation(aisle, x, y, side, depth);
		if (location.isStateless()) {
			if (location.isRack()) {
				Entity rack = (Entity)location;
				Item item = createItem(order);
				item.setEntity(rack);
				item.setStringTag("space", space);
				item.setIntegerTag("aisle", aisle);
				item.setIntegerTag("x", x);
				item.setIntegerTag("y", y);
				item.setIntegerTag("side", side);
				item.setIntegerTag("depth", depth);
				item.setRotation(itemRotation);
				rack.addItem(null, item);
			}
		} else {
			if (location.isRack()) {
				Item item = getItemAtRackLocation(location, space, aisle, x, y, side, depth);
				if (item != null) {
					item.setBooleanTag("hide", false);
				}
			}
		}
	}

	// --- helper --------------------------------------------------------------

	public Set<Entity> getAllTransferPoints()
	{
		Set<Entity> set = new HashSet<Entity>();
		for (Entity entity : inputs) {
			if (isTransferpoint(entity)) {
				set.add(entity);
			}
		}
		for (Entity entity : outputs) {
			if (isTransferpoint(entity)) {
				set.add(entity);
			}
		}
		return set;
	}

	public Set<Entity> getAllRacks()
	{
		Set<Entity> set = new HashSet<Entity>();
		for (Entity entity : inputs) {
			// The cast selects the Object overload, which checks the type before casting.
			if (isRack((Object)entity)) {
				set.add(entity);
			}
		}
		for (Entity entity : outputs) {
			if (isRack((Object)entity)) {
				set.add(entity);
			}
		}
		return set;
	}

	public boolean isTransferpoint(Object object)
	{
		if (object instanceof IRackLocation) {
			IRackLocation location = (IRackLocation)object;
			if (!location.isRack()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public boolean isRack(Object object)
	{
		if (object instanceof IRackLocation) {
			IRackLocation location = (IRackLocation)object;
			if (location.isRack()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	// -- TT34 ----------------------------------------------------------------

	public void handleStatusRequest(int requestId)
	{
		TT34 tt34 = new TT34();
		tt34.setRequestID(requestId);
		tt34.setSrmNo(number);
		// system status
		tt34.getSystemStatus()[1][0] = !isAutomaticOff();
		tt34.getSystemStatus()[1][6] = isDeviceError();
		tt34.getSystemStatus()[0][2] = isWaitingForFollowUp();
		// activity
		tt34.getActivities()[0][0] = getItemsAtFork(1) != 0;
		tt34.getActivities()[0][1] = getItemsAtFork(1) == 0;
		tt34.getActivities()[0][2] = getItemsAtFork(2) != 0;
		tt34.getActivities()[0][3] = getItemsAtFork(2) == 0;
		tt34.getActivities()[0][4] = getItemsAtFork(3) != 0;
		tt34.getActivities()[0][5] = getItemsAtFork(3) == 0;
		tt34.getActivities()[0][6] = getItemsAtFork(4) != 0;
		tt34.getActivities()[0][7] = getItemsAtFork(4) == 0;
		tt34.getActivities()[1][0] = getTotalOrderCount() > 0;
		tt34.setNumberOfOrders(getTotalOrderCount());
		// Unboxes key 1 of each map, so resetLastPosition must have run.
		tt34.setAisle(lastAisle.get(1));
		tt34.setxCoordinate(lastX.get(1));
		tt34.setyCoordinate(lastY.get(1));
		tt34.setzCoordinate(lastSide.get(1) * 10 + lastDepth.get(1));
		tt34.setCurrentPalletTypeFork1(getItemTypeAtFork(1));
		tt34.setCurrentPalletTypeFork2(getItemTypeAtFork(2));
		tt34.setCurrentPalletTypeFork3(getItemTypeAtFork(3));
		tt34.setCurrentPalletTypeFork4(getItemTypeAtFork(4));
		// active orders
		tt34.getOrderInfo()[0] = getActiveRequestId(0);
		tt34.getOrderInfo()[1] = getActiveRequestId(1);
		tt34.getOrderInfo()[2] = getActiveRequestId(2);
		tt34.getOrderInfo()[3] = getActiveRequestId(3);
		// storage pool
		tt34.getOrderInfo()[4] = getStorageBufferRequestId(0);
		tt34.getOrderInfo()[5] = getStorageBufferRequestId(1);
		tt34.getOrderInfo()[6] = getStorageBufferRequestId(2);
		tt34.getOrderInfo()[7] = getStorageBufferRequestId(3);
		// retrieval pool
		tt34.getOrderInfo()[8] = getRetrievalBufferRequestId(0);
		tt34.getOrderInfo()[9] = getRetrievalBufferRequestId(1);
		tt34.getOrderInfo()[10] = getRetrievalBufferRequestId(2);
		tt34.getOrderInfo()[11] = getRetrievalBufferRequestId(3);
		sendTelegram(tt34);
	}

	public boolean hasActiveOrders()
	{
		return !activeOrders.isEmpty();
	}

	/**
	 * Pooled plus active orders; a value above 0 also sets the activity bit for having orders.
	 */
	public int getTotalOrderCount()
	{
		int size = 0;
		size += storageBuffer.size();
		size += retrievalBuffer.size();
		size += activeOrders.size();
		return size;
	}

	public int getItemTypeAtFork(int fork)
	{
		return 0; // not supported, always 0
	}

	/**
	 * An index beyond the list gives 0, which fills unused TT34 slots.
	 */
	public int getActiveRequestId(int index)
	{
		if (activeOrders.size() > index) {
			return activeOrders.get(index).getRequestId();
		} else {
			return 0;
		}
	}

	public int getStorageBufferRequestId(int index)
	{
		if (storageBuffer.size() > index) {
			return storageBuffer.get(index).getRequestId();
		} else {
			return 0;
		}
	}

	public int getRetrievalBufferRequestId(int index)
	{
		if (retrievalBuffer.size() > index) {
			return retrievalBuffer.get(index).getRequestId();
		} else {
			return 0;
		}
	}

	// -- TT30 ----------------------------------------------------------------

	public void handleControlSetting(TT30 tt30)
	{
		if (tt30.getActions()[1]) { // automatic on
			core.logInfo(this, "handle control settings: automatic on: " + tt30);
			setAutomaticOff(false);
			setAutomaticOffByMfs(false);
			handleStatusRequest(0);
		} else if (tt30.getActions()[2]) { // automatic off
			core.logInfo(this, "handle control settings: automatic off: " + tt30);
			setAutomaticOffByMfs(true);
			setAutomaticOff(true);
		}
		triggerEntity();
	}

	// --- storage/retrieval check ---------------------------------------------

	public boolean isStorageOrder(TT10 order)
	{
		int aisle = order.getSourceAisle();
		int x = order.getSourceX();
		int y = order.getSourceY();
		int side = order.getSourceZ() / 10;
		int depth = order.getSourceZ() % 10;
		IRackLocation location = getRackLocation(aisle, x, y, side, depth);
		if (location != null) {
			return !location.isRack();
		} else {
			return false;
		}
	}

	public boolean isRetrievalOrder(TT10 order)
	{
		return !isStorageOrder(order);
	}

	// --- discard orders ------------------------------------------------------

	public void discardOrders()
	{
		core.logInfo(this, "discarding all orders (optional operation)");
		for (TT10 order : storageBuffer) {
			order.setOrderStatus2(204);
			sendTelegram(order);
		}
		for (TT10 order : retrievalBuffer) {
			order.setOrderStatus2(204);
			sendTelegram(order);
		}
		for (TT10 order : activeOrders) {
			order.setOrderStatus2(204);
			sendTelegram(order);
		}
		// waiting for follow-up !
		for (Item item : items) {
			if (!item.isMoving()) {
				setWaitingForFollowUp(true);
			}
		}
		storageBuffer.clear();
		retrievalBuffer.clear();
		activeOrders.clear();
	}

	// --- utils ---------------------------------------------------------------

	public void moveToRackLocation(IRackLocation location, int aisle, int x, int y, int side, int depth, int placex, int placey, int placez)
	{
		// transfer position for the given fork place
		transferX = location.getRackLocationPosx(space, aisle, x, y, side, depth) - getPlaceOffsetx(placex, placey, placez);
		transferY = location.getRackLocationPosy(space, aisle, x, y, side, depth) - getPlaceOffsety(placex, placey, placez);
		transferZ = location.getRackLocationPosz(space, aisle, x, y, side, depth) - getPlaceOffsetz(placex, placey, placez);
		double startx = getInterpolatedPosx();
		double starty = getInterpolatedPosy();
		double startz = getInterpolatedPosz();
		// For example, with orientation "x" the SRM changes x and z and keeps its y.
		double stopx = moveAlongX() ? transferX : startx;
		double stopy = moveAlongY() ? transferY : starty;
		double stopz = moveAlongZ() ? transferZ : startz;
		int time = movingTime(startx, starty, startz, stopx, stopy, stopz);
		setLayer(location.getLayer());
		moveEntity(stopx, stopy, stopz, time);
		triggerEntity(this, time);
	}

	/**
	 * The SRM travels along its orientation axis and in z. Overwrite to change.
	 * @return True when x should be changed.
	 */
	public boolean moveAlongX() {
		return orientation.equals("x");
	}
	public boolean moveAlongY() {
		return orientation.equals("y");
	}
	public boolean moveAlongZ() {
		return true;
	}


	/**
	 * The axes move at the same time, so the slowest one sets the duration; for example, 4000 ms
	 * in x and 2500 ms in z give 4000 ms. The y axis uses the travel settings, like x.
	 */
	public int movingTime(double startx, double starty, double startz, double stopx, double stopy, double stopz)
	{
		int timex = (int)(MathUtils.motionTime(Math.abs(stopx - startx), travelSpeed, travelAcceleration, travelAcceleration) * 1000.0);
		int timey = (int)(MathUtils.motionTime(Math.abs(stopy - starty), travelSpeed, travelAcceleration, travelAcceleration) * 1000.0);
		int timez = (int)(MathUtils.motionTime(Math.abs(stopz - startz), liftSpeed, liftAcceleration, liftAcceleration) * 1000.0);
		return Math.max(Math.max(timex, timey), timez);
	}

	/**
	 * The sender id, receiver id and sender port are stamped on every outgoing telegram; without a
	 * connector the telegram is only logged.
	 */
	public void sendTelegram(NGKPTelegram telegram)
	{
		telegram.setSenderID(senderId);
		telegram.setReceiverID(receiverId);
		telegram.setPort(senderPort);
		if (connector != null) {
			connector.sendTelegram(this, telegram);
		} else {
			core.logError(this, "unable to send telegram, no ngkp connector found: " + telegram);
		}
	}

	// --- fork place compression ----------------------------------------------

	public void compactToSide(int placex, int placey, boolean left)
	{
		// handle compacting required
		List<Item> list = new ArrayList<Item>();
		for (Item item : items) {
			if (item.getIntegerTag("forkX") == placex && item.getIntegerTag("forkY") == placey) {
				list.add(item);
			}
		}
		Collections.sort(list, new Comparator<Item>() {
			@Override
			public int compare(Item item1, Item item2) {
				int place1 = item1.getIntegerTag("forkZ");
				int place2 = item2.getIntegerTag("forkZ");
				if (place1 < place2) {
					return -1;
				} else if (place1 > place2) {
					return 1;
				} else {
					return 0;
				}
			}
		});
		if (left) {
			for (int i = 0; i < list.size(); i++) {
				Item item = list.get(i);
				item.setIntegerTag("forkZ", i + 1);
				item.setPosx(getInputOffsetx(null, item));
				item.setPosy(getInputOffsety(null, item));
				item.setPosz(getInputOffsetz(null, item));
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				Item item = list.get(i);
				item.setIntegerTag("forkZ", placesz - list.size() + i + 1);
				item.setPosx(getInputOffsetx(null, item));
				item.setPosy(getInputOffsety(null, item));
				item.setPosz(getInputOffsetz(null, item));
			}
		}
	}

	// --- item management -----------------------------------------------------

	public void createItemAt(Item item, int placex, int placey, int placez)
	{
		if (placex < 1 || placex > placesx) {
			core.logError(this, "unable to create item at " + placex + "/" + placey + "/" + placez + ", invalid place x");
		} else if (placey < 1 || placey > placesy) {
			core.logError(this, "unable to create item at " + placex + "/" + placey + "/" + placez + ", invalid place y");
		} else if (placez < 1 || placez > placesz) {
			core.logError(this, "unable to create item at " + placex + "/" + placey + "/" + placez + ", invalid place z");
		} else {
			if (getItemAt(placex, placey, placez) != null) {
				core.logError(this, "unable to create item at " + placex + "/" + placey + "/" + placez + ", item already exists");
			} else {
				item.setIntegerTag("forkX", placex);
				item.setIntegerTag("forkY", placey);
				item.setIntegerTag("forkZ", placez);
				addItem(this, item);
				triggerEntity();
			}
		}
	}

	/**
	 * A moving item is refused, because it is still being handed over.
	 */
	public void destroyItemAt(int placex, int placey, int placez)
	{
		Item item = getItemAt(placex, placey, placez);
		if (item == null) {
			core.logError(this, "unable to destroy item at " + placex + "/" + placey + "/" + placez + ", no item found");
		} else if (item.isMoving()) {
			core.logError(this, "unable to destroy item at " + placex + "/" + placey + "/" + placez + ", item is moving");
		} else {
			delItem(this, item);
			triggerEntity();
		}
	}

	// --- accessors, modifiers ------------------------------------------------

	public Item getItem(TT10 order)
	{
		for (Item item : items) {
			TT10 _order = (TT10)item.getTag("order");
			if (_order == order) {
				return item;
			}
		}
		return null;
	}

	public Item getItemAt(int placex, int placey, int placez)
	{
		for (Item item : items) {
			if (placex == item.getIntegerTag("forkX") && placey == item.getIntegerTag("forkY") && placez == item.getIntegerTag("forkZ")) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Counts loads at every depth of the fork's x and y place.
	 */
	public int getItemsAtFork(int fork)
	{
		int placex = getPlacexForFork(fork);
		int placey = getPlaceyForFork(fork);
		int result = 0;
		for (Item item : items) {
			if (placex == item.getIntegerTag("forkX") && placey == item.getIntegerTag("forkY")) {
				result++;
			}
		}
		return result;
	}

	/**
	 * Returns the first forced error that matches the operation, execute flag and rack type, where
	 * the trimmed item id must fully match the error's item pattern as a regular expression; for
	 * example ".*" matches any id.
	 */
	public AbstractSRMError getError(String item, boolean getError, boolean execute, boolean rack)
	{
		for (AbstractSRMError _error : forcedErrors) {
			if (_error.isGetError() == getError && _error.isExecute() == execute && _error.isRack() == rack) {
				if (item.trim().matches(_error.getItem())) {
					return _error;
				}
			}
		}
		return null;
	}

	// --- accessors, modifiers ------------------------------------------------

	public double getPlaceOffsetx(int forkx, int forky, int forkz)
	{
		if (orientation.equals("y")) {
			double resolution = sizex / placesz;
			if (isInvertz()) {
				return (resolution / 2) + (-sizex / 2) + ((forkz - 1) * resolution);
			} else {
				return -(resolution / 2) + (sizex / 2) - ((forkz - 1) * resolution);
			}
		} else {
			double resolution = sizex / placesx;
			if (isInvertx()) {
				return -(resolution / 2) + (sizex / 2) - ((forkx - 1) * resolution);
			} else {
				return (resolution / 2) + (-sizex / 2) + ((forkx - 1) * resolution);
			}
		}
	}

	/**
	 * For orientation "x", the depth places share sizey: with sizey 2.0 and placesz 2, forkz 1
	 * gives -0.5 and forkz 2 gives 0.5, and invertz swaps them. For orientation "y", the x places
	 * share sizey.
	 */
	public double getPlaceOffsety(int forkx, int forky, int forkz)
	{
		if (orientation.equals("y")) {
			double resolution = sizey / placesx;
			if (isInvertx()) {
				return (resolution / 2) - (sizey / 2) + ((forkx - 1) * resolution);
			} else {
				return -(resolution / 2) - (-sizey / 2) - ((forkx - 1) * resolution);
			}
		} else {
			double resolution = sizey / placesz;
			if (isInvertz()) {
				return -(resolution / 2) - (-sizey / 2) - ((forkz - 1) * resolution);
			} else {
				return (resolution / 2) - (sizey / 2) + ((forkz - 1) * resolution);
			}
		}
	}

	/**
	 * Places stack upward by forky. With sizez 2.0 and placesy 2, forky 1 gives 0 and forky 2
	 * gives 1.0; inverty reverses this to 1.0 and 0.
	 */
	public double getPlaceOffsetz(int forkx, int forky, int forkz)
	{
		double resolution = sizez / placesy;
		if (isInverty()) {
			return (placesy - forky) * resolution;
		} else {
			return (forky - 1) * resolution;
		}
	}

	// --- automatic on --------------------------------------------------------

	public void onAutomaticOn()
	{
		core.logInfo(this, "handle automatic on");
		setAutomaticOff(false);
		setAutomaticOffByMfs(false);
		setDeviceError(false);
		setAisleAccess(false);
		setAisleAccessGranted(false);
		handleStatusRequest(0);
		triggerEntity();
	}

	// --- automatic off -------------------------------------------------------

	public void onAutomaticOff()
	{
		// The flag for automatic off by MFS is left as it was.
		core.logInfo(this, "handle automatic off");
		setAutomaticOff(true);
		handleStatusRequest(0);
		triggerEntity();
	}

	// --- maintenence on ------------------------------------------------------

	public void onMaintenenceOn()
	{
		core.logInfo(this, "handle maintenence on");
		setMaintenance(true);
		discardOrders();
		handleStatusRequest(0);
		triggerEntity();
	}

	// --- maintenence off -----------------------------------------------------

	public void onMaintenenceOff()
	{
		core.logInfo(this, "handle maintenence off");
		setMaintenance(false);
		handleStatusRequest(0);
		triggerEntity();
	}

	// --- aile access ---------------------------------------------------------

	public void onAisleAccess()
	{
		if (!isAutomaticOff() && !aisleAccess) {
			core.logInfo(this, "handle manual aisle access");
			setAisleAccess(true);
			setAisleAccessGranted(false);
			handleStatusRequest(0);
			triggerEntity();
		}
	}

	// --- AntUserInterface ----------------------------------------------------

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent)
	{
		return new TT10SRMRuntimeDialog(parent);
	}

	// --- drawing -------------------------------------------------------------

	@Override
	public void onDraw(Graphics g, Viewport viewport)
	{
		getViewportPolygon(viewport, xpointsi, ypointsi);
		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		// underlay
		onPlacesDraw(g, viewport);
		// overlay
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		// inner border overlay
		xpointsi[0] += 2;
		ypointsi[0] += 2;
		xpointsi[1] -= 2;
		ypointsi[1] += 2;
		xpointsi[2] -= 2;
		ypointsi[2] -= 2;
		xpointsi[3] += 2;
		ypointsi[3] -= 2;
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		// title overlay
		if (viewport.showDetails(core)) {
			g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
		}
	}

	public void onPlacesDraw(Graphics g, Viewport viewport)
	{
		g.setColor(core.linkColor);
		drawBoundsX(g, viewport);
		drawBoundsZ(g, viewport);
		if (viewport.showDetails(core)) {
			drawCoordinates(g, viewport);
		}
	}

	/**
	 * Each line lies half a place past a place centre, that is on a place boundary. Indexes from 0
	 * to placesx + 1 cover both outer edges, and lines outside the body are clipped away by the
	 * pixel tests.
	 */
	public void drawBoundsX(Graphics g, Viewport viewport)
	{
		double offx = sizex / placesx / 2;
		double offy = sizey / placesx / 2;
		for (int placex = 0; placex <= placesx + 1; placex++) {
			if (orientation.equals("x")) {
				double x1 = getInterpolatedPosx() + getPlaceOffsetx(placex, 1, 1);
				int px1 = viewport.transformXToViewport(x1 + offx);
				if (px1 >= xpointsi[0] && px1 <= xpointsi[1]) {
					g.drawLine(px1, ypointsi[1], px1, ypointsi[2]);
				}
			} else {
				double y1 = getInterpolatedPosy() + getPlaceOffsety(placex, 1, 1);
				int py1 = viewport.transformYToViewport(y1 + offy);
				if (py1 >= ypointsi[1] && py1 <= ypointsi[2]) {
					g.drawLine(xpointsi[0], py1, xpointsi[1], py1);
				}
			}
		}
	}

	/**
	 * Same as drawBoundsX for the depth places, drawn along the other screen axis.
	 */
	public void drawBoundsZ(Graphics g, Viewport viewport)
	{
		double offx = sizex / placesz / 2;
		double offy = sizey / placesz / 2;
		for (int placez = 0; placez <= placesz + 1; placez++) {
			if (orientation.equals("y")) {
				double x1 = getInterpolatedPosx() + getPlaceOffsetx(1, 1, placez);
				int px1 = viewport.transformXToViewport(x1 + offx);
				if (px1 >= xpointsi[0] && px1 <= xpointsi[1]) {
					g.drawLine(px1, ypointsi[1], px1, ypointsi[2]);
				}
			} else {
				double y1 = getInterpolatedPosy() + getPlaceOffsety(1, 1, placez);
				int py1 = viewport.transformYToViewport(y1 + offy);
				if (py1 >= ypointsi[1] && py1 <= ypointsi[2]) {
					g.drawLine(xpointsi[0], py1, xpointsi[1], py1);
				}
			}
		}
	}

	/**
	 * Writes "placex/1/placez" centred on each place of the first level, but only where that
	 * centre falls strictly inside the body.
	 */
	public void drawCoordinates(Graphics g, Viewport viewport)
	{
		FontMetrics metrics = g.getFontMetrics();
		for (int placex = 1; placex <= placesx; placex++) {
			for (int placez = 1; placez <= placesz; placez++) {
				double x = getInterpolatedPosx() + getPlaceOffsetx(placex, 1, placez);
				double y = getInterpolatedPosy() + getPlaceOffsety(placex, 1, placez);
				int px = viewport.transformXToViewport(x);
				int py = viewport.transformYToViewport(y);
				if (px > xpointsi[0] && px < xpointsi[1] && py > ypointsi[0] && py < ypointsi[2]) {
					String details = (placex + "/1/" + placez);
					px -= metrics.stringWidth(details) / 2;
					py = py - metrics.getHeight() / 2 + metrics.getAscent();
					g.drawString(details, px, py + 4);
				}
			}
		}
	}

	// --- flow ----------------------------------------------------------------

	@Override
	public double getInputOffsetx(Entity input, Item item)
	{
		int forkx = item.getIntegerTag("forkX");
		int forky = item.getIntegerTag("forkY");
		int forkz = item.getIntegerTag("forkZ");
		return getPlaceOffsetx(forkx, forky, forkz);
	}

	@Override
	public double getInputOffsety(Entity input, Item item)
	{
		int forkx = item.getIntegerTag("forkX");
		int forky = item.getIntegerTag("forkY");
		int forkz = item.getIntegerTag("forkZ");
		return getPlaceOffsety(forkx, forky, forkz);
	}

	@Override
	public double getInputOffsetz(Entity input, Item item)
	{
		int forkx = item.getIntegerTag("forkX");
		int forky = item.getIntegerTag("forkY");
		int forkz = item.getIntegerTag("forkZ");
		return getPlaceOffsetz(forkx, forky, forkz);
	}

	// --- helper --------------------------------------------------------------

	public IRackLocation getRackLocation(int aisle, int x, int y, int side, int depth)
	{
		Set<Entity> set = getLinked();
		for (Entity entity : set) {
			if (entity instanceof IRackLocation) {
				IRackLocation location = (IRackLocation)entity;
				if (!location.isRack() && location.containsRackLocation(space, aisle, x, y, side, depth)) {
					return location;
				}
			}
		}
		for (Entity entity : set) {
			if (entity instanceof IRackLocation) {
				IRackLocation location = (IRackLocation)entity;
				if (location.isRack() && location.containsRackLocation(space, aisle, x, y, side, depth)) {
					return location;
				}
			}
		}
		return null;
	}

	/**
	 * Asks only linked AbstractRack2 entities, and passes just x, y and depth with the space.
	 */
	public boolean isBlockedLocation(int aisle, int x, int y, int side, int depth)
	{
		Set<Entity> set = getLinked();
		for (Entity entity : set) {
			if (entity instanceof AbstractRack2) {
				AbstractRack2 rack = (AbstractRack2)entity;
				if (rack.isBlocked(space, x, y, depth)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Creates an item for the given order using the TU barcode as item id. Overwrite
	 * to add more attributes to the item.
	 * 
	 * @param order the order
	 * @return the created item
	 */
	public Item createItem(TT10 order)
	{
		Item item = new Item();
		item.setId(order.getTuBarcode());
		return item;
	}

	// --- color handling ------------------------------------------------------

	@Override
	public Color getBackgroundColor()
	{
		if (isPositioning()) {
			return core.entityBusyColor;
		} else if (isMoving()) {
			return core.entityBusyColor;
		} else if (isWaitingForFollowUp() || isAutomaticOff() || isAutomaticOffByMfs() || isDeviceError() || isMaintenance()) {
			return core.entityErrorColor;
		} else if (isAisleAccess() && !isAisleAccessGranted()) {
			return core.entityOccupiedColor1;
		} else if (isAisleAccess()) {
			return core.entityErrorColor;
		} else if (!getActiveOrders().isEmpty())
			return core.entityOccupiedColor2;
		else {
			return core.entityIdleColor;
		}
	}

	// -- tool tip -------------------------------------------------------------

	@Override
	public String getToolTip()
	{
		return super.getToolTip()
			+ "<br>bufferMode=" + (getBufferMode() == BUFFER_MODE_RETRIEVAL ? "RETRIEVAL" : "STORAGE")
			+ "<br>activeOrders=" + getActiveOrders().size()
			+ "<br>storageBuffer=" + getStorageBuffer().size()
			+ "<br>retrievalBuffer=" + getRetrievalBuffer().size()
			+ "<br>automatic=" + !isAutomaticOff()
			+ "<br>maintenance=" + isMaintenance()
			+ "<br>deviceError=" + isDeviceError()
			+ "<br>waitingForFollowUp=" + isWaitingForFollowUp();
	}

	// -- model validation -----------------------------------------------------

	@Override
	public void onValidate(List<ValidationMessage> results)
	{
		super.onValidate(results);
		if (mechanicalName.isEmpty()) {
			results.add(new ValidationMessage(this, "mechanicalName", "mechanical name is empty"));
		}
		if (connector == null) {
			results.add(new ValidationMessage(this, "connector", "no ngkp connector found", ValidationMessage.Severity.HIGH));
		}
		if (connector != null && !connector.isAutoConfigure() && !connector.hasConnection(senderPort, receiverPort)) {
			results.add(new ValidationMessage(this, "connector", "no ngkp connection found for sender port " + senderPort + " and receiver port " + receiverPort, ValidationMessage.Severity.HIGH));
		}
	}

	// --- error on ------------------------------------------------------------

	public void setWaitingForFollowUp(boolean waiting)
	{
		if (waiting) {
			onErrorOn();
		} else {
			onErrorOff();
		}
	}

	public boolean isWaitingForFollowUp()
	{
		return isError();
	}

	// --- properties ----------------------------------------------------------
	
	public String getMechanicalName()
	{
		return mechanicalName;
	}
	public void setMechanicalName(String mechanicalName)
	{
		this.mechanicalName = mechanicalName;
	}
	@Override
	public int getSenderId()
	{
		return senderId;
	}
	public void setSenderId(int senderId)
	{
		this.senderId = senderId;
	}
	@Override
	public int getReceiverId()
	{
		return receiverId;
	}
	public void setReceiverId(int receiverId)
	{
		this.receiverId = receiverId;
	}
	public int getSenderPort()
	{
		return senderPort;
	}
	public void setSenderPort(int senderPort)
	{
		this.senderPort = senderPort;
	}
	public int getReceiverPort()
	{
		return receiverPort;
	}
	public void setReceiverPort(int receiverPort)
	{
		this.receiverPort = receiverPort;
	}
	public int getNumber()
	{
		return number;
	}
	public void setNumber(int number)
	{
		this.number = number;
	}
	public String getSpace()
	{
		return space;
	}
	public void setSpace(String space)
	{
		this.space = space;
	}
	public int getPlacesx()
	{
		return placesx;
	}
	public void setPlacesx(int placesx)
	{
		this.placesx = placesx;
	}
	public int getPlacesy()
	{
		return placesy;
	}
	public void setPlacesy(int placesy)
	{
		this.placesy = placesy;
	}
	public int getPlacesz()
	{
		return placesz;
	}
	public void setPlacesz(int placesz)
	{
		this.placesz = placesz;
	}
	public boolean isInvertx()
	{
		return invertx;
	}
	public void setInvertx(boolean invertx)
	{
		this.invertx = invertx;
	}
	public boolean isInverty()
	{
		return inverty;
	}
	public void setInverty(boolean inverty)
	{
		this.inverty = inverty;
	}
	public boolean isInvertz()
	{
		return invertz;
	}
	public void setInvertz(boolean invertz)
	{
		this.invertz = invertz;
	}
	public String getOrientation()
	{
		return orientation;
	}
	public void setOrientation(String orientation)
	{
		this.orientation = orientation;
	}
	public double getTravelSpeed()
	{
		return travelSpeed;
	}
	public void setTravelSpeed(double travelSpeed)
	{
		this.travelSpeed = travelSpeed;
	}
	public double getTravelAcceleration()
	{
		return travelAcceleration;
	}
	public void setTravelAcceleration(double travelAcceleration)
	{
		this.travelAcceleration = travelAcceleration;
	}
	public double getLiftSpeed()
	{
		return liftSpeed;
	}
	public void setLiftSpeed(double liftSpeed)
	{
		this.liftSpeed = liftSpeed;
	}
	public double getLiftAcceleration()
	{
		return liftAcceleration;
	}
	public void setLiftAcceleration(double liftAcceleration)
	{
		this.liftAcceleration = liftAcceleration;
	}
	public int getPositioningTime()
	{
		return positioningTime;
	}
	public void setPositioningTime(int positioningTime)
	{
		this.positioningTime = positioningTime;
	}
	public double getForkSpeed()
	{
		return forkSpeed;
	}
	public void setForkSpeed(double forkSpeed)
	{
		this.forkSpeed = forkSpeed;
	}
	public double getForkAcceleration()
	{
		return forkAcceleration;
	}
	public void setForkAcceleration(double forkAcceleration)
	{
		this.forkAcceleration = forkAcceleration;
	}
	public double getItemRotation()
	{
		return itemRotation;
	}
	public void setItemRotation(double itemRotation)
	{
		this.itemRotation = itemRotation;
	}
	public int getMovementOptions()
	{
		return movementOptions;
	}
	public void setMovementOptions(int movementOptions)
	{
		this.movementOptions = movementOptions;
	}
	public int getMissingSignalTimeout()
	{
		return missingSignalTimeout;
	}
	public void setMissingSignalTimeout(int missingSignalTimeout)
	{
		this.missingSignalTimeout = missingSignalTimeout;
	}
	public double getItemTolerance()
	{
		return itemTolerance;
	}
	public void setItemTolerance(double itemTolerance)
	{
		this.itemTolerance = itemTolerance;
	}
	public boolean isCheckForkPlace()
	{
		return checkForkPlace;
	}
	public void setCheckForkPlace(boolean checkForkPlace)
	{
		this.checkForkPlace = checkForkPlace;
	}
	public int getDefaultAisle()
	{
		return defaultAisle;
	}
	public void setDefaultAisle(int defaultAisle)
	{
		this.defaultAisle = defaultAisle;
	}
	public int getDefaultX()
	{
		return defaultX;
	}
	public void setDefaultX(int defaultX)
	{
		this.defaultX = defaultX;
	}
	public int getDefaultY()
	{
		return defaultY;
	}
	public void setDefaultY(int defaultY)
	{
		this.defaultY = defaultY;
	}
	public int getDefaultSide()
	{
		return defaultSide;
	}
	public void setDefaultSide(int defaultSide)
	{
		this.defaultSide = defaultSide;
	}
	public int getDefaultDepth()
	{
		return defaultDepth;
	}
	public void setDefaultDepth(int defaultDepth)
	{
		this.defaultDepth = defaultDepth;
	}
	public ConnectorNGKP getConnector()
	{
		return connector;
	}
	public void setConnector(ConnectorNGKP connector)
	{
		this.connector = connector;
	}
	/**
	 * The live pool lists are returned, not copies.
	 */
	public List<TT10> getStorageBuffer()
	{
		return storageBuffer;
	}
	public void setStorageBuffer(List<TT10> storageBuffer)
	{
		this.storageBuffer = storageBuffer;
	}
	public List<TT10> getRetrievalBuffer()
	{
		return retrievalBuffer;
	}
	public void setRetrievalBuffer(List<TT10> retrievalBuffer)
	{
		this.retrievalBuffer = retrievalBuffer;
	}
	public List<TT10> getActiveOrders()
	{
		return activeOrders;
	}
	public void setActiveOrders(List<TT10> activeOrders)
	{
		this.activeOrders = activeOrders;
	}
	public int getBufferMode()
	{
		return bufferMode;
	}
	public void setBufferMode(int bufferMode)
	{
		this.bufferMode = bufferMode;
	}
	public List<AbstractSRMError> getForcedErrors()
	{
		return forcedErrors;
	}
	public void setForcedErrors(List<AbstractSRMError> forcedErrors)
	{
		this.forcedErrors = forcedErrors;
	}
	public Map<Integer, Integer> getLastAisle()
	{
		return lastAisle;
	}
	public void setLastAisle(Map<Integer, Integer> lastAisle)
	{
		this.lastAisle = lastAisle;
	}
	public Map<Integer, Integer> getLastX()
	{
		return lastX;
	}
	public void setLastX(Map<Integer, Integer> lastX)
	{
		this.lastX = lastX;
	}
	public Map<Integer, Integer> getLastY()
	{
		return lastY;
	}
	public void setLastY(Map<Integer, Integer> lastY)
	{
		this.lastY = lastY;
	}
	public Map<Integer, Integer> getLastSide()
	{
		return lastSide;
	}
	public void setLastSide(Map<Integer, Integer> lastSide)
	{
		this.lastSide = lastSide;
	}
	public Map<Integer, Integer> getLastDepth()
	{
		return lastDepth;
	}
	public void setLastDepth(Map<Integer, Integer> lastDepth)
	{
		this.lastDepth = lastDepth;
	}
	public boolean isPositioning()
	{
		return positioning;
	}
	public void setPositioning(boolean positioning)
	{
		this.positioning = positioning;
	}
	public boolean isAutomaticOff()
	{
		return automaticOff;
	}
	public void setAutomaticOff(boolean automaticOff)
	{
		this.automaticOff = automaticOff;
	}
	public boolean isAutomaticOffByMfs()
	{
		return automaticOffByMfs;
	}
	public void setAutomaticOffByMfs(boolean automaticOffByMfs)
	{
		this.automaticOffByMfs = automaticOffByMfs;
	}
	public boolean isMaintenance()
	{
		return maintenance;
	}
	public void setMaintenance(boolean maintenance)
	{
		this.maintenance = maintenance;
	}
	public boolean isDeviceError()
	{
		return deviceError;
	}
	public void setDeviceError(boolean deviceError)
	{
		this.deviceError = deviceError;
	}
	public boolean isAisleAccess()
	{
		return aisleAccess;
	}
	public void setAisleAccess(boolean aisleAccess)
	{
		this.aisleAccess = aisleAccess;
	}
	public boolean isAisleAccessGranted()
	{
		return aisleAccessGranted;
	}
	public void setAisleAccessGranted(boolean aisleAccessGranted)
	{
		this.aisleAccessGranted = aisleAccessGranted;
	}
	public long getMissingSignal()
	{
		return missingSignal;
	}
	public void setMissingSignal(long missingSignal)
	{
		this.missingSignal = missingSignal;
	}
	public double getTransferX()
	{
		return transferX;
	}
	public void setTransferX(double transferX)
	{
		this.transferX = transferX;
	}
	public double getTransferY()
	{
		return transferY;
	}
	public void setTransferY(double transferY)
	{
		this.transferY = transferY;
	}
	public double getTransferZ()
	{
		return transferZ;
	}
	public void setTransferZ(double transferZ)
	{
		this.transferZ = transferZ;
	}

	// --- NGKP ----------------------------------------------------------------

	@Override
	public boolean hasWmsProperties()
	{
		return true;
	}
	/**
	 * Exactly one connection is declared for this SRM, built from its id, type, ports and sender
	 * and receiver ids.
	 */
	@Override
	public List<ConnectorNGKPConnection> getNGKPConnections()
	{
		return Arrays.asList(new ConnectorNGKPConnection(getId(), ngkpType, senderPort, receiverPort, senderId, receiverId));
	}
	@Override
	public String getNGKPConnectionType()
	{
		return ngkpType;
	}
}
