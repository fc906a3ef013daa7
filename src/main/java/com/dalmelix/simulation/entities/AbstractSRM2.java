/*
 * Simulates an SRM that takes TT141x transport orders and TT1430 status or control requests from
 * MFS through an NGKP connector. It moves along its aisle to linked rack and transfer-point
 * locations and moves items between those locations and its fork places. It answers with
 * acknowledged order telegrams and TT1434 status. onTelegram queues orders, and onTrigger drives
 * each one through start, movement, the positioning delay ending in onPositioningFinished, the
 * after-move checks, item transfers and completion. Shared runtime state is the order queue,
 * activeOrder, the mode flags, per-fork last coordinates and the fork items, whose
 * forkX/forkY/forkZ tags give their places.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.SRMRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerListProperty;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.helper.lighthouse.SRM14xxLighthouseHelper;
import com.dalmelix.simulation.entities.mfs.IMfsCoordinateStepProvider;
import com.dalmelix.simulation.entities.mfs.IMfsDeviceController;
import com.dalmelix.simulation.entities.mfs.IMfsDimensionClassProvider;
import com.dalmelix.simulation.entities.mfs.MfsConfiguration;
import com.dalmelix.simulation.entities.mfs.MfsCube;
import com.dalmelix.simulation.entities.mfs.MfsDimensionClasses;
import com.dalmelix.simulation.entities.mfs.MfsItemType;
import com.dalmelix.simulation.entities.mfs.SRMForkReachableCoordinates;
import com.dalmelix.simulation.entities.sdxp.SdxpBinSRMTransferPoint;
import com.dalmelix.simulation.events.SRM2PositioningFinishedEvent;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.TelegramValidation;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT1411;
import com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype1010;
import com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype1020;
import com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype1030;
import com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype1040;
import com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype2010;
import com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype2020;
import com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype2040;
import com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype4010;
import com.dalmelix.simulation.telegrams.ngkp.TT1413;
import com.dalmelix.simulation.telegrams.ngkp.TT1413Subtype1020;
import com.dalmelix.simulation.telegrams.ngkp.TT1413Subtype2020;
import com.dalmelix.simulation.telegrams.ngkp.TT141x;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTOBlock;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTUBlock;
import com.dalmelix.simulation.telegrams.ngkp.TT1430;
import com.dalmelix.simulation.telegrams.ngkp.TT1434;
import com.dalmelix.simulation.telegrams.ngkp.TT1434Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1434Version2;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.MathUtils;
import com.dalmelix.simulation.utils.OpcuaUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JFrame;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Subclasses change behaviour through overridable hooks such as the canHandle methods, computeX,
 * createItem and trackStartItemTransfer; status is also mirrored to OPC UA nodes and a lighthouse
 * helper.
 */
public abstract class AbstractSRM2 extends Entity implements ISRMPositioner, IOpcuaHandler, IMfsDimensionClassProvider, IMfsCoordinateStepProvider, IConnectorNGKPPartner, IMfsDeviceController {

	private static final long serialVersionUID = 1L;

	// default attributes, do NOT rename
	@PropertyTooltip("optional mechanical name for this entity")
	protected String mechanicalName = "";

	/**
	 * Forms the alias (getAliasId gives "SRM" plus this value) and the telegram handler id,
	 * selects the NGKP connector in onReset, and is stamped as sender on every telegram that
	 * sendTelegram lets through.
	 */
	@PropertyTooltip("NGKP sender id for this SOC")
	protected int senderId = 0;
	
	/**
	 * Stamped as the receiver id on each telegram that sendTelegram passes on.
	 */
	@PropertyTooltip("NGKP receiver id for this SOC (i.e. NGKP id for MFS, usually 201)")
	protected int receiverId = 201;
	
	/**
	 * sendTelegram writes this as the telegram port; onValidate checks that the connector has a
	 * connection for this pair of ports, and getNGKPConnections reports both.
	 */
	@AntSimSocConfig
	@PropertyTooltip("NGKP port number for sending to MFS")
	protected int senderPort = 0;

	/**
	 * In the shown code it is used only for the connection check in onValidate and the connection
	 * listing in getNGKPConnections.
	 */
	@AntSimSocConfig
	@PropertyTooltip("NGKP port number for receiving from MFS")
	protected int receiverPort = 0;
	
	/**
	 * Must equal the SRM field of every non-empty TO block, or doCheckBeforeMoving rejects the
	 * order with 14126; it is also written into every TT1434 status.
	 */
	@PropertyTooltip("SRM number as used in telegrams to and from MFS")
	protected int number = 0;
	
	/**
	 * Passed to every rack-location query, so only locations defined in this coordinate space are
	 * found; items put into a rack get it as their space tag.
	 */
	@PropertyTooltip("coordinate space used by this SRM")
	protected String space = "default";

	/**
	 * placesx times placesy is the fork count: fork numbers above it fail with 14127, it forms the
	 * thousands part of getSubtype, and forks run along whichever of the two is larger (see
	 * getPlacexForFork).
	 */
	@PropertyTooltip("number of forks along the logical X-axis of the respective aisle")	
	protected int placesx = 1;
	
	@PropertyTooltip("number of forks along the logical Y-axis of the respective aisle (above each other)")
	protected int placesy = 1;	
	
	/**
	 * Also the limit on TU amount per block (14129) and the tens part of getSubtype; the place
	 * offset methods divide the entity size by it to space the places across the aisle.
	 */
	@PropertyTooltip("number of fork places along the logical Z-axis of the respective aisle (e.g. side by side, next to each other on one fork)")
	protected int placesz = 1;	
	
	/**
	 * Read by getPlaceOffsetx in x orientation and by getPlaceOffsety in y orientation; the flip
	 * and rotate handlers toggle it or invertz depending on orientation.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("if true then the numbering of X forks is reversed.<br>This setting should be the same as with the corresponding racks")
	protected boolean invertx = false;
	
	/**
	 * Only getPlaceOffsetz reads it, turning the stack of Y places upside down.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("if true then the numbering of Y forks is reversed.<br>This setting should be the same as with the corresponding racks")
	protected boolean inverty = false;
	
	/**
	 * Read by getPlaceOffsety in x orientation and by getPlaceOffsetx in y orientation.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("if true then the numbering of Z places is reversed.<br>Note that Z place 1 should be oriented to the corresponding rack with side 1")
	protected boolean invertz = false;
	
	/**
	 * moveAlongX and moveAlongY follow this value, so the SRM travels only along the matching
	 * canvas axis plus Z; the editor offers only x and y, while getPlacesByOrientation also knows
	 * z.
	 */
	@PropertyTooltip("the geometrical orientation of the SRM aisle on the canvas (x or y)")
	protected String orientation = "x";
	
	/**
	 * movingTime starts from MovementSpeedOptions built from this entity, may scale them per
	 * order, and returns the longest of the per-axis times.
	 */
	@PropertyTooltip("speed of the SRM along the ground in meters per second.<br>Used for computing total movement time")
	protected double travelSpeed = 1.0;
	
	@PropertyTooltip("acceleration and deceleration of the SRM along ground in meters per second per second.<br>Used for computing total movement time")
	protected double travelAcceleration = 1.0;
	
	@PropertyTooltip("lift speed of the SRM (up and down) in meters per second.<br>Used for computing total movement time")
	protected double liftSpeed = 1.0;
	
	@PropertyTooltip("lift acceleration and deceleration of the SRM (up and down) in meters per second per second.<br>Used for computing total movement time")
	protected double liftAcceleration = 1.0;
	
	/**
	 * onMoved schedules SRM2PositioningFinishedEvent this many milliseconds after a movement ends;
	 * until it fires, isPositioning is true and isUtilized reports busy.
	 */
	@PropertyTooltip("optional time (in milliseconds) for positioning after movement")
	protected int positioningTime = 0;
	
	/**
	 * forkMotionTime times every item transfer of a block from this and forkAcceleration, both
	 * possibly scaled by the order's movement options.
	 */
	@PropertyTooltip("speed of the SRM in and out of the rack in meters per second.<br>Used for computing total item transfer time")
	protected double forkSpeed = 1.0;
	
	@PropertyTooltip("acceleration and deceleration of the SRM in and out of the rack in meters per second.<br>Used for computing total item transfer time")
	protected double forkAcceleration = 0.6;
	
	/**
	 * When set, forkMotionTime doubles its computed time before forkAdditionalTime is added.
	 */
	@PropertyTooltip("This property indicates that the time estimated for the movement of the fork has to be doubled to account also for movement of the empty as well as the occupied fork.")
	protected boolean doubleForkMovementTime = false;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("Fixed additional time (milliseconds) to add to the fork movement time")
	protected int forkAdditionalTime = 0;

	/**
	 * When above zero, forkMotionTime uses this times the block depth as fork distance instead of
	 * the straight line from the SRM to the transfer point; e.g. 0.6 at depth 2 gives 1.2.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("optional override to determine distance for fork extension per depth coordinate.<br>May be Used for fine-tuning computing total item transfer time in special cases.<br>The value 0 disables the override.")
	protected double forkDistanceOverride = 0.0;

	/**
	 * setItemSizeAndRotation gives each item it prepares this rotation, or this plus 90 degrees
	 * for types listed in itemTypesWithDifferentRotation.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("the rotation of items created in the rack")
	protected double itemRotation = 0.0;
	
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@PropertyTooltip("list of item types (soc id) with a different rotation than itemRotation (i.e. turned 90°)")
	protected List<Integer> itemTypesWithDifferentRotation = new ArrayList<Integer>();

	/**
	 * The editor limits it to 0..2. With 0 the order's movement option scales speeds (see
	 * movingTime and forkMotionTime); with 1 the order's X and Z options scale only acceleration,
	 * and only while items are on the forks. It is the hundreds part of getSubtype, which the
	 * order subtype must match.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("SRM movement options: makes up the second digit (e.g. 0) in the relevant TT141x subtype (e.g. 1010 or 2010)")
	protected int movementOptions = 0;

	/**
	 * Once a transfer point is not ready, the handshake waits this long (missingSignal holds the
	 * deadline) before failing with 14231 or 14232.
	 */
	@PropertyTooltip("time in milliseconds until \"missing signal\" timeout fires when trying to tranfer to or from conveyor transfer point")
	protected int missingSignalTimeout = 5000;	
	
	/**
	 * createAppropriateTT141x builds TT1411 or TT1413 telegrams by this value and returns null for
	 * any other value.
	 */
	@PropertyTooltip("TT141x transport telegram type used by the SRM, e.g. 1411 or 1413")
	protected int telegramType = 1411;	

	/**
	 * Every incoming order must carry this version or it fails with 14104; below 2, clearance
	 * blocks are exempt from the follow-up rule in doCheckBeforeMoving.
	 */
	@PropertyTooltip("TT141x transport telegram version number")
	protected int telegramVersion = 1;
	
	/**
	 * handleStatusRequest uses layout 1 for values 0 and 1 and layout 2 for 2, and ignores
	 * requests for any other value.
	 */
	@PropertyTooltip("TT143x status telegram version number")
	protected int statusVersion = 1;

	/**
	 * Search radius for getClostestItem and getAllItemsBetween on stateful locations, i.e. how far
	 * an item may sit from the computed slot position and still count.
	 */
	@PropertyTooltip("tolerance (in meters) for locating items in racks from SRM coordinates.<br>Only relevant for stateful racks")
	protected double itemTolerance = 0.1;	

	/**
	 * Enables the 14128 check that a transport block's fork place lies in 1..placesz.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("set to true to enable syntax check on fork number in a TT141x transport order")	
	protected boolean checkForkPlace = false;

	/**
	 * canHandleOpcuaUpdates also needs a found ConnectorOPCUA and a non-empty mechanicalName
	 * before any OPC UA node is written.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("set to true to enable OPCUA functionality")
	protected boolean opcuaSupport = false;

	/**
	 * A String.format pattern: loadOpcuaAlerts and onValidate substitute mechanicalName into it to
	 * get the file path, and an empty value disables loading.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("optional path to an OPCUA alerts definition file")
	protected String opcuaAlertDefintions = "";

	/**
	 * Registers and reads its own editor properties through onAttributesChanged and
	 * onPropertiesChanged, and is validated in onValidate.
	 */
	@PropertyTooltip(value = "definition of dimension classes (e.g. height classes) for MFS", embedded = true)
	protected MfsDimensionClasses dimensionClasses = new MfsDimensionClasses();

	@StringProperty(category = "MFS", allowedProvider = "mfsServiceName", allowOther = true, allowOtherEmpty = true)
	@PropertyTooltip("optional MFS configuration: custom MFS service name.<br>if not configured, MFS will use default rules to determine MFS service name")
	protected String mfsServiceName;

	/**
	 * Held as a list of at most one cube for the editor; getCoordinateStep and setCoordinateStep
	 * convert to and from a single MfsCube, as do the two fields below.
	 */
	@PropertyTooltip("optional hint for MFS for \"coordinate step in basic unit of measurement\" (in mm)")
	protected List<MfsCube> coordinateStep;
	
	@PropertyTooltip("optional hint for MFS for \"coordinate step in basic unit of measurement for transfer points\" (in mm)")
	protected List<MfsCube> coordinateStepTp;
	
	@PropertyTooltip("optional hint for MFS defining the size in mm of each fork place")
	protected List<MfsCube> forkPlaceDimension;
	
	/**
	 * Published to the editor under the key maxAllowedMovements; onLoad turns a missing value into
	 * -1.
	 */
	@PropertyTooltip(key =  "maxAllowedMovements", value = "hint for MFS: maximum allowed number movements in the aisle before centering is required<br>"
			+ "-1 = undefined<br>"
			+ "0 = no limit<br>"
			+ "value > 0 = maximum relocations")
	protected Integer maxAllowedRelocations = -1;

	/**
	 * getForkReachableCoordinates(int) returns the first entry whose LHD number matches.
	 */
	@PropertyTooltip("hint for MFS: configuration of coordinates reachable for each fork (LHD) in cases where some forks have restricted access to the rack")
	protected List<SRMForkReachableCoordinates> forkReachableCoordinates = new ArrayList<>();

	// runtime attributes, do NOT rename
	transient protected ConnectorNGKP connector;
	
	/**
	 * FIFO of received transport orders not yet started: onTrigger takes the head, a delete-all
	 * request empties it, and TT1434 reports its size and first request id.
	 */
	@RuntimeState
	transient protected List<TT141x> orders;
	
	/**
	 * Pending delete-all request (order code 14103 in the first TO block); it is kept out of the
	 * queue and settled by doCancelAbortOrders.
	 */
	@RuntimeState
	transient protected TT141x deleteAllOrders;	
	
	/**
	 * Order being executed. It is non-null from when onTrigger takes it until
	 * handleTransportCompletion, setError(order, code) or discardOrders clears it, and no new
	 * order starts meanwhile.
	 */
	@RuntimeState
	transient protected TT141x activeOrder;

	/**
	 * Test errors matched against TU ids by getError; entries flagged reset are removed on their
	 * first hit.
	 */
	transient protected List<AbstractSRMError> forcedErrors;
	
	/**
	 * Per-fork last target coordinates keyed by fork number 1..4: startItemTransfers records them,
	 * and status, OPC UA and lighthouse output read them.
	 */
	transient protected Map<Integer,Integer> lastAisle;
	transient protected Map<Integer,Integer> lastX;
	transient protected Map<Integer,Integer> lastY;
	transient protected Map<Integer,Integer> lastSide;
	transient protected Map<Integer,Integer> lastDepth;

	/**
	 * True from the end of a movement until onPositioningFinished.
	 */
	@RuntimeState
	transient protected boolean positioning;
	
	/**
	 * True after positioning while the active order still awaits checkAfterMoving; cleared when
	 * transfers start or on error.
	 */
	@RuntimeState
	transient protected boolean waitingForTransfer;

	/**
	 * automaticOff blocks new orders. automaticOffByMfs only records that MFS itself switched
	 * automatic off (TT1430 bit) and is reported in status layout 2 and in colours.
	 */
	@RuntimeState
	transient protected boolean automaticOff;
	
	@RuntimeState
	transient protected boolean automaticOffByMfs;
	
	/**
	 * Maintenance stops order processing in onTrigger. onMaintenanceStationOn sets
	 * maintenanceStation together with automaticOff; maintenanceStation alone affects only status
	 * bits, colours and operation mode.
	 */
	@RuntimeState
	transient protected boolean maintenance;
	
	@RuntimeState
	transient protected boolean maintenanceStation;
	
	/**
	 * Like automaticOff, it stops onTrigger and allows order deletion; TT1430 control code 3 and
	 * the device-error switch set it.
	 */
	@RuntimeState	
	transient protected boolean deviceError;
	
	/**
	 * aisleAccess is requested manually by onAisleAccess and aisleAccessGranted follows TT1430
	 * topic 4; here both only affect status and colours.
	 */
	@RuntimeState
	transient protected boolean aisleAccess;
	
	@RuntimeState
	transient protected boolean aisleAccessGranted;
	
	/**
	 * Deadline in simulation time for a missing transfer-point signal; -1 means no wait is
	 * running.
	 */
	@RuntimeState
	transient protected long missingSignal;
	
	/**
	 * Position that moveToRackLocation sends the SRM to, i.e. the slot position minus the fork
	 * place offset; forkMotionTime measures the fork travel to it.
	 */
	@RuntimeState
	transient protected double transferX;
	
	@RuntimeState
	transient protected double transferY;
	
	@RuntimeState
	transient protected double transferZ;
	
	/**
	 * Per-fork counts of received items, incremented in onInput; forks above 4 are not counted.
	 */
	transient protected long totalInputsFork1;
	transient protected long totalInputsFork2;
	transient protected long totalInputsFork3;
	transient protected long totalInputsFork4;
	
	transient protected ConnectorOPCUA opcua;	
	transient protected String opcuaSystemPrefix;
	transient protected String opcuaAlertPrefix;
	/**
	 * Alert bitmap written as one byte string; alert index i is bit i%8 of byte i/8.
	 */
	transient protected byte[] opcuaAlerts;
	
	/**
	 * LHD (fork) numbers switched off. resetLastPosition recreates it empty, and a disabled fork
	 * rejects orders with 14275.
	 */
	@RuntimeState	
	transient protected Set<Integer> disableLhds;
	
	transient protected SRM14xxLighthouseHelper lhHelper;
	
	/**
	 * When true, sendTelegram drops TT1434 status telegrams; toggleStatusMessage flips it.
	 */
	transient protected boolean disableStatusMessage = false;
	
	/**
	 * When true, sendTelegram drops the next telegram that passes the status check and clears the
	 * flag, so exactly one telegram is swallowed.
	 */
	transient protected boolean ignoreCompletion = false;

