/*
 * Simulates one cargo shuttle on one level of an aisle that exchanges order, status, calibration
 * and health telegrams with a host over an NGKP connection. onTelegram accepts at most one active
 * order, plus one pending maintenance order, and triggers the entity. onTrigger then runs a small
 * state machine (IDLE, MOVING, READY_TO_GET or READY_TO_PUT, POSITIONED) that moves the shuttle
 * and its fork between the linked racks and transfer points. onMoved, onInput and onOutput advance
 * that state machine and send the acknowledgements. A hidden timeout repeats checkConnectivity,
 * which tracks the link state and, when enabled, registers the shuttle over a separate TCP socket
 * on a pooled thread; forced errors let the user replace normal results with chosen
 * acknowledgement types.
 */
package com.dalmelix.simulation.entities;

import com.google.common.collect.ImmutableList;
import com.raltaro.cuby.Side;
import com.raltaro.cuby.communication.messages.IMessage;
import com.raltaro.cuby.communication.messages.shuttle.AckType;
import com.raltaro.cuby.communication.messages.shuttle.CalibrationResultMessage;
import com.raltaro.cuby.communication.messages.shuttle.CalibrationResultRequestMessage;
import com.raltaro.cuby.communication.messages.shuttle.HardwareShuttleState;
import com.raltaro.cuby.communication.messages.shuttle.HealthStateRequestMessage;
import com.raltaro.cuby.communication.messages.shuttle.HealthStateResponseMessage;
import com.raltaro.cuby.communication.messages.shuttle.LocationType;
import com.raltaro.cuby.communication.messages.shuttle.OccupancyType;
import com.raltaro.cuby.communication.messages.shuttle.OrderMessage;
import com.raltaro.cuby.communication.messages.shuttle.OrderType;
import com.raltaro.cuby.communication.messages.shuttle.ProtocolSelectionMessage;
import com.raltaro.cuby.communication.messages.shuttle.ShuttleMessageHeader;
import com.raltaro.cuby.communication.messages.shuttle.ShuttleOrder;
import com.raltaro.cuby.communication.messages.shuttle.ShuttleRegistrationMessage;
import com.raltaro.cuby.communication.messages.shuttle.StatusMessage;
import com.raltaro.cuby.communication.messages.shuttle.StatusRequestMessage;
import com.raltaro.cuby.shuttle.HealthState;
import com.raltaro.cuby.shuttle.ShuttleCalibrationResult;
import com.raltaro.cuby.shuttle.ShuttleTransportLocation;
import com.raltaro.cuby.shuttle.ShuttleVersions;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.core.RealtimeTimeout;
import com.dalmelix.simulation.dialogs.CubyShuttleRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.EntityMovedEvent;
import com.dalmelix.simulation.events.TimeOutEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.cuby.CubyTelegram;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.JFrame;

/**
 * Implements IDynamicNGKPPortAssignment so the connector can hand over sender and receiver ports
 * through onConnectionPortAssigment; every transient runtime field is rebuilt in onReset before a
 * run.
 */
public class CubyShuttle extends CubyEntity implements IDynamicNGKPPortAssignment
{
// *****************************************************************************************
// Constants
// *****************************************************************************************

	private static final long serialVersionUID = 1L;

	/**
	 * the fixed maintenance location x coordinate
	 */
	private static final int MAINTENANCE_LOCATION_X = 1;

	/**
	 * Depth value in an incoming order meaning the shuttle picks the depth itself; it is resolved
	 * only when protocolVersion is at least VARIABLE_DEPTH_PROTOCOL_VERSION, otherwise the order
	 * keeps depth 255.
	 */
	private static final int VARIABLE_DEPTH = 255;

	/**
	 * CUBY Protocol version that supports variable depth
	 */
	private static final int VARIABLE_DEPTH_PROTOCOL_VERSION = 5;

	/**
	 * duration (milliseconds) the connection stays disabled after a reboot order
	 */
	private static final long REBOOT_TIME = 3000L;
	// **********************************************************************
	// Enums
	// **********************************************************************
	
	/**
	 * connection state for shuttle
	 */
	public enum ShuttleConnectionState
	{
		NOT_CONNECTED,
		CONNECTED
	}
	
	/**
	 * Progress of the active order, read and written by onTrigger and onMoved: GET and PUT go from
	 * IDLE or POSITIONED to MOVING, then to READY_TO_GET or READY_TO_PUT, and back to IDLE once
	 * acknowledged.
	 */
	public enum ShuttleState
	{
	
		/**
		 * No movement or transfer pending; set after each acknowledgement, by onReset and by
		 * stopShuttle.
		 */
		IDLE,
		/**
		 * is moving, waiting for movedEvent (unknown destination)
		 */
		MOVING,
		/**
		 * is already at the location, waiting for a get, put, ... order
		 */
		POSITIONED,
		/**
		 * is ready after moved event and get command
		 */
		READY_TO_GET,
		/**
		 * is ready after moved event and put command
		 */
		READY_TO_PUT
	}

	// *****************************************************************************************
	// Members
	// *****************************************************************************************

	@PropertyTooltip("horizontal speed of the shuttle in meters per second.<br>Used for computing total movement time")
	protected double travelSpeed;

	@PropertyTooltip("horizontal acceleration and deceleration of the shuttle in meters per second per second.<br>Used for computing total movement time")
	protected double travelAcceleration;

	@PropertyTooltip("speed of the fork in and out of the rack in meters per second.<br>Used for computing total item transfer time")
	protected double forkSpeed;

	@PropertyTooltip("acceleration and deceleration of the fork in and out of the rack in meters per second.<br>Used for computing total item transfer time")
	protected double forkAcceleration;

	@PropertyTooltip("the rotation of items created in the rack")
	protected double itemRotation;

	@PropertyTooltip("the geometrical orientation of the shuttle aisle on the canvas (x or y)")
	protected String orientation;

	@PropertyTooltip("tolerance (in meters) for locating items in racks from SRM coordinates.<br>Only relevant for stateful racks")
	protected double itemTolerance;

	/**
	 * Used as the default depth for move targets, the maintenance fallback location and
	 * variable-depth lookups; GET and PUT orders carry their own depth.
	 */
	@PropertyTooltip("first depth number for the shuttle: leave as default value 1")
	protected int firstDepth;

	/**
	 * Used as the side when an order carries none, for the maintenance fallback location and for
	 * matching transfer point positions in getShuttleXPos.
	 */
	@PropertyTooltip("first side number for the shuttle: leave as default value 1")
	protected int firstSide;
	
	@PropertyTooltip(key="shuttleLevel", value="the cuby shuttle level")
	protected int level;

	@PropertyTooltip("when set to true the shuttle registers with MFS when animation starts")
	protected boolean registerShuttle;

	/**
	 * Serves both as the period of the hidden timeout and as the minimum gap checkConnectivity
	 * enforces between two real checks; onReset turns 0 into 500.
	 */
	@PropertyTooltip("how often (milliseconds) the shuttle checks NGKP connection connectivity")
	protected int checkConnectivityTime;

	@PropertyTooltip("for shuttle registration: binary version")
	protected int minProtocolVersion;

	@PropertyTooltip("for shuttle registration: protocol version")
	protected int maxProtocolVersion;

	@PropertyTooltip("serial number")
	protected String serialNumber;
	
	@PropertyTooltip("for shuttle registration: hardware version")
	protected String hardwareVersion;
	
	@PropertyTooltip("for shuttle registration: OS version")
	protected String osVersion;
	
	@PropertyTooltip("for shuttle registration: application version")
	protected String appVersion;
	
	/**
	 * Filled by onConnectionPortAssigment; senderPort addresses every outgoing telegram and is
	 * announced as the incoming port at registration, while receiverPort is announced as the
	 * outgoing port.
	 */
	protected transient int senderPort;

	protected transient int receiverPort;

	/**
	 * current NGKP connector
	 */
	protected transient ConnectorCuby connector;

	// **********************************************************************
	// Runtime state variables
	// **********************************************************************

	@RuntimeState
	protected transient CubyEntity.Location orderLocation;

	/**
	 * The single active order; while it is non-null every new non-reboot, non-maintenance order is
	 * answered with BUSY.
	 */
	@RuntimeState
	protected transient ShuttleOrder shuttleOrder = null;

	/**
	 * A MOVE_TO_MAINTENANCE order received while busy; onTrigger promotes it to shuttleOrder once
	 * the current order can be dropped.
	 */
	@RuntimeState
	protected transient ShuttleOrder maintenanceOrder = null;

	/**
	 * Reply built by calibrateShuttle and sent unchanged for each CalibrationResultRequestMessage
	 * until the next calibration.
	 */
	protected transient CalibrationResultMessage calibrationResult;

	/**
	 * Rack x index the shuttle stands at as computed by getShuttleXPos; 0 when no linked position
	 * matches or after stopShuttle.
	 */
	@RuntimeState
	protected transient int currentXPos;

	@RuntimeState
	protected transient HardwareShuttleState shuttleMode;
	
	@RuntimeState
	protected transient ShuttleState shuttleState;

	/**
	 * CONNECTED only after checkConnectivity has seen both NGKP channels connected while
	 * registered; drives the yellow "disconnected" colour.
	 */
	protected transient ShuttleConnectionState connectionState;

	/**
	 * User-injected errors looked up by getForcedError; entries flagged as reset are removed after
	 * their first use.
	 */
	protected transient List<AbstractCubyError> forcedErrors;

	/**
	 * Target locations of conveyor-attached transfer points on this level; any order other than
	 * MOVE or PAIR aimed at one makes onTrigger throw.
	 */
	@RuntimeState
	protected transient List<Location> transferRestrictions;

	/**
	 * Simulation time of the last check that was not skipped by the checkConnectivityTime
	 * throttle.
	 */
	protected transient long lastTimeOfCheckConnectivity;

	/**
	 * Simulation time of the last registration attempt; a new attempt needs at least 5000 time
	 * units after it.
	 */
	protected transient long lastTimeOfShuttleRegistrationAttempt;

	/**
	 * Set from the host reply to registration, or to 1 when none arrives; onReset replaces only 0,
	 * so a negotiated value survives a reset.
	 */
	protected transient int protocolVersion;

	/**
	 * Set true once a registration message has been written; only onReset clears it.
	 */
	protected transient boolean registered;
	
	/**
	 * False while the aisle controller pairs shuttles and this shuttle has not yet been addressed
	 * with its own aisle and level; status telegrams report aisle and level 0 until then.
	 */
	protected transient boolean paired;
	
	/**
	 * used to avoid multiple parallel registrations
	 */
	protected transient AtomicBoolean performingRegistration;
	
	// for the duration of the reboot time the shuttle behaves as temporarily disconnected
	private final transient Object rebootTimerTaskLock = new Object();
	