	/**
	 * Copies the fields into the editor property table under the categories SRM and MFS.
	 * onPropertiesChanged reads them back, so a new field needs a line in both.
	 */
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setStringProperty("mechanicalName", mechanicalName, "SRM");
		setIntegerProperty("senderId", senderId, 0, "SRM");
		setIntegerProperty("receiverId", receiverId, 0, "SRM");
		setIntegerProperty("senderPort", senderPort, 0, "SRM");
		setIntegerProperty("receiverPort", receiverPort, 0, "SRM");
		setIntegerProperty("number", number, "SRM");
		setStringProperty("space", space, "SRM");	
		setIntegerProperty("placesx", placesx, 1, "SRM");
		setIntegerProperty("placesy", placesy, 1, "SRM");
		setIntegerProperty("placesz", placesz, 1, "SRM");
		setBooleanProperty("invertx", invertx, "SRM");
		setBooleanProperty("inverty", inverty, "SRM");
		setBooleanProperty("invertz", invertz, "SRM");
		setStringProperty("orientation", orientation, new String[]{"x", "y"}, "SRM");
		setDoubleProperty("travelSpeed", travelSpeed, 0.01, "SRM");
		setDoubleProperty("travelAcceleration", travelAcceleration, 0.0, "SRM");
		setDoubleProperty("liftSpeed", liftSpeed, 0.01, "SRM");
		setDoubleProperty("liftAcceleration", liftAcceleration, 0.0, "SRM");
		setIntegerProperty("positioningTime", positioningTime, 0, "SRM");
		setDoubleProperty("forkSpeed", forkSpeed, 0.01, "SRM");
		setDoubleProperty("forkAcceleration", forkAcceleration, 0.0, "SRM");
		setBooleanProperty("doubleForkMovementTime", doubleForkMovementTime, "SRM");
		setDoubleProperty("forkAdditionalTime", forkAdditionalTime, 0.0, "SRM");
		setDoubleProperty("forkDistanceOverride", forkDistanceOverride, 0.0, "SRM");
		setDoubleProperty("itemRotation", itemRotation, -360, 360, "SRM");
		setListProperty("itemTypesWithDifferentRotation", itemTypesWithDifferentRotation, "SRM", new IntegerListProperty());
		setIntegerProperty("movementOptions", movementOptions, 0, 2, "SRM");
		setIntegerProperty("missingSignalTimeout", missingSignalTimeout, "SRM");
		setIntegerProperty("telegramType", telegramType, "SRM");
		setIntegerProperty("telegramVersion", telegramVersion, "SRM");
		setIntegerProperty("statusVersion", statusVersion, "SRM");
		setDoubleProperty("itemTolerance", itemTolerance, 0.0, "SRM");
		setBooleanProperty("checkForkPlace", checkForkPlace, "SRM");
		setBooleanProperty("opcuaSupport", opcuaSupport, "SRM");
		setStringProperty("opcuaAlertDefintions", opcuaAlertDefintions, "SRM");

		// dimensionClasses registers its own properties on this entity.
		dimensionClasses.onAttributesChanged(this);
		setListProperty("coordinateStep", coordinateStep, "MFS", createPojoListProperty(MfsCube.class).nullable().singleton());
		setListProperty("coordinateStepTp", coordinateStepTp, "MFS", createPojoListProperty(MfsCube.class).nullable().singleton());
		setListProperty("forkPlaceDimension", forkPlaceDimension, "MFS", createPojoListProperty(MfsCube.class).nullable().singleton());
		// The field is exposed under the key maxAllowedMovements, which onPropertiesChanged reads
		// back.
		setIntegerProperty("maxAllowedMovements", maxAllowedRelocations, -1, Integer.MAX_VALUE, "MFS");
		setListProperty("forkReachableCoordinates", forkReachableCoordinates, "MFS", createPojoListProperty(SRMForkReachableCoordinates.class).nullable());
	}

	/**
	 * Reads every edited property back into its field; super.onPropertiesChanged runs last, after
	 * the fields already hold the new values.
	 */
	@Override
	public void onPropertiesChanged() {
		mechanicalName = getStringProperty("mechanicalName");	
		senderId = getIntegerProperty("senderId");
		receiverId = getIntegerProperty("receiverId");
		senderPort = getIntegerProperty("senderPort");
		receiverPort = getIntegerProperty("receiverPort");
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
		doubleForkMovementTime = getBooleanProperty("doubleForkMovementTime");
		forkAdditionalTime = getIntegerProperty("forkAdditionalTime");
		forkDistanceOverride = getDoubleProperty("forkDistanceOverride");
		itemRotation = getDoubleProperty("itemRotation");
		itemTypesWithDifferentRotation = getListProperty("itemTypesWithDifferentRotation", Integer.class);
		movementOptions = getIntegerProperty("movementOptions");
		missingSignalTimeout = getIntegerProperty("missingSignalTimeout");
		telegramType = getIntegerProperty("telegramType");
		telegramVersion = getIntegerProperty("telegramVersion");
		statusVersion = getIntegerProperty("statusVersion");
		itemTolerance = getDoubleProperty("itemTolerance");
		checkForkPlace = getBooleanProperty("checkForkPlace");
		opcuaSupport = getBooleanProperty("opcuaSupport");
		opcuaAlertDefintions = getStringProperty("opcuaAlertDefintions");

		dimensionClasses.onPropertiesChanged(this);
		coordinateStep = getListProperty("coordinateStep", MfsCube.class);
		coordinateStepTp = getListProperty("coordinateStepTp", MfsCube.class);
		forkPlaceDimension = getListProperty("forkPlaceDimension", MfsCube.class);
		maxAllowedRelocations = getIntegerProperty("maxAllowedMovements");
		forkReachableCoordinates = getListProperty("forkReachableCoordinates", SRMForkReachableCoordinates.class);
		super.onPropertiesChanged();
	}

	/**
	 * Fills in defaults for fields absent from older saved JSON so later code can use them without
	 * null checks; dimensionClasses gets its own onLoad only after it is made non-null.
	 */
	@Override
	public void onLoad() {
		super.onLoad();
		// in case we load an older JSON without this property
		if(this.opcuaAlertDefintions == null) {
			this.opcuaAlertDefintions = "";
		}
		// in case we load an older JSON without this property
		if(this.dimensionClasses == null) {
			this.dimensionClasses = new MfsDimensionClasses();
		}
		dimensionClasses.onLoad();
		if (maxAllowedRelocations == null) {
			maxAllowedRelocations = -1;
		}
		if (forkReachableCoordinates == null) {
			forkReachableCoordinates = new ArrayList<>();
		}
		// in case we load an older JSON without this property
		if(itemTypesWithDifferentRotation == null) {	
			itemTypesWithDifferentRotation = new ArrayList<Integer>();
		}
	}

	/**
	 * super.clone copies fields by reference, so the order queue, forced errors and dimension
	 * classes are replaced to keep the clone from sharing them; returns null after logging if
	 * cloning fails.
	 */
	@Override
	public Object clone() {
		try {
			AbstractSRM2 entity = (AbstractSRM2) super.clone();
			entity.orders = new LinkedList<>();
			entity.forcedErrors = new LinkedList<>();
			entity.dimensionClasses = (MfsDimensionClasses) dimensionClasses.clone();
			return entity;
		} catch(Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	/**
	 * Example: senderId 12 gives the alias SRM12.
	 */
	@Override
	public String getAliasId() {
		return "SRM"+senderId;
	}
	
	@Override
	public String getTelegramHandlerId() {
		return Integer.toString(senderId);
	}
	
	/**
	 * Counts the positioning delay after a movement as busy time too.
	 */
	@Override
	public boolean isUtilized() {
		return super.isUtilized() || isPositioning();
	}
	
	/**
	 * Mirrors the canvas-y mapping of fork places: getPlaceOffsety reads invertz in x orientation
	 * and invertx in y orientation, so that flag is toggled. Any other orientation is left
	 * unchanged.
	 */
	@Override
	public void onFlipHorizontal() {
		if (orientation.equals("x")) {
			invertz = !invertz;
			onAttributesChanged();
		} else if (orientation.equals("y")) {
			invertx = !invertx;
			onAttributesChanged();
		}
	}

	/**
	 * Mirrors the canvas-x mapping: getPlaceOffsetx reads invertx in x orientation and invertz in
	 * y orientation.
	 */
	@Override
	public void onFlipVertical() {
		if (orientation.equals("x")) {
			invertx = !invertx;
			onAttributesChanged();
		} else if (orientation.equals("y")) {
			invertz = !invertz;
			onAttributesChanged();
		}
	}

	/**
	 * Swaps the footprint, switches orientation between x and y and toggles one invert flag;
	 * onRotateRight toggles the other flag for each orientation, so the two turns differ only in
	 * which flag changes.
	 */
	@Override
	public void onRotateLeft() {
		double oldSizex = sizex;
		double oldSizey = sizey;
		sizex = oldSizey;
		sizey = oldSizex;
		if (orientation.equals("x")) {
			invertz = !invertz;
			orientation = "y";
		} else if (orientation.equals("y")) {
			invertx = !invertx;
			orientation = "x";
		}
		onAttributesChanged();
	}

	@Override
	public void onRotateRight() {
		double oldSizex = sizex;
		double oldSizey = sizey;
		sizex = oldSizey;
		sizey = oldSizex;
		if (orientation.equals("x")) {
			invertx = !invertx;
			orientation = "y";
		} else if (orientation.equals("y")) {
			invertz = !invertz;
			orientation = "x";
		}
		onAttributesChanged();
	}

	/**
	 * Rebuilds all runtime state for a new run: empty queues and cleared flags, position from
	 * stored properties, connectors looked up again (OPC UA only when enabled), a new lighthouse
	 * helper, zeroed counters and a zeroed 152-byte alert bitmap. resetLastPosition runs last and
	 * also recreates disableLhds, which status output reads.
	 */
	@Override
	public void onReset() {
		super.onReset();
		this.orders = new LinkedList<>();
		this.deleteAllOrders = null;
		this.activeOrder = null;
		this.forcedErrors = new LinkedList<>();
		this.posx = getDoubleProperty("posx");
		this.posy = getDoubleProperty("posy");
		this.posz = getDoubleProperty("posz");
		this.positioning = false;
		this.waitingForTransfer = false;
		this.automaticOff = false;
		this.automaticOffByMfs = false;
		this.maintenance = false;
		this.maintenanceStation = false;
		this.deviceError = false;
		// The connector is looked up by senderId on each reset; if none is found, onValidate and
		// sendTelegram report it.
		this.connector = CoreUtils.getConnectorNGKP(core, senderId, this);
		if (opcuaSupport) {
			this.opcua = (ConnectorOPCUA) core.getEntityByClass(ConnectorOPCUA.class);
		}
		this.lhHelper = new SRM14xxLighthouseHelper(core, this);
		this.totalInputsFork1 = 0;
		this.totalInputsFork2 = 0;
		this.totalInputsFork3 = 0;
		this.totalInputsFork4 = 0;
		// Both prefixes embed mechanicalName; canHandleOpcuaUpdates refuses to write while the
		// name is empty.
		this.opcuaSystemPrefix = "PLANT.PHYSICAL.SRM."+this.mechanicalName+".";
		this.opcuaAlertPrefix = "PLANT.NS.TRIGGERS." + this.mechanicalName;
		this.opcuaAlerts = new byte[152];
		this.disableStatusMessage = false;
		this.ignoreCompletion = false;
		resetLastPosition();		
	}

	/**
	 * Sets all four forks' last coordinates to 0. Then, for each input that is an IRackLocation
	 * with default locations in this space, it parses the first "aisle/x/y/side/depth" entry into
	 * all four forks, so a later input overwrites an earlier one. Example: "1/5/3/2/1" gives aisle
	 * 1, x 5, y 3, side 2, depth 1 for every fork.
	 */
	public void resetLastPosition() {
		lastAisle = new HashMap<>();
		lastX = new HashMap<>();
		lastY = new HashMap<>();
		lastSide = new HashMap<>();
		lastDepth = new HashMap<>();
		// Recreating the set re-enables every LHD on reset.
		disableLhds = new HashSet<>();
		resetLastPosition(lastAisle, 0);
		resetLastPosition(lastX, 0);
		resetLastPosition(lastY, 0);
		resetLastPosition(lastSide, 0);
		resetLastPosition(lastDepth, 0);
		for(Entity input: inputs) {
			try {
				if(input instanceof IRackLocation) {
					IRackLocation location = (IRackLocation) input;
					List<String> locs = new ArrayList<String>(location.getDefaultRackLocations(space));
					if(!locs.isEmpty()) {
						// Each pass writes the same first default location into all four fork
						// entries.
						for(int i = 1; i < placesx * placesy + 1; i++) {
							String[] coordinates = locs.get(0).split("/");
							resetLastPosition(lastAisle, Integer.parseInt(coordinates[0]));
							resetLastPosition(lastX, Integer.parseInt(coordinates[1]));
							resetLastPosition(lastY, Integer.parseInt(coordinates[2]));
							resetLastPosition(lastSide, Integer.parseInt(coordinates[3]));
							resetLastPosition(lastDepth, Integer.parseInt(coordinates[4]));
						}										
					}
				}
			} catch(Exception e) {
				// An input whose default location cannot be read as five integers is skipped.
				continue;
			}
		}
	}
	
	/**
	 * Afterwards keys 1..4 are present, which status, OPC UA and lighthouse code rely on when
	 * reading get(1) to get(4).
	 */
	public void resetLastPosition(Map<Integer,Integer> map, int position) {
		map.put(1, position);
		map.put(2, position);
		map.put(3, position);
		map.put(4, position);
	}

	/**
	 * Keeps items on the forks, drops all orders and clears every mode and error flag. It then
	 * announces the new state by unsolicited status (request id 0), OPC UA reset and lighthouse
	 * update, and triggers itself so processing resumes.
	 */
	public void onRestart() {
		this.orders.clear();
		this.deleteAllOrders = null;
		this.activeOrder = null;
		this.positioning = false;
		this.waitingForTransfer = false;
		// error is inherited; in this class it is the state in which only follow-up orders are
		// accepted.
		this.error = false;
		this.automaticOff = false;
		this.automaticOffByMfs = false;
		this.maintenance = false;
		this.maintenanceStation = false;
		this.deviceError = false;
		this.aisleAccess = false;
		this.aisleAccessGranted = false;
		handleStatusRequest(0);
		handleOpcuaStatusUpdate();
		handleOpcuaAlertReset();
		handleLightouseUpdate();
		triggerEntity();
		triggerObservers();
	}
	
	/**
	 * Announces the initial status to MFS with request id 0, clears OPC UA alerts and starts the
	 * lighthouse helper's order simulation.
	 */
	@Override
	public void onStarted() {
		super.onStarted();
		handleStatusRequest(0);
		handleOpcuaAlertReset();
		handleLightouseOrderSimulation();
	}

	/**
	 * Counts the received item for its fork, which getFork takes from the forkX or forkY tag.
	 */
	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		int fork = getFork(item);
		if(fork == 1) {
			totalInputsFork1++;
		} else if(fork == 2) {
			totalInputsFork2++;
		} else if(fork == 3) {
			totalInputsFork3++;
		} else if(fork == 4) {
			totalInputsFork4++;
		}
		handleOpcuaStatusUpdate();
		handleLightouseUpdate();
	}
	
	/**
	 * Removes the fork place tags so they do not travel with the item to its next entity.
	 */
	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);
		item.delTag("forkX");
		item.delTag("forkY");
		item.delTag("forkZ");
		handleOpcuaStatusUpdate();
		handleLightouseUpdate();
	}
	
	/**
	 * Only TT141x and TT1430 are handled; other telegrams are logged as errors, and TT1430 topics
	 * other than 1, 2 and 4 are ignored.
	 */
	@Override
	public void onTelegram(Telegram telegram) {
		if(telegram instanceof TT141x) {
			TT141x order = (TT141x) telegram;
			// A first TO block with order code 14103 marks a delete-all request; it replaces any
			// pending one and is settled in onTrigger instead of being queued.
			if(order.getToBlocks()[0].getOrder() == 14103) {
				logInfo("MFS requests delete all orders...");
				deleteAllOrders = order;
			} else {
				this.orders.add(order);	
			}			
			triggerEntity();
		} else if(telegram instanceof TT1430) {
			TT1430 tt1430 = (TT1430) telegram;
			if(tt1430.getTopic() == 1) {
				handleStatusRequest(tt1430.getStatusRequestID());
			}
			if(tt1430.getTopic() == 2) {
				handleControlSetting(tt1430);
			}
			if(tt1430.getTopic() == 4) {
				handleSpecialControlSetting(tt1430);
			}
		} else {
			core.logError(this, "unable to handle telegram, unknown telegram type: "+telegram);
		}
	}

	/**
	 * MFS may delete queued orders only while the SRM is in device error or automatic off.
	 */
	public boolean isOrderDeletionAllowed() {
		return isDeviceError() || isAutomaticOff();
	}
	
	/**
	 * Advances the active order through its phases, each guarded by the mode flags: start the next
	 * queued order when idle; after positioning, run the after-move checks and start transfers;
	 * once nothing moves, waits or transfers, complete the order. Phase one does not require
	 * !isError(), so in error state a follow-up order is still taken and then judged by
	 * doCheckBeforeMoving.
	 */
	@Override
	public void onTrigger(Entity entity) {
		doCancelAbortOrders();
		if(!isDeviceError() && !isAutomaticOff() && !isMaintenance() && !isMoving() && !isPositioning() 
				&& !isWaitingForTransfer() && !inTransfer() && getActiveOrder() == null) {
			if(!orders.isEmpty()) {
				activeOrder = orders.remove(0);				
				startTransportOrder(activeOrder);
			}
		}
		if(!isDeviceError() && !isAutomaticOff() && !isMaintenance() && !isError() && !isMoving() && !isPositioning() 
				&& isWaitingForTransfer() && !inTransfer() && getActiveOrder() != null) {
			// A false result either set an error and dropped the order, or means the SRM is
			// waiting for a transfer signal; then waitingForTransfer stays true and a retrigger is
			// already scheduled.
			if(checkAfterMoving(activeOrder)) {
				startItemTransfers(activeOrder);
			}
		}
		if(!isDeviceError() && !isAutomaticOff() && !isMaintenance() && !isError() && !isMoving() && !isPositioning() 
				&& !isWaitingForTransfer() && !inTransfer() && getActiveOrder() != null) {
			// Completion needs a clear error flag; an order that failed is no longer active,
			// because setError(order, code) has already cleared it.
			handleTransportCompletion(activeOrder);
		}
	}

	/**
	 * Settles a pending delete-all request. It is rejected with 14093 when deletion is not allowed
	 * and dropped without reply when the queue is empty; otherwise each queued order is answered
	 * with 14091 once the SRM stands still. While the SRM moves, positions or transfers, the
	 * request stays pending, and the next call after emptying finds the queue empty and clears it.
	 * The active order is not touched.
	 */
	protected void doCancelAbortOrders() {
		if(deleteAllOrders != null) {
			if(!isOrderDeletionAllowed()) {
				handleDataManipulationNotPossible(deleteAllOrders);	
				deleteAllOrders = null;
			} else if(orders.isEmpty()) {
				deleteAllOrders = null;
			} else if(!isMoving() && !isPositioning() && !inTransfer()) {
				while(!orders.isEmpty()) {
					handleTransportDeletion(orders.remove(0));
				}
			}
		}
	}
	
	/**
	 * Runs the pre-move checks, prepares items for GET blocks, then starts movement for the first
	 * GET, PUT, clearance or positioning block. An order without such a block, such as only empty
	 * or reference-run blocks, is completed at once. If the move cannot start,
	 * doStartTransportOrder has already reported the error and the method returns before the
	 * status updates at its end.
	 */
	public void startTransportOrder(TT141x order) {		
		core.logInfo(this, "handle transport order: "+order);	
		if(checkBeforeMoving(order)) {
			// An order that passes the checks, such as a follow-up, clears the
			// waiting-for-follow-up state.
			setError(false);
			boolean moved = false;

			// iterate over all blocks in a first run just to prepare items
			this.prepareItems(order);
			
			// now execute the blocks in the order of the order and handle individual block errors
			for(TT141xTOBlock block: order.getToBlocks()) {
				if(block.isGetOrder() || block.isPutOrder() || block.isClearanceOrder() || block.isPositioningOrder()) {
					if (!doStartTransportOrder(order, block)) {
						return;
					}
					// Only the first movable block positions the SRM; startItemTransfers serves
					// all blocks of the order from that same stop.
					moved = true;
					break;
				}
			}

			if(!moved) {
				handleTransportCompletion(activeOrder);
			}
		}
		
		triggerObservers();
		handleOpcuaStatusUpdate();
		handleLightouseUpdate(order);
	}

	/**
	 * Executes a single TT141x TO block.
	 * 
	 * @param order the TT141x order
	 * @param block the TT141x TO block to execute
	 * @return false in case of errors
	 */
	protected boolean doStartTransportOrder(TT141x order, TT141xTOBlock block) {		
		int aisle = block.getAisle();
		int side = block.getSide();						
		int x = computeX(block.getX());
		int y = block.getY();
		// Positioning blocks aim at depth 1 and skip block restrictions; other blocks aim at the
		// first depth they handle, from computeDepth with index 0. Example: a GET with depth 3 and
		// amount 2 aims at depth 2.
		int depth = block.isPositioningOrder() ? 1 : block.getDepth();
		int amount = block.getTuAmount();
		int placex = getPlacexForFork(block.getLsd());
		int placey = getPlaceyForFork(block.getLsd());
		int currentDepth = computeDepth(block, depth, 0, amount);
		AbstractErrorCode errorCode = new AbstractErrorCode();
		boolean considerBlocks = !block.isPositioningOrder();
		// errorCode receives the reason when no location matches and supplies the acknowledge code
		// that setError sends.
		IRackLocation rackLocation = getRackLocation(aisle, x, y, side, currentDepth, considerBlocks, errorCode);
		if(rackLocation == null) {
			core.logError(this,  "unable to execute order, wrong coordinates: "+order);
			setError(order, errorCode.getTT141xErrorCode());
			return false;
		} else {
			// The target puts Z place 1 of the block's fork over the slot.
			moveToRackLocation(rackLocation, aisle, x, y, side, currentDepth, placex, placey, 1);	
		}		
		return true;
	}
	
	/**
	 * Each completed movement starts the positioning delay; the event calls onPositioningFinished
	 * positioningTime ms later.
	 */
	@Override
	public void onMoved(double x, double y, double z){
		super.onMoved(x, y, z);
		positioning = true;
		SRM2PositioningFinishedEvent event = new SRM2PositioningFinishedEvent();
		event.setTime(core.now()+positioningTime);
		event.setSrm(this);
		core.addEvent(event);
	}

	/**
	 * Without an active order, for example after an error during the move, the SRM becomes idle
	 * instead of waiting for a transfer.
	 */
	@Override
	public void onPositioningFinished() {
		setPositioning(false);
		if(activeOrder != null) {
			setWaitingForTransfer(true);
		}
		triggerEntity();
	}
	
	/**
	 * Empty hook called for each item whose transfer starts; subclasses may override it to track
	 * transfers.
	 */
	protected void trackStartItemTransfer(Item item, IRackLocation location, TT141xTOBlock block, TT141x order) { /* not implemented */ }
	
	/**
	 * Returns the time in ms for one fork stroke. The distance is the straight line from the
	 * current position to the transfer point unless forkDistanceOverride applies. Example:
	 * forkSpeed 1.0 and forkAcceleration 0.6 with TT1411 movement option 1 (and movementOptions 0)
	 * become 0.5 and 0.3. A motion time of 2.0 s gives 2000 ms, 4000 if doubled, plus
	 * forkAdditionalTime.
	 */
	public int forkMotionTime(double startx, double starty, double startz, double stopx, double stopy, double stopz, int depth) {
		double distance = forkDistanceOverride > 0.0 ? forkDistanceOverride * depth : MathUtils.distance(startx, starty, startz, stopx, stopy, stopz);
		double acc = forkAcceleration;
		double speed = forkSpeed;
		if (activeOrder instanceof TT1411) {
			TT1411 order = (TT1411) activeOrder;
			if (movementOptions == 0) {
				if(order.getMovementOptions() == 1) {
					acc = forkAcceleration * 50 / 100.0;
					speed = forkSpeed * 50 / 100.0;
				} else if(order.getMovementOptions() == 2) {
					acc = forkAcceleration * 80 / 100.0;
					speed = forkSpeed * 80 / 100.0;
				}
			} else if(movementOptions == 1) {
				// With movementOptions 1, the order's Z option, if within 30..100, is a percentage
				// of forkAcceleration, applied only while items are on the forks; speed stays
				// unchanged.
				if(!items.isEmpty()) {
					if(order.getMovementOptionsZ() >= 30 && order.getMovementOptionsZ() <= 100) {
						acc = forkAcceleration * order.getMovementOptionsZ() / 100.0;
					}
				}
			}
		}
		double motionTime = MathUtils.motionTime(distance, speed, acc, acc) * 1000.0;
		motionTime = doubleForkMovementTime ? motionTime * 2.0 : motionTime;
		// The cast drops fractions of a millisecond before forkAdditionalTime is added.
		return (int)motionTime + forkAdditionalTime;
	}
	
	/**
	 * Starts the item moves of every block at once from the current stop, all with the same fork
	 * time. Each block records its coordinates as its fork's last position, and before
	 * transferring, the items already on that fork are packed to the end away from the places the
	 * transfer will use.
	 */
	public void startItemTransfers(TT141x order) {
		
		setWaitingForTransfer(false);
		handleLightouseUpdate(order);
		
		for(TT141xTOBlock block: order.getToBlocks()) {
			
			int aisle = block.getAisle();
			int x = computeX(block.getX());
			int y = block.getY();
			int side = block.getSide();
			int depth = block.getDepth();
			int fork = block.getLsd();
			int amount = block.getTuAmount();
			int placex = getPlacexForFork(fork);
			int placey = getPlaceyForFork(fork);
			
			// transferX/Y/Z still hold the target that moveToRackLocation computed for the first
			// movable block.
			int time = forkMotionTime(getInterpolatedPosx(), getInterpolatedPosy(), getInterpolatedPosz(), transferX, transferY, transferZ, depth);
			
			lastAisle.put(fork, aisle);
			lastX.put(fork, x);
			lastY.put(fork, y);
			lastSide.put(fork, side);
			lastDepth.put(fork, depth);
			
			if(block.isGetOrder()) {
				core.logInfo(this, "start get operation for fork "+fork+", number of items to handle: "+amount);
				// compact non-moving items to one side of the fork
				compactToSide(placex, placey, side != 1);
				for(int i = 0; i < amount && i < depth; i++) {
					int currentDepth = computeDepth(block, depth, i, amount);
					IRackLocation location = getRackLocation(aisle, x, y, side, currentDepth);
					// Requires an item here; for rack locations doLocationCheckAfterMoving checks
					// this before onTrigger gets here, and transfer points are checked by the
					// handshake.
					Item item = getItemAtRackLocation(location, this.space, aisle, x, y, side, currentDepth);
					item.setIntegerTag("forkX", placex);
					item.setIntegerTag("forkY", placey);
					item.setIntegerTag("forkZ", computeForkPlace(placesz, side, i, amount));
					// For return-channel GETs at an SdxpBinSRMTransferPoint, a non-empty barcode
					// tag becomes the item id and is reported back in the TU block; otherwise the
					// TU block takes the item's id.
					if(isReturnChannelOrder(block) && isLuIdTrackingLocation(block)) {
						if (item.hasTag("barcode") && !item.getStringTag("barcode").isEmpty()) {
							item.setId(item.getStringTag("barcode"));
							block.getTuBlocks()[i].setTuId(item.getId());
						} else if (!Objects.equals(item.getId(), block.getTuBlocks()[i].getTuId())) {
							block.getTuBlocks()[i].setTuId(item.getId());
						}
					}
					((Entity) location).moveItem(this, item, time);
					trackStartItemTransfer(item, location, block, order);
				}
			} else if(block.isPutOrder()) {
				core.logInfo(this, "start put operation for fork "+fork+", number of items to handle: "+amount);
				// compact non-moving items to one side of the fork
				compactToSide(placex, placey, side == 1);			
				for(int i = 0; i < amount && i < depth; i++) {
					int currentDepth = computeDepth(block, depth, i, amount);
					IRackLocation location = getRackLocation(aisle, x, y, side, currentDepth);
					// Example: placesz 3 and side 2 take index 0 from place 3 and index 1 from
					// place 2.
					Item item = getItemAt(placex, placey, side == 1 ? i + 1 : placesz - i);
					item.setStringTag("space", this.space);
					item.setIntegerTag("aisle", aisle);
					item.setIntegerTag("x", x);
					item.setIntegerTag("y", y);
					item.setIntegerTag("side", side);
					item.setIntegerTag("depth", currentDepth);
					// The amount tag records the item's 1-based position within this block.
					item.setIntegerTag("amount", i + 1);
					moveItem((Entity) location, item, time);	
					trackStartItemTransfer(item, location, block, order);
				}
			} else if(!block.isPositioningOrder()) {
				// we handle both, type D (rackClearanceOrder or transferClearanceOrder) and type E (forkClearanceOrder)				
				if(block.isForkClearanceOrder()) {
					// Fork clearance ignores the block's TU amount and empties every item on that
					// fork, still limited by depth.
					amount = getItemsAtFork(fork);
					core.logInfo(this, "start fork clearance operation for fork "+fork+", number of items to handle: "+amount);
					// compact non-moving items to one side of the fork
					compactToSide(placex, placey, side == 1);	
					for(int i = 0; i < amount && i < depth; i++) {
						int currentDepth = computeDepth(block, depth, i, amount);
						IRackLocation location = getRackLocation(aisle, x, y, side, currentDepth);
						Item item = getItemAt(placex, placey, side == 1 ? i + 1 : placesz - i);
						item.setStringTag("space", this.space);
						item.setIntegerTag("aisle", aisle);
						item.setIntegerTag("x", x);
						item.setIntegerTag("y", y);
						item.setIntegerTag("side", side);
						item.setIntegerTag("depth", currentDepth);
						moveItem((Entity) location, item, time);	
						trackStartItemTransfer(item, location, block, order);
					}
				} else if(block.isRackClearanceOrder() || block.isTransferClearanceOrder()) {
					// Rack or transfer clearance tries up to placesz depths and skips those that
					// hold no item.
					amount = placesz;
					core.logInfo(this, "start rack clearance operation for fork "+fork+", maximum number of items to handle: "+amount);					
					// compact non-moving items to one side of the fork
					compactToSide(placex, placey, side != 1);	
					for(int i = 0; i < amount && i < depth; i++) {
						int currentDepth = computeDepth(block, depth, i, amount);
						IRackLocation location = getRackLocation(aisle, x, y, side, currentDepth);
						Item item = getItemAtRackLocation(location, this.space, aisle, x, y, side, currentDepth);
						if(item != null) {
							item.setIntegerTag("forkX", placex);
							item.setIntegerTag("forkY", placey);
							item.setIntegerTag("forkZ", computeForkPlace(placesz, side, i, amount));
							((Entity) location).moveItem(this, item, time);	
							trackStartItemTransfer(item, location, block, order);
						}
					}
				}
			}
			handleOpcuaStatusUpdate();
		}
	}

	/**
	 * Gives the fork place for the index-th item of a GET or rack clearance. Side 1 fills from
	 * amount downward: placesz 3 and amount 2 give places 2 then 1. Other sides fill the high end:
	 * index 0 gives 0 + (3 - 2) + 1 = 2, and index 1 gives 3.
	 */
	public int computeForkPlace(int places, int side, int index, int amount) {
		if(side == 1) {
			return amount - index;
		} else {
			return index + (places - amount) + 1;
		}
	}
	
	/**
	 * Checks if there is a corresponding forced error matching the given criteria.
	 * Returns an appropriate Pair(ErrorCode, ErrorText) if that is the case or NULL otherwise.
	 * 
	 * @param order
	 * @param execute
	 * @param reset
	 * @return
	 */
	protected Pair<Integer, String> doCheckForcedError(TT141x order, boolean execute, boolean reset) {	
		// search the corresponding TUBlock
		for(TT141xTOBlock block: order.getToBlocks()) {
			// Only GET and PUT blocks are searched, TUs from last to first, and indexes beyond the
			// TU array are skipped. The first match wins, and its non-negative test values
			// overwrite the TU fields in the telegram that is sent back. Both callers pass reset
			// true, so an error flagged reset is removed on its first hit.
			if(block.isGetOrder() || block.isPutOrder()) {
				int amount = block.getTuAmount();
				boolean rack = isRack(block);
				for(int i = 0; i < amount; i++) {					
					int index = amount - i - 1;
					if(index < block.getTuBlocks().length) {
						TT141xTUBlock tu = block.getTuBlocks()[index];
						String tuId = tu.getTuId();
						AbstractSRMError forcedError = getError(tuId, block.isGetOrder(), execute, rack);
						// forced error was found
						if(forcedError != null) {
							// apply test values from the forced error to the TUBlock
							if(forcedError.getTuType() >= 0) {
								tu.setTuType(forcedError.getTuType());
							}
							if(forcedError.getTuLength() >= 0) {
								tu.setLength(forcedError.getTuLength());
							}
							if(forcedError.getTuWidth() >= 0) {
								tu.setWidth(forcedError.getTuWidth());
							}
							if(forcedError.getTuHeight() >= 0) {
								tu.setHeight(forcedError.getTuHeight());
							}
							if(forcedError.getTuWeight() >= 0) {
								tu.setWeight(forcedError.getTuWeight());
							}
							if(reset && forcedError.isReset()) {
								forcedErrors.remove(forcedError);
							}
							return Pair.of(forcedError.getCode(), "error code "+forcedError.getCode()+" forced for TU id "+tuId);						
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Rejects a delete-all request with 14093 by sending the request itself back.
	 */
	public void handleDataManipulationNotPossible(TT141x order) {
		core.logInfo(this, "data manipulation not possible: "+order);
		setAcknowledge(order, 14093);
		sendTelegram(order);
	}
	
	/**
	 * Answers a queued order with 14091 without executing it; blocks already acknowledged above
	 * 14000 keep their code.
	 */
	public void handleTransportDeletion(TT141x order) {
		core.logInfo(this, "delete/abort transport order: "+order);
		setAcknowledge(order, 14091);
		sendTelegram(order);
		triggerEntity();
		triggerObservers();
		handleOpcuaStatusUpdate();
		handleLightouseUpdate();
	}
	
	/**
	 * A forced error found with execute true overrides the normal acknowledge and puts the SRM
	 * into error, so MFS must follow up. Otherwise return-channel orders get 14290 and all others
	 * 14001, and setAcknowledge leaves blocks already marked, such as 14004, alone. activeOrder is
	 * cleared last so the updates above still see it.
	 */
	public void handleTransportCompletion(TT141x order) {	
		core.logInfo(this, "complete transport order: "+order);
		Pair<Integer, String> result = doCheckForcedError(order, true, true);
		if(result != null) {
			logInfo(result.getRight());
			setError(true);
			setAcknowledge(order, result.getLeft());
		} else {
			if(isReturnChannelOrder(order)) {
				setAcknowledge(order, 14290);
			} else {
				setAcknowledge(order, 14001);
			}
		}
		sendTelegram(order);
		// Ends any pending signal wait so the next order starts with a fresh deadline.
		setMissingSignal(-1);
		handleOpcuaStatusUpdate();
		handleLightouseUpdate();
		triggerEntity();
		triggerObservers();
		setActiveOrder(null);
	}

	private boolean isReturnChannelOrder(TT141x order) {
		for(TT141xTOBlock block : order.getToBlocks()) {
			if(isReturnChannelOrder(block)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only GET blocks qualify: an AbstractRack2 at the coordinates must report a return channel
	 * there, and a linked input transfer point must sit at the same aisle, x, y and side.
	 */
	private boolean isReturnChannelOrder(TT141xTOBlock block) {
		if(block.isGetOrder()) {
			int aisle = block.getAisle();
			int side = block.getSide();
			int x = computeX(block.getX());
			int y = block.getY();
			int depth = block.getDepth();
			AbstractRack2 rack = getAbstractRack2Location(aisle, x, y, side, depth);
			if(rack != null) {
				if(rack.containsReturnChannel(aisle, x, y, side)) {
					Optional<Entity> returnChannel = getReturnChannelConveyor(aisle, x, y, side);
					if(returnChannel.isPresent()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * True for GET blocks whose location is an SdxpBinSRMTransferPoint.
	 */
	private boolean isLuIdTrackingLocation(TT141xTOBlock block) {
		if(block.isGetOrder()) {
			int aisle = block.getAisle();
			int side = block.getSide();
			int x = computeX(block.getX());
			int y = block.getY();
			int depth = block.getDepth();
			IRackLocation location = getRackLocation(aisle, x, y, side, depth);
			if(location instanceof SdxpBinSRMTransferPoint) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True if any depth the block handles resolves to a rack; doCheckForcedError uses it to pick
	 * rack or transfer-point test errors.
	 */
	public boolean isRack(TT141xTOBlock block) {
		int aisle = block.getAisle();
		int side = block.getSide();						
		int x = computeX(block.getX());
		int y = block.getY();
		int depth = block.getDepth();
		int amount = block.getTuAmount();
		for(int i = 0; i < amount && i < depth; i++) {
			int currentDepth = computeDepth(block, depth, i, amount);
			boolean isRack = isRack(aisle, x, y, side, currentDepth);
			if(isRack) {
				return true;
			}
		}
		return false;
	}

	public boolean isRack(int aisle, int x, int y, int side, int depth) {
		IRackLocation location = getRackLocation(aisle, x, y, side, depth);
		return location != null && location.isRack();
	}	
	
	/**
	 * Asks the location first; if it reports no item and is stateful, falls back to the item
	 * closest to the slot coordinates within itemTolerance. A null location, or a stateless one
	 * without an item, yields null.
	 */
	public Item getItemAtRackLocation(IRackLocation _location, String _space, int _aisle, int _x, int _y, int _side, int _currentDepth) {
		if(_location == null) {
			return null;
		} else {
			Item item = _location.getItemAtRackLocation(_space, _aisle, _x, _y, _side, _currentDepth);
			if(item != null) {
				return item;
			} else {
				if(!_location.isStateless()) {
					Entity entity = (Entity) _location;
					double x = _location.getRackLocationPosx(_space, _aisle, _x, _y, _side, _currentDepth);
					double y = _location.getRackLocationPosy(_space, _aisle, _x, _y, _side, _currentDepth);
					double z = _location.getRackLocationPosz(_space, _aisle, _x, _y, _side, _currentDepth);
					return CoreUtils.getClostestItem(entity, x, y, z, this.itemTolerance, this.itemTolerance, 0.01);
				}
				return null;
			}
		}		
	}

	public Set<Item> getItemsBetween(IRackLocation _location, String _space, int _aisle, int _x, int _y, int _side, int _currentDepth, Set<Entity> entities) {
		Set<Item> set = new HashSet<>();
		for(Entity entity: entities) {
			set.addAll(getItemsBetween(_location, _space, _aisle, _x, _y, _side, _currentDepth, entity));
		}
		return set;
	}

	/**
	 * Collects the items of a stateful location that lie between the SRM's current x/y, taken at
	 * the slot height z2, and the slot; stateless locations yield an empty set.
	 */
	public Set<Item> getItemsBetween(IRackLocation _location, String _space, int _aisle, int _x, int _y, int _side, int _currentDepth, Entity entity) {
		double x1 = getInterpolatedPosx();
		double y1 = getInterpolatedPosy();
		double x2 = _location.getRackLocationPosx(_space, _aisle, _x, _y, _side, _currentDepth);
		double y2 = _location.getRackLocationPosy(_space, _aisle, _x, _y, _side, _currentDepth);
		double z2 = _location.getRackLocationPosz(_space, _aisle, _x, _y, _side, _currentDepth);
		if(entity instanceof IRackLocation) {
			IRackLocation l = (IRackLocation) entity;
			if(!l.isStateless()) {
				return CoreUtils.getAllItemsBetween(entity, x1, y1, z2, x2, y2, z2, itemTolerance, 1, 1, 100);				
			}
		}
		return Collections.emptySet();
	}

	/**
	 * Plausibility checks run first, and forced test errors are looked for only if they pass. Code
	 * 14281 is expected during follow-up handling and is logged as info. A non-null code rejects
	 * the order through setError; a null code (failed syntax validation) only logs and returns
	 * false, leaving the order active.
	 */
	public boolean checkBeforeMoving(TT141x order) {
		Pair<Integer, String> result = doCheckBeforeMoving(order, true);
		if(result == null) {
			result = doCheckForcedError(order, false, true);
		}
		if(result == null) {
			return true;
		} else {
			if(result.getRight() != null) {
				if(isExpectedError(result.getLeft())) {
					core.logInfo(this, "unable to execute "+getOrderType(order)+": "+result.getRight()+": "+order);
				} else {
					core.logError(this, "unable to execute "+getOrderType(order)+": "+result.getRight()+": "+order);
				}				
			}
			if(result.getLeft() != null) {
				setError(order, result.getLeft());
			}
			return false;
		}
	}
	
	/**
	 * Executes a series of checks before an order can be executed. Includes checks on versions, subtypes, error condition, correct order and fork numbers, etc.
	 * Returns a Pair(ErrorCode, ErrorText) from the first check that fails or NULL otherwise.
	 * 
	 * @param order
	 * @return
	 */
	protected Pair<Integer, String> doCheckBeforeMoving(TT141x order, boolean active) {
		// Checks run block by block in a fixed order and the first failure is returned, so
		// reordering them changes the code MFS sees. With active false the order is checked as
		// queued behind activeOrder: items the active order will put from the same fork are
		// subtracted from the fork count, floored at 0.
		Set<Object> locationsSet = new HashSet<>();
		Set<String> coordinateSet = new TreeSet<>();
		for(TT141xTOBlock block: order.getToBlocks()) {
			int depth = block.isPositioningOrder() ? 1 : block.getDepth();
			int srm = block.getSrm();
			int fork = block.getLsd();
			int forkplace = block.getPlace();
			int amount = block.getTuAmount();
			int total = getItemsAtFork(fork);
			if(!active) {
				for(TT141xTOBlock activeblock: activeOrder.getToBlocks()) {
					if(activeblock.getLsd() == fork && activeblock.isPutOrder()) {
						total -= activeblock.getTuAmount();
						if(total < 0) {
							total = 0;
						}
					}
				}
			}			
			// Example: placesx 1, placesy 2, movementOptions 1, placesz 2 give 2000 + 100 + 20 =
			// 2120, which the order subtype must equal.
			int subtype = getSubtype();
			if(order.getVersion() != this.telegramVersion) {
				return Pair.of(14104, "wrong version");
			}
			if(order.getSubType() != subtype) {
				return Pair.of(14103, "wrong subtype");
			}			
			// Any block type outside this list is rejected with 14130; the empty branch only lets
			// known types through.
			if(block.isEmptyOrder() || block.isClearanceOrder() || block.isPositioningOrder() || block.isGetOrder() 
					|| block.isPutOrder() || block.isReferenceRunOrder() || block.isRoamingOrder()) {				
			} else {
				return Pair.of(14130, "unknown order");
			}
			// In error state every block must be a follow-up or empty block, and outside error no
			// block may be a follow-up. Below version 2, clearance blocks are exempt from both
			// rules as well.
			if(telegramVersion < 2) {
				if(isError() && (!block.isFollowUpOrder() && !block.isClearanceOrder() && !block.isEmptyOrder())) { // follow up empty (or clearance??)
					return Pair.of(14281, "follow up (or clearance) expected");
				}
				if(!isError() && (block.isFollowUpOrder() && !block.isClearanceOrder() && !block.isEmptyOrder())) { // follow up empty (or clearance??)
					return Pair.of(14282, "follow-up not expected");
				}
			} else {
				if(isError() && (!block.isFollowUpOrder() && !block.isEmptyOrder())) { // follow up empty (or clearance??)
					return Pair.of(14281, "follow up expected");
				}
				if(!isError() && (block.isFollowUpOrder() && !block.isEmptyOrder())) { // follow up empty (or clearance??)
					return Pair.of(14282, "follow-up not expected");
				}
			}	
			if(srm != getNumber() && !block.isEmptyOrder()) {
				return Pair.of(14126, "wrong srm number");
			}
			if(fork < 1 && block.isTransportOrder()) {
				return Pair.of(14127, "wrong fork number");
			}	
			if(fork > placesx * placesy && block.isTransportOrder()) {
				return Pair.of(14127, "wrong fork number");
			}	
			if(amount < 1 && block.isTransportOrder()) {
				return Pair.of(14129, "amount is 0 or negative");
			}
			if(amount > placesz && block.isTransportOrder()) {
				return Pair.of(14129, "amount is greater than available places on fork");
			}
			if(amount > block.getTuBlocks().length && block.isTransportOrder()) {
				return Pair.of(14129, "amount is greater than available tu blocks");
			}
			if(block.isGetOrder() && depth < amount) {
				return Pair.of(14125, "depth < amount");
			}		
			if(block.isPutOrder() && depth < amount) {
				return Pair.of(14125, "depth < amount");
			}		
			// Example: placesz 2 with 1 item on the fork leaves 1 free place, so a GET of 2 fails
			// with 14273.
			if(block.isGetOrder() && placesz - total < amount) {
				return Pair.of(14273, "amount is greater than free places on fork");
			}
			if(block.isPutOrder() && total == 0) {
				return Pair.of(14271, "fork is empty");
			}
			if(block.isPutOrder() && total < amount) {
				return Pair.of(14272, "amount is greater than available items on fork");
			}			
			// type D (rackClearanceOrder or transferClearanceOrder) requires an empty fork
			if((block.isRackClearanceOrder() || block.isTransferClearanceOrder()) && getItemsAtFork(fork) > 0) {
				return Pair.of(14273, "fork is not empty");
			}		
			if(checkForkPlace && block.isTransportOrder() && (forkplace < 1 || forkplace > placesz)) {
				return Pair.of(14128, "wrong fork place number");
			}
			if(isLhdDisabled(fork)) {
				return Pair.of(14275, "LHD "+fork+" is disabled");
			}
			// Location checks come last and share their sets across all blocks, so two blocks
			// naming the same slot are caught.
			Pair<Integer, String> result = doLocationPlausibilityCheck(block, locationsSet, coordinateSet);
			if(result != null) {
				return result;
			}
		}
		// Syntax validation runs only after every block passes and returns no code, which
		// checkBeforeMoving treats as a rejection without acknowledge.
		if(!TelegramValidation.syntaxCheck(order, this)) {
			return Pair.of(null, "syntax validation failed");
		}
		return null;
	}
	
	/**
	 * For each depth the block handles, resolves the location with block restrictions (except for
	 * positioning). A missing location reports 14161 if it lies in a blocked area, else the code
	 * set by the lookup. Transfer points are remembered as objects, so two depths on one transfer
	 * point clash even with different coordinates; racks are remembered only by the coordinate
	 * string, e.g. 1/5/3/2/1.
	 */
	protected Pair<Integer, String> doLocationPlausibilityCheck(TT141xTOBlock block, Set<Object> locationsSet, Set<String> coordinateSet) {
		int aisle = block.getAisle();
		int side = block.getSide();						
		int x = computeX(block.getX());
		int y = block.getY();
		int depth = block.isPositioningOrder() ? 1 : block.getDepth();
		int amount = block.getTuAmount();
		for(int i = 0; i < amount && i < depth; i++) {
			int currentDepth = computeDepth(block, depth, i, amount);
			AbstractErrorCode errorCode = new AbstractErrorCode();
			boolean considerBlocks = !block.isPositioningOrder();
			IRackLocation location = getRackLocation(aisle, x, y, side, currentDepth, considerBlocks, errorCode);
			String coordinate = aisle + "/" + x + "/" + y + "/" + side + "/" + currentDepth;
			if(location == null) {
				boolean blocked = canHandleBlockedAreas() && isBlockedLocation(aisle, x, y, side, currentDepth);
				if(blocked) {
					return Pair.of(14161, "location " + coordinate + " in blocked area");
				}
				else {
					return Pair.of(errorCode.getTT141xErrorCode(), "location " + coordinate + " not found (ackCode=" + errorCode.getTT141xErrorCode() + ")");
				}
			}
			else if(locationsSet.contains(location)) {
				return Pair.of(14160, "multiple references to the same location " + coordinate);
			}
			else if(coordinateSet.contains(coordinate)) {
				return Pair.of(14160, "multiple references to the same coordinate " + coordinate);
			}
			else {
				if(!location.isRack()) {
					locationsSet.add(location);
				}				
				coordinateSet.add(coordinate);
			}
		}
		return null;
	}
	
	/**
	 * Used for log text; the last GET, PUT or clearance block decides, so a GET followed by a PUT
	 * is logged as PUT order.
	 */
	public String getOrderType(TT141x order) {
		String type = "order";
		for(TT141xTOBlock block: order.getToBlocks()) {
			if(block.isGetOrder()) {
				type = "GET order";
			} else if(block.isPutOrder()) {
				type = "PUT order";
			} else if(block.isRackClearanceOrder() || block.isTransferClearanceOrder()) {
				type = "CLEARING order";
			}
		}
		return type;
	}
	
	/**
	 * Pair(null, null) from the handshake means keep waiting: nothing is logged or set, and
	 * onTrigger retries when the scheduled trigger fires.
	 */
	public boolean checkAfterMoving(TT141x order) {
		Pair<Integer, String> result = doCheckAfterMoving(order, true);
		if(result == null) {
			return true;
		} else {
			if(result.getRight() != null) {
				core.logError(this, "unable to execute "+getOrderType(order)+": "+result.getRight()+": "+order);
			}
			if(result.getLeft() != null) {
				setError(order, result.getLeft());
			}
			return false;
		}
	}
	
	/**
	 * Executes a series of checks after moving and before items are transferred.
	 * Includes checks on existing items at given coordinates or readiness of transfer interfaces.
	 * Returns a Pair(ErrorCode, ErrorText) from the first check that fails or NULL otherwise.
	 * 
	 * @param order
	 * @return
	 */
	public Pair<Integer, String> doCheckAfterMoving(TT141x order, boolean active) {
		
		// Location checks for every block run before any handshake check. When a check fails with
		// a code, blocks of other forks still at 14000 or below are marked 14004, so the later
		// setError gives the error code only to the failing fork's blocks. A wait result (null
		// code) marks nothing.
		for(TT141xTOBlock block: order.getToBlocks()) {
			Pair<Integer, String> result = doLocationCheckAfterMoving(block, active);
			if(result != null) {
				if(result.getLeft() != null) {
					for(TT141xTOBlock other: order.getToBlocks()) {
						// is another lhd?
						if(other.getLsd() != block.getLsd()) {
							// order was not executed?
							if(other.getAcknowledge() <= 14000) {
								logInfo("have to mark fork "+other.getLsd()+" block with 14004 - not executed - because of issue with other fork "+block.getLsd());
								other.setAcknowledge(14004);									
							}
						}
					}
				}
				return result;
			}
		}
		
		for(TT141xTOBlock block: order.getToBlocks()) {
			Pair<Integer, String> result = doTransferHandshakeCheckAfterMoving(block, active);
			if(result != null) {
				if(result.getLeft() != null) {
					for(TT141xTOBlock other: order.getToBlocks()) {
						// is another lhd?
						if(other.getLsd() != block.getLsd()) {
							// order was not executed?
							if(other.getAcknowledge() <= 14000) {
								logInfo("have to mark fork "+other.getLsd()+" block with 14004 - not executed - because of issue with other fork "+block.getLsd());
								other.setAcknowledge(14004);									
							}
						}
					}
				}
				return result;
			}
		}

		// Runtime validation returns no code, so checkAfterMoving logs it but sets no error.
		if(!TelegramValidation.runtimeCheck(order, this)) {
			return Pair.of(null, "runtime validation failed");
		}

		return null;
	}
	
	/**
	 * Checks rack locations only; doTransferHandshakeCheckAfterMoving handles transfer points. For
	 * GET, flow racks are refused, each slot must hold an item (taken from the return-channel
	 * conveyor when one applies), and other items between the SRM and the slots fail with 14213.
	 * For PUT, flow racks accept only depth 1, each slot must be empty and not a return channel,
	 * and nothing may lie between.
	 */
	public Pair<Integer, String> doLocationCheckAfterMoving(TT141xTOBlock block, boolean active) {
		int aisle = block.getAisle();
		int side = block.getSide();						
		int x = computeX(block.getX());
		int y = block.getY();
		int depth = block.getDepth();
		int amount = block.getTuAmount();
		
		if(block.isGetOrder()) {
			Set<Item> handle = new HashSet<>();	
			Set<Item> between = new HashSet<>();
			for(int i = 0; i < amount && i < depth; i++) {
				int currentDepth = computeDepth(block, depth, i, amount);
				String coordinate = aisle + "/" + x + "/" + y + "/" + side + "/" + currentDepth;
				core.logInfo(this, "check for rack location at coordinate "+coordinate+" to execute get order for fork "+block.getLsd());
				
				IRackLocation location = getRackLocation(aisle, x, y, side, currentDepth);
				if(location != null && location.isRack()) {	
					// get orders are not possible on flow racks
					if(isFlowRackLocation(location, aisle, x, y, side)) {
						return Pair.of(14160, "rack is flow rack");
					}
					// check for availability of item on rack location
					Item item = getItemAtRackLocation(location, this.space, aisle, x, y, side, currentDepth);
					if(isReturnChannelOrder(block)) {
						Optional<Entity> returnChannelConveyor = getReturnChannelConveyor(aisle, x, y, side);
						if(returnChannelConveyor.isPresent()) {
							item = returnChannelConveyor.get().getFirstItem();
						}
					}
					if(item == null) {
						return Pair.of(14212, "rack location empty");
					} else {						
						handle.add(item);		
						between.addAll(getItemsBetween(location, this.space, aisle, x, y, side, currentDepth, (Entity) location));
					}
				}
			}
			// if and only if there are any items between the different places we get - then throw an error
			between.removeAll(handle);
			if(!between.isEmpty()) {
				return Pair.of(14213, "rack location blocked with other items "+between+" when trying to handle "+handle);					
			}
		}
		
		if(block.isPutOrder()) {
			Set<Item> between = new HashSet<>();	
			for(int i = 0; i < amount && i < depth; i++) {
				int currentDepth = computeDepth(block, depth, i, amount);
				String coordinate = aisle + "/" + x + "/" + y + "/" + side + "/" + currentDepth;
				core.logInfo(this, "check for rack location at coordinate "+coordinate+" to execute put order for fork "+block.getLsd());
				IRackLocation location = getRackLocation(aisle, x, y, side, currentDepth);
				if(location != null && location.isRack()) {
					if(isFlowRackLocation(location, aisle, x, y, side) && currentDepth != 1) {
						return Pair.of(14125, "rack location is flow rack but depth to put is not 1");
					}
					// check if corresponding place on rack is free
					Item item = getItemAtRackLocation(location, this.space, aisle, x, y, side, currentDepth);						
					// A return-channel slot counts as occupied for PUT even when no item is found,
					// so the message may show null.
					if(item != null || isReturnChannelOrder(block)) {
						return Pair.of(14211, "rack location already occupied by another item "+item);
					}
					between.addAll(getItemsBetween(location, this.space, aisle, x, y, side, currentDepth, (Entity) location));
					if(!between.isEmpty()) {
						return Pair.of(14213, "other items between found: "+between);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Searches inputs only and returns the first ISRMDiscreteTransferPoint at the given aisle, x,
	 * y and side.
	 */
	private Optional<Entity> getReturnChannelConveyor(int aisle, int x, int y, int side) {
		return getInputs().stream()
				.filter(ISRMDiscreteTransferPoint.class::isInstance)
				.map(ISRMDiscreteTransferPoint.class::cast)
				.filter(tp -> tp.getAisle() == aisle)
				.filter(tp -> tp.getSide() == side)
				.filter(tp -> tp.getX() == x)
				.filter(tp -> tp.getY() == y)
				.map(Entity.class::cast).findFirst();
	}
	
	/**
	 * A rack that is not ready fails at once with 14160. For a transfer point during active
	 * execution, the first failure sets a deadline of now plus missingSignalTimeout, schedules a
	 * retrigger at that time and returns Pair(null, null), meaning wait. Later calls keep waiting
	 * until the deadline has passed, then fail with 14231. Example: now 10000 and timeout 5000
	 * give deadline 15000. With active false it fails at once.
	 */
	public Pair<Integer, String> handleStorageSignalCheckFailure(IRackLocation location, TT141xTOBlock block, boolean active) {
		if(location.isRack()) {
			return Pair.of(14160, "rack location "+location.getId()+" is not ready for get");
		} else {
			if(active) {
				if(getMissingSignal() == -1) {
					core.logInfo(this, "unable to continue GET: location is not ready: wait for storage signal: "+block);
					setMissingSignal(core.now()+getMissingSignalTimeout());
					triggerEntity(this, getMissingSignalTimeout());
					return Pair.of(null, null);
				} else {							
					// check for timeout if the storage signal has never arrived before
					if(getMissingSignal() != -1 && getMissingSignal() <= core.now()) {
						return Pair.of(14231, "missing storage signal timeout is over");
					} else {
						core.logInfo(this, "still waiting for storage signal: "+block);
						return Pair.of(null, null);
					}
				}
			} else {
				return Pair.of(14231, "location is not ready");
			}
		}
	}
	
	/**
	 * Counterpart for PUT and fork clearance, with 14232 as the failure code.
	 */
	public Pair<Integer, String> handleRetrievalSignalCheckFailure(IRackLocation location, TT141xTOBlock block, boolean active) {							
		if(location.isRack()) {
			return Pair.of(14160, "PUT order: rack location " + location.getId() + " is not ready for put");
		} else {
			if(active) {
				if(getMissingSignal() == -1) {
					core.logInfo(this, "unable to continue PUT: location is not ready: wait for retrieval signal: "+block);
					setMissingSignal(core.now()+getMissingSignalTimeout());
					triggerEntity(this, getMissingSignalTimeout());
					return Pair.of(null, null);
				} else {							
					// check for timeout if the retrieval signal has never arrived before
					if(getMissingSignal() != -1 && getMissingSignal() <= core.now()) {
						return Pair.of(14232, "missing retrieval signal timeout is over");
					} else {
						core.logInfo(this, "still waiting for retrieval signal: "+block);
						return Pair.of(null, null);
					}	
				}
			} else {
				return Pair.of(14232, "location is not ready");
			}
		}	
	}
	
	/**
	 * When the subclass supports missing signals, first checks the readiness signal of each
	 * location for GET, PUT, rack or transfer clearance and fork clearance. Then, for GET blocks,
	 * checks the items waiting at transfer points.
	 */
	public Pair<Integer, String> doTransferHandshakeCheckAfterMoving(TT141xTOBlock block, boolean active) {
		int aisle = block.getAisle();
		int side = block.getSide();						
		int x = computeX(block.getX());
		int y = block.getY();
		int depth = block.getDepth();
		int amount = block.getTuAmount();
		
		if(canHandleMissingSignals()) {
			// we handle both, type D (rackClearanceOrder or transferClearanceOrder) and type E (forkClearanceOrder)
			if(amount == 0 && block.isClearanceOrder()) { 
				amount = depth;
			}
			for(int i = 0; i < amount && i < depth; i++) {
				int currentDepth = computeDepth(block, depth, i, amount);
				IRackLocation location = getRackLocation(aisle, x, y, side, currentDepth);
				if(location != null) {					
					if(block.isGetOrder()) {								
						if(!location.readyForGet(this)) {
							return handleStorageSignalCheckFailure(location, block, active);
						}
					} else if(block.isPutOrder()) {
						if(!location.readyForPut(this)) {
							return handleRetrievalSignalCheckFailure(location, block, active);
						}
					} else if(block.isRackClearanceOrder() || block.isTransferClearanceOrder()) {
						if(!location.readyForClearanceGet(this)) {
							return handleStorageSignalCheckFailure(location, block, active);
						}
					} else if(block.isForkClearanceOrder()) {
						if(!location.readyForClearancePut(this)) {
							return handleRetrievalSignalCheckFailure(location, block, active);
						}
					}
				}				
			}	
		}
		
		// found counts all items on the transfer-point entities, expected counts the
		// transfer-point depths. Example: two depths at transfer points holding 1 item in total
		// give found 1 < expected 2, so 14251.
		if(block.isGetOrder()) {
			int found = 0;
			int expected = 0;
			for(int i = 0; i < amount && i < depth; i++) {
				int currentDepth = computeDepth(block, depth, i, amount);
				String coordinate = aisle + "/" + x + "/" + y + "/" + side + "/" + currentDepth;
				core.logInfo(this, "check for TPS location at coordinate "+coordinate+" to execute get order");
	
				IRackLocation location = getRackLocation(aisle, x, y, side, currentDepth);
				if(location != null) {
					if(!location.isRack()) {
						Entity entity = (Entity) location;
						found += entity.getItems().size();
						expected++;
					}
				}
			}
			// at least one item at location
			if(found == 0 && expected > 0) {
				return Pair.of(14251, "no items at TPS location");
			}
			if(found < expected) {
				return Pair.of(14251, "not enough items at TPS location");
			}	
			if(canHandleTuErrors() || canHandleTuTypeErrors()) {
				// item errors (14253 = TU-ID mismatch, 14254 = TU type mismatch)
				// 14253: at least one item at location has equal id and transfer tu id
				// 14254: at least one item at location has equal type and transfer tu type without respecting the type flags
				if(!isReturnChannelOrder(block)) {
					for(int i = 0; i < amount && i < depth; i++) {
						int currentDepth = computeDepth(block, depth, i, amount);
						IRackLocation location = getRackLocation(aisle, x, y, side, currentDepth);
						if(location != null) {
							if(!location.isRack()) {
								TT141xTUBlock tu = block.getTuBlocks()[i];
								if(canHandleTuErrors()) {
									boolean found2 = block.getOrderExtensionBit(1, 1) || location.hasItem(tu.getTuId());
									if(!found2) {
										return Pair.of(14253, "id mismatch at location " + location.toString());
									}
								}
								if(canHandleTuTypeErrors()) {
									boolean found2 = block.getOrderExtensionBit(1, 3) || location.hasItem(tu.getTuType());
									if(!found2) {
										return Pair.of(14254, "type mismatch at location " + location.toString());
									}
								}
							}
						}
					}
				}
			}						
		}
		return null;
	}

	private boolean isFlowRackLocation(IRackLocation _location, int aisle, int x, int y, int side) {
		if(_location instanceof AbstractRack2) {
			AbstractRack2 rack = (AbstractRack2) _location;
			return rack.isFlowRackLocation(this.space, aisle, x, y, side);
		}
		return false;
	}

	/**
	 * Only 14281 (follow-up expected) counts as expected; checkBeforeMoving logs it as info
	 * instead of error.
	 */
	public boolean isExpectedError(Integer errorCode) {
		return errorCode != null && errorCode == 14281;
	}
	
	/**
	 * Codes above 14000 count as final, so only blocks with an order and a code of 14000 or less
	 * are overwritten; this keeps 14004 marks and earlier errors.
	 */
	public void setAcknowledge(TT141x order, int ackCode) {
		for(TT141xTOBlock block: order.getToBlocks()) {
			if(block.hasOrder()) {
				if(block.getAcknowledge() <= 14000) {
					block.setAcknowledge(ackCode);
				}
			}
		}
	}
	
	/**
	 * Enters the error state that requires a follow-up order and ends any signal or transfer wait.
	 * If an order is given, it is acknowledged with the code, sent and dropped as the active
	 * order.
	 */
	public void setError(TT141x order, int errorCode) {
		setError(true);
		setMissingSignal(-1);
		setWaitingForTransfer(false);
		if(order != null) {
			setAcknowledge(order, errorCode);
			sendTelegram(order);
			setActiveOrder(null);
		}
		triggerEntity();
		triggerObservers();
		handleOpcuaStatusUpdate();
		handleLightouseUpdate();
	}
		
	/**
	 * Hooks for subclasses: returning false from these skips the TU id check, the TU type check,
	 * the transfer-point signal handshake or the blocked-area code 14161 respectively.
	 */
	public boolean canHandleTuErrors() {
		return true;
	}
	
	public boolean canHandleTuTypeErrors() {
		return true;
	}
	
	public boolean canHandleMissingSignals() {
		return true;
	}
	
	public boolean canHandleBlockedAreas() {
		return true;
	}
	
	/**
	 * Forks are numbered along the larger of placesx and placesy, and along Y on a tie. Example:
	 * placesx 2, placesy 1 put fork 2 at place x 2, y 1; placesx 1, placesy 2 put it at x 1, y 2.
	 */
	public int getPlacexForFork(int fork) {
		return placesx > placesy ? fork : 1;
	}
	
	public int getPlaceyForFork(int fork) {
		return placesx > placesy ? 1 : fork;
	}
	
	/**
	 * Unknown orientations count as 1 place.
	 */
	public int getPlacesByOrientation() {
		switch(orientation) {
		case "x":
			return placesx;
		case "y":
			return placesy;
		case "z":
			return placesz;
		default:
			return 1;
		}
	}
	
	/**
	 * Identity here; every block X coordinate passes through it, so a subclass can translate X
	 * numbering.
	 */
	public int computeX(int x) {
		return x;
	}

	/**
	 * Gives the depth of the index-th item of a block. GET walks toward the block depth: depth 3
	 * and amount 2 give 2 then 3. Other blocks walk outward from the block depth: depth 3 gives 3
	 * then 2. Results never drop below 0.
	 */
	public int computeDepth(TT141xTOBlock block, int depth, int index, int amount) {
		if(block.isGetOrder()) {
			return Math.max(0, depth - (amount - index - 1));
		} else {
			return Math.max(0, depth - index);
		}
	}
	
	/**
	 * Iterates over all blocks of a given order and looks for GET orders. For each GET
	 * order, it looks up the corresponding rack locations with real items and transfers
	 * that data to the associated internal entity items.
	 * 
	 * @param order
	 */
    public void prepareItems(TT141x order) {
		// Stateful racks and return-channel GETs already hold the real item, which is only
		// unhidden. For stateless racks an item is created from the TU block data and added to the
		// rack with its coordinates as tags, so startItemTransfers has an item to move. This must
		// run before the transfers, so startTransportOrder calls it before moving.
		for(TT141xTOBlock block: order.getToBlocks()) {
			if(block.isGetOrder()) {	
				int aisle = block.getAisle();
				int side = block.getSide();						
				int x = computeX(block.getX());
				int y = block.getY();
				int depth = block.getDepth();
				int amount = block.getTuAmount();
				for(int i = 0; i < amount && i < depth; i++) {
					int currentDepth = computeDepth(block, depth, i, amount);
					IRackLocation location = getRackLocation(aisle, x, y, side, currentDepth);
					if(location != null && location.isRack()) {
						if (!location.isStateless() || isReturnChannelOrder(block)) {
							Item item = getItemAtRackLocation(location, this.space, aisle, x, y, side, currentDepth);
							if (item != null) {
								item.setBooleanTag("hide", false);
							}
						} else {
							TT141xTUBlock tu = block.getTuBlocks()[i];
							Entity rack = (Entity) location;
							Item item = createItem(tu.getTuId(), tu.getTuType(), tu.getTuTypeFlags1(), tu.getTuTypeFlags2(), tu.getLength(), tu.getWidth(), tu.getHeight(), tu.getWeight());
							item.setEntity(rack);
							item.setStringTag("space", this.space);
							item.setIntegerTag("aisle", aisle);
							item.setIntegerTag("x", x);
							item.setIntegerTag("y", y);
							item.setIntegerTag("side", side);
							item.setIntegerTag("depth", currentDepth);
							setItemSizeAndRotation(item, tu.getTuType(), tu.getTuTypeFlags1(), tu.getTuTypeFlags2());
							rack.addItem(null, item);	
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the item rotation and, if a matching MFS item type is configured, the item size.
	 * 
	 * @param item 
	 * @param tuType id of ItemType needed to identify if proper mfs configuration exists.
	 *
	 */
	public void setItemSizeAndRotation(Item item, int tuType, boolean[] typeFlags1, boolean[] typeFlags2) {
		// Sizes come from the first item type with this SOC id across all MfsConfiguration
		// entities and are converted from millimetres to metres, e.g. length 1200 gives sizex 1.2.
		// A length or width of 0 keeps the item's size, and types of 0 or below get only the base
		// rotation.
		item.setRotation(itemRotation);
		if(tuType > 0) {
			configurations:
			for(MfsConfiguration cfg : core.getEntitiesByClass(MfsConfiguration.class)) {
				for(MfsItemType type : cfg.getItemTypes()) {
					if(type.getSocId() == tuType) {
						if (type.getLength() > 0 && type.getWidth() > 0) {
							item.setSizex(type.getLength()/1000d);
							item.setSizey(type.getWidth()/1000d);
						}
						// the first matching item type of any configuration is used
						break configurations;
					}
				}
			}

			if (itemTypesWithDifferentRotation.contains(tuType)){
				item.setRotation(itemRotation + 90);				
			}
			return;
		}
	}
	
	/**
	 * Non-rack IRackLocation entities among inputs and outputs, each once.
	 */
	public Set<Entity> getAllTransferPoints() {
		Set<Entity> set = new HashSet<>();
		for(Entity entity: inputs) {
			if(isTransferpoint(entity)) {
				set.add(entity);
			}
		}
		for(Entity entity: outputs) {
			if(isTransferpoint(entity)) {
				set.add(entity);
			}
		}
		return set;
	} 
	
	/**
	 * Rack IRackLocation entities among inputs and outputs, each once.
	 */
	public Set<Entity> getAllRacks() {
		Set<Entity> set = new HashSet<>();
		for(Entity entity: inputs) {
			if(isRack(entity)) {		
				set.add(entity);
			}
		}		
		for(Entity entity: outputs) {
			if(isRack(entity)) {		
				set.add(entity);
			}
		}
		return set;
	} 
	
	public boolean isTransferpoint(Object object) {
		if(object instanceof IRackLocation) {
			IRackLocation location = (IRackLocation) object;
			if(!location.isRack()) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isRack(Object object) {
		if(object instanceof IRackLocation) {
			IRackLocation location = (IRackLocation) object;
			if(location.isRack()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Automatic is on unless device error, automatic off or maintenance holds; maintenanceStation
	 * alone does not switch it off.
	 */
	public boolean isAutomaticOn() {
		return !isDeviceError() && !isAutomaticOff() && !isMaintenance();
	}
	
	/**
	 * Builds TT1434 for requestId (0 for unsolicited updates from this class) in the layout chosen
	 * by statusVersion and sends it unless status messages are disabled. Fork occupancy is one bit
	 * per threshold: 3 items on a fork set bits 0, 1 and 2 of that fork's byte. Forks 1..4 are
	 * reported whatever the configured fork count.
	 */
	public void handleStatusRequest(int requestId) {
		if(statusVersion == 0 || statusVersion == 1) {
			core.logInfo(this, "handle status request for request id "+requestId+", using version 1");
			TT1434 tt1434 = new TT1434Version1();
			tt1434.setStatusRequestID(requestId);
			tt1434.setTopic(1);
			tt1434.setInt2Byte(orders.size(), 22);	
			tt1434.setInt2Byte(number, 24);
			// Layout 1 reports the last coordinates of fork 1 only.
			tt1434.setInt2Byte(lastAisle.get(1), 26);
			tt1434.setInt2Byte(lastX.get(1), 28);
			tt1434.setInt2Byte(lastY.get(1), 30);
			tt1434.setInt2Byte(lastSide.get(1), 32);
			tt1434.setInt2Byte(lastDepth.get(1), 34);
			tt1434.setInt4Byte(activeOrder != null ? activeOrder.getRequestID() : 0, 36);
			tt1434.setInt4Byte(!orders.isEmpty() ? orders.get(0).getRequestID() : 0, 40);
			tt1434.setBit(isMaintenance(), 16, 0);
			tt1434.setBit(isMaintenanceStation(), 16, 7);
			tt1434.setBit(isError(), 16, 2);
			tt1434.setBit(isAutomaticOn(), 17, 0);
			tt1434.setBit(isLhdDisabled(1), 17, 1);
			tt1434.setBit(isLhdDisabled(2), 17, 2);
			tt1434.setBit(isLhdDisabled(3), 17, 3);
			tt1434.setBit(isLhdDisabled(4), 17, 4);
			tt1434.setBit(isDeviceError(), 17, 6);
			int count1 = getItemsAtFork(1);
			tt1434.setBit(count1 >= 1, 18, 0);	
			tt1434.setBit(count1 >= 2, 18, 1);	
			tt1434.setBit(count1 >= 3, 18, 2);	
			tt1434.setBit(count1 >= 4, 18, 3);
			tt1434.setBit(true, 18, 7);
			int count2 = getItemsAtFork(2);
			tt1434.setBit(count2 >= 1, 19, 0);	
			tt1434.setBit(count2 >= 2, 19, 1);	
			tt1434.setBit(count2 >= 3, 19, 2);	
			tt1434.setBit(count2 >= 4, 19, 3);
			tt1434.setBit(true, 19, 7);
			int count3 = getItemsAtFork(3);
			tt1434.setBit(count3 >= 1, 20, 0);	
			tt1434.setBit(count3 >= 2, 20, 1);	
			tt1434.setBit(count3 >= 3, 20, 2);	
			tt1434.setBit(count3 >= 4, 20, 3);
			tt1434.setBit(true, 20, 7);
			int count4 = getItemsAtFork(4);
			tt1434.setBit(count4 >= 1, 21, 0);	
			tt1434.setBit(count4 >= 2, 21, 1);	
			tt1434.setBit(count4 >= 3, 21, 2);	
			tt1434.setBit(count4 >= 4, 21, 3);
			tt1434.setBit(true, 21, 7);
			sendTelegram(tt1434);	
		} else if(statusVersion == 2) {			
			core.logInfo(this, "handle status request for request id "+requestId+", using version 2");
			TT1434 tt1434 = new TT1434Version2();
			tt1434.setStatusRequestID(requestId);
			tt1434.setTopic(1);
			// Layout 2 counts queued plus active orders, capped at 2, and reports the coordinates
			// of all four forks with a 4-byte X.
			tt1434.setInt2Byte(Math.min(orders.size() + (activeOrder != null ? 1 : 0), 2), 24);	
			tt1434.setInt2Byte(number, 26);
			tt1434.setInt2Byte(lastAisle.get(1), 28);
			tt1434.setInt4Byte(lastX.get(1), 30);
			tt1434.setInt2Byte(lastY.get(1), 34);
			tt1434.setInt2Byte(lastSide.get(1), 36);
			tt1434.setInt2Byte(lastDepth.get(1), 38);
			tt1434.setInt2Byte(0, 40);
			tt1434.setInt2Byte(lastAisle.get(2), 42);
			tt1434.setInt4Byte(lastX.get(2), 44);
			tt1434.setInt2Byte(lastY.get(2), 48);
			tt1434.setInt2Byte(lastSide.get(2), 50);
			tt1434.setInt2Byte(lastDepth.get(2), 52);
			tt1434.setInt2Byte(1, 54);
			tt1434.setInt2Byte(lastAisle.get(3), 56);
			tt1434.setInt4Byte(lastX.get(3), 58);
			tt1434.setInt2Byte(lastY.get(3), 62);
			tt1434.setInt2Byte(lastSide.get(3), 64);
			tt1434.setInt2Byte(lastDepth.get(3), 66);
			tt1434.setInt2Byte(1, 68);
			tt1434.setInt2Byte(lastAisle.get(4), 70);
			tt1434.setInt4Byte(lastX.get(4), 72);
			tt1434.setInt2Byte(lastY.get(4), 76);
			tt1434.setInt2Byte(lastSide.get(4), 78);
			tt1434.setInt2Byte(lastDepth.get(4), 80);
			tt1434.setInt2Byte(1, 82);
			// With two queued orders and none active, both queued request ids are reported;
			// otherwise the active one and the first queued one.
			if (this.orders.size() == 2 && this.activeOrder == null) {
				tt1434.setInt4Byte(orders.get(0).getRequestID(), 84);			
				tt1434.setInt4Byte(orders.get(1).getRequestID(), 88);
			} else {
				tt1434.setInt4Byte(activeOrder != null ? activeOrder.getRequestID() : 0, 84);			
				tt1434.setInt4Byte(!orders.isEmpty() ? orders.get(0).getRequestID() : 0, 88);
			}
			tt1434.setBit(isMaintenance(), 16, 0);
			tt1434.setBit(isMaintenanceStation(), 16, 7);
			tt1434.setBit(isError(), 16, 2);
			tt1434.setBit(isAutomaticOn(), 17, 0);
			tt1434.setBit(isLhdDisabled(1), 17, 1);
			tt1434.setBit(isLhdDisabled(2), 17, 2);
			tt1434.setBit(isLhdDisabled(3), 17, 3);
			tt1434.setBit(isLhdDisabled(4), 17, 4);
			tt1434.setBit(isDeviceError(), 17, 6);
			tt1434.setBit(this.aisleAccess, 18, 0);
			tt1434.setBit(this.aisleAccessGranted, 18, 1);
			tt1434.setBit(this.automaticOffByMfs, 18, 2);
			int count1 = getItemsAtFork(1);
			tt1434.setBit(count1 >= 1, 20, 0);	
			tt1434.setBit(count1 >= 2, 20, 1);	
			tt1434.setBit(count1 >= 3, 20, 2);	
			tt1434.setBit(count1 >= 4, 20, 3);
			tt1434.setBit(true, 20, 7);
			int count2 = getItemsAtFork(2);
			tt1434.setBit(count2 >= 1, 21, 0);	
			tt1434.setBit(count2 >= 2, 21, 1);	
			tt1434.setBit(count2 >= 3, 21, 2);	
			tt1434.setBit(count2 >= 4, 21, 3);
			tt1434.setBit(true, 21, 7);
			int count3 = getItemsAtFork(3);
			tt1434.setBit(count3 >= 1, 22, 0);	
			tt1434.setBit(count3 >= 2, 22, 1);	
			tt1434.setBit(count3 >= 3, 22, 2);	
			tt1434.setBit(count3 >= 4, 22, 3);
			tt1434.setBit(true, 22, 7);
			int count4 = getItemsAtFork(4);
			tt1434.setBit(count4 >= 1, 23, 0);	
			tt1434.setBit(count4 >= 2, 23, 1);	
			tt1434.setBit(count4 >= 3, 23, 2);	
			tt1434.setBit(count4 >= 4, 23, 3);
			tt1434.setBit(true, 23, 7);	
			sendTelegram(tt1434);	
		} else {
			core.logInfo(this, "ignore status request for request id "+requestId+", configured status telegram version unknown");
		}
	}

	/**
	 * Code 1 switches automatic on, clears device error and MFS-off, and triggers so queued orders
	 * resume. Code 2 switches automatic off, marked as MFS-initiated when byte 45 bit 0 is set.
	 * Code 3 switches off with device error and logs the reason. Other codes change nothing, and
	 * status is sent only if automaticOff or deviceError actually changed.
	 */
	public void handleControlSetting(TT1430 tt1430) {
		int controlCode = tt1430.getInt2Byte(16);
		int errorReason = tt1430.getInt2Byte(18);
		boolean _automaticOff = isAutomaticOff();
		boolean _deviceError = isDeviceError();
		if(controlCode == 1) {
			core.logInfo(this, "handle control settings: automatic on: "+tt1430);
			setAutomaticOff(false);
			setAutomaticOffByMfs(false);
			setDeviceError(false);
			triggerEntity();
		} else if(controlCode == 2) {
			core.logInfo(this, "handle control settings: automatic off: "+tt1430);
			if(tt1430.getBit(45, 0)) {
				setAutomaticOffByMfs(true); 
			}
			setAutomaticOff(true);
		} else if(controlCode == 3) {
			core.logInfo(this, "handle control settings: automatic off (error reason is "+errorReason+"): "+tt1430);
			setAutomaticOff(true);
			setDeviceError(true);
		}
		if(_automaticOff != isAutomaticOff() || _deviceError != isDeviceError()) {
			core.logInfo(this, "status has changed");
			handleStatusRequest(0);
			handleOpcuaStatusUpdate();
			handleLightouseUpdate();
		}
	}
	
	/**
	 * Either bit grants aisle access and neither withdraws it; status is reported every time.
	 */
	public void handleSpecialControlSetting(TT1430 tt1430) {
		boolean accessGrantedAdjacentSRMsSwitchedOff = tt1430.getBit(16, 0);
		boolean accessGrantedAdjacentCompartmentsBlocked = tt1430.getBit(16, 1);
		core.logInfo(this, "handle special control settings: aisle access granted "
				+ "(TT1430 topic 4: byte16,bit0="+accessGrantedAdjacentSRMsSwitchedOff
				+ ", byte16,bit1="+accessGrantedAdjacentCompartmentsBlocked +", "
				+ " )");
		if(accessGrantedAdjacentSRMsSwitchedOff || accessGrantedAdjacentCompartmentsBlocked) {			
			setAisleAccessGranted(true);
		} else {
			setAisleAccessGranted(false);
		}
		handleStatusRequest(0);
		handleOpcuaStatusUpdate();
		handleLightouseUpdate();
		triggerEntity();
	}
	
	/**
	 * Republishes all OPC UA status after the server connection is restored.
	 */
	@Override
	public void onServerReconnect() {
		handleOpcuaStatusUpdate();
	}	
	
	/**
	 * Lighthouse output is written only when the helper is connected and the SRM has a mechanical
	 * name.
	 */
	public void handleLightouseError() {
		if(lhHelper.isConnected() && !StringUtils.isEmpty(mechanicalName))  {
			lhHelper.writeTriggerError(mechanicalName, 0, isDeviceError());
		}
	}

	private void handleLightouseOrderSimulation() {
		lhHelper.simulateOrders();
	}
	
	public void handleLightouseUpdate() {
		handleLightouseUpdate(null);
	}	
	
	/**
	 * Sends operation mode, fork 1's last coordinates with the optional order, fork occupancy and
	 * the input counters of forks 1 and 2.
	 */
	public void handleLightouseUpdate(TT141x order) {
		
		if(lhHelper.isConnected() && !StringUtils.isEmpty(mechanicalName)) {
			lhHelper.writeOperationMode(mechanicalName, isAutomaticOff(), isDeviceError(), isMaintenance());
			lhHelper.writeCoordinates(mechanicalName, this.getLastX().get(1), this.getLastY().get(1), this.getLastSide().get(1), this.getLastDepth().get(1), order);
			lhHelper.writeOccupation(mechanicalName, this.items);
			lhHelper.writeIndicators(mechanicalName, totalInputsFork1,  totalInputsFork2);
		}
	}	

	/**
	 * When OPC UA is usable, writes the full status under opcuaSystemPrefix: fork count, four
	 * status bytes, operation mode, activity, fork 1 coordinates, one Barcode and Occupied node
	 * per fork place, and throughput counters.
	 */
	public void handleOpcuaStatusUpdate() {
		if(canHandleOpcuaUpdates()) {
			opcua.writeUnsignedByte(opcuaSystemPrefix+"LAMCount", this.placesx * this.placesy);
			int status1 = MathUtils.bitsToInt(false, activeOrder != null, !orders.isEmpty(), false, false, this.getItemsAtFork(1) > 0, this.getItemsAtFork(1) > 0, false);
			int status2 = MathUtils.bitsToInt(false, !isAutomaticOff(), false, false, isDeviceError(), false, false, false);
			int status3 = MathUtils.bitsToInt(true, true, false, false, false, false, false, false);
			int status4 = MathUtils.bitsToInt(false, !isAutomaticOff(), false, false, true, true, true, false);
			opcua.writeSignedByteArray(opcuaSystemPrefix+"Status", status1, status2, status3, status4);
			// Precedence: device error gives 4, maintenance or maintenance station 2, automatic
			// off 0, otherwise 1.
			int operationMode = 0;
			if(isDeviceError()) {
				operationMode = 4;
			} else if(isMaintenance()) {
				operationMode = 2;
			} else if(isMaintenanceStation()) {
				operationMode = 2;
			} else if(isAutomaticOff()) {
				operationMode = 0;
			} else {
				operationMode = 1;
			}
			opcua.writeUnsignedByte(opcuaSystemPrefix+"OperationMode", operationMode);
			// Activity comes from the first TO block of the active order; order codes without a
			// case leave 0.
			int activity = 0;
			if(activeOrder == null) {
				if(isError()) {
					activity = 0; // waiting for follow-up
				} else {
					activity = 1; // idle
				}
			} else {
				int order = activeOrder.getToBlocks()[0].getOrder();
				if(order == TT141xTOBlock.GET) {
					activity = 2;
				} else if(order == TT141xTOBlock.FOLLOW_UP_GET) {
					activity = 3;
				} else if(order == TT141xTOBlock.PUT) {
					activity = 4;
				} else if(order == TT141xTOBlock.FOLLOW_UP_PUT) {
					activity = 5;
				} else if(order == TT141xTOBlock.FORK_CLEARANCE) {
					activity = 6;
				} else if(order == TT141xTOBlock.POSITIONING) {
					activity = 7;
				}				
			}
			opcua.writeUnsignedByte(opcuaSystemPrefix+"Activity", activity);
			opcua.writeUnsignedInt16(opcuaSystemPrefix+"XCoordinate", this.getLastX().get(1));
			opcua.writeUnsignedByte(opcuaSystemPrefix+"YCoordinate", this.getLastY().get(1));
			opcua.writeUnsignedByte(opcuaSystemPrefix+"SCoordinate", this.getLastSide().get(1));
			opcua.writeUnsignedByte(opcuaSystemPrefix+"DCoordinate", this.getLastDepth().get(1));
			// Places are numbered with x outermost, then y, then z: with 1 x, 2 y and 2 z places,
			// POS_1 is 1/1/1, POS_2 1/1/2, POS_3 1/2/1 and POS_4 1/2/2.
			int pos = 1;
			for(int x = 1; x <= this.placesx; x++) {
				for(int y = 1; y <= this.placesy; y++) {
					for(int z = 1; z <= this.placesz; z++) {
						Item item = this.getItemAt(x, y, z);
						if(item != null) {
							opcua.writeByteString(opcuaSystemPrefix+"POS_"+pos+".Barcode", item.getTrimmedId(), 20, (byte)' ');
							opcua.writeBoolean(opcuaSystemPrefix+"POS_"+pos+".Occupied", true);
						} else {
							opcua.writeByteString(opcuaSystemPrefix+"POS_"+pos+".Barcode", "", 20, (byte)' ');
							opcua.writeBoolean(opcuaSystemPrefix+"POS_"+pos+".Occupied", false);
						}
						pos++;
					}
				}
			}
			// The counters are narrowed to int for the unsigned 32-bit nodes.
			opcua.writeUnsignedInt32(opcuaSystemPrefix+"ThroughputCounters.LHD1", (int)totalInputsFork1);
			opcua.writeUnsignedInt32(opcuaSystemPrefix+"ThroughputCounters.LHD2", (int)totalInputsFork2);
			opcua.writeUnsignedInt32(opcuaSystemPrefix+"ThroughputCounters.LHD3", (int)totalInputsFork3);
			opcua.writeUnsignedInt32(opcuaSystemPrefix+"ThroughputCounters.LHD4", (int)totalInputsFork4);
		}
	}
	
	/**
	 * Clears every alert bit and writes the whole bitmap.
	 */
	public void handleOpcuaAlertReset() {
		if(canHandleOpcuaUpdates()) {			
			core.logDebug(this, "reset all opcua alerts");
			Arrays.fill(this.opcuaAlerts, (byte) 0);
			opcua.writeByteString(opcuaAlertPrefix, this.opcuaAlerts);
		}
	}
	
	/**
	 * Updates the local bitmap even when OPC UA is unavailable and writes it only when usable; an
	 * empty list changes nothing.
	 */
	public void handleOpcuaAlertUpdate(List<OpcuaUtils.OpcuaAlert> alerts) {
		if(!alerts.isEmpty()) {
			for(OpcuaUtils.OpcuaAlert alert: alerts) {
				if(alert.isEnabled()) {
					setOpcuaAlert(alert.getIndex(), true);
				} else {
					setOpcuaAlert(alert.getIndex(), false);
				}
			}
			core.logInfo(this, "updated "+alerts.size()+" alerts to "+Arrays.toString(this.opcuaAlerts));
			if(canHandleOpcuaUpdates()) {					
				this.opcua.writeByteString(opcuaAlertPrefix, this.opcuaAlerts);
			}
		}
	}	
	
	/**
	 * Formats the pattern with mechanicalName, e.g. "alerts_%s.xml" with name A1 gives
	 * "alerts_A1.xml", and loads that node's alerts, taking each alert's enabled state from the
	 * current bitmap. An empty file name or mechanical name, or a load failure, gives an empty
	 * list.
	 */
	public List<OpcuaUtils.OpcuaAlert> loadOpcuaAlerts() {
		String filename = String.format(getOpcuaAlertDefintions(), getMechanicalName());
		if(!filename.isEmpty()) {
			String node = getMechanicalName();
			if(!node.isEmpty() ) {
				try {
					List<OpcuaUtils.OpcuaAlert> result = OpcuaUtils.loadOpcuaAlerts(filename, node);
					for(OpcuaUtils.OpcuaAlert alert: result) {
						if(isOpcuaAlert(alert.getIndex())) {
							alert.setEnabled(true);
						} else {
							alert.setEnabled(false);
						}
					}
					core.logInfo(this, "load "+result.size()+" opcua alert defintions from file "+filename);
					return result;
				} catch(Exception e) {
					core.logError(this, "unable to load opcua alert defintions from file "+filename, e);
					return Collections.emptyList();
				}
			}
		}
		return Collections.emptyList();
	}
	
	/**
	 * Example: index 13 is byte 1, bit 5; indexes past the end of the bitmap are ignored.
	 */
	public void setOpcuaAlert(int index, boolean value) {
		int bytePos = index / 8;
		int bitPos = index % 8;
		if(bytePos < opcuaAlerts.length) {
			if(value) {
				opcuaAlerts[bytePos] = (byte) (opcuaAlerts[bytePos] | (1 << bitPos));
			} else {
				opcuaAlerts[bytePos] = (byte) (opcuaAlerts[bytePos] & ~(1 << bitPos));
			}		
		}
	}
	
	/**
	 * Reads the bit that setOpcuaAlert writes; out-of-range indexes read as false.
	 */
	public boolean isOpcuaAlert(int index) {
		int bytePos = index / 8;
		int bitPos = index % 8;
		if(bytePos < opcuaAlerts.length) {
			int mask = 1 << bitPos;
			return (opcuaAlerts[bytePos] & mask) == mask;
		}		
		return false;
	}	
	
	/**
	 * opcua is looked up only in onReset, so enabling opcuaSupport takes effect after the next
	 * reset.
	 */
	public boolean canHandleOpcuaUpdates() {
		if(opcuaSupport) {
			if(opcua != null) {
				if(!mechanicalName.isEmpty()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Aborts everything. The active order's blocks get 14092, and items created for its GETs in
	 * stateless racks are removed. Each queued order gets 14281 on all blocks and is sent, so MFS
	 * answers with follow-ups. The SRM ends in error state with an empty queue.
	 */
	public void discardOrders() {
		core.logInfo(this, "discarding all orders");
		setWaitingForTransfer(false);
		if(activeOrder != null) {
			for(TT141xTOBlock block: activeOrder.getToBlocks()) {
				if(block.hasOrder()) {
					block.setAcknowledge(14092);
					discardItems(block);
				}
			}
			sendTelegram(activeOrder);
			setError(true);
			setActiveOrder(null);
		}
		for(TT141x order: orders) {
			for(TT141xTOBlock block: order.getToBlocks()) {
				if(block.hasOrder()) {
					block.setAcknowledge(14281); // we want to have follow up order in MFS
				}
			}
			sendTelegram(order);
			setError(true);
			setActiveOrder(null);
		}
		this.orders.clear();
		handleOpcuaStatusUpdate();
	}

	/**
	 * Removes the items that prepareItems created in stateless racks for a GET, found by TU id,
	 * and drops the rack from the pending inputs.
	 */
	public void discardItems(TT141xTOBlock block) {
		if(block.isGetOrder()) {
			int aisle = block.getAisle();
			int side = block.getSide();						
			int x = computeX(block.getX());
			int y = block.getY();
			int depth = block.getDepth();
			int amount = block.getTuAmount();
			for(int i = 0; i < amount && i < depth; i++) {
				int currentDepth = computeDepth(block, depth, i, amount);
				IRackLocation location = getRackLocation(aisle, x, y, side, currentDepth);
				if(location != null && location.isStateless() && location.isRack()) {
					TT141xTUBlock tu = block.getTuBlocks()[i];
					Entity rack = (Entity) location;
					Item item = rack.getItemById(tu.getTuId(), false);
					if(item != null) {
						rack.delItem(null, item);	
						this.currentInputs.remove(rack);
					}
				}
			}
		}
	}
	
	/**
	 * Delegates this SRM agent to the given rack location by computing the correct coordinates.
	 * 
	 * @param location
	 * @param aisle
	 * @param x
	 * @param y 
	 * @param side
	 * @param depth
	 */
	public void moveToRackLocation(IRackLocation location, int aisle, int x, int y, int side, int depth, int placex, int placey, int placez) {
		// compute target position
		transferX = location.getRackLocationPosx(this.space, aisle, x, y, side, depth) - getPlaceOffsetx(placex, placey, placez);
		// The fork place offset is subtracted on all three axes so that the chosen place, not the
		// entity centre, ends up over the slot.
		transferY = location.getRackLocationPosy(this.space, aisle, x, y, side, depth) - getPlaceOffsety(placex, placey, placez);
		transferZ = location.getRackLocationPosz(this.space, aisle, x, y, side, depth) - getPlaceOffsetz(placex, placey, placez);
		// only move along the axes the SRM can travel on
		double startx = getInterpolatedPosx();
		double starty = getInterpolatedPosy();
		double startz = getInterpolatedPosz();
		// Axes the SRM does not travel keep their current value, so their distance and time are 0.
		double stopx = moveAlongX() ? transferX : startx;
		double stopy = moveAlongY() ? transferY : starty;
		double stopz = moveAlongZ() ? transferZ : startz;
		// compute movement time
		int time = movingTime(startx, starty, startz, stopx, stopy, stopz);
		// move to target
		this.setLayer(location.getLayer());
		this.moveEntity(stopx, stopy, stopz, time);
		triggerEntity(this, time);
	}
	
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
	 * When movementOptions is 0, order movement options 1..5 cut travel and lift speed to 90, 80,
	 * 70, 60 or 50 percent. When it is 1 and items are on the forks, an X option within 30..100
	 * sets the travel acceleration percentage. The axes run together, so the longest axis time is
	 * the result.
	 */
	public int movingTime(double startx, double starty, double startz, double stopx, double stopy, double stopz) {
		MovementSpeedOptions options = new MovementSpeedOptions(this);
		if (activeOrder instanceof TT1411) {
			TT1411 order = (TT1411) activeOrder;
			if (movementOptions == 0) {
				if(order.getMovementOptions() == 1) {
					options.setTravelSpeedPercent(90);
					options.setLiftSpeedPercent(90);
				} else if(order.getMovementOptions() == 2) {
					options.setTravelSpeedPercent(80);
					options.setLiftSpeedPercent(80);
				} else if(order.getMovementOptions() == 3) {
					options.setTravelSpeedPercent(70);
					options.setLiftSpeedPercent(70);
				} else if(order.getMovementOptions() == 4) {
					options.setTravelSpeedPercent(60);
					options.setLiftSpeedPercent(60);
				} else if(order.getMovementOptions() == 5) {
					options.setTravelSpeedPercent(50);
					options.setLiftSpeedPercent(50);
				}
			} else if(movementOptions == 1) {
				if(!items.isEmpty()) {
					if(order.getMovementOptionsX() >= 30 && order.getMovementOptionsX() <= 100) {
						options.setTravelAccelerationPercent(order.getMovementOptionsX());
					}					
				}
			}
		}
		int timex = motionTime(startx, stopx, options.getTravelSpeed(), options.getTravelAcceleration());
		int timey = motionTime(starty, stopy, options.getTravelSpeed(), options.getTravelAcceleration());
		int timez = motionTime(startz, stopz, options.getLiftSpeed(), options.getLiftAcceleration());
		return Math.max(Math.max(timex, timey), timez);
	}	

	/**
	 * Converts seconds to ms and truncates; the direction of travel does not matter.
	 */
	protected int motionTime(double start, double stop, double speed, double accelaration) {
		return (int)(MathUtils.motionTime(Math.abs(stop-start), speed, accelaration, accelaration)*1000d);
	}	
	
	/**
	 * The order of the filters matters: disabled status drops TT1434 first, otherwise
	 * ignoreCompletion drops this one telegram of any type and resets itself. Telegrams that pass
	 * get this SRM's ids and sender port and go to the NGKP connector; without a connector they
	 * are logged as errors.
	 */
	public void sendTelegram(NGKPTelegram telegram) {
		if (telegram instanceof TT1434 && this.disableStatusMessage) {
			return;
		}
		if(this.ignoreCompletion) {
			toggleIgnoreCompletion();
			return;
		}
		telegram.setSenderID(senderId);
		telegram.setReceiverID(receiverId);
		telegram.setPort(senderPort);
		if(connector != null) {
			this.connector.sendTelegram(this, telegram);
		} else {
			core.logError(this, "unable to send telegram, no ngkp connector found: "+telegram);
		}
	}
	
	/**
	 * Only items on this fork place that are not moving are repacked, in their current forkZ
	 * order, and their positions are recomputed. left packs them into places 1..n, otherwise into
	 * the top n places: placesz 4 with items at 1 and 3 gives 3 and 4.
	 */
	public void compactToSide(int placex, int placey, boolean left) {
		List<Item> list = new ArrayList<>();
		for(Item item: this.items) {
			if(!item.isMoving()) {
				if(item.getIntegerTag("forkX") == placex && item.getIntegerTag("forkY") == placey){
					list.add(item);
				}
			}
		}
		Collections.sort(list, new Comparator<Item>() {
			@Override
			public int compare(Item item1, Item item2) {
				int place1 = item1.getIntegerTag("forkZ");
				int place2 = item2.getIntegerTag("forkZ");
				if(place1 < place2) {
					return -1;
				} else if(place1 > place2) {
					return 1;
				} else {
					return 0;
				}
			}
		});
		if(left) {
			for(int i = 0; i < list.size(); i++) {
				Item item = list.get(i);
				item.setIntegerTag("forkZ", i+1);
				item.setPosx(getInputOffsetx(null, item));
				item.setPosy(getInputOffsety(null, item));
				item.setPosz(getInputOffsetz(null, item));
			}
		} else {
			for(int i = 0; i < list.size(); i++) {
				Item item = list.get(i);
				item.setIntegerTag("forkZ", (placesz - list.size() + i) + 1);
				item.setPosx(getInputOffsetx(null, item));
				item.setPosy(getInputOffsety(null, item));
				item.setPosz(getInputOffsetz(null, item));
			}
		}
	}

	/**
	 * Manual creation on a fork place: each place index must lie in its 1-based range and the
	 * place must be free; failures are only logged.
	 */
	public void createItemAt(Item item, int placex, int placey, int placez) {
		if(placex < 1 || placex > placesx) {
			core.logError(this, "unable to create item at "+placex+"/"+placey+"/"+placez+", invalid place x");
		} else if(placey < 1 || placey > placesy) {
			core.logError(this, "unable to create item at "+placex+"/"+placey+"/"+placez+", invalid place y");
		} else if(placez < 1 || placez > placesz) {
			core.logError(this, "unable to create item at "+placex+"/"+placey+"/"+placez+", invalid place z");
		} else if(this.getItemAt(placex, placey, placez) != null) {
			core.logError(this, "unable to create item at "+placex+"/"+placey+"/"+placez+", item already exists");
		} else {
			item.setIntegerTag("forkX", placex);
			item.setIntegerTag("forkY", placey);
			item.setIntegerTag("forkZ", placez);
			this.addItem(this, item);
			triggerEntity();
		}
	}
	
	/**
	 * An item in the middle of a transfer cannot be destroyed.
	 */
	public void destroyItemAt(int placex, int placey, int placez) {
		Item item = this.getItemAt(placex, placey, placez);
		if(item == null) {
			core.logError(this, "unable to destroy item at "+placex+"/"+placey+"/"+placez+", no item found");
		} else if (item.isMoving()) {
			core.logError(this, "unable to destroy item at "+placex+"/"+placey+"/"+placez+", item is moving");
		} else {
			this.delItem(this, item);
			triggerEntity();
		}
	}
	
	/**
	 * Returns the first item whose three fork tags match, moving or not.
	 */
	public Item getItemAt(int placex, int placey, int placez) {	
		for(Item item: this.items) {
			if(placex == item.getIntegerTag("forkX") && placey == item.getIntegerTag("forkY") && placez == item.getIntegerTag("forkZ")){
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Counts items on the fork place, including ones still moving onto or off it.
	 */
	public int getItemsAtFork(int fork) {	
		int placex = getPlacexForFork(fork);
		int placey = getPlaceyForFork(fork);
		int result = 0;
		for(Item item: this.items) {
			if(placex == item.getIntegerTag("forkX") && placey == item.getIntegerTag("forkY")){
				result++;
			}
		}
		return result;
	}
	
	/**
	 * Inverse of getPlacexForFork and getPlaceyForFork: the fork number is the tag along the
	 * larger dimension.
	 */
	public int getFork(Item item) {
		if (placesx > placesy) {
			return item.getIntegerTag("forkX");
		} else {
			return item.getIntegerTag("forkY");
		}
	}

	/**
	 * Matches direction (GET or PUT), phase (execute) and rack versus transfer point, then uses
	 * the error's item string as a regular expression against the trimmed TU id; the first match
	 * in list order wins.
	 */
	public AbstractSRMError getError(String item, boolean getError, boolean execute, boolean rack) {
		for(AbstractSRMError _error: forcedErrors) {
			if(_error.isGetError() == getError && _error.isExecute() == execute) {
				if(_error.isRack() == rack) {
					if(item.trim().matches(_error.getItem())) {
						return _error;
					}
				}				
			}
		}
		return null;
	}
	
	/**
	 * Offset along canvas x from the entity centre to the centre of a fork place. In x orientation
	 * the X places are spread over sizex: sizex 2.0 and 2 places give -0.5 for place 1 and 0.5 for
	 * place 2, swapped when invertx is set. In y orientation the Z places are spread the same way,
	 * starting from the opposite end, and invertz swaps them.
	 */
	public double getPlaceOffsetx(int forkx, int forky, int forkz) {
		double resolution;
		if(orientation.equals("y")) {
			// resolution of one place for abstract z index
			resolution = sizex / placesz;
			// "inverting geht mit umrechnen auf versteckte (reflexartige) achse"
			if(isInvertz()) {
				return resolution / 2 +(-sizex / 2) + (forkz - 1) * resolution;
			} else {
				return -(resolution / 2) + sizex / 2 - ((forkz - 1) * resolution);
			}
		} else {
			// resolution of one place for abstract x index
			resolution = sizex / placesx;		
			// "inverting geht mit umrechnen auf versteckte (reflexartige) achse"
			if(isInvertx()) {
				return -(resolution / 2) + sizex / 2 - ((forkx - 1) * resolution);
			} else {
				return resolution / 2 -(sizex / 2) + (forkx - 1) * resolution;
			}
		}
	}

	/**
	 * Canvas y counterpart. In y orientation the X places run from the positive half downward
	 * (sizey 2.0, 2 places: 0.5 then -0.5) unless invertx is set; in x orientation the Z places
	 * run upward (-0.5 then 0.5) unless invertz is set.
	 */
	public double getPlaceOffsety(int forkx, int forky, int forkz) {
		double resolution;
		if(orientation.equals("y")) {
			// resolution of one place for abstract x index
			resolution = sizey / placesx;		
			// "inverting geht mit umrechnen auf versteckte (reflexartige) achse"
			if(isInvertx()) {
				return resolution / 2 - sizey / 2 + ((forkx - 1) * resolution);
			} else {
				return -(resolution / 2) - (-sizey / 2) - ((forkx - 1) * resolution);
			}
		} else {
			// resolution of one place for abstract z index
			resolution = sizey / placesz;
			// "inverting geht mit umrechnen auf versteckte (reflexartige) achse"
			if(isInvertz()) {
				return -(resolution / 2) - (-sizey / 2) - ((forkz - 1) * resolution);
			} else {
				return resolution / 2 - sizey / 2 + ((forkz - 1) * resolution);
			}			
		}
	}
	
	/**
	 * Y places are stacked sizez apart starting at 0: with 2 levels and sizez 1.5, level 2 sits at
	 * 1.5, or level 1 when inverty is set.
	 */
	public double getPlaceOffsetz(int forkx, int forky, int forkz) {
		// resolution of one place for abstract y index (not versteckte (reflexartige) achse)
		double resolution = sizez;
		if(isInverty()) {
			return (placesy - forky) * resolution;
		} else {
			return (forky - 1) * resolution;
		}
	}
	
	/**
	 * Example: 2 forks, movementOptions 1 and 2 places give 2000 + 100 + 20 = 2120; orders must
	 * carry this subtype, and createAppropriateTT141x picks its class from it.
	 */
	public int getSubtype() {
		return (placesx * placesy * 1000) + (movementOptions * 100) + (placesz * 10);
	}
	
	/**
	 * Manual switch-on: clears every stop reason except maintenance and reports status with
	 * request id 0.
	 */
	public void onAutomaticOn() {
		core.logInfo(this, "handle automatic on");
		setAutomaticOff(false);
		setAutomaticOffByMfs(false);
		setMaintenanceStation(false);
		setDeviceError(false);
		setAisleAccess(false);
		setAisleAccessGranted(false);
		handleStatusRequest(0);
		handleOpcuaStatusUpdate();
		handleLightouseUpdate();
		triggerEntity();
	}	

	public void onAutomaticOff() {
		core.logInfo(this, "handle automatic off");
		setAutomaticOff(true);
		handleStatusRequest(0);
		handleOpcuaStatusUpdate();
		handleLightouseUpdate();
		triggerEntity();
	}
	
	/**
	 * Entering maintenance aborts all orders through discardOrders before reporting.
	 */
	public void onMaintenenceOn() {
		core.logInfo(this, "handle maintenance on");
		setMaintenance(true);
		discardOrders();
		handleStatusRequest(0);
		handleOpcuaStatusUpdate();
		handleLightouseUpdate();
		triggerEntity();
	}	

	public void onMaintenenceOff() {
		core.logInfo(this, "handle maintenance off");
		setMaintenance(false);
		handleStatusRequest(0);
		handleOpcuaStatusUpdate();
		handleLightouseUpdate();
		triggerEntity();
	}
	
	/**
	 * Maintenance station also switches automatic off and aborts all orders.
	 */
	public void onMaintenanceStationOn() {
		core.logInfo(this, "handle maintenance station on");
		setMaintenanceStation(true);
		setAutomaticOff(true);
		discardOrders();
		handleStatusRequest(0);
		handleOpcuaStatusUpdate();
		handleLightouseUpdate();
		triggerEntity();
	}

	public void onMaintenanceStationOff() {
		core.logInfo(this, "handle maintenance station off");
		setMaintenanceStation(false);
		handleStatusRequest(0);
		handleOpcuaStatusUpdate();
		triggerEntity();
	}

	@Override
	public void switchError() {
		if (deviceError) {
			onDeviceErrorOff();
		} else {
			onDeviceErrorOn();
		}
	}
	
	/**
	 * Device error aborts all orders and, when connected, sets the lighthouse error trigger;
	 * onDeviceErrorOff also clears the OPC UA alerts.
	 */
	public void onDeviceErrorOn() {
		core.logInfo(this, "handle device error on");
		setDeviceError(true);
		discardOrders();
		handleStatusRequest(0);
		handleOpcuaStatusUpdate();
		handleLightouseUpdate();
		handleLightouseError();
		triggerEntity();
	}	
	
	public void onDeviceErrorOff() {
		core.logInfo(this, "handle device error off");
		setDeviceError(false);
		handleStatusRequest(0);
		handleOpcuaStatusUpdate();
		handleOpcuaAlertReset();
		handleLightouseUpdate();
		handleLightouseError();
		triggerEntity();
	}
	
	/**
	 * A request switches automatic off and clears any grant; MFS grants access through TT1430
	 * topic 4. Repeated requests while one is active are ignored, and onAutomaticOn and onRestart
	 * clear it.
	 */
	public void onAisleAccess() {
		if(!aisleAccess) {
			core.logInfo(this, "handle manual aisle access");
			setAutomaticOff(true);
			setAisleAccess(true);
			setAisleAccessGranted(false);
			handleStatusRequest(0);
			handleOpcuaStatusUpdate();
			handleLightouseUpdate();
			triggerEntity();
		}
	}
		
	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new SRMRuntimeDialog(parent);
	}

	/**
	 * Draws the outline, then the same polygon inset by 2 pixels at each corner as an inner
	 * border; the corner adjustments take the corners in the order top-left, top-right,
	 * bottom-right, bottom-left.
	 */
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		this.onPlacesDraw(g, viewport);
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		xpointsi[0] += +2;
		ypointsi[0] += +2;
		xpointsi[1] += -2;
		ypointsi[1] += +2;
		xpointsi[2] += -2;
		ypointsi[2] += -2;
		xpointsi[3] += +2;
		ypointsi[3] += -2;	
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		if(viewport.showDetails(core)) {
			g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
			// "[errors]" shows that forced test errors are configured.
			boolean errors = forcedErrors != null && !forcedErrors.isEmpty();
			if(errors) {
				g.drawString("[errors]", xpointsi[0] + 4, ypointsi[0] + 28);	
			}		
		}
	}

	public void onPlacesDraw(Graphics g, Viewport viewport) {
		g.setColor(core.linkColor);
		drawBoundsX(g, viewport);
		drawBoundsZ(g, viewport);
		if(viewport.showDetails(core)) {
			drawCoordinates(g, viewport);
		}
	}
	
	/**
	 * Draws separator lines at each place centre plus half a place width. The loop runs from 0 to
	 * placesx + 1 so the outer edges are covered, and lines outside the outline are skipped.
	 * Example: sizex 2.0, 2 places, x orientation: place 1 centre -0.5 plus 0.5 gives a line at
	 * the entity centre.
	 */
	public void drawBoundsX(Graphics g, Viewport viewport) {
		double offx = ((sizex / placesx) / 2);
		double offy = ((sizey / placesx) / 2);
		for(int placex = 0; placex <= placesx + 1; placex++) {
			if(orientation.equals("x")) {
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
	 * Same for Z places, which lie along canvas y in x orientation and along canvas x in y
	 * orientation.
	 */
	public void drawBoundsZ(Graphics g, Viewport viewport) {
		double offx = ((sizex / placesz) / 2);
		double offy = ((sizey / placesz) / 2);
		for(int placez = 0; placez <= placesz + 1; placez++) {
			if(orientation.equals("y")) {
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
	 * Labels each place centre as x/1/z for the first Y level only, and adds "[disabled]" when
	 * isLhdDisabled(placex) holds.
	 */
	public void drawCoordinates(Graphics g, Viewport viewport) {
		FontMetrics metrics = g.getFontMetrics();
		for(int placex = 1; placex <= placesx; placex++) {
			for(int placez = 1; placez <= placesz; placez++) {
				double x = getInterpolatedPosx() + getPlaceOffsetx(placex, 1, placez);
				double y = getInterpolatedPosy() + getPlaceOffsety(placex, 1, placez);
				int px = viewport.transformXToViewport(x);
				int py = viewport.transformYToViewport(y);
				if(px > xpointsi[0] && px < xpointsi[1]) {
					if(py > ypointsi[0] && py < ypointsi[2]) {
						String details = placex + "/" + 1 + "/" + placez;
						py = py - metrics.getHeight() / 2 + metrics.getAscent();
						if (isLhdDisabled(placex)) {
							g.drawString(details, px - metrics.stringWidth(details) / 2, py - 2);
							details = "[disabled]";
							g.drawString(details, px - metrics.stringWidth(details) / 2, py + 10);
						} else {
							g.drawString(details, px - metrics.stringWidth(details) / 2, py + 4);
						}
					}
				}
			}
		}		

	}
	
	/**
	 * Items on the forks are drawn at their place's offset, taken from the fork tags; the input
	 * entity is not used.
	 */
	@Override
	public double getInputOffsetx(Entity input, Item item) {
		int forkx = item.getIntegerTag("forkX");
		int forky = item.getIntegerTag("forkY");
		int forkz = item.getIntegerTag("forkZ");
		return getPlaceOffsetx(forkx, forky, forkz);
	}

	@Override
	public double getInputOffsety(Entity input, Item item) {
		int forkx = item.getIntegerTag("forkX");
		int forky = item.getIntegerTag("forkY");
		int forkz = item.getIntegerTag("forkZ");
		return getPlaceOffsety(forkx, forky, forkz);
	}	
	
	@Override
	public double getInputOffsetz(Entity input, Item item) {
		int forkx = item.getIntegerTag("forkX");
		int forky = item.getIntegerTag("forkY");
		int forkz = item.getIntegerTag("forkZ");
		return getPlaceOffsetz(forkx, forky, forkz);
	}	

	/**
	 * Do not use this method directly, but use getRackLocation(aisle, x, y, side, depth, considerBlocks, errorCode) instead
	 * and consider block restrictions.
	 * 
	 * @deprecated
	 */
	@Deprecated
	public IRackLocation getRackLocation(int aisle, int x, int y, int side, int depth, AbstractErrorCode errorCode) {
		return getRackLocation(aisle, x, y, side, depth, true, errorCode);
	}
	
	/**
	 * First pass: any IRackLocation2 that accepts the coordinates wins, with block restrictions
	 * checked when asked; otherwise a plain non-rack location that accepts them. Second pass:
	 * plain racks. So transfer points and IRackLocation2 entities take precedence over plain
	 * racks. A match on IRackLocation2 clears errorCode, and a miss on a plain location leaves
	 * code 0 in it.
	 */
	public IRackLocation getRackLocation(int aisle, int x, int y, int side, int depth, boolean considerBlocks, AbstractErrorCode errorCode) {
		// get all targets first
		Set<Entity> set = this.getLinked();
		for(Entity entity : set) {
			if(entity instanceof IRackLocation2) {
				IRackLocation2 location = (IRackLocation2) entity;
				// consider also blocking
				if(location.containsRackLocation(this.space, aisle, x, y, side, depth, considerBlocks, errorCode)) {
					errorCode.clear();
					return location;
				}
			} else if(entity instanceof IRackLocation) {
				IRackLocation location = (IRackLocation) entity;
				if(!location.isRack()) {
					if(location.containsRackLocation(this.space, aisle, x, y, side, depth)) {
						return location;
					} else {
						errorCode.setErrorCode(0); // fallback
					}
				}
			}
		}
		// get all racks next
		for(Entity entity : set) {
			// it is an error in case of IRackLocation2 for the next step not to consider all racks, otherwise we would miss a potential blocking condition
			if(!(entity instanceof IRackLocation2)) {
				if(entity instanceof IRackLocation) {
					IRackLocation location = (IRackLocation) entity;
					if(location.isRack()) {
						if(location.containsRackLocation(this.space, aisle, x, y, side, depth)) {
							return location;
						} else {
							errorCode.setErrorCode(0); // fallback
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Variant without block restrictions or error code: among linked IRackLocation entities,
	 * transfer points come first, then racks.
	 */
	public IRackLocation getRackLocation(int aisle, int x, int y, int side, int depth) {
		// get all targets first
		Set<IRackLocation> set = this.getLinked(IRackLocation.class);
		for(IRackLocation location : set) {
			if(!location.isRack()) {
				if(location.containsRackLocation(this.space, aisle, x, y, side, depth)) {
					return location;
				} 
			}
		}
		// get all racks next
		for(IRackLocation location : set) {
			if(location.isRack()) {
				if(location.containsRackLocation(this.space, aisle, x, y, side, depth)) {
					return location;
				} 
			}
		}
		return null;
	}

	/**
	 * Returns the first linked AbstractRack2 that contains the coordinates and ignores other
	 * location types.
	 */
	public AbstractRack2 getAbstractRack2Location(int aisle, int x, int y, int side, int depth) {
		Set<AbstractRack2> set = this.getLinked(AbstractRack2.class);
		for(AbstractRack2 location : set) {
			if(location.containsRackLocation(this.space, aisle, x, y, side, depth)) {
				return location;
			} 
		}
		return null;
	}
	
	/**
	 * Asks each linked AbstractRack2 whether x, y and depth in this space are blocked; aisle and
	 * side are not passed on.
	 */
	public boolean isBlockedLocation(int aisle, int x, int y, int side, int depth) {
		Set<AbstractRack2> set = this.getLinked(AbstractRack2.class);
		for(AbstractRack2 location : set) {
			if(location.isBlocked(this.space, x, y, depth)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * This version sets only the TU id; the other TU data is there for subclasses that build
	 * fuller items.
	 */
	public Item createItem(String tuId, int type, boolean[] typeFlags1, boolean[] typeFlags2, int length, int width, int height, int weight) {
		Item item = new Item();
		item.setId(tuId);
		return item;
	}
	
	/**
	 * Chooses the telegram class from the fork count and places (the thousands and tens of the
	 * subtype), accepts movement option digits 0, 1 and 2, and stamps the version and the exact
	 * subtype. Example: subtype 2120 with type 1411 gives a TT1411Subtype2020 carrying 2120.
	 * TT1413 supports only the 1020 and 2020 families, and other combinations return null.
	 */
	public TT141x createAppropriateTT141x() {
		int subtype = getSubtype();
		if(this.telegramType == 1411) {
			if(subtype == 1010 || subtype == 1110 || subtype == 1210) {
				TT1411 tt1411 = new TT1411Subtype1010();
				tt1411.setVersion(this.telegramVersion);
				tt1411.setSubType(subtype);				
				return tt1411;
			}
			if(subtype == 1020 || subtype == 1120 || subtype == 1220) {
				TT1411 tt1411 = new TT1411Subtype1020();
				tt1411.setVersion(this.telegramVersion);
				tt1411.setSubType(subtype);				
				return tt1411;
			}
			if(subtype == 1030 || subtype == 1130 || subtype == 1230) {
				TT1411 tt1411 = new TT1411Subtype1030();
				tt1411.setVersion(this.telegramVersion);
				tt1411.setSubType(subtype);				
				return tt1411;
			}
			if(subtype == 1040 || subtype == 1140 || subtype == 1240) {
				TT1411 tt1411 = new TT1411Subtype1040();
				tt1411.setVersion(this.telegramVersion);
				tt1411.setSubType(subtype);				
				return tt1411;
			}
			if(subtype == 2010 || subtype == 2110 || subtype == 2210) {
				TT1411 tt1411 = new TT1411Subtype2010();
				tt1411.setVersion(this.telegramVersion);
				tt1411.setSubType(subtype);				
				return tt1411;
			}
			if(subtype == 2020 || subtype == 2120 || subtype == 2220) {
				TT1411 tt1411 = new TT1411Subtype2020();
				tt1411.setVersion(this.telegramVersion);
				tt1411.setSubType(subtype);				
				return tt1411;
			}
			if(subtype == 2040 || subtype == 2140 || subtype == 2240) {
				TT1411 tt1411 = new TT1411Subtype2040();
				tt1411.setVersion(this.telegramVersion);
				tt1411.setSubType(subtype);				
				return tt1411;
			}
			if(subtype == 4010 || subtype == 4110 || subtype == 4210) {
				TT1411 tt1411 = new TT1411Subtype4010();
				tt1411.setVersion(this.telegramVersion);
				tt1411.setSubType(subtype);				
				return tt1411;
			}				
		}
		if(this.telegramType == 1413) {
			if(subtype == 1020 || subtype == 1120 || subtype == 1220) {
				TT1413 tt1413 = new TT1413Subtype1020();
				tt1413.setVersion(this.telegramVersion);
				tt1413.setSubType(subtype);				
				return tt1413;
			}			
			if(subtype == 2020 || subtype == 2120 || subtype == 2220) {
				TT1413 tt1413 = new TT1413Subtype2020();
				tt1413.setVersion(this.telegramVersion);
				tt1413.setSubType(subtype);				
				return tt1413;
			}
		}
		return null;
	}
	
	/**
	 * The first matching state wins: ignored completion (grey), disabled status (violet),
	 * positioning or moving, any stop or error state, aisle access requested but not granted,
	 * aisle access granted, active order, any disabled LHD, and finally idle.
	 */
	@Override
	public Color getBackgroundColor() {
		if (ignoreCompletion) {
			return new Color(169, 169, 169);
		} else if (disableStatusMessage) {
			return new Color(238, 130, 238);
		} else if (isPositioning()) {
			return core.entityBusyColor;
		} else if(isMoving()) {
			return core.entityBusyColor;
		} else if(isError() || isAutomaticOff() || isAutomaticOffByMfs() || isDeviceError() || isMaintenance() || isMaintenanceStation()) {
			return core.entityErrorColor;
		} else if(isAisleAccess() && !isAisleAccessGranted()) {
			return core.entityOccupiedColor1;
		} else if(isAisleAccess()) {
			return core.entityErrorColor;
		} else if(activeOrder != null) {
			return core.entityOccupiedColor2;
		} else if (!disableLhds.isEmpty()) {
			return core.entityInterruptColor;
		} else {
			return core.entityIdleColor;
		}
	}
	
	/**
	 * For one LHD, stop and error states take precedence over its disabled state, unlike in
	 * getBackgroundColor.
	 */
	public Color getBackgroundColorLHD(int lhdNr) {
		if(isError() || isAutomaticOff() || isAutomaticOffByMfs() || isDeviceError() || isMaintenance() || isMaintenanceStation()) {
			return core.entityErrorColor;
		} else if (isLhdDisabled(lhdNr)) {
			return core.entityInterruptColor;
		} else if (isPositioning()) {
			return core.entityBusyColor;
		} else if(isMoving()) {
			return core.entityBusyColor;
		} else if(isAisleAccess() && !isAisleAccessGranted()) {
			return core.entityOccupiedColor1;
		} else if(isAisleAccess()) {
			return core.entityErrorColor;
		} else if(activeOrder != null) {
			return core.entityOccupiedColor2;
		} else {
			return core.entityIdleColor;
		}
	}
	
	/**
	 * waitingForFollowUp shows the error flag, which here means MFS must send a follow-up order.
	 */
	@Override
	public String getToolTip() {
		return super.getToolTip()
		+ "<br>activeOrder=" + (getActiveOrder() != null)
		+ "<br>orderBuffer=" + orders.size()
		+ "<br>automatic=" + isAutomaticOn()
		+ "<br>maintenance=" + isMaintenance()
		+ "<br>maintenanceStation=" + isMaintenanceStation()
		+ "<br>deviceError=" + isDeviceError()
		+ "<br>waitingForTransfer=" + isWaitingForTransfer()
		+ "<br>waitingForFollowUp=" + isError();
	}
	
	/**
	 * The checks use the connector and opcua found at the last reset. The alert file pattern is
	 * formatted with mechanicalName, and a pattern that String.format rejects is reported as
	 * invalid instead of being thrown.
	 */
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		if(mechanicalName.isEmpty()) {
			results.add(new ValidationMessage(this, "mechanicalName", "mechanical name is empty"));
		}
		if(connector == null) {
			results.add(new ValidationMessage(this, "connector", "no NGKP connector found", ValidationMessage.Severity.HIGH));
		}
		if(connector != null && !connector.hasConnection(senderPort, receiverPort)) {
			results.add(new ValidationMessage(this, "connector", "no NGKP connection found for sender port "+senderPort+" and receiver port "+receiverPort, ValidationMessage.Severity.HIGH));
		}		
		if(opcuaSupport && opcua == null) {
			results.add(new ValidationMessage(this, "OPCUA", "no OPCUA connector found", ValidationMessage.Severity.LOW));
		}
		if(!opcuaAlertDefintions.isEmpty()) {
			try {
				File file = new File(String.format(opcuaAlertDefintions, mechanicalName));
				if(!file.exists()) {
					results.add(new ValidationMessage(this, "OPCUA", "OPCUA alert defintion file '"+file+"' does not exists", ValidationMessage.Severity.MEDIUM));
				}
			} catch(Exception e) {
				results.add(new ValidationMessage(this, "OPCUA", "OPCUA alert defintion file pattern '"+opcuaAlertDefintions+"' is invalid", ValidationMessage.Severity.MEDIUM));
			}
		}
		dimensionClasses.onValidate(this, results);
	}

	// --- generated getters/setters from here ---
	
	public String getMechanicalName() {
		return mechanicalName;
	}

	public void setMechanicalName(String mechanicalName) {
		this.mechanicalName = mechanicalName;
	}

	@Override
	public int getSenderId() {
		return senderId;
	}
	
	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}
	
	@Override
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

	public String getSpace() {
		return space;
	}

	public void setSpace(String space) {
		this.space = space;
	}

	public int getPlacesx() {
		return placesx;
	}

	public void setPlacesx(int placesx) {
		this.placesx = placesx;
	}

	public int getPlacesy() {
		return placesy;
	}

	public void setPlacesy(int placesy) {
		this.placesy = placesy;
	}

	public int getPlacesz() {
		return placesz;
	}

	public void setPlacesz(int placesz) {
		this.placesz = placesz;
	}

	public boolean isInvertx() {
		return invertx;
	}
	
	public void setInvertx(boolean invertx) {
		this.invertx = invertx;
	}
	
	public boolean isInverty() {
		return inverty;
	}
	
	public void setInverty(boolean inverty) {
		this.inverty = inverty;
	}

	public boolean isInvertz() {
		return invertz;
	}

	public void setInvertz(boolean invertz) {
		this.invertz = invertz;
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
	
	public boolean isDoubleForkMovementTime() {
		return doubleForkMovementTime;
	}

	public void setDoubleForkMovementTime(boolean doubleForkMovementTime) {
		this.doubleForkMovementTime = doubleForkMovementTime;
	}

	/**
	 * Returns the int field widened to double.
	 */
	public double getForkAdditionalTime() {
		return forkAdditionalTime;
	}

	public void setForkAdditionalTime(int forkAdditionalTime) {
		this.forkAdditionalTime = forkAdditionalTime;
	}

	public double getItemRotation() {
		return itemRotation;
	}

	public void setItemRotation(double itemRotation) {
		this.itemRotation = itemRotation;
	}

	public List<Integer> getItemTypesWithDifferentRotation() {
		return itemTypesWithDifferentRotation;
	}

	public int getMovementOptions() {
		return movementOptions;
	}

	public void setMovementOptions(int movementOptions) {
		this.movementOptions = movementOptions;
	}

	public int getMissingSignalTimeout() {
		return missingSignalTimeout;
	}

	public void setMissingSignalTimeout(int missingSignalTimeout) {
		this.missingSignalTimeout = missingSignalTimeout;
	}
	
	public int getTelegramType() {
		return telegramType;
	}

	public void setTelegramType(int telegramType) {
		this.telegramType = telegramType;
	}

	public int getTelegramVersion() {
		return telegramVersion;
	}

	public void setTelegramVersion(int telegramVersion) {
		this.telegramVersion = telegramVersion;
	}
	
	public int getStatusVersion() {
		return statusVersion;
	}

	public void setStatusVersion(int statusVersion) {
		this.statusVersion = statusVersion;
	}

	public double getItemTolerance() {
		return itemTolerance;
	}

	public void setItemTolerance(double itemTolerance) {
		this.itemTolerance = itemTolerance;
	}

	public boolean isCheckForkPlace() {
		return checkForkPlace;
	}

	public void setCheckForkPlace(boolean checkForkPlace) {
		this.checkForkPlace = checkForkPlace;
	}

	public boolean isOpcuaSupport() {
		return opcuaSupport;
	}

	public void setOpcuaSupport(boolean opcuaSupport) {
		this.opcuaSupport = opcuaSupport;
	}

	public ConnectorNGKP getConnector() {
		return connector;
	}

	public void setConnector(ConnectorNGKP connector) {
		this.connector = connector;
	}

	/**
	 * Returns the live queue, so changes made through it affect order processing directly.
	 */
	public List<TT141x> getOrders() {
		return orders;
	}

	public void setOrders(List<TT141x> orders) {
		this.orders = orders;
	}

	public TT141x getActiveOrder() {
		return activeOrder;
	}

	public void setActiveOrder(TT141x activeOrder) {
		this.activeOrder = activeOrder;
	}
	
	public List<AbstractSRMError> getForcedErrors() {
		return forcedErrors;
	}

	public void setForcedErrors(List<AbstractSRMError> forcedErrors) {
		this.forcedErrors = forcedErrors;
	}

	public Map<Integer, Integer> getLastAisle() {
		return lastAisle;
	}

	public void setLastAisle(Map<Integer, Integer> lastAisle) {
		this.lastAisle = lastAisle;
	}

	public Map<Integer, Integer> getLastX() {
		return lastX;
	}

	public void setLastX(Map<Integer, Integer> lastX) {
		this.lastX = lastX;
	}

	public Map<Integer, Integer> getLastY() {
		return lastY;
	}

	public void setLastY(Map<Integer, Integer> lastY) {
		this.lastY = lastY;
	}

	public Map<Integer, Integer> getLastSide() {
		return lastSide;
	}

	public void setLastSide(Map<Integer, Integer> lastSide) {
		this.lastSide = lastSide;
	}

	public Map<Integer, Integer> getLastDepth() {
		return lastDepth;
	}

	public void setLastDepth(Map<Integer, Integer> lastDepth) {
		this.lastDepth = lastDepth;
	}

	public boolean isPositioning() {
		return positioning;
	}

	public void setPositioning(boolean positioning) {
		this.positioning = positioning;
	}

	public boolean isWaitingForTransfer() {
		return waitingForTransfer;
	}

	public void setWaitingForTransfer(boolean waitingForTransfer) {
		this.waitingForTransfer = waitingForTransfer;
	}

	public boolean isAutomaticOff() {
		return automaticOff;
	}

	public void setAutomaticOff(boolean automaticOff) {
		this.automaticOff = automaticOff;
	}

	public boolean isAutomaticOffByMfs() {
		return automaticOffByMfs;
	}

	public void setAutomaticOffByMfs(boolean automaticOffByMfs) {
		this.automaticOffByMfs = automaticOffByMfs;
	}
	
	public boolean isMaintenance() {
		return maintenance;
	}

	public void setMaintenance(boolean maintenance) {
		this.maintenance = maintenance;
	}

	public boolean isMaintenanceStation() {
		return maintenanceStation;
	}

	public void setMaintenanceStation(boolean maintenanceStation) {
		this.maintenanceStation = maintenanceStation;
	}

	public boolean isDeviceError() {
		return deviceError;
	}

	public void setDeviceError(boolean deviceError) {
		this.deviceError = deviceError;
	}

	public boolean isAisleAccess() {
		return aisleAccess;
	}

	public void setAisleAccess(boolean aisleAccess) {
		this.aisleAccess = aisleAccess;
	}

	public boolean isAisleAccessGranted() {
		return aisleAccessGranted;
	}

	public void setAisleAccessGranted(boolean aisleAccessGranted) {
		this.aisleAccessGranted = aisleAccessGranted;
	}

	public long getMissingSignal() {
		return missingSignal;
	}

	public void setMissingSignal(long missingSignal) {
		this.missingSignal = missingSignal;
	}

	public double getTransferX() {
		return transferX;
	}

	public void setTransferX(double transferX) {
		this.transferX = transferX;
	}

	public double getTransferY() {
		return transferY;
	}

	public void setTransferY(double transferY) {
		this.transferY = transferY;
	}

	public double getTransferZ() {
		return transferZ;
	}

	public void setTransferZ(double transferZ) {
		this.transferZ = transferZ;
	}

	public ConnectorOPCUA getOpcua() {
		return opcua;
	}

	public void setOpcua(ConnectorOPCUA opcua) {
		this.opcua = opcua;
	}

	public String getOpcuaSystemPrefix() {
		return opcuaSystemPrefix;
	}

	public void setOpcuaSystemPrefix(String opcuaSystemPrefix) {
		this.opcuaSystemPrefix = opcuaSystemPrefix;
	}

	public String getOpcuaAlertPrefix() {
		return opcuaAlertPrefix;
	}

	public void setOpcuaAlertPrefix(String opcuaAlertPrefix) {
		this.opcuaAlertPrefix = opcuaAlertPrefix;
	}

	public byte[] getOpcuaAlerts() {
		return opcuaAlerts;
	}

	public void setOpcuaAlerts(byte[] opcuaAlerts) {
		this.opcuaAlerts = opcuaAlerts;
	}
	
	public String getOpcuaAlertDefintions() {
		return opcuaAlertDefintions;
	}

	public void setOpcuaAlertDefintions(String opcuaAlertDefintions) {
		this.opcuaAlertDefintions = opcuaAlertDefintions;
	}

	/**
	 * disableLhds exists only after resetLastPosition, which onReset runs.
	 */
	public boolean isLhdDisabled(int lhdNumber) {
		return disableLhds.contains(lhdNumber);
	}

	public void setLhdDisabled(int lhdNumber, boolean disabled) {
		if (disabled) {
			disableLhds.add(lhdNumber);
		} else {
			disableLhds.remove(lhdNumber);
		}
	}

	@Override
	public MfsDimensionClasses getDimensionClasses() {
		return dimensionClasses;
	}

	@Override
	public void setDimensionClasses(MfsDimensionClasses dimensionClasses) {
		this.dimensionClasses = dimensionClasses;
	}
	
	/**
	 * coordinateStep is kept as a one-element list for the editor; CoreUtils converts between that
	 * list and a single cube.
	 */
	@Override
	public MfsCube getCoordinateStep() {
		return CoreUtils.getSingletonProperty(coordinateStep);
	}

	@Override
	public void setCoordinateStep(MfsCube cube) {
		this.coordinateStep = CoreUtils.setSingletonProperty(cube);
	}
	
	public void setForkReachableCoordinates(List<SRMForkReachableCoordinates> forkReachableCoordinates) {
		this.forkReachableCoordinates = forkReachableCoordinates;
	}

	@Override
	public MfsCube getCoordinateStepTp() {
		return CoreUtils.getSingletonProperty(coordinateStepTp);
	}

	@Override
	public void setCoordinateStepTp(MfsCube cube) {
		this.coordinateStepTp = CoreUtils.setSingletonProperty(cube);
	}

	@Override
	public MfsCube getForkPlaceDimension() {
		return CoreUtils.getSingletonProperty(forkPlaceDimension);
	}

	@Override
	public void setForkPlaceDimension(MfsCube cube) {
		this.forkPlaceDimension = CoreUtils.setSingletonProperty(cube);
	}

	public int getMaxAllowedRelocations() {
		return maxAllowedRelocations;
	}

	/**
	 * Alias matching the editor key maxAllowedMovements.
	 */
	public int getMaxAllowedMovements() {
		return maxAllowedRelocations;
	}

	public void setMaxAllowedRelocations(int maxAllowedRelocations) {
		this.maxAllowedRelocations = maxAllowedRelocations;
	}
	
	public List<SRMForkReachableCoordinates> getForkReachableCoordinates() {
		return forkReachableCoordinates;
	}

	public boolean hasForkReachableCoordinates() {
		return forkReachableCoordinates != null && !forkReachableCoordinates.isEmpty();
	}

	/**
	 * Returns the first entry for this LHD number, or null when there is none or the list is
	 * missing.
	 */
	public SRMForkReachableCoordinates getForkReachableCoordinates(int lhdNumber) {
		if (forkReachableCoordinates != null) {
			for (SRMForkReachableCoordinates reachable : forkReachableCoordinates) {
				if (reachable.getLhdNumber() == lhdNumber) {
					return reachable;
				}
			}
		}
		return null;
	}

	@Override
	public String getMfsServiceName() {
		return mfsServiceName;
	}

	public void setMfsServiceName(String mfsServiceName) {
		this.mfsServiceName = mfsServiceName;
	}

	/**
	 * Reports the single NGKP connection this entity uses, with its id, ports and NGKP ids.
	 */
	@Override
	public List<ConnectorNGKPConnection> getNGKPConnections() {
		return Arrays.asList(new ConnectorNGKPConnection(getId(), null, senderPort, receiverPort, senderId, receiverId));
	}

	@Override
	public boolean hasWmsProperties() {
		return true;
	}

	/**
	 * Flips whether TT1434 status telegrams are suppressed.
	 */
	public void toggleStatusMessage() {
		if (!this.disableStatusMessage) {
			this.disableStatusMessage = true;
		} else {
			this.disableStatusMessage = false; 
		}
		
	}
	
	/**
	 * Flips the one-shot flag; sendTelegram clears it again after dropping one telegram.
	 */
	public void toggleIgnoreCompletion() {
		if (!this.ignoreCompletion) {
			this.ignoreCompletion = true;
		} else {
			this.ignoreCompletion = false; 
		}

	}
}