	// *****************************************************************************************
	// Constructor
	// *****************************************************************************************

	public CubyShuttle()
	{
		// Default shuttle at aisle 0 and level 0, used when the entity is created without
		// coordinates.
		this(0, 0);
	}

	/**
	 * Sets footprint, motion and registration defaults; maxProtocolVersion starts at the
	 * variable-depth version so the shuttle offers that feature at registration.
	 */
	public CubyShuttle(int aisle, int level)
	{
		super(aisle);

		this.sizex = 0.8;
		this.sizey = 0.8;
		this.sizez = 1.0;

		this.level = level;
		this.orientation = "x";
		this.travelSpeed = 2.5;
		this.travelAcceleration = 1.0;
		this.forkSpeed = 1.0;
		this.forkAcceleration = 1.0;
		this.firstDepth = 1;
		this.firstSide = 1;
		this.receiverPort = 0;
		this.senderPort = 0;
		this.minProtocolVersion = 1;
		this.maxProtocolVersion = VARIABLE_DEPTH_PROTOCOL_VERSION;
		this.checkConnectivityTime = 500;
		this.serialNumber = "Serialnumber AntSim";
		this.osVersion = "OS Version AntSim";
		this.hardwareVersion = "HW Version AntSim";
		this.appVersion = "App Version AntSim";
	}

	// **********************************************************************
	// Overridden methods
	// **********************************************************************

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent)
	{
		return new CubyShuttleRuntimeDialog(parent);
	}

	@Override
	public Object clone()
	{
		try
		{
			// On failure the error is logged and null is returned instead of throwing.
			return super.clone();
		}
		catch (Exception e)
		{
			core.logError(this, "unable to clone entity: " + e, e);
		}

		return null;
	}

	// **********************************************************************
	// Callbacks
	// **********************************************************************
	@Override
	public void onAttributesChanged() {
		// Publishes each field as an editable property with its lower bound and group; the keys
		// must match those read back in onPropertiesChanged, e.g. the field level is stored under
		// "shuttleLevel".
		super.onAttributesChanged();
		setIntegerProperty("shuttleLevel", level, 1, "Shuttle");
		setDoubleProperty("travelSpeed", travelSpeed, 1.0, "Shuttle");
		setDoubleProperty("travelAcceleration", travelAcceleration, 1.0, "Shuttle");
		setDoubleProperty("forkSpeed", forkSpeed, 1.0, "Shuttle");
		setDoubleProperty("forkAcceleration", forkAcceleration, 1.0, "Shuttle");
		setDoubleProperty("itemRotation", itemRotation, -360.0, 360.0, "Shuttle");
		setStringProperty("orientation", orientation, new String[] { "x", "y" }, "Shuttle");
		setIntegerProperty("firstSide", firstSide, 1, "Shuttle");
		setIntegerProperty("firstDepth", firstDepth, 1, "Shuttle");
		setDoubleProperty("itemTolerance", itemTolerance, 0.0, "Shuttle");
		setBooleanProperty("registerShuttle", registerShuttle, "Shuttle");
		setIntegerProperty("checkConnectivityTime", checkConnectivityTime, 500, "Shuttle");
		setIntegerProperty("minProtocolVersion", minProtocolVersion, 1, 255, "Shuttle");
		setIntegerProperty("maxProtocolVersion", maxProtocolVersion, 1, 255, "Shuttle");
		setStringProperty("serialNumber", serialNumber, "Shuttle");
		setStringProperty("hardwareVersion", hardwareVersion, "Shuttle");
		setStringProperty("osVersion", osVersion, "Shuttle");
		setStringProperty("appVersion", appVersion, "Shuttle");
	}

	@Override
	public void onPropertiesChanged() {
		// Copies the edited property values back into the fields, using the same keys that
		// onAttributesChanged wrote.
		super.onPropertiesChanged();
		level = getIntegerProperty("shuttleLevel");
		travelSpeed = getDoubleProperty("travelSpeed");
		travelAcceleration = getDoubleProperty("travelAcceleration");
		forkSpeed = getDoubleProperty("forkSpeed");
		forkAcceleration = getDoubleProperty("forkAcceleration");
		itemRotation = getDoubleProperty("itemRotation");
		orientation = getStringProperty("orientation");
		firstSide = getIntegerProperty("firstSide");
		firstDepth = getIntegerProperty("firstDepth");
		itemTolerance = getDoubleProperty("itemTolerance");
		registerShuttle = getBooleanProperty("registerShuttle");
		checkConnectivityTime = getIntegerProperty("checkConnectivityTime");
		minProtocolVersion = getIntegerProperty("minProtocolVersion");
		maxProtocolVersion = getIntegerProperty("maxProtocolVersion");
		serialNumber	   = getStringProperty("serialNumber");
		hardwareVersion	   = getStringProperty("hardwareVersion");
		osVersion		   = getStringProperty("osVersion");
		appVersion		   = getStringProperty("appVersion");
	}

	@Override
	public void onLoad() {
		super.onLoad();
		// for existing layouts
		// min/max protocol version could be zero
		if (minProtocolVersion == 0 && maxProtocolVersion == 0) {
			// Only the pair 0/0 is replaced by 1/1; a layout where just one of the two is zero
			// keeps it.
			minProtocolVersion = 1;
			maxProtocolVersion = 1;
		}
	}

	/**
	 * Builds the restricted locations from the first coordinate of each linked transfer point that
	 * has a conveyor at this level, with y set to the shuttle level so they compare against
	 * locations built by determineTargetLocation.
	 */
	private void initializeTransferRestrictions() {
		transferRestrictions = new LinkedList<CubyEntity.Location>();
		for (CubyTransferPoint tp : getTransferLocations()) {
			if (tp.isConveyorAttachedLevel(level)) {
				AbstractRack2Coordinates coordinate = tp.getCoordinates().get(0);
				CubyEntity.Location location = new Location(tp.getId());
				location.aisle = coordinate.aisle;
				location.x = coordinate.firstx;
				location.y = level;
				location.side = coordinate.side;
				location.depth = coordinate.firstDepth;
				transferRestrictions.add(location);
			}
		}
	}

	@Override
	public String getTelegramHandlerId() {
		return getId();
	}

	/**
	 * Swaps the footprint and toggles the aisle orientation between x and y, then republishes the
	 * properties so the editor shows the new orientation; an orientation other than x or y is left
	 * as it is.
	 */
	@Override
	public void onRotateLeft()
	{
		double oldSizex = this.sizex;
		this.sizex = this.sizey;
		this.sizey = oldSizex;

		if (orientation.equals("x"))
		{
			orientation = "y";
		}
		else if (orientation.equals("y"))
		{
			orientation = "x";
		}

		onAttributesChanged();
	}

	/**
	 * Same swap and toggle as onRotateLeft, so two rotations in either direction restore the
	 * original layout.
	 */
	@Override
	public void onRotateRight()
	{
		double oldSizex = this.sizex;
		this.sizex = this.sizey;
		this.sizey = oldSizex;

		if (orientation.equals("x"))
		{
			orientation = "y";
		}
		else if (orientation.equals("y"))
		{
			orientation = "x";
		}

		onAttributesChanged();
	}

	/**
	 * Resets all runtime state before the base reset; protocolVersion and connector ports are
	 * kept, and the pairing flag depends on the aisle controller found for this aisle.
	 */
	@Override
	public void onReset()
	{
		if (checkConnectivityTime == 0)
		{
			checkConnectivityTime = 500;
		}
		
		// May return null when the aisle has no controller, in which case the shuttle counts as
		// already paired.
		CubyAisleController aisleController = CoreUtils.getCubyAisleController(core, getAisle(), null);

		setShuttleOrder(null);
		this.shuttleMode = HardwareShuttleState.OPERATIONAL;
		this.connectionState = ShuttleConnectionState.NOT_CONNECTED;
		this.shuttleState = ShuttleState.IDLE;
		this.forcedErrors = new ArrayList<>();
		initializeTransferRestrictions();
		this.lastTimeOfCheckConnectivity = 0;
		this.lastTimeOfShuttleRegistrationAttempt = 0;
		this.registered = false;
		if (protocolVersion == 0) {
			protocolVersion = 1;
		}
		this.performingRegistration = new AtomicBoolean(false);
		// Pairing is only awaited when a controller exists and reports that shuttle pairing is
		// active.
		this.paired = aisleController == null || !aisleController.isShuttlePairing();
		
		// Called last so the base reset sees the freshly initialised shuttle fields.
		super.onReset();
	}

	/**
	 * Stores the connector and makes sure it holds an NGKP connection named after this entity; a
	 * new one starts with zero ports, which the connector later supplies through
	 * onConnectionPortAssigment.
	 */
	public void registerConnector(ConnectorCuby connectorCuby) {
		this.connector = connectorCuby;
		if (this.connector != null) {
			logDebug("configure NGKP connection");
			ConnectorNGKPConnection connection = this.connector.getConnectionByName(getId());
			if (connection == null) {
				connection = new ConnectorNGKPConnection(getId(), "NGKP", 0, 0, 0, 0);
				connection.setPartner(this);
				this.connector.getConnections().add(connection);
			}
		}
	}

	@Override
	public void onConnectionPortAssigment(ConnectorNGKPConnection connection) {
		this.receiverPort = connection.getReceiverPort();
		this.senderPort = connection.getSenderPort();
	}

	@Override
	public void onExitRuntimeMode() {
		// Removes this shuttle's connection from the connector so a later run starts from
		// registerConnector again.
		super.onExitRuntimeMode();
		if (this.connector != null) {
			ConnectorNGKPConnection connection = this.connector.getConnectionByName(getId());
			if (connection != null) {
				this.connector.getConnections().remove(connection);
				this.connector.updateConnections();
			}
		}
	}

	/**
	 * Main step of the order state machine, run whenever the entity is triggered; it first runs
	 * the throttled connectivity check, then promotes a pending maintenance order, then moves,
	 * transfers or acknowledges according to the order type and shuttleState. Outside operational
	 * mode it only drops orders once the shuttle is neither moving nor transferring, without
	 * sending a reply.
	 */
	@Override
	public void onTrigger(Entity entity)
	{
		checkConnectivity();

		if(isOperational())
		{
			// Maintenance takes over immediately when the active order targets another x than the
			// current one (announced with PREPARE_MAINTENACE and a stop), or when there is no
			// order; if the active order is already at its x, the maintenance order waits for the
			// next trigger.
			if (hasMaintenanceOrder()) {
				if (hasOrder() && getCurrentXPos() != shuttleOrder.getX()) {
					sendResponseTelegram(shuttleOrder, AckType.PREPARE_MAINTENACE);
					if (shuttleState == ShuttleState.MOVING) {
						stopShuttle();
					}
					setShuttleOrder(maintenanceOrder);
					removeMaintenanceOrder();
					shuttleState = ShuttleState.IDLE;
				} else if (!hasOrder()) {
					setShuttleOrder(maintenanceOrder);
					removeMaintenanceOrder();
					shuttleState = ShuttleState.IDLE;
				}
			}
			
			// Every branch below needs shuttleOrder non-null; all branches that finish an order
			// call removeOrder, so the next trigger falls through to the base trigger only.
			if (hasOrder())
			{
				// MOVE and PAIR may target a conveyor-attached transfer point; any other order
				// type there is treated as a fatal inconsistency.
				if (!checkTransferRestrictions(shuttleOrder)) {
					throw new IllegalStateException("Cuby order to conveyor attached location! Entity: " + this + " Order: " + shuttleOrder);
				}
				
				// Recomputed on each trigger from the order; rackLocation is null when no linked
				// rack or transfer point contains the coordinates.
				orderLocation = determineTargetLocation(shuttleOrder);

				// Maintenance moves run even without a rack location, falling back to x =
				// MAINTENANCE_LOCATION_X on this level.
				if (shuttleOrder.getOrderType() == OrderType.MOVE_TO_MAINTENANCE) {
					executeMoveToMaintenance();
				} else if (orderLocation.rackLocation != null) {
					// First forced-error check with execute=false matches errors meant to fire
					// before any movement; a hit sends its acknowledgement and removes the order.
					if (!checkForcedError(shuttleOrder, false))
					{
						if (shuttleOrder.getOrderType() == OrderType.MOVE || shuttleOrder.getOrderType() == OrderType.PAIR) {
							// A MOVE or PAIR starts only from IDLE or POSITIONED and not during a
							// fork transfer; onMoved sends the SUCCESS reply.
							if (!inTransfer() && (shuttleState == ShuttleState.IDLE || shuttleState == ShuttleState.POSITIONED)) {	// new order or last moved without any further operations as ack or get or put
								shuttleState = ShuttleState.MOVING;
								moveShuttle(orderLocation);
							}
						} else if (shuttleOrder.getOrderType() == OrderType.GET)
						{
							// A GET needs an empty fork; otherwise it is rejected with
							// SHUTTLE_OCCUPIED.
							if (getFirstItem()==null)
							{
								// First pass moves to the slot; onMoved sets READY_TO_GET and
								// triggers again for the transfer pass, which first checks errors
								// flagged for execution.
								if (shuttleState == ShuttleState.IDLE || shuttleState == ShuttleState.POSITIONED)
								{ // new order or last moved without any further operations as ack or get or put
									shuttleState = ShuttleState.MOVING;
									moveShuttle(orderLocation);
								} else if (shuttleState == ShuttleState.READY_TO_GET && !checkForcedError(shuttleOrder, true))
								{
									// Flow rack slots on this level are not served by GET and are
									// reported as non-existent locations.
									if (isOrderLocationFlowRack()) {
										core.logError(this, "cannot fulfill get order - because location is flow rack location");
										sendResponseTelegram(shuttleOrder, AckType.LOCATION_DOES_NOT_EXIST);
										shuttleState = ShuttleState.IDLE;
										removeOrder();
									} else {
									
										// createItem=true lets a stateless rack produce a new bin
										// on demand, so a GET never finds a stateless slot empty.
										Item itemRack = getItemAtRack(orderLocation, true);
										// Only a depth-2 target can be blocked, by an item at
										// depth 1 of the same slot.
										Item itemBlocking = getItemInFront(orderLocation);
										
										if (itemBlocking == null)
										{
											if (itemRack != null)
											{
												// The transfer is started once; the order stays
												// active until onInput receives the item and sends
												// SUCCESS.
												if (!inTransfer())
												{
													core.logInfo(this, "transfer item from rack location: " + orderLocation);
													transferItemFromRack(orderLocation, itemRack);
												}
											}
											else
											{
												core.logError(this, "cannot fulfill get order - because no item found with the given rack coordinates");
												sendResponseTelegram(shuttleOrder, AckType.LOCATION_EMPTY);
												shuttleState = ShuttleState.IDLE;
												removeOrder();
											}
										}
										else
										{
											core.logError(this, "cannot fulfill get order - because item is blocked by another");
											sendResponseTelegram(shuttleOrder, AckType.LOCATION_BLOCKED);
											shuttleState = ShuttleState.IDLE;
											removeOrder();
										}
									}
								}
							} else {
								core.logError(this, "cannot fulfill get order - because fork has already an item ");
								sendResponseTelegram(shuttleOrder, AckType.SHUTTLE_OCCUPIED);
								removeOrder();
							}
						}
						else if (shuttleOrder.getOrderType() == OrderType.PUT)
						{
							// A PUT needs an item on the fork; otherwise it is rejected with
							// SHUTTLE_EMPTY.
							if (getFirstItem()!=null)
							{
								if (shuttleState == ShuttleState.IDLE || shuttleState == ShuttleState.POSITIONED)
								{ // new order or last moved without any further operations as ack or get or put
									shuttleState = ShuttleState.MOVING;
									moveShuttle(orderLocation);
								} else if (shuttleState == ShuttleState.READY_TO_PUT && !checkForcedError(shuttleOrder, true))
								{
									// createItem=false because a PUT needs to know whether the
									// slot is really occupied.
									Item itemRack = getItemAtRack(orderLocation, false);
									Item itemBlocking = getItemInFront(orderLocation);
									
									if (itemBlocking == null)
									{
										// Return channel slots of a BinRack2 never accept items
										// and are reported as LOCATION_BLOCKED.
										if (orderLocation.rackLocation instanceof BinRack2 &&
											((BinRack2)orderLocation.rackLocation).containsReturnChannel(orderLocation.aisle, orderLocation.x, orderLocation.y, orderLocation.side)) {
											core.logError(this, "Put is not possible to a return channel location.");
											sendResponseTelegram(shuttleOrder, AckType.LOCATION_BLOCKED);
											shuttleState = ShuttleState.IDLE;
											removeOrder();
										}
										else if (itemRack == null)
										{
											// The fork item is handed over once; onOutput sends
											// SUCCESS when it leaves the shuttle.
											if (!inTransfer())
											{
												core.logInfo(this, "transfer item to rack location: " + orderLocation);
												transferItemToRack(orderLocation, getFirstItem());
											}
										}
										else
										{
											core.logError(this, "cannot fulfill put order - because rack is occupied");
											sendResponseTelegram(shuttleOrder, AckType.LOCATION_OCCUPIED);
											shuttleState = ShuttleState.IDLE;
											removeOrder();
										}
									}
									else
									{
										core.logError(this, "cannot fulfill get order - because item is blocked by another");
										sendResponseTelegram(shuttleOrder, AckType.LOCATION_BLOCKED);
										shuttleState = ShuttleState.IDLE;
										removeOrder();
									}
								}
							} else {
								core.logError(this, "cannot fulfill put order - because no item found on fork");
								sendResponseTelegram(shuttleOrder, AckType.SHUTTLE_EMPTY);
								removeOrder();
								shuttleState = ShuttleState.IDLE;
							}
						}
					}
				} else if (shuttleOrder.getOrderType() == OrderType.CALIBRATION) {
					// Calibration needs no target location: it is acknowledged at once and the
					// cached calibration result is rebuilt.
					sendResponseTelegram(shuttleOrder, AckType.SUCCESS);
					calibrateShuttle();
					removeOrder();
				} else {
					// Any other order whose coordinates match no linked rack location is refused
					// with LOCATION_DOES_NOT_EXIST.
					core.logError(this, "cannot fulfill order - because target location not found");
					sendResponseTelegram(shuttleOrder, AckType.LOCATION_DOES_NOT_EXIST);
					removeOrder();
				}
				
				// The base trigger runs only when an order was present at this point of the
				// trigger.
				super.onTrigger(entity);
			}
		} else {
			// Orders are dropped only when the shuttle is at rest, so a running move or transfer
			// still completes in error mode.
			if (shuttleOrder != null && !moving && !inTransfer()) {	
				core.logInfo(this, "shuttle is not in operational mode : " + shuttleMode);
				removeOrder();
				removeMaintenanceOrder();
			}
		}

	}

	/**
	 * Marks the shuttle as moving and drives to the order location, or to the fixed maintenance
	 * location when the order matched no rack location.
	 */
	private void executeMoveToMaintenance() {
		shuttleState = ShuttleState.MOVING;
		if(orderLocation.rackLocation == null) {
			// Built in the same aisle/x/level/side/depth form that getOrderLocation parses, e.g.
			// aisle 3, level 2, side 1, depth 1 gives "3/1/2/1/1".
			String location = aisle + "/" + MAINTENANCE_LOCATION_X + "/" + level + "/" + firstSide + "/" + firstDepth;
			moveShuttle(getOrderLocation(location));
		} else {
			moveShuttle(orderLocation);
		}
	}
	
	/**
	 * Returns false only when the order's target is in transferRestrictions and the order type is
	 * neither MOVE nor PAIR.
	 */
	private boolean checkTransferRestrictions(ShuttleOrder transport) {
		CubyEntity.Location targetLocation = determineTargetLocation(transport);
		OrderType orderType = transport.getOrderType();
		return !transferRestrictions.contains(targetLocation) || orderType == OrderType.MOVE || orderType == OrderType.PAIR;
	}
	
	/**
	 * Returns the linked transfer points in iteration order of getLinked, as a new list each call.
	 */
	public List<CubyTransferPoint> getTransferLocations() {
		List<CubyTransferPoint> result = new LinkedList<>();
		for (Entity entity : getLinked()) {
			if (entity instanceof CubyTransferPoint) {
				CubyTransferPoint transferPoint = (CubyTransferPoint) entity;
				result.add(transferPoint);
			}
		}
		
		return result;
	}


	/**
	 * Looks up a forced error for this order's TU id, order type, target kind (rack or not) and
	 * phase; on a hit it sends that error's acknowledgement, returns the shuttle to IDLE, drops
	 * the order and, for resetting errors, removes the error. Needs orderLocation with a non-null
	 * rackLocation.
	 */
	private boolean checkForcedError(ShuttleOrder order, boolean execute) {
		if (core.isDebugLog()) { 
			core.logDebug(this, "checking forced error for: " + order + " for target location: " + orderLocation);
		}

		boolean isGetOrder = order.getOrderType() == OrderType.GET;
		// Only GET counts as a get order here; every other type is matched against errors defined
		// for non-get orders.
		AbstractCubyError forcedError = getForcedError(order.getTuId(), isGetOrder, orderLocation.rackLocation.isRack(), execute);
		if (forcedError != null) {
			core.logDebug(this, "forced error will be executed: " + forcedError);
			
			sendResponseTelegram(order, forcedError.getAckType());
			
			shuttleState = ShuttleState.IDLE;

			removeOrder();

			if (forcedError.isReset()) {
				removeForcedError(forcedError);
			}
			
			return true;
		}

		return false;
	}

	/**
	 * Marks pairing finished when the first status request carries non-zero aisle and level equal
	 * to this shuttle's; a mismatch sets the entity error flag instead. Zero values are ignored,
	 * so the check repeats on later telegrams.
	 */
	public void trackPairingFinished(StatusRequestMessage message) {
		if (!paired && message.getAisleId() != 0 && message.getLevelId() != 0) {
			if (message.getAisleId() == aisle && message.getLevelId() == level) {
				core.logInfo(this, "tracked pairing finished");
				paired = true;
			} else {
				core.logError(this, "incorrect aisle and/level in telegram: shuttle aisle=" + aisle + " level=" + level + " !");
				error = true;
			}
		}
	}

	/**
	 * Same pairing check as the status-request variant, applied to each incoming order telegram.
	 */
	public void trackPairingFinished(OrderMessage message) {
		if (!paired && message.getAisleId() != 0 && message.getLevelId() != 0) {
			if (message.getAisleId() == aisle && message.getLevelId() == level) {
				core.logInfo(this, "tracked pairing finished");
				paired = true;
			} else {
				core.logError(this, "incorrect aisle and/level in telegram: shuttle aisle=" + aisle + " level=" + level + " !");
				error = true;
			}
		}
	}
	
	/**
	 * Dispatches incoming Cuby telegrams by message type; other telegram classes are ignored
	 * without logging, and unknown Cuby message types are logged as errors.
	 */
	@Override
	public void onTelegram(Telegram telegram)
	{
		// class test
		if (!(telegram instanceof CubyTelegram))
		{
			return;
		}

		final CubyTelegram cubyTelegram = (CubyTelegram) telegram;

		// Now we can do checks regarding the message part which contains the order
		final IMessage cubyMessage = cubyTelegram.getMessage();

		// **********************************************************************
		// handle the StatusRequestMessage
		// **********************************************************************
		if (cubyMessage instanceof StatusRequestMessage)
		{
			// The pairing check runs before the reply so the status already reports the paired
			// aisle and level.
			trackPairingFinished((StatusRequestMessage) cubyMessage);
			sendStatusTelegram();
		}
		// **********************************************************************
		// handle the CalibrationResultRequestMessage
		// **********************************************************************
		else if (cubyMessage instanceof CalibrationResultRequestMessage)
		{
			// Without a cached result the shuttle calibrates now but sends nothing, so the host
			// must ask again.
			if (calibrationResult == null) {
				calibrateShuttle();
				core.logError(this, "CalibrationResult is null");
				return;
			}

			sendTelegram(calibrationResult);
		}
		// **********************************************************************
		// handle the HealthStateRequestMessage
		// **********************************************************************
		else if (cubyMessage instanceof HealthStateRequestMessage)
		{
			sendHealthStateResponseMessage((HealthStateRequestMessage)cubyMessage);
		}
		// **********************************************************************
		// handle the OrderMessage
		// **********************************************************************
		else if (cubyMessage instanceof OrderMessage)
		{
			// Order handling sequence: pairing check, reboot shortcut, then either acceptance of a
			// new order or, while busy, the maintenance override or a BUSY reply.
			final OrderMessage orderMessage = (OrderMessage) cubyMessage;
			ShuttleOrder order = orderMessage.getOrder();
			
			trackPairingFinished(orderMessage);

			// a reboot order must be processed always independent from the current order
			if (order.getOrderType() == OrderType.REBOOT)
			{
				// The reboot acknowledgement is sent before the connection is disabled, otherwise
				// it could not leave the shuttle.
				sendResponseTelegram(order, AckType.SHUTTLE_REBOOT);
				rebootShuttle();
				return;
			}

			// **********************************************************************
			// process new order
			// **********************************************************************
			if (!hasOrder())
			{
				// GET and PUT with non-positive x, depth or side code, or without a side, are
				// dropped without any reply; other order types skip this check.
				if (order.getOrderType() == OrderType.GET) {
					if (!orderValid(order)) {
						core.logError(this, "get order not valid");
						return;
					}
				} else if (order.getOrderType() == OrderType.PUT) {
					if (!orderValid(order)) {
						core.logError(this, "put order not valid");
						return;
					}
				}
				
				// new order
				// handle variable depth
				try {
					// If resolving the variable depth throws, the exception is logged and the
					// order is kept unchanged.
					order = handleVariableDepthAndGetNewShuttleOrder(order);
				} catch(Throwable e) {
					core.logError(this, "cannot resolve variable depth for order: " + order, e);
				}
				
				// The order is only stored here; all movement and replies happen in onTrigger
				// after triggerEntity.
				setShuttleOrder(order);
				triggerEntity();
				
			}
			else
			{
				// **********************************************************************
				// process maintenance
				// if moving -> stop shuttle
				// **********************************************************************
				if(order.getOrderType() == OrderType.MOVE_TO_MAINTENANCE) {
					core.logInfo(this, "processing move to maintenance");
					if(shuttleState == ShuttleState.MOVING) {
						stopShuttle();
					}
					// A later maintenance order replaces an earlier pending one; the active order
					// is preempted in onTrigger.
					maintenanceOrder = order;

					triggerEntity();

					return;
				}

				// shuttle is busy
				core.logInfo(this, "busy with processing an order");
				// The rejected order is echoed back with BUSY and the active order is left
				// untouched.
				sendResponseTelegram(order, AckType.BUSY);
			}
		}
		else
		{
			core.logError(this, "unable to handle telegram type: " + telegram);
		}
	}

	/**
	 * Stops any movement, disables the NGKP connection and schedules a realtime timeout of
	 * REBOOT_TIME whose callback re-enables it, so the shuttle appears offline for that period.
	 */
	private void rebootShuttle()
	{
		core.logInfo(this, "processing reboot");
		
		if(shuttleState == ShuttleState.MOVING)
		{
			stopShuttle();
		}
		
		// Cancels a reboot timer still running from an earlier reboot, so only the latest one is
		// active.
		removeRealtimeTimeout(getRebootTimerTopic());
		enableConnection(false);
		// Must follow enableConnection(false), which itself removes the reboot timeout; started
		// earlier, the new timer would be cancelled at once.
		startRealtimeTimeout(REBOOT_TIME, getRebootTimerTopic(), null);
	}
	
	/**
	 * Replaces a variable depth (255) by a concrete one when the protocol supports it: depth 2 by
	 * default, or depth 1 when a stateful rack already holds an item at depth 2 of that slot.
	 * Example: x 7, side 1, depth 255 with an item at depth 2 becomes x 7, side 1, depth 1.
	 */
	private ShuttleOrder handleVariableDepthAndGetNewShuttleOrder(ShuttleOrder order)
	{
		if (order != null && order.getDepth() == VARIABLE_DEPTH && getProtocolVersion() >= VARIABLE_DEPTH_PROTOCOL_VERSION)
		{
			int depthForUpdatedOrder = 2;
			// check if there is an item at destination to be fetched
			// and set depth to 1 if there is
			int x = order.getX();
			int side = order.getSide().getCode();
			// Looks up the location at the configured first depth; a null result throws here and
			// is caught by the caller.
			IRackLocation rackLocation = getRackLocation(x, side, getFirstDepth(), false);
			// Stateless racks cannot report occupancy, so they always get depth 2.
			if (!rackLocation.isStateless())
			{
				Item item = rackLocation.getItemAtRackLocation(space, getAisle(), x, getLevel(), side, depthForUpdatedOrder);
				if (item != null)
				{
					depthForUpdatedOrder = 1;
				}
			}
			// Copies the order with only the depth changed; side and x are set to their existing
			// values.
			return ShuttleOrder.builder(order).depth(depthForUpdatedOrder).side(order.getSide()).x(x).build();
		}
		return order;
	}
	
	/**
	 * answers a health state request with a list of dummy health states
	 */
	protected void sendHealthStateResponseMessage(HealthStateRequestMessage request){
		// Generate some dummy Health State List
		ImmutableList.Builder<HealthState> dummyHealthStateBuilder = new ImmutableList.Builder<HealthState>();
		// Builds ten fixed entries, e.g. i = 3 gives name "dummy3" with values 3, unit "m" and 4;
		// the request content is not read.
		for(int i = 1; i <= 10; i++){
			HealthState dummyHealthState = new HealthState("dummy" + i, i, "m", i+1);
			dummyHealthStateBuilder.add(dummyHealthState);
		}
		
		//Send out the Response message with the list of just generated HealthState's
		sendTelegram(
				HealthStateResponseMessage.getBuilder()
				.header(ShuttleMessageHeader.getBuilder()
						.aisleId(aisle)
						.levelId(level)
						.shuttleId(generateMacAddress())
						.build()
						)
				.healthStateList(
						dummyHealthStateBuilder.build()
				)
				.build()
		);
	}

	/**
	 * Completes a GET: the fork just received the item, so SUCCESS is sent and the shuttle returns
	 * to IDLE before the base class stores the item.
	 */
	@Override
	public void onInput(Entity input, Item item)
	{
		core.logInfo(this, "onInput: " + input + " item: " + item.getId());

		// handle orders with success as soon as the item was transferred
		if (hasOrder() && shuttleOrder.getOrderType() == OrderType.GET)
		{
			sendResponseTelegram(shuttleOrder, AckType.SUCCESS);
			removeOrder();
			shuttleState = ShuttleState.IDLE;
		}
		
		super.onInput(input, item);
	}

	@Override
	public void onOutput(Entity output, Item item) {
		// Completes a PUT when the item leaves the fork; after the base output an item still on
		// the fork without an order is logged as an error.
		core.logInfo(this, "onOutput: " + output + " item: " + item.getId());

		if (hasOrder() && shuttleOrder.getOrderType() == OrderType.PUT) {
			sendResponseTelegram(shuttleOrder, AckType.SUCCESS);
			removeOrder();
			shuttleState = ShuttleState.IDLE;
		}
		super.onOutput(output, item);

		if (getFirstItem() != null && !hasOrder()) {
			core.logError(this, "Found item but no order on output. Item: " + getFirstItem().getId());
		}

	}

	/**
	 * Called when a movement finishes; recomputes the x index from the real position, then
	 * finishes MOVE, maintenance and PAIR orders or readies GET and PUT for their transfer pass on
	 * the next trigger.
	 */
	@Override
	public void onMoved(double x, double y, double z)
	{
		core.logInfo(this, "finished positioning");

		// Position is derived from geometry, so a stop between rack positions yields 0.
		setCurrentXPos(getShuttleXPos());
		if (core.isDebugLog()) { 
			core.logDebug(this, "setting x-coordinate: " + getCurrentXPos());
		}
		if (hasOrder()) {
			if (shuttleOrder.getOrderType() == OrderType.MOVE || shuttleOrder.getOrderType() == OrderType.MOVE_TO_MAINTENANCE) {
			 	// POSITIONED lets the next order start moving without waiting for a new IDLE
			 	// state.
			 	shuttleState = ShuttleState.POSITIONED;
				sendResponseTelegram(shuttleOrder, AckType.SUCCESS);
				removeOrder();
				triggerEntity();
			} else if (shuttleOrder.getOrderType() == OrderType.PAIR) {
				shuttleState = ShuttleState.POSITIONED;
				sendResponseTelegram(shuttleOrder, AckType.SUCCESS);
				// Must run before removeOrder, because handlePairing only acts while an order is
				// present.
				handlePairing();
				removeOrder();
				triggerEntity();
			} else if (shuttleOrder.getOrderType() == OrderType.GET) {
				shuttleState = ShuttleState.READY_TO_GET;
				triggerEntity();
			} else if (shuttleOrder.getOrderType() == OrderType.PUT) {
				shuttleState = ShuttleState.READY_TO_PUT;
				triggerEntity();
			}
		}
		
		super.onMoved(x, y, z);
	}
	
	/**
	 * When the active order targets a transfer point, informs that point's aisle controller that
	 * the shuttle reached it with the given location.
	 */
	public void handlePairing() {
		if (hasOrder() && orderLocation.rackLocation instanceof CubyTransferPoint) {
			CubyTransferPoint tp = (CubyTransferPoint) orderLocation.rackLocation;
			CubyAisleController aisleController = tp.getAisleController();
			aisleController.onShuttlePairing(tp, orderLocation);
		}
	}

	/**
	 * Draws the footprint polygon, filled unless transparent, and when details are shown adds the
	 * id, an "[errors]" marker when forced errors exist, and the level near the fourth corner.
	 */
	@Override
	public void onDraw(Graphics g, Viewport viewport)
	{
		// determine polygon points
		getViewportPolygon(viewport, xpointsi, ypointsi);

		// make sure to check for the transparency -> otherwise, don't mark as
		// busy
		if (!transparent)
		{
			// colored
			g.setColor(getBackgroundColor());

			// fill outline
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}

		// black outline
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		// draw ID if large enough
		if (viewport.showDetails(core))
		{
			g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);

			// draw error
			if (forcedErrors != null && !forcedErrors.isEmpty())
			{
				g.drawString("[errors]", xpointsi[0] + 4, ypointsi[0] + 28);
			}
			
			g.drawString("Level: " + level, xpointsi[3] + 4, ypointsi[3] - 5);
		}
	}

	/**
	 * Determines the starting x index, starts the periodic connectivity timeout and builds the
	 * first calibration result.
	 */
	@Override
	public void onStarted()
	{
		setCurrentXPos(getShuttleXPos());
		
		// kick off time out
		startCheckConnectivityTimeOut();
		
		calibrateShuttle();
	}

	/**
	 * Each timeout runs one connectivity check and schedules the next, forming an endless chain
	 * for the run.
	 */
	@Override
	public void onTimeout()
	{
		checkConnectivity();

		// kick off new time out
		startCheckConnectivityTimeOut();
	}

	// **********************************************************************
	// Specific cuby methods
	// **********************************************************************
	public void startCheckConnectivityTimeOut() {
		// kick off a new update timer
		TimeOutEvent event = new TimeOutEvent();
		// Schedules a hidden TimeOutEvent checkConnectivityTime after the current simulation time;
		// each call adds one more event.
		event.setTime(core.now() + checkConnectivityTime);
		event.setEntity(this);
		event.setHide(true);
		core.addEvent(event);
	}
	
	/**
	 * Throttled state update: at most one real check per checkConnectivityTime. For a connected
	 * link it marks the shuttle CONNECTED once registered and announces it with a status telegram;
	 * a lost link flips CONNECTED back to NOT_CONNECTED. In every other case a registration
	 * attempt may follow.
	 */
	private void checkConnectivity() {
		long now = core.getTime();
		// Example: with checkConnectivityTime 500 and the last check at 1000, a call at 1400
		// returns at once while one at 1500 proceeds.
		if (now - lastTimeOfCheckConnectivity < checkConnectivityTime) {
			return;
		}
		
		lastTimeOfCheckConnectivity = now;
		
		boolean tryToRegister = false;
		if (isShuttleConnected()) {
			if (registered) {
				if (connectionState == ShuttleConnectionState.NOT_CONNECTED) {
					sendStatusTelegram();
					core.logInfo(this, "was connected");
					connectionState = ShuttleConnectionState.CONNECTED; 
				}
			} else {
				tryToRegister = true;
			}
		} else {
			// A link that just dropped only changes the state; registration is retried from the
			// next check on.
			if (connectionState == ShuttleConnectionState.CONNECTED) {
				connectionState = ShuttleConnectionState.NOT_CONNECTED;
				core.logInfo(this, "was disconnected");
			} else {
				tryToRegister = true;
			}
		}
		
		// Registration also needs the property enabled, 5000 time units since the previous
		// attempt, an enabled connection and no attempt still running.
		if (tryToRegister && isRegisterShuttle() 
				&& now - lastTimeOfShuttleRegistrationAttempt >= 5000
				&& isConnectionEnabled() && !performingRegistration.get()) { // only allow registration if connection is enabled
			performingRegistration.set(true);
			lastTimeOfShuttleRegistrationAttempt = now;
			// The socket work runs on a pooled thread; the flag is cleared in finally so a failed
			// attempt does not block later ones.
			executePooledThread(() -> { try { sendRegisterShuttle();} finally {performingRegistration.set(false);}});
		}
	}

	/**
	 * Builds the location of an order: x from the order, side from the order or firstSide, depth
	 * from the order only for GET and PUT (else firstDepth), always on this shuttle's aisle and
	 * level. Example: GET x 12 side 2 depth 2 in aisle 3 on level 4 gives "3/12/4/2/2".
	 */
	private CubyEntity.Location determineTargetLocation(ShuttleOrder order) {
		int targetXPos = order.getX();
		int targetDepth = getFirstDepth();
		int targetSide = getFirstSide();
	
		if (order.getSide() != null) {
			targetSide = order.getSide().getCode();
		}
	
		if (order.getOrderType() == OrderType.GET || order.getOrderType() == OrderType.PUT) {
			targetDepth = order.getDepth();
		}
	
		String location = getAisle() + "/" + targetXPos + "/" + getLevel() + "/" + targetSide+ "/" + targetDepth;
		
		return getOrderLocation(location);
	}
	
	/**
	 * transfer an item from fork to rack location (put)
	 * 
	 * @param loc
	 *            the rack location where to place the item
	 */
	private void transferItemToRack(CubyEntity.Location loc, Item item)
	{
		core.logInfo(this, "transferring item from fork to rack");

		// move it
		double transferX;
		double transferY;

		// Slot coordinates come from the rack location itself, so the distance covers both the
		// shuttle offset and the slot depth.
		transferX = loc.rackLocation.getRackLocationPosx(space, aisle, loc.x, loc.y, loc.side, loc.depth);
		transferY = loc.rackLocation.getRackLocationPosy(space, aisle, loc.x, loc.y, loc.side, loc.depth);

		double distance = MathUtils.distance(getInterpolatedPosx(), getInterpolatedPosy(), 0, transferX, transferY, 0);
		// Fork time in milliseconds from the straight-line distance using the same value for
		// acceleration and deceleration, truncated to an int.
		int motionTime = (int) (MathUtils.motionTime(distance, forkSpeed, forkAcceleration, forkAcceleration) * 1000.0);

		// move item between entities - no rotation necessary
		item.setStringTag("space", space);
		// The item carries its destination aisle, x, level, side and depth as tags when it is
		// handed to the rack.
		item.setIntegerTag("aisle", loc.aisle);
		item.setIntegerTag("x", loc.x);
		item.setIntegerTag("y", loc.y);
		item.setIntegerTag("side", loc.side);
		item.setIntegerTag("depth", loc.depth);
		
		// The shuttle pushes the item into the rack; onOutput then completes the PUT.
		moveItem( (Entity)loc.rackLocation, item, motionTime);
	}

	/**
	 * transfer an item from rack location to fork (get)
	 * 
	 * @param loc
	 *            the rack location from where to take the item
	 */
	private void transferItemFromRack(CubyEntity.Location loc, Item item)
	{
		core.logInfo(this, "transferring item from rack to fork");
		// The rack hands the item to the shuttle, so completion arrives through onInput.
		Entity from = (Entity)loc.rackLocation;
		
		// move it
		double transferX;
		double transferY;

		transferX = loc.rackLocation.getRackLocationPosx(space, aisle, loc.x, loc.y, loc.side, loc.depth);
		transferY = loc.rackLocation.getRackLocationPosy(space, aisle, loc.x, loc.y, loc.side, loc.depth);

		// Same fork timing as the put transfer, from the shuttle's current interpolated position
		// to the slot.
		double distance = MathUtils.distance(getInterpolatedPosx(), getInterpolatedPosy(), 0, transferX, transferY, 0);
		int motionTime = (int) (MathUtils.motionTime(distance, forkSpeed, forkAcceleration, forkAcceleration) * 1000.0);

		// move item between entities - no rotation necessary
		from.moveItem(this, item, motionTime);
	}

	/**
	 * gets the location of an item which is in a rack
	 * 
	 * @param loc
	 *            : preset with aisle, x, y, side, depth
	 * @param createItem
	 *            : true if the item should be created if no item is found
	 * @return the item at the desired rack location or null if none could be found
	 */
	private Item getItemAtRack(CubyEntity.Location loc, boolean createItem)
	{
		// Asks the rack location first; when it finds nothing, a stateful rack is searched
		// geometrically and a stateless one may create a bin.
		IRackLocation rackLocation = loc.rackLocation;
		Item item = rackLocation.getItemAtRackLocation(this.space, loc.aisle, loc.x, loc.y, loc.side, loc.depth);

		// --------------------------------------------------
		// no item found at rack location, try compute its XYZ
		// coordinates
		// --------------------------------------------------
		if (item == null)
		{
			// Stateful racks: the closest item to the slot's computed position within
			// itemTolerance in x and y and 0.01 in z is taken as the slot's item.
			if (!rackLocation.isStateless())
			{
				Entity rack = (Entity)rackLocation;
				double rackPosx = rackLocation.getRackLocationPosx(this.space, loc.aisle, loc.x, loc.y, loc.side, loc.depth);
				double rackPosy = rackLocation.getRackLocationPosy(this.space, loc.aisle, loc.x, loc.y, loc.side, loc.depth);
				double rackPosz = rackLocation.getRackLocationPosz(this.space, loc.aisle, loc.x, loc.y, loc.side, loc.depth);

				item = CoreUtils.getClostestItem(rack, rackPosx, rackPosy, rackPosz, itemTolerance, itemTolerance, 0.01);
			}
            else if(createItem)
            {
                // Stateless racks: a new bin is created in the rack with the slot's coordinates as
                // tags and the configured rotation.
                Entity rack = (Entity)rackLocation;

                // create a new item to fetch from rack
                item = new Bin(core);

            	ShuttleOrder order = getShuttleOrder();

            	// The bin takes the TU id of the active order when one is given, so the
            	// acknowledgement and the item agree.
            	if(order != null && order.getTuId() != null){
            		item.setId(order.getTuId());
            	}

                item.setStringTag("space", this.getSpace());
                item.setIntegerTag("aisle", loc.aisle);
                item.setIntegerTag("x", loc.x);
                item.setIntegerTag("y", loc.y);
                item.setIntegerTag("depth", loc.depth);
                item.setIntegerTag("side", loc.side);
                item.setRotation(itemRotation);
                                    
                rack.addItem(rack, item);

                if (core.isDebugLog()) { 
                	core.logDebug(this, "created item at rackLocation: " + loc.aisle + "/" + loc.y + "/" + loc.x + "/" + loc.side + "/" + loc.depth);
                }
            }
		}

		return item;
	}
	
	/**
	 * Returns the item at depth 1 when the target is depth 2 in a stateful rack; for any other
	 * depth and for stateless racks nothing counts as blocking.
	 */
	private Item getItemInFront(Location loc)
	{
		IRackLocation rackLocation = loc.rackLocation;
		
		if (!rackLocation.isStateless())
		{
			int checkDepth = 0;
			if (loc.depth == 2) {
				core.logDebug(this, "Check if item in front is blocking");
				checkDepth = loc.depth - 1;
			} else {
				return null;
			}
			
			Item item = rackLocation.getItemAtRackLocation(getSpace(), loc.aisle, loc.x, loc.y, loc.side, checkDepth);
			if (item != null) {
				core.logDebug(this, " Item: " + item + " is blocking.");
			}
			return item;
		}
		
		return null;
	}

	/**
	 * constructs a location index
	 * requires access to rack
	 * @return
	 */
	private CubyEntity.Location getOrderLocation(String location) {
		// Parses "aisle/x/y/side/depth" into a Location; the string must have at least five
		// integer parts or parsing throws.
		Location loc = new Location(location);
		String[] s = location.split("/");
		loc.aisle = Integer.parseInt(s[0]);
		loc.x = Integer.parseInt(s[1]);
		loc.y = Integer.parseInt(s[2]);
		loc.side = Integer.parseInt(s[3]);
		loc.depth = Integer.parseInt(s[4]);
		// Non-rack locations such as transfer points are preferred; null when nothing linked
		// contains the coordinates.
		loc.rackLocation = getRackLocation(loc.x, loc.side, loc.depth, false);
		return loc;
	}

	/**
	 * @return the shuttleOrder
	 */
	public ShuttleOrder getShuttleOrder() {
		return shuttleOrder;
	}

	/**
	 * @param shuttleOrder
	 *            the shuttleOrder to set
	 */
	public void setShuttleOrder(ShuttleOrder shuttleOrder) {
		this.shuttleOrder = shuttleOrder;
	}

	/**
	 * Moves only along the aisle axis given by orientation, keeping the other coordinate; a
	 * missing location or rack location drops the order without a reply.
	 */
	private void moveShuttle(CubyEntity.Location loc) {
		if (loc == null) {
			core.logError(this, "cannot move shuttle without a given target location");
			removeOrder();
			return;
		}
		
		if(loc.rackLocation == null) {
			core.logError(this, "cannot move shuttle without a given target rackLocation");
			removeOrder();
			return;
		}
		
		core.logInfo(this, "moving shuttle to xCoordinate: " + loc.x);
		double startPosX = getInterpolatedPosx();
		double startPosY = getInterpolatedPosy();
		double transferPosX = loc.rackLocation.getRackLocationPosx(this.space, getAisle(), loc.x, loc.y, loc.side, loc.depth);
		double transferPosY = loc.rackLocation.getRackLocationPosy(this.space, getAisle(), loc.x, loc.y, loc.side, loc.depth);

		// Example: orientation "x", start (2.0, 5.0), slot (7.0, 6.0) gives stop (7.0, 5.0) and a
		// 5 m travel on x only.
		double stopPosX = (orientation.equals("x") ? transferPosX : startPosX);
		double stopPosY = (orientation.equals("y") ? transferPosY : startPosY);
		int timeX = (int) (MathUtils.motionTime(Math.abs(stopPosX - startPosX), travelSpeed, travelAcceleration, travelAcceleration) * 1000.0);
		int timeY = (int) (MathUtils.motionTime(Math.abs(stopPosY - startPosY), travelSpeed, travelAcceleration, travelAcceleration) * 1000.0);
		// The axis that does not move contributes a zero-distance time, so the larger value is the
		// travel time of the moving axis.
		int time = Math.max(timeX, timeY);

		// The base movement later produces the moved event that calls onMoved.
		moveEntity(stopPosX, stopPosY, posz, time);
	}

	/**
	 * stops the shuttle immediately at its current interpolated position
	 */
	public void stopShuttle() {
		// Finds the pending moved event of this shuttle and removes it so onMoved does not
		// complete the interrupted order.
		EntityMovedEvent actualEvent = null;
		Queue<Event> events = core.getEvents();

		for (Event _event : events) {
			if (!(_event instanceof EntityMovedEvent)) {
				continue;
			}

			EntityMovedEvent movedEvent = (EntityMovedEvent) _event;
			if (movedEvent.getEntity().equals(this)) {
				actualEvent = movedEvent;
				break;
			}
		}

		if (actualEvent != null) { // removes the event
			events.remove(actualEvent);
		}

		// Freezes the shuttle where it currently is by a zero-time move to its interpolated
		// position.
		moveEntity(getInterpolatedPosx(), getInterpolatedPosy(), posz, 0L);

		// The position no longer matches a known x index, so 0 is reported until the next onMoved.
		setCurrentXPos(0);
		shuttleState = ShuttleState.IDLE;
	}

	/**
	 * Builds the 6-byte shuttle id from aisle and level in the first two bytes, truncated to a
	 * byte each, with zeros after.
	 */
	private byte[] generateMacAddress()
	{
		int firstByte = getAisle();
		int secondByte = getLevel();
		byte[] macAddress = new byte[6];
		macAddress[0] = (byte) firstByte;
		macAddress[1] = (byte) secondByte;
		macAddress[2] = 0;
		macAddress[3] = 0;
		macAddress[4] = 0;
		macAddress[5] = 0;
		return macAddress;
	}

	/**
	 * All outgoing messages pass through here and go to senderPort; without a connector they are
	 * only logged as errors.
	 */
	public void sendTelegram(IMessage telegram) {
		if (this.connector != null) {
			core.logInfo(this, "Sending telegram : " + telegram);
			this.connector.sendTelegram(this, telegram, senderPort);
		} else {
			core.logError(this, "Cannot send telegram: connector not found.");
		}
	}

	/**
	 * Reports occupancy, mode, current x and the active order; aisle and level are 0 until pairing
	 * is finished.
	 */
	public void sendStatusTelegram() {
		sendTelegram(StatusMessage.getBuilder()
				.header(ShuttleMessageHeader.getBuilder()
						.aisleId(paired ? getAisle() : 0)
						.levelId(paired ? getLevel() : 0)
						.build())
				.shuttleId(generateMacAddress())
				.occupancyState(hasItem()? OccupancyType.OCCUPIED : OccupancyType.FREE)
						.shuttleMode(shuttleMode)
						.currentX(getCurrentXPos())
						.activeOrder(getShuttleOrder())
						.build());
	}

	/**
	 * Acknowledges an order by echoing it with the given ack type under this shuttle's aisle,
	 * level and id.
	 */
	public void sendResponseTelegram(ShuttleOrder order, AckType ackType) {
		core.logInfo(this, "Sending response message with: " + ackType.toString());
		OrderMessage.Builder<?> builder = OrderMessage.getBuilder();

		sendTelegram(
				builder
				.header(ShuttleMessageHeader.getBuilder()
						.aisleId(getAisle())
						.levelId(getLevel())
						.shuttleId(generateMacAddress())
						.build())
				.order(order)
				.ackType(ackType)
				.build()
				);
	}

	/**
	 * Echoes an existing order message, keeping its aisle, level, order and ack type but using
	 * this shuttle's id.
	 */
	public void sendResponseTelegram(OrderMessage msg) {
		core.logInfo(this, "Sending response message with: " + msg.getACKType());
		
		sendTelegram(OrderMessage.getBuilder()
				.header(ShuttleMessageHeader.getBuilder()
						.aisleId(msg.getAisleId())
						.levelId(msg.getLevelId())
						.shuttleId(generateMacAddress())
						.build()
				)
				.order(msg.getOrder())
				.ackType(msg.getACKType())
				.build()
		);
	}

	/**
	 * Returns the first linked rack location containing the coordinates on this shuttle's aisle
	 * and level; with racks=false non-rack locations such as transfer points are searched first,
	 * with racks=true only racks are searched. Returns null when none matches.
	 */
	public IRackLocation getRackLocation(int x, int side, int depth, boolean racks) {
		Set<Entity> entities = getLinked();
		
		if (!racks) {
		for (Entity entity : entities) {

			if (!(entity instanceof IRackLocation)) {
				continue;
			}
			
			IRackLocation location = (IRackLocation)entity;
			if (location.isRack()) {
				continue;
			}

			if (location.containsRackLocation(space, getAisle(), x, getLevel(), side, depth)) {
				return location;
			}
		}
		}
		
		// Racks are searched after non-rack locations, so a transfer point at the same coordinates
		// wins.
		for (Entity entity : entities) {

			if (!(entity instanceof IRackLocation)) {
				continue;
			}
			
			IRackLocation location = (IRackLocation)entity;
			if (!location.isRack()) {
				continue;
			}
			
			if (location.containsRackLocation(space, getAisle(), x, getLevel(), side, depth)) {
				return location;
			}
				
		}
		
		return null;
	}

	/**
	 * True only when the message addresses this shuttle's aisle and level.
	 */
	public boolean orderMessageValid(OrderMessage msg) {
		return msg.getAisleId() == getAisle() && msg.getLevelId() == getLevel();
	}

	/**
	 * Requires positive depth, x and side code and a present side; variable depth 255 passes
	 * because it is positive.
	 */
	public boolean orderValid(ShuttleOrder o) {
		return o.getDepth() > 0 && o.getSide() != null && o.getSide().getCode() > 0 && o.getX() > 0;
	}

	/**
	 * Enables or disables both channels of this shuttle's NGKP connection under one lock and
	 * always cancels the reboot timer, so a manual enable ends a reboot early.
	 */
	public void enableConnection(boolean state) {
		synchronized (rebootTimerTaskLock) {
	    	if (connector != null) {
				ConnectorNGKPConnection connection = connector.getConnectionByName(getId());
				if (connection != null) {
					if (state) {
						connector.enableConnection(connection.getSenderName());
						connector.enableConnection(connection.getReceiverName());
					} else {
						connector.disableConnection(connection.getSenderName());
						connector.disableConnection(connection.getReceiverName());
						// check connectivity immediately to avoid latency
						checkConnectivity();
					}
				}
			}
			
			// Runs for enable and disable alike, so disabling also cancels a pending reboot timer
			// and rebootShuttle must start its timer afterwards.
			removeRealtimeTimeout(getRebootTimerTopic());
		}
	}
	
	/**
	 * True only when the connection exists and both its sender and receiver channels are enabled.
	 */
	public boolean isConnectionEnabled() {
		if (connector != null) {
			ConnectorNGKPConnection connection = connector.getConnectionByName(getId());
			if (connection != null) {
				return connector.isConnectionEnabled(connection.getSenderName()) && connector.isConnectionEnabled(connection.getReceiverName());
			}
		}
		
		return false;
	}

	/**
	 * True only when the connection exists and both channels are connected.
	 */
	public boolean isShuttleConnected() {
		if (this.connector != null) {
			ConnectorNGKPConnection connection = this.connector.getConnectionByName(getId());
			if (connection != null) {
				return this.connector.isConnected(connection.getSenderName()) && this.connector.isConnected(connection.getReceiverName());
			}
		}
		
		return false;
	}

	/**
	 * Builds the cached calibration message: one entry per x and side (at depth 1) for transfer
	 * points, aisle-end rack starts, flow rack and return channel slots on this level, plus the
	 * largest aisle end per side. A side without racks reports maximum x 0.
	 */
	public void calibrateShuttle() {
		byte[] shuttleId = generateMacAddress();
		ShuttleCalibrationResult end1 = null;
		ShuttleCalibrationResult end2 = null;
		Map<ShuttleTransportLocation, ShuttleCalibrationResult> resultMap = new HashMap<>();
		
		Set<Entity> entities = getLinked();

		for (Entity entity : entities) {
			int x = 0;
			Side side = null;
			
			// For a transfer point only its last coordinate sets x and side; x = 1 makes it an
			// aisle-end transfer point, and put lets it replace an aisle-end entry at the same
			// place.
			if (entity instanceof CubyTransferPoint) {
				CubyTransferPoint transferPoint = (CubyTransferPoint) entity;

				for (AbstractRack2Coordinates coordinate : transferPoint.getCoordinates()) {
					x = coordinate.firstx;
					side = coordinate.side == 1 ? Side.ONE : Side.TWO;
				}

				LocationType locationType = x == 1 ? LocationType.AISLE_END_TFP : LocationType.TRANSFER_POINT;

				resultMap.put(new ShuttleTransportLocation(x, side, 1), new ShuttleCalibrationResult(x, side, locationType));
			}
			else if (entity instanceof BinRack2) {
				BinRack2 rack = (BinRack2) entity;

				// x and side end as those of the rack's last coordinate, and only coordinates
				// starting at x = 1 add an aisle-end entry, with putIfAbsent so existing entries
				// stay.
				for (AbstractRack2Coordinates coordinate : rack.getCoordinates()) {
					x = coordinate.lastx;
					side = coordinate.side == 1 ? Side.ONE : Side.TWO;
					if (coordinate.firstx == 1) {
						resultMap.putIfAbsent(new ShuttleTransportLocation(x, side, 1), new ShuttleCalibrationResult(x, side, LocationType.AISLE_END));
					}
				}

				// Flow rack and return channel entries use put, so they replace earlier entries at
				// the same x and side.
				addFlowRackLocationToCalibrationList(resultMap, rack, side);
				addReturnChannelLocationToCalibrationList(resultMap, rack, side);

				// Keeps the largest last x per side, e.g. racks ending at 20 and 35 on side one
				// give maxXSide1 35.
				if (side == Side.ONE) {
					if (end1 == null || x > end1.getX()) {
						end1 = new ShuttleCalibrationResult(x, side, LocationType.AISLE_END);
					}
				} else if (side == Side.TWO) {
					if (end2 == null || x > end2.getX()) {
						end2 = new ShuttleCalibrationResult(x, side, LocationType.AISLE_END);
					}
				}
			}
		}
		
		// The aisle end is added only if no other entry already occupies that x and side.
		if (end1 != null) {
			resultMap.putIfAbsent(new ShuttleTransportLocation(end1.getX(), end1.getSide(), 1), end1);
		} else {
			end1 = new ShuttleCalibrationResult(0, null, null);
		}
		if (end2 != null) {
			resultMap.putIfAbsent(new ShuttleTransportLocation(end2.getX(), end2.getSide(), 1), end2);
		} else {
			end2 = new ShuttleCalibrationResult(0, null, null);
		}

		calibrationResult = CalibrationResultMessage.getBuilder()
				.header(ShuttleMessageHeader.getBuilder()
					.aisleId(aisle)
					.levelId(level)
					.shuttleId(shuttleId)
					.build())
				.maxXSide1(end1.getX())
				.maxXSide2(end2.getX())
				.resultList(ImmutableList.<ShuttleCalibrationResult>copyOf(resultMap.values()))
				.build();
	}

	/**
	 * Adds a FLOW_RACK entry for every x of each flow rack area on the given side whose y range
	 * includes this shuttle's level.
	 */
	private void addFlowRackLocationToCalibrationList(Map<ShuttleTransportLocation, ShuttleCalibrationResult> resultMap, BinRack2 rack, Side side) {
		for (AbstractRack2FlowRackLocation location : rack.getFlowRackLocations()) {
			if (location.getSide() == side.getCode()) {
				for (int y = location.getFirsty(); y <= location.getLasty(); y++) {
					if (y == level) {
						for (int x = location.getFirstx(); x <= location.getLastx(); x++) {
							resultMap.put(new ShuttleTransportLocation(x, side, 1), new ShuttleCalibrationResult(x, side, LocationType.FLOW_RACK));
						}
					}
				}
			}
		}
	}

	/**
	 * Adds an EMPTY_REFEED entry for every x of each return channel area on the given side whose y
	 * range includes this shuttle's level.
	 */
	private void addReturnChannelLocationToCalibrationList(Map<ShuttleTransportLocation, ShuttleCalibrationResult> resultMap, BinRack2 rack, Side side) {
		for (AbstractRack2ReturnChannelLocation location : rack.getReturnChannelLocations()) {
			if (location.getSide() == side.getCode()) {
				for (int y = location.getFirsty(); y <= location.getLasty(); y++) {
					if (y == level) {
						for (int x = location.getFirstx(); x <= location.getLastx(); x++) {
							resultMap.put(new ShuttleTransportLocation(x, side, 1), new ShuttleCalibrationResult(x, side, LocationType.EMPTY_REFEED));
						}
					}
				}
			}
		}
	}

	/**
	 * True when orderLocation lies in a flow rack area of its BinRack2 on the same side and x, and
	 * that area's y range covers this shuttle's level.
	 */
	private boolean isOrderLocationFlowRack() {
		if (!(orderLocation.rackLocation instanceof BinRack2)) {
			return false;
		}

		BinRack2 rack = (BinRack2)orderLocation.rackLocation;

		for (AbstractRack2FlowRackLocation location : rack.getFlowRackLocations()) {
			if (location.getSide() == orderLocation.side) {
				if (location.getFirstx() <= orderLocation.x && location.getLastx() >= orderLocation.x
						&& location.getFirsty() <= orderLocation.y && location.getLasty() >= orderLocation.y) {
					for (int x = location.getFirstx(); x <= location.getLastx(); x++) {
						if (x == orderLocation.x) {
							for (int y = location.getFirsty(); y <= location.getLasty(); y++) {
								if (y == level) {
									return true;
								}
							}
						}
					}
				}
			}
		}

		return false;
	}

	// **********************************************************************
	// Property getters
	// **********************************************************************

	public int getLevel() {
		return level;
	}

	public ShuttleConnectionState getShuttleConnectionState() {
		return connectionState;
	}

	@Override
	public String getSpace() {
		return space;
	}

	public double getTravelSpeed() {
		return travelSpeed;
	}

	public double getTravelAcceleration() {
		return travelAcceleration;
	}

	public String getOrientation() {
		return orientation;
	}

	/**
	 * Places a new bin with the given id on the shuttle and reports the changed occupancy in a
	 * status telegram.
	 */
	public Item createItem(String itemId) {
		Bin item = new Bin();
		item.setId(itemId);
		item.setRotation(itemRotation);

		addItem(this, item);

		sendStatusTelegram();

		return item;
	}

	/**
	 * Removes the fork item if any and always sends a status telegram, even when the fork was
	 * already empty.
	 */
	public void deleteItem() {
		Item item = getFirstItem();

		if (item != null) {
			super.delItem(this, item);
		}
		
		sendStatusTelegram();
	}

	@Override
	public Color getBackgroundColor()
	{
		// disconnected
		if (! this.isConnected())
		{
			// Checks run in priority order: disconnected (yellow), not operational, moving, order
			// present, then the default colour.
			return new Color(255, 255, 0);
		}

		// hardware error
		if (! isOperational())
		{
			return core.entityErrorColor;
		}

		// busy
		if (moving)
		{
			return core.entityBusyColor;
		}

		// order is present
		if (shuttleOrder != null)
		{
			return core.entityOccupiedColor2;
		}

		// idle
		return super.getBackgroundColor();
	}

	// **********************************************************************
	// Property getters
	// **********************************************************************

	public int getFirstDepth()
	{
		return firstDepth;
	}

	public int getFirstSide()
	{
		return firstSide;
	}

	/**
	 * @return true if an order is present
	 */
	public boolean hasOrder()
	{
		return shuttleOrder != null;
	}

	/**
	 * remove the current order
	 */
	public void removeOrder()
	{
		setShuttleOrder(null);
	}

	private void removeMaintenanceOrder() {
		maintenanceOrder = null;
	}

	private boolean hasMaintenanceOrder() {
		return maintenanceOrder != null;
	}
	
	public double getForkSpeed()
	{
		return forkSpeed;
	}

	public double getForkAcceleration()
	{
		return forkAcceleration;
	}

	public double getItemRotation()
	{
		return itemRotation;
	}

	public double getItemTolerance()
	{
		return itemTolerance;
	}

	public int getSenderPort() {
		return senderPort;
	}

	public int getReceiverPort() {
		return receiverPort;
	}

	/**
	 * Maps the physical position along the aisle axis to a rack x index by comparing it in
	 * centimetres with each linked rack, transfer point and SRM transfer point position; the first
	 * match wins and 0 means no match.
	 */
	public int getShuttleXPos() {
		double shuttlePosX = orientation.equals("x") ? getInterpolatedPosx() : getInterpolatedPosy(); // take x or y based on orientation
		// round the position to avoid floating point precision errors (i.e. 15.99999999 instead of 16)
		shuttlePosX = Math.round(shuttlePosX * 100.0) / 100.0;

		for (Entity entity : getLinked()) {
			if (entity instanceof BinRack2) {
				BinRack2 rack = (BinRack2) entity;

				for (AbstractRack2Coordinates coordinate : rack.getCoordinates()) {
					for (int x = coordinate.getFirstx(); x <= coordinate.getLastx(); x++) {
						// Rack positions are compared on side 2 when the coordinate inverts depth,
						// otherwise on side 1.
						int side = coordinate.invertDepth ? 2 : 1; // inverted depth means side 2
						if (sameRackXPos(Math.round(shuttlePosX * 100.0), x, side, true)) {
							return x;
						}
					}
				}
			}
			if (entity instanceof CubyTransferPoint) {
				CubyTransferPoint transferPoint = (CubyTransferPoint) entity;

				for (AbstractRack2Coordinates coordinate : transferPoint.getCoordinates()) {
					for (int x = coordinate.getFirstx(); x <= coordinate.getLastx(); x++) {
						// Transfer points are compared on firstSide and searched as non-rack
						// locations.
						int side = getFirstSide();
						if (sameRackXPos(Math.round(shuttlePosX * 100.0), x, side, false)) {
							return x;
						}
					}
				}
			}
			if (entity instanceof BinSRMTransferPoint) {
				BinSRMTransferPoint transferPoint = (BinSRMTransferPoint) entity;

				int x = transferPoint.getX();
				int side = getFirstSide();
				if (sameRackXPos(Math.round(shuttlePosX * 100.0), x, side, false)) {
					return x;
				}
			}
		}

		return 0;
	}

	/**
	 * True when a rack location exists for x and side at the first depth and its position on the
	 * aisle axis rounds to the same centimetre, e.g. 15.999999 m and 16.0 m both give 1600.
	 */
	private boolean sameRackXPos(long shuttlePosX, int x, int side, boolean racks) {
		IRackLocation rackLoc = getRackLocation(x, side, getFirstDepth(), racks);

		if (rackLoc == null) {
			return false;
		}
		
		double posX = orientation.equals("x") ? rackLoc.getRackLocationPosx(space, getAisle(), x, getLevel(), side, getFirstDepth())
				: rackLoc.getRackLocationPosy(space, getAisle(), x, getLevel(), side, getFirstDepth());

		return shuttlePosX == Math.round(posX * 100.0);
	}

	/**
	 * Opens a TCP connection to the connector's registration server (10 s connect timeout), writes
	 * the registration message and reads up to three bytes of protocol selection. Connect or write
	 * failures are only logged and leave registered unchanged.
	 */
	public void sendRegisterShuttle() {
		byte[] macAddress = generateMacAddress();

		int registerPort = connector.getRegisterPort(); 
		String registerServer = connector.getRegisterServer();
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(registerServer, registerPort), 10_000);

			if (socket.isConnected())
			{
				// maxProtocolVersion fills the protocol version field and minProtocolVersion the
				// binary version field, as the property tooltips describe.
				ShuttleRegistrationMessage message = ShuttleRegistrationMessage
						.getBuilder()
						.shuttleId(macAddress)
						.protocolVersion(maxProtocolVersion)
						.binaryVersion(minProtocolVersion)
						.shuttleIncomingPort(senderPort)	// NGKP port in sim
						.shuttleOutgoingPort(receiverPort) // NGKP port in sim
						.Versions(new ShuttleVersions(
								appVersion,		// of the virtual hardware
								osVersion,		// of the virtual hardware
								hardwareVersion // hardware of the virtual hardware
								)
						)
						.uniqueShuttleId(serialNumber)
						.build();
				
				try (OutputStream outputStream = socket.getOutputStream();
						InputStream inputStream = socket.getInputStream()) {
					outputStream.write(message.serialize());
					outputStream.flush();
					core.logInfo(this, "registered " + this + " at " + registerServer + "/" + registerPort);
					// Set as soon as the message is written, before any reply, so
					// checkConnectivity stops retrying even if the host sends no selection.
					registered = true;
					try {
						// A single read of at most three bytes; a short or non-matching reply
						// falls back to protocol version 1.
						byte[] buffer = new byte[3];
						int read = inputStream.read(buffer);
						if (read > 0 && ProtocolSelectionMessage.matches(buffer)) {
							protocolVersion = ProtocolSelectionMessage.getVersionThatShouldBeUsed(buffer);
							core.logInfo(this, "received ProtocolSelectionMessage confirming protocolVersion=" + protocolVersion);
						} else {
							protocolVersion = 1;
							core.logInfo(this, "no ProtocolSelectionMessage received (" + read + "): use protocolVersion=" + protocolVersion + " (" + Arrays.toString(buffer) + ")");
						}
					} catch (IOException e) {
						protocolVersion = 1;
						core.logInfo(this, "no ProtocolSelectionMessage received (socket closed): use protocolVersion=" + protocolVersion + " (" + e + ")");
					}
					
					core.logInfo(this, "registered " + this + " at " + registerServer + "/" + registerPort);
				}
			}
		} catch (IOException e) {
			core.logInfo(this, "cannot send registration message for shuttle: " + macAddress[0] + ":" + macAddress[1] + ":" + macAddress[2] + ":" + macAddress[3]
			+ ":" + macAddress[4] + ":" + macAddress[5] + " Cubyserver: " + registerServer + "/" + registerPort + " unavailable.");
		}
	}
	
	/**
	 * @param shuttleMode the shuttleMode to set
	 */
	public void setShuttleMode(HardwareShuttleState shuttleMode) {
		this.shuttleMode = shuttleMode;
	}

	/**
	 * Toggles between COMMON_ERROR and OPERATIONAL and reports the new mode at once; in error mode
	 * onTrigger drops orders once the shuttle is at rest.
	 */
	@Override
	public void switchError() {
		if (isOperational()) {
			setShuttleMode(HardwareShuttleState.COMMON_ERROR);
		} else {
			setShuttleMode(HardwareShuttleState.OPERATIONAL);
		}
		sendStatusTelegram();
	}
	
	/**
	 * @return the currentXPos
	 */
	public int getCurrentXPos() {
		return currentXPos;
	}
	
	/**
	 * @param currentXPos the currentXPos to set
	 */
	public void setCurrentXPos(int currentXPos) {
		this.currentXPos = currentXPos;
	}

	/**
	 * @return the shuttleMode
	 */
	public HardwareShuttleState getShuttleMode() {
		return shuttleMode;
	}

	/**
	 * With a null TU id the first error matching the order type, target kind and phase is
	 * returned; with a TU id, errors whose trimmed TU id is blank or equal to the trimmed id also
	 * qualify. Returns null when none matches.
	 */
	public AbstractCubyError getForcedError(String tu, boolean isGetOrder, boolean isRack, boolean execute) {
		if (tu == null) {
			for (AbstractCubyError _error : forcedErrors) {
				if (_error.isGetOrder() != isGetOrder || _error.isRack() != isRack || _error.isExecute() != execute) {
					continue;
				}

				return _error;
			}
		}

		// An error with a blank TU id therefore applies to every TU, while a non-blank one applies
		// only to its own TU.
		if (tu != null) {
			for (AbstractCubyError _error : forcedErrors) {
				String errorTuId = _error.getTuId().trim();
				if (!errorTuId.isEmpty() && !errorTuId.equals(tu.trim())) {
					continue;
				}

				if (_error.isGetOrder() != isGetOrder || _error.isRack() != isRack || _error.isExecute() != execute) {
					continue;
				}

				return _error;
			}
		}

		return null;
	}

	public List<AbstractCubyError> getForcedErrors() {
		return forcedErrors;
	}

	public void addForcedError(AbstractCubyError forcedError) {
		forcedErrors.add(forcedError);
	}

	public void removeForcedError(AbstractCubyError forcedError) {
		forcedErrors.remove(forcedError);
	}

	public void clearForcedErrors() {
		forcedErrors.clear();
	}

	/**
	 * Operational only in OPERATIONAL mode; every other hardware state stops order processing.
	 */
	public boolean isOperational() {
		return shuttleMode == HardwareShuttleState.OPERATIONAL;
	}

	public boolean isConnected() {
		return this.connectionState == ShuttleConnectionState.CONNECTED;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setFirstDepth(int firstDepth) {
		this.firstDepth = firstDepth;
	}

	public void setFirstSide(int firstSide) {
		this.firstSide = firstSide;
	}

	public boolean isRegisterShuttle() {
		return registerShuttle;
	}

	public void setRegisterShuttle(boolean registerShuttle) {
		this.registerShuttle = registerShuttle;
	}

	public void setSenderPort(int senderPort) {
		this.senderPort = senderPort;
	}

	public void setReceiverPort(int receiverPort) {
		this.receiverPort = receiverPort;
	}
	
	public int getProtocolVersion() {
		return protocolVersion;
	}


	/**
	 * Collects the outputs that are AbstractRack2 instances, in output order, into a new list.
	 */
	public List<AbstractRack2> getRacks() {
		return outputs.stream()
				.filter(o -> o instanceof AbstractRack2)
				.map(o -> (AbstractRack2)o)
				.collect(Collectors.toList());
	}

	/**
	 * @param hardwareVersion the hardwareVersion to set
	 */
	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	/**
	 * @param osVersion the osVersion to set
	 */
	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	/**
	 * @param appVersion the appVersion to set
	 */
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * @return the hardwareVersion
	 */
	public String getHardwareVersion() {
		return hardwareVersion;
	}

	/**
	 * @return the osVersion
	 */
	public String getOsVersion() {
		return osVersion;
	}

	/**
	 * @return the appVersion
	 */
	public String getAppVersion() {
		return appVersion;
	}

	@Override
	public boolean hasWmsProperties() {
		return true;
	}
	
	/**
	 * Topic of the realtime timeout used by rebootShuttle, unique per shuttle id.
	 */
	public String getRebootTimerTopic()
	{
		return getId() + "-reboot";	
	}
	
	/**
	 * Fires when the reboot period ends and re-enables both NGKP channels, which also clears the
	 * reboot timer.
	 */
	@Override
	public void onRealtimeTimeout(String topic, RealtimeTimeout timeout)
	{
		enableConnection(true);
	}
}
