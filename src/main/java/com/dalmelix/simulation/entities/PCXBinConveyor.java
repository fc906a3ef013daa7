package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.PCXBinConveyorRuntimeDialog;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ListPropertyEditFunction;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.mfs.MfsConfiguration;
import com.dalmelix.simulation.events.PCXPickedEvent;
import com.dalmelix.simulation.events.PCXStationQueryEvent;
import com.dalmelix.simulation.events.PCXTubQueryEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegram;
import com.dalmelix.simulation.telegrams.pcx.content.IoChange;
import com.dalmelix.simulation.telegrams.pcx.content.IoChangeCurState;
import com.dalmelix.simulation.telegrams.pcx.content.IoChangeInput;
import com.dalmelix.simulation.telegrams.pcx.content.Query;
import com.dalmelix.simulation.telegrams.pcx.content.QueryPttQuery;
import com.dalmelix.simulation.telegrams.pcx.content.Response;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseCompletion;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseException;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseFlags;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseLost;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseOccupied;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseOp;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseOperations;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePickstart;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePtt;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseQuery;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseReader;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseReaderr;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseReadwrong;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseScale;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseSize;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseStation;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseTiming;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseTo;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseUnknown;
import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnectionType;
import com.dalmelix.simulation.utils.CoreUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JFrame;

import org.apache.commons.lang3.StringUtils;

/**
 * Entity for PCX bin system automation.
 */
public class PCXBinConveyor extends AbstractConveyor implements IDeleteTelegramSender {
	private static final long serialVersionUID = 1L;
	private static final String INVALID_LU_TYPE_DETECTED = "0";

	// persistence properties
	protected String pcxId; // optional, link to PCX controller
	protected String stationName; // name of the station
	protected String nodeName; // node name for routing

	protected String overflowNode;
	protected int queryTimeout; // timeout if no query-station telegram was received in ms
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected boolean stationQuery; // true if scanner handles station queries
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected boolean tubQuery; // true if conveyor handles tub queries
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected boolean tubStop; // true if bins have to wait for a move order/pick order before they can leave the conveyor
	protected int pickTime; // transfer time for one order line

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected boolean pickFromExceptions; // check that the pick-from bin is still present after picking
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected boolean pickToExceptions; // check that the pick-to bins are present after picking

	protected List<PCXBinRoutingStrategy> routingStrategies; // how output ports are selected
	protected List<PCXBinDevice> devices; // I/Os and Sensors of the PCX bin conveyor
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected int sequenceOrder; // sort order of this conveyor
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected boolean lengthDetection; // send length information to the PCX controller
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected boolean widthDetection; // send width information to the PCX controller
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected boolean heightDetection; // send height information to the PCX controller
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected boolean weightDetection; // send weight information to the PCX controller
	
	@StringProperty(allowedProvider = "itemTypeNames",
			 tooltip = "configure which LU types are detected by their dimensions here.<br>" +
			 		   "an empty list means that type detection is disabled",	
			 category = "Sensors")
	public List<String> luTypesForTypeDetection; // which LU types are detectable
	
	@PropertyTooltip("MFS: true if noreads and noscans should trigger a booking in MFS which means WMS will be informed.")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected boolean mfsForceNoReadBooking;
	
	@PropertyTooltip("MFS: priority value for announcement of target. higher value has more priority.")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected int multipleDirectionsPriority;

	// runtime properties
	protected transient PCXBinController controller;
	protected transient Map<String, PCXBinConveyor> nodes; // station nodes (nodeName -> entity)
	@RuntimeState
	protected transient boolean picking; // true if currently picking
	@RuntimeState
	protected transient boolean manualPicking; // ask user for pick result
	protected transient boolean sendLostTelegram; // true if lost telegram should be send to PCX controller (after a delete)

	public PCXBinConveyor() {
		sizex = 0.8;
		sizey = 0.8;
		sizez = 1.0;
		transferSpeed = 0.6;
		transferDelay0 = 0;
		transferDelay1 = 0;
		transferDelay2 = 0;
		defaultOutputPort = 0;
		pcxId = "";
		stationName = "";
		nodeName = "";
		overflowNode = "";
		pickTime = 5000;
		pickFromExceptions = false;
		pickToExceptions = false;
		tubStop = false;
		stationQuery = false;
		tubQuery = false;
		queryTimeout = 10000;
		routingStrategies = new ArrayList<>();
		// The default table has one entry for node "*" on port 0, the same row the Auto edit
		// function writes for at most one output.
		routingStrategies.add(new PCXBinRoutingStrategy("*", 0));
		devices = new ArrayList<>();
		sequenceOrder = 0;
		lengthDetection = false;
		widthDetection = false;
		heightDetection = false;
		weightDetection = false;
		mfsForceNoReadBooking = false;
		luTypesForTypeDetection = new ArrayList<>();
		multipleDirectionsPriority = 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLoad() {
		super.onLoad();

		// Loaded data can leave these lists null. Later loops iterate over them without a null
		// check.
		if (routingStrategies == null) {
			routingStrategies = new ArrayList<>();
		}
		if (devices == null) {
			devices = new ArrayList<>();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setStringProperty("pcxId", pcxId, "PCX Bin Conveyor");
		setStringProperty("stationName", stationName, "PCX Bin Conveyor");
		setStringProperty("nodeName", nodeName, "PCX Bin Conveyor");
		setStringProperty("overflowNode", overflowNode, "PCX Bin Conveyor");
		setBooleanProperty("stationQuery", stationQuery, "PCX Bin Conveyor");
		setBooleanProperty("tubQuery", tubQuery, "PCX Bin Conveyor");
		setBooleanProperty("tubStop", tubStop, "PCX Bin Conveyor");
		setIntegerProperty("queryTimeout", queryTimeout, 0, "PCX Bin Conveyor");
		setIntegerProperty("pickTime", pickTime, 0, "PCX Bin Conveyor");
		setBooleanProperty("pickFromExceptions", pickFromExceptions, "PCX Bin Conveyor");
		setBooleanProperty("pickToExceptions", pickToExceptions, "PCX Bin Conveyor");
		setListProperty("routingStrategies", routingStrategies, "PCX Bin Conveyor", createPojoListProperty(PCXBinRoutingStrategy.class));
		setListProperty("devices", devices, "PCX Bin Conveyor", createPojoListProperty(PCXBinDevice.class));
		setIntegerProperty("sequenceOrder", sequenceOrder, "PCX Bin Conveyor");
		setBooleanProperty("mfsForceNoReadBooking", mfsForceNoReadBooking, "PCX Bin Conveyor");
		setBooleanProperty("lengthDetection", lengthDetection, "Sensors");
		setBooleanProperty("widthDetection", widthDetection, "Sensors");
		setBooleanProperty("heightDetection", heightDetection, "Sensors");
		setBooleanProperty("weightDetection", weightDetection, "Sensors");
		setIntegerProperty("multipleDirectionsPriority", multipleDirectionsPriority, 0, "MFS");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPropertiesChanged() {
		pcxId = getStringProperty("pcxId");
		stationName = getStringProperty("stationName");
		nodeName = getStringProperty("nodeName");
		overflowNode = getStringProperty("overflowNode");
		stationQuery = getBooleanProperty("stationQuery");
		tubQuery = getBooleanProperty("tubQuery");
		tubStop = getBooleanProperty("tubStop");
		queryTimeout = getIntegerProperty("queryTimeout");
		pickTime = getIntegerProperty("pickTime");
		pickFromExceptions = getBooleanProperty("pickFromExceptions");
		pickToExceptions = getBooleanProperty("pickToExceptions");
		routingStrategies = getListProperty("routingStrategies", PCXBinRoutingStrategy.class);
		devices = getListProperty("devices", PCXBinDevice.class);
		sequenceOrder = getIntegerProperty("sequenceOrder");
		lengthDetection = getBooleanProperty("lengthDetection");
		widthDetection = getBooleanProperty("widthDetection");
		weightDetection = getBooleanProperty("weightDetection");
		heightDetection = getBooleanProperty("heightDetection");
		mfsForceNoReadBooking = getBooleanProperty("mfsForceNoReadBooking");
		multipleDirectionsPriority = getIntegerProperty("multipleDirectionsPriority");
		super.onPropertiesChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object clone() {
		try {
			PCXBinConveyor entity = (PCXBinConveyor) super.clone();
			// The lists are copied so changes to the clone's lists leave this entity's alone. The
			// elements in them stay shared.
			entity.routingStrategies = new ArrayList<>(routingStrategies);
			entity.devices = new ArrayList<>(devices);
			entity.luTypesForTypeDetection = new ArrayList<>(luTypesForTypeDetection);
			return entity;
		}
		catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e, e);
			// The failure is logged and null is returned instead of a copy.
			return null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getCategory() {
		return "Bin";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReset() {
		super.onReset();

		// get reference to the connected PCX controller
		controller = CoreUtils.getPCXBinController(core, pcxId);

		// reset runtime properties
		manualPicking = false;
		picking = false;
		sendLostTelegram = false;

		// collect map of available station nodes
		nodes = new HashMap<>();
		// Without a controller, nodes stays empty. With one, a duplicate node name within the
		// station keeps the last conveyor put, and this conveyor is included under its own node.
		if (controller != null) {
			for (Entity entity : controller.getEntities()) {
				if (entity instanceof PCXBinConveyor) {
					PCXBinConveyor conveyor = (PCXBinConveyor) entity;
					if (conveyor.sameStation(this)) {
						nodes.put(conveyor.getNodeName(), conveyor);
					}
				}
			}
		}

		// reset current state for all I/Os and Sensors
		for (PCXBinDevice device : devices) {
			// Each device's current state goes back to its configured state.
			device.setCurrentState(device.getState());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStartOutput(Entity output, Item item) {
		super.onStartOutput(output, item);
		Bin bin = (Bin) item;
		// Any output that is not a PCXBinConveyor with an equal pcxId counts as leaving the
		// station. Objects.equals also treats two null ids as equal.
		if (!isSamePcxId(output)) {
			// bin leaves station
			core.logInfo(this, "bin " + bin + " leaves station, clear all data");
			bin.setPcxMoveOrder(null);
			bin.setPcxPickOrder(null);
			bin.setAnnounced(false);
			// lastNode is cleared so the next station's completion telegram does not report a node
			// of this station as "at".
			bin.setStringTag("lastNode", "");
			bin.setBooleanTag("unknown", false);
			bin.setBooleanTag("noread", false);
			bin.setStringTag("wrongread", null);
			bin.setBooleanTag("picked", false);
		}
	}

	private boolean isSamePcxId(Entity entity) {
		if (entity instanceof PCXBinConveyor) {
			PCXBinConveyor conveyor = (PCXBinConveyor) entity;
			return Objects.equals(conveyor.getPcxId(), pcxId);
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		Bin bin = (Bin) item;

		// reset runtime properties
		picking = false;

		// get current move order for bin
		PCXBinMoveOrder order = bin.getPcxMoveOrder();

		// optional, handle type detection
		handleLuTypeDetection(bin);
		
		// check if bin has to be stopped at this station
		if (order != null) {
			// Move completion needs both the station and the node to match. Completion clears the
			// bin's move order, so the station query below can then pass its guard for the same
			// bin.
			if (stationName.equals(order.getStation()) && nodeName.equals(order.getNode())) {
				handleMoveCompletion(bin, order);
			}

			// setup timeout if needed
			if (order.isTimeoutMode()) {
				// The local order reference is used, so the timeout trigger is still scheduled
				// after completion has cleared the bin's move order. The timeout is in seconds; 30
				// becomes a trigger in 30000 ms.
				triggerEntity(this, order.getTimeout() * 1000L);
			}
		}

		// handle bin scanner station query telegram
		if (stationQuery) {
			// optional, do not handle station query if a read error occurred
            if (!hasReadError(bin)) {
				handleStationQuery(bin);
            }
		}

		// handle bin scanner tub query telegram
		if (tubQuery) {
			handleTubQuery(bin);
		}
	}

	private void handleLuTypeDetection(Bin bin) {
		// An empty list disables detection. When no configured type fits the bin's dimensions, the
		// tag is set to INVALID_LU_TYPE_DETECTED.
		if (!luTypesForTypeDetection.isEmpty()) {
            String typeName = getItemTypeNameByBinDimensions(bin);
            if (StringUtils.isBlank(typeName)) {
				typeName = INVALID_LU_TYPE_DETECTED;
            }
			bin.setStringTag("LuType", typeName);
		}
	}

	private boolean hasReadError(Bin bin) {
		return bin.getBooleanTag("noread") || StringUtils.isNotBlank(bin.getStringTag("wrongread"));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onOutput(Entity output, Item item) {
		// check if a lost telegram has to be send
		if (sendLostTelegram && controller != null) {
			sendLostTelegram = false;

			// create response telegram object
			Response response = new Response();

			// create station object
			ResponseStation station = new ResponseStation();

			// create response flags to indicate that tub is lost
			ResponseFlags flags = new ResponseFlags();
			ResponseLost lost = new ResponseLost();
			lost.setAt(nodeName);
			flags.setLost(lost);

			// update data
			station.setAt(item.hasTag("lastNode") ? item.getStringTag("lastNode") : nodeName);
			station.setFrom(stationName);
			station.setTo(nodeName);
			station.setBox(item.getId());

			// update fields from bin if possible
			station.setOrder("");
			station.setFlags(flags);
			if (item instanceof Bin) {
				Bin bin = (Bin) item;
				PCXBinMoveOrder moveOrder = bin.getPcxMoveOrder();
				if (moveOrder != null) {
                    if (moveOrder.getOrder() != null)
                        station.setOrder(moveOrder.getOrder());
                    if (moveOrder.getNode() != null)
                        station.setTo(moveOrder.getNode());
				}
				// The move order's order id wins. The orderNumber tag is used only when that id is
				// missing or empty, and the tag itself may be null.
				if (StringUtils.isEmpty(station.getOrder())) {
					station.setOrder(bin.getStringTag("orderNumber"));
				}
			}

			// add unknown flag if set
			if (item.getBooleanTag("unknown")) {
				flags.setUnknown(new ResponseUnknown());
			}

			// send lost telegram to controller
			response.setStation(station);
			// This is sent with the controller's own pcxId and directly through the controller,
			// not through sendTelegram, so a blank stationName does not silence it.
			PCXTelegram pcxTelegram = new PCXTelegram(controller.getPcxId(), PCXConnectionType.COMMAND, response);
			controller.sendTelegram(this, pcxTelegram);
		}

		super.onOutput(output, item);

		// reset picking if needed
		if (picking) {
			// bin leaves conveyor while picking has started
			core.logWarn(this, "bin " + item + " leaves conveyor while picking has started");
			picking = false;
		}

		// remember this node as last node of the bin (needed for station queries)
		if (stationQuery) {
			if (item instanceof Bin) {
				Bin bin = (Bin) item;
				bin.setStringTag("lastNode", nodeName);
			}
		}
	}

	/**
	 * Search for alternative target.
	 * @param order move order
	 * @param bin test bin
	 */
	protected void searchTarget(final PCXBinMoveOrder order, final Bin bin) {
		searchTarget(order, bin, 0);
	}

	/**
	 * The routing entries are scanned to the end, so the last matching non-default entry decides
	 * the next conveyor. If only default entries match, or the port is out of range, the current
	 * target is kept as it is.
	 */
	private void searchTarget(final PCXBinMoveOrder order, final Bin bin, final int numAlternativeSearched) {
		String node = order.getNode();

		// get next conveyor of routing table entry
		Entity nextRoutedOutput = null;
		for (PCXBinRoutingStrategy strategy : routingStrategies) {
			if (strategy.match(node) && strategy.getPort() >= 0 && strategy.getPort() < outputs.size()) {
				if(!PCXBinRoutingStrategy.isDefaultEntry(strategy.getNode())) {
					nextRoutedOutput = getOutputEntity(strategy.getPort());
				}
			}
		}

		// check next conveyor and try again if target is currently blocked
		if (nextRoutedOutput == null || nextRoutedOutput.readyForInput(this, bin)) {
			core.logInfo(this, "use target: " + order.getNode());
		}
		else {
			core.logInfo(this, "search for alternative target, target [" + order.getNode() + "] is currently not available");
			// changeToNextTarget runs before the count check, so the order may already point at
			// the next target when the search stops. The recursion depth is bounded by the number
			// of alternative targets.
			if (order.changeToNextTarget() && numAlternativeSearched < order.getAlternativeTargets().size()) {
				core.logInfo(this, "trying alternative target with new order: " + order);
				searchTarget(order, bin, numAlternativeSearched + 1);
			}
			else {
				core.logInfo(this, "no alternative target found");
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onTrigger(Entity from) {
		// get first bin
		Bin bin = (Bin) getFirstItem();

		// the bin has physically arrived at the conveyor, start picking if a pick order exists
		if (bin != null && !bin.isMoving() && !inTransfer() && !isPicking() && (isTubQuery() || isTubStop())) {
			PCXBinPickOrder order = bin.getPcxPickOrder();
			if (order != null) {
				// start the picking process
				handlePickStart(bin);
			}
		}

		// With parallelTransfer only an output transfer blocks routing here. Without it, any
		// transfer blocks.
		if (bin != null && !bin.isMoving()
				&& (!inTransfer() && !parallelTransfer || !inOutputTransfer() && parallelTransfer)) {
			// get current move order for bin
			PCXBinMoveOrder order = bin.getPcxMoveOrder();
			if (order != null) {
				// search for a working alternative target
				searchTarget(order, bin);

				// is targetNode in Overflow?
				if (inOverflow(order.getNode())) {
					// get routing strategy for overflow node
					Entity nextOutput = null;
					// The last matching entry wins. If no entry matches the overflow node,
					// nextOutput stays null and the bin keeps its blocked target.
					for (PCXBinRoutingStrategy strategy : routingStrategies) {
						if (strategy.match(overflowNode) && strategy.getPort() >= 0 && strategy.getPort() < outputs.size()) {
							nextOutput = getOutputEntity(strategy.getPort());
						}
					}

					// only redirect if the overflow node is ready, otherwise keep the transport blocked
					if (nextOutput != null && nextOutput.readyForInput(this, bin)) {
						// The modes are tried in the order over, timeout, next. The timeout check
						// can reschedule a trigger, and it only runs when over mode is off.
						if (canActivateOverMode(bin)) {
							logInfo("activate over mode and send bin " + bin + " to overflow node " + overflowNode);
							// The original target is kept in the occupied fields.
							// handleMoveCompletion reports these as an occupied flag once
							// occupiedAt is non-null.
							order.setOccupiedTarget(order.getNode());
							order.setOccupiedAt(nodeName);
							order.setOccupiedLump(order.getNode());
							order.setNode(overflowNode);
						}
						else if (canActivateTimeoutMode(bin)) {
							logInfo("activate timeout mode and send bin " + bin + " to overflow node " + overflowNode);
							order.setOccupiedTarget(order.getNode());
							order.setOccupiedAt(nodeName);
							order.setOccupiedLump(order.getNode());
							order.setNode(overflowNode);
						}
						else if (canActivateNextMode(bin)) {
							logInfo("activate next mode and send bin " + bin + " to overflow node" + overflowNode);
							order.setOccupiedTarget(order.getNode());
							order.setOccupiedAt(nodeName);
							order.setOccupiedLump(order.getNode());
							order.setNode(overflowNode);
						}
					}
				}
			}
		}
		// This runs last, so routing through nextOutputPort already sees the node rewritten above.
		super.onTrigger(from);
	}

	/**
	 * Bin picking was completed.
	 * @param bin picked bin
	 * @param order pick order
	 */
	public void onPicked(Bin bin, PCXBinPickOrder order) {
		// An aborted order is dropped here without resetting picking or sending anything.
		if (order.isAbort()) {
			// ignore already aborted pick orders
			return;
		}
		// The pick-from check runs before the pick order check below, so a missing bin is reported
		// even if its pick order was already cleared.
		if (pickFromExceptions) {
            // check pick-from bin existing
            if (!isPickFromReady(bin)) {
				core.logError(this, "picking done for bin " + bin + ", but pick-from bin is missing");
				handlePickFromErrorCompletion(bin, null, order);
				return;
			}
		}
		if (pickToExceptions) {
			// check all targets
			Map<String, String> missing = new HashMap<>();
			if (!isPickToReady(order, missing)) {
				core.logError(this, "picking done for bin " + bin + ", but pick-to bin is missing");
				handlePickToErrorCompletion(bin, null, order, missing);
				return;
			}
		}
		if (bin.getPcxPickOrder() == null) {
			core.logInfo(this, "picking done for bin " + bin + ", but pick order does not longer exists");
			return;
		}
		core.logInfo(this, "picking done for bin " + bin);
		handlePickCompletion(bin, null, null, order);
	}

	/**
	 * Send scan data telegram.
	 * @param bin current bin to send
	 */
	public void handleStationQuery(Bin bin) {
		// check for valid bin instance
		if (!hasItem(bin) || bin.isMoving() || bin.getPcxPickOrder() != null || bin.getPcxMoveOrder() != null) {
			return;
		}
		core.logInfo(this, "handle station query for bin " + bin);

		// check if read error occurred
		boolean isReaderror = bin.getBooleanTag("noread");
		String readwrongErrorTuId = bin.getStringTag("wrongread");

		// create response query object
		ResponseQuery query = new ResponseQuery();
		query.setFrom(getStationName());
		query.setBox(bin.getId().trim());
		query.setAt(getNodeName());
		query.setOrder(bin.getStringTag("orderNumber"));

		// configure optional scale
		if (weightDetection) {
			ResponseScale scale = new ResponseScale();
			scale.setWeight(BigInteger.valueOf(bin.getWeight()));
			query.setScale(scale);
		}

		// configure optional size
		if (lengthDetection || widthDetection || heightDetection) {
			ResponseSize responseSize = getResponseSize(bin);
			query.setSize(responseSize);
		}

		// configure optional type
		String typeName = bin.getStringTag("LuType");
		if (StringUtils.isNotBlank(typeName)) {
			query.setType(typeName);
		}

		// add data if read error occurred
		if (isReaderror || StringUtils.isNotBlank(readwrongErrorTuId)) {
			// create readerr/wronread object
			ResponseFlags flags = new ResponseFlags();
			query.setFlags(flags);
			// On any read error the box id is sent as "0" instead of the scanned id.
			query.setBox("0");

			// add readerr data
			if (isReaderror) {
				ResponseReader reader = new ResponseReader();
				reader.setReason("no-data");
				ResponseReaderr readerr = new ResponseReaderr();
				readerr.setReader(reader);
				flags.setReaderr(readerr);
			}

			// add wrongtread data
			if (StringUtils.isNotBlank(readwrongErrorTuId)) {
				query.setBox("0");
				ResponseReadwrong readwrongErr = new ResponseReadwrong();
				readwrongErr.setNumber(readwrongErrorTuId);
				flags.setReadwrong(readwrongErr);
			}
		}

		// create response object
		Response response = new Response();
		response.setQuery(query);

		PCXTelegram telegram = new PCXTelegram();
		telegram.setConnectionId(pcxId);
		telegram.setPcxConnectionType(PCXConnectionType.COMMAND);
		telegram.setPayload(response);
		sendTelegram(telegram);

		// start the station query timeout
		startStationQueryTimeout(bin);
	}


	/**
	 * get the item type name for the given bin dimensions.
	 * @param bin current bin where you need the type name
	 * @return the type name.
	 */
	private String getItemTypeNameByBinDimensions(Bin bin) {
		for (MfsConfiguration cfg : core.getEntitiesByClass(MfsConfiguration.class)) {
			// The first name that fits the bin and is in luTypesForTypeDetection wins, in the
			// order configurations and names are returned.
			for (String typeName : cfg.getItemTypeNamesByDimensions(bin.getWidth(), bin.getHeight(), bin.getLength())) {
				if (luTypesForTypeDetection.contains(typeName)) {
					return typeName;
				}
			}
		}
		return null;
	}

	private ResponseSize getResponseSize(Bin bin) {
		ResponseSize responseSize = new ResponseSize();
		// Only enabled dimensions are filled in. The others stay unset in the telegram.
		if (lengthDetection) {
			responseSize.setLength(BigInteger.valueOf(bin.getLength()));
		}
		if (widthDetection) {
			responseSize.setWidth(BigInteger.valueOf(bin.getWidth()));
		}
		if (heightDetection) {
			responseSize.setHeight(BigInteger.valueOf(bin.getHeight()));
		}
		return responseSize;
	}

	/**
	 * Start timeout for current bin.
	 * @param bin current bin
	 */
	public void startStationQueryTimeout(Bin bin) {
		// queryTimeout <= 0 disables the timeout. The default of 10000 fires the event 10000 ms
		// after now.
		if (queryTimeout > 0) {
			PCXStationQueryEvent event = new PCXStationQueryEvent();
			event.setTime(core.now() + queryTimeout);
			event.setConveyor(this);
			event.setBin(bin);
			core.addEvent(event);
		}
	}

	/**
	 * Send tub query telegram.
	 * @param bin current bin to send
	 */
	public void handleTubQuery(Bin bin) {
		// check if bin can leave this entity
		if (!hasItem(bin) || bin.isMoving() || bin.getPcxPickOrder() != null || bin.getPcxMoveOrder() != null) {
			return;
		}
		core.logInfo(this, "handle tub query for bin " + bin);

		// create query ptt object
		QueryPttQuery ptt = new QueryPttQuery();
		ptt.setBox(bin.getId().trim());
		ptt.setFrom(getStationName());
		ptt.setAt(getNodeName());
		ptt.setOrientation(getSourceBinOrientation(bin));

		Query query = new Query();
		query.setPtt(ptt);

		// send telegram to PCX controller
		PCXTelegram telegram = new PCXTelegram();
		telegram.setConnectionId(pcxId);
		telegram.setPcxConnectionType(PCXConnectionType.COMMAND);
		telegram.setPayload(query);
		sendTelegram(telegram);

		// start the tub query timeout
		startTubQueryTimeout(bin);
	}

	/**
	 * Get bin orientation for scanned bin.
	 * Can be overridden in child classes.
	 * @param bin
	 * @return
	 */
	protected BigInteger getSourceBinOrientation(Bin bin) {
		// Orientation 1 is sent in tub queries, pick starts and completions unless a subclass
		// overrides this.
		return BigInteger.ONE;
	}

	/**
	 * Start timeout for current bin.
	 * @param bin current bin
	 */
	public void startTubQueryTimeout(Bin bin) {
		if (queryTimeout > 0) {
			PCXTubQueryEvent event = new PCXTubQueryEvent();
			event.setTime(core.now() + queryTimeout);
			event.setConveyor(this);
			event.setBin(bin);
			core.addEvent(event);
		}
	}

	/**
	 * Send move completion telegram.
	 * @param bin moved bin
	 * @param order move order
	 */
	public void handleMoveCompletion(Bin bin, PCXBinMoveOrder order) {
		// check for a valid pcx controller
		if (controller != null) {
			core.logInfo(this, "handle move completion for bin " + bin);

			// create response object
			Response response = new Response();
			// PTT stations get a ptt completion with tub and last node. All others get a station
			// telegram with the optional scale, size, type and flags.
			if (!controller.isPttStation(getStationName())) {
				// create station object
				ResponseStation station = new ResponseStation();
				station.setFrom(getStationName());
				station.setBox(bin.getId().trim());
				station.setAt(bin.getStringTag("lastNode"));
				station.setTo(getNodeName());
				String orderId = bin.getStringTag("orderNumber");
				station.setOrder(orderId == null ? "" : orderId);
				// configure optional scale
                if (weightDetection) {
                    ResponseScale scale = new ResponseScale();
                    scale.setWeight(BigInteger.valueOf(bin.getWeight()));
                    station.setScale(scale);
                }
                // configure optional size
                if (lengthDetection || widthDetection || heightDetection) {
                    ResponseSize responseSize = getResponseSize(bin);
                    station.setSize(responseSize);
                }
				// configure optional type
				String binType = bin.getStringTag("LuType");
				if (StringUtils.isNotBlank(binType)) {
					station.setType(binType);
				}
				response.setStation(station);
				if (order != null) {
					String occupiedAt = order.getOccupiedAt();
					boolean isReaderror = bin.getBooleanTag("noread");
					boolean isUnknown = bin.getBooleanTag("unknown");
					String readwrongErrorTuId = bin.getStringTag("wrongread");
                    if (order.getOrder() != null) {
						station.setOrder(order.getOrder());
					}
					if (occupiedAt != null || isReaderror || isUnknown || StringUtils.isNotBlank(readwrongErrorTuId)) {
						// create readerr/occupied object
						ResponseFlags flags = new ResponseFlags();
						station.setFlags(flags);
						// add readerr data
						if (isReaderror) {
							station.setBox("0");
							ResponseReader reader = new ResponseReader();
							reader.setAt(order.getNodataAt());
							reader.setSlot("0");
							reader.setReason("no-data");
							ResponseReaderr readerr = new ResponseReaderr();
							readerr.setReader(reader);
							flags.setReaderr(readerr);
						}
						// add wrongtread data
						else if (StringUtils.isNotBlank(readwrongErrorTuId)) {
							station.setBox("0");
							ResponseReaderr readerr = new ResponseReaderr();
							flags.setReaderr(readerr);
							ResponseReadwrong responseReadwrong = new ResponseReadwrong();
							responseReadwrong.setNumber(readwrongErrorTuId);
							flags.setReadwrong(responseReadwrong);
						}
						if (isUnknown) {
							flags.setUnknown(new ResponseUnknown());
						}

						if (occupiedAt != null) {
							ResponseTo to = new ResponseTo();
							to.setTarget(order.getOccupiedTarget());
							to.setAt(order.getOccupiedAt());
							to.setLump(order.getOccupiedLump());
							to.setMode("phy");
							ResponseOccupied occupied = new ResponseOccupied();
							occupied.setTo(to);
							flags.setOccupied(occupied);
						}
					}
				}
			}
			else {
				// create ptt completion object
				ResponsePtt ptt = new ResponsePtt();
				ptt.setFrom(getStationName());
				ResponseCompletion completion = new ResponseCompletion();
				completion.setTub(bin.getId().trim());
				completion.setLocation(bin.getStringTag("lastNode"));
				ptt.setCompletion(completion);
				response.setPtt(ptt);
			}

			// send telegram to PCX controller
			PCXTelegram telegram = new PCXTelegram();
			telegram.setConnectionId(pcxId);
			telegram.setPcxConnectionType(PCXConnectionType.COMMAND);
			telegram.setPayload(response);
			sendTelegram(telegram);

			// clear move order and reset state
			bin.setPcxMoveOrder(null);
			bin.setAnnounced(false);
		}
		else if (StringUtils.isNotBlank(stationName)) {
			core.logInfo(this, "unable to handle move completion for bin " + bin + ", no pcx controller found for pcxId " + pcxId);
		}
	}

	/**
	 * Send pick start telegram.
	 * @param bin picked bin
	 */
	public void handlePickStart(Bin bin) {
		core.logInfo(this, "handling pick start for bin " + bin);

		// set state to picking
		picking = true;

		// create response object
		PCXBinPickOrder order = bin.getPcxPickOrder();
		ResponseOperations operations = new ResponseOperations();

		ResponsePickstart pickstart = new ResponsePickstart();

		List<PCXBinPickOrderLine> nextLines = order.getNextLines();
		for (PCXBinPickOrderLine line : nextLines) {
			// Name, compartment and remaining on operations are overwritten per line, so the
			// values of the last line in nextLines are the ones sent.
			operations.setName(line.getName());
			operations.setCompartment(BigInteger.valueOf(line.getCompartment()));
			ResponseOp op = new ResponseOp();
			op.setName(line.getName());
			op.setDestlocation(line.getDestNode());
			op.setWmsid(line.getWmsid());
			switch (op.getName().toLowerCase()) {
				case "din":
				case "dout":
					break;
				case "pick":
				case "picking":
					op.setDesttote(line.getDestTote());
					op.setDesired(BigInteger.valueOf(line.getNoof()));
					op.setDestlocation(line.getDestNode());
					operations.setRemaining(BigInteger.valueOf(line.getOrderContains()));
					break;
				case "pack":
					op.setRemaining(BigInteger.valueOf(line.getDestContains()));
					op.setDesttype(BigInteger.valueOf(line.getDestType()));
					op.setDesttub(line.getDestTote());
					op.setDestcomp(BigInteger.valueOf(line.getDestComp()));
					op.setDestlocation(line.getDestNode());
					operations.setSource(line.isSource());
					op.setDestorient(getSourceBinOrientation(bin));
					operations.setRemaining(BigInteger.valueOf(line.getOrderContains()));
					break;
				case "count":
					op.setDesired(BigInteger.valueOf(line.getNoof()));
					operations.setRemaining(BigInteger.valueOf(line.getOrderContains()));
					break;
				default:
					core.logError(this, "unable to create " + op.getName().toLowerCase() + " order line, input data invalid");
					break;

			}

			// add op to response operations object
			operations.getOps().add(op);
		}

		pickstart.setType(BigInteger.valueOf(order.getType()));
		pickstart.setOrientation(getSourceBinOrientation(bin));
		pickstart.setTub(bin.getId().trim());
		pickstart.setLocation(getNodeName());
		pickstart.setOperations(operations);

		// create response ptt object
		ResponsePtt ptt = new ResponsePtt();
		ptt.setFrom(getStationName());
		ptt.setPickstart(pickstart);

		// create response object
		Response response = new Response();
		response.setPtt(ptt);

		// send telegram to PCX controller
		PCXTelegram telegram = new PCXTelegram();
		telegram.setConnectionId(pcxId);
		telegram.setPcxConnectionType(PCXConnectionType.COMMAND);
		telegram.setPayload(response);
		sendTelegram(telegram);

		// setup pick event
		if (!isManualPicking()) {
			PCXPickedEvent event = new PCXPickedEvent();
			event.setConveyor(this);
			event.setBin(bin);
			event.setPickOrder(order);
			// The pick event fires after one pickTime per line in this batch. For example 3 lines
			// * 5000 ms = 15000 ms after now. With manual picking no event is scheduled and the
			// result must come from the user.
			event.setTime(core.now() + ((long) nextLines.size() * pickTime));
			core.addEvent(event);
		}
		else {
			core.logInfo(this, "picking started for bin " + bin + ", user have to enter the result manually to continue...");
		}
	}

	/**
	 * Get operation data for line.
	 * @param operations operations object to update
	 * @param line order line data
	 * @param order order data
	 * @param afterErrorException true, if handled after an error exception
	 * @return new created response operation object
	 */
	public ResponseOp getResponseOp(ResponseOperations operations, PCXBinPickOrderLine line, PCXBinPickOrder order, boolean afterErrorException) {
		// The reported count drops to 0 after an error exception or on an aborted order. desired
		// still carries the line's noof. The "count" case ignores this and always reports
		// line.getNoof().
		int noof = (!afterErrorException && !order.isAbort()) ? line.getNoof() : 0;

		ResponseOp op = new ResponseOp();
		op.setName(line.getName());
		op.setDesired(BigInteger.valueOf(line.getNoof()));
		op.setWmsid(line.getWmsid());

		switch (op.getName().toLowerCase()) {
			case "din":
			case "dout":
				op.setNoof(BigInteger.valueOf(noof));
				op.setDestlocation(line.getDestNode());
				op.setDesttote(line.getDestTote());
				break;
			case "pick":
			case "picking":
				op.setNoof(BigInteger.valueOf(noof));
				op.setDesttote(line.getDestTote());
				op.setDestlocation(line.getDestNode());
				break;
			case "pack":
				op.setDesttub(line.getDestTote());
				op.setDestcomp(BigInteger.valueOf(line.getDestComp()));
				operations.setSource(line.isSource());
				if (line.isSource()) {
					// The pack quantity moves between the source and the destination. With
					// destContains 4, orderContains 10 and noof 3, a source line reports op 4 + 3
					// = 7 and operations 10 - 3 = 7. A non-source line reports op 4 - 3 = 1 and
					// operations 10 + 3 = 13.
					op.setRemaining(BigInteger.valueOf(line.getDestContains() + noof));
					op.setDesired(BigInteger.valueOf(line.getDestContains() + noof));
					operations.setDesired(BigInteger.valueOf(line.getOrderContains() - noof));
					operations.setRemaining(BigInteger.valueOf(line.getOrderContains() - noof));
				}
				else {
					op.setRemaining(BigInteger.valueOf(line.getDestContains() - noof));
					op.setDesired(BigInteger.valueOf(line.getDestContains() - noof));
					operations.setDesired(BigInteger.valueOf(line.getOrderContains() + noof));
					operations.setRemaining(BigInteger.valueOf(line.getOrderContains() + noof));
				}
				break;
			case "count":
				op.setDesired(BigInteger.valueOf(line.getNoof()));
				op.setNoof(BigInteger.valueOf(line.getNoof()));
				operations.setRemaining(BigInteger.valueOf(line.getNoof()));
				break;
			// An unknown op name is only logged. The op is still returned with just name, desired
			// and wmsid set.
			default:
				core.logError(this, "unable to create " + op.getName().toLowerCase() + " order line, input data invalid");
				break;
		}
		return op;
	}

	/**
	 * Send pick completion telegram.
	 * @param bin picked bin
	 * @param operations operation data or null
	 * @param exceptions response exceptions or null
	 * @param order current pick order
	 */
	public void handlePickCompletion(Bin bin, ResponseOperations operations, List<ResponseException> exceptions, PCXBinPickOrder order) {
		core.logInfo(this, "handling pick completion for bin " + bin);

		// reset picking state
		picking = false;

		// build operations from the next order lines if none were given
		if (operations == null) {
			operations = new ResponseOperations();
			for (PCXBinPickOrderLine line : order.getNextLines()) {
				operations.setName(line.getName());
				operations.setCompartment(BigInteger.valueOf(line.getCompartment()));
				ResponseOp op = getResponseOp(operations, line, order, false);
				operations.getOps().add(op);

				// generate count op if remaining quantity is zero
				if (op.getName().toLowerCase().startsWith("pick")) {
					// For a pick line the remaining quantity is the order contents minus the
					// picked count. For example 5 - 5 = 0, and a zero remaining adds an extra
					// "count" op with desired and noof both 0. Only names starting with "pick"
					// reach here, and for those getResponseOp always sets noof.
					BigInteger remaining = BigInteger.valueOf(line.getOrderContains() - op.getNoof().intValue());
					operations.setRemaining(remaining);
					if (remaining.equals(BigInteger.ZERO)) {
						ResponseOp countOp = new ResponseOp();
						countOp.setName("count");
						countOp.setDesired(BigInteger.valueOf(0));
						countOp.setNoof(BigInteger.valueOf(0));
						operations.getOps().add(countOp);
					}
				}
			}
		}

		boolean errorException = false;
		if (exceptions != null) {
			// add response exceptions to response object
			order.getResponseExceptions().addAll(exceptions);
			// check if any exception is an error exception instead of a audit exception
			errorException = hasErrorException(exceptions);
			if (errorException) {
				core.logInfo(this, "error exception is set!");
				operations.setError(Boolean.toString(true));
			}
		}

		// collect operations for further processing
		order.collectResponseOperations(operations);

		// remove completed lines
		order.removeCompletedLines();

		if (errorException) {
			// complete all remaining lines of the order without quantity after an error occurred
			while (!order.getNextLines().isEmpty()) {
				operations = new ResponseOperations();
				for (PCXBinPickOrderLine line : order.getNextLines()) {
					operations.setName(line.getName());
					operations.setCompartment(BigInteger.valueOf(line.getCompartment()));
					ResponseOp op = getResponseOp(operations, line, order, true);
					operations.getOps().add(op);
				}
				order.collectResponseOperations(operations);
				// remove completed lines
				order.removeCompletedLines();
			}
		}

		// only send ptt completion if all ops are moved through
		if (order.getNextLines().isEmpty()) {

			// create completion object
			ResponseCompletion completion = new ResponseCompletion();
			completion.setTub(bin.getId().trim());
			completion.setOrientation(getSourceBinOrientation(bin));
			completion.setLocation(getNodeName());
			completion.setType(BigInteger.valueOf(order.getType()));
			completion.getOperations().addAll(order.getResponseOperations());

			// create timing object
			ResponseTiming timing = new ResponseTiming();
			// The total time is the line count times pickTime in ms. For example 4 lines * 5000 =
			// 20000. The long cast keeps the product from overflowing int.
			timing.setTimeOrder(BigInteger.valueOf((long) order.getTotalLinesCount() * pickTime));
			// depending on the first entry in ops, we send a different time
			switch (completion.getOperations().get(0).getName().toLowerCase()) {
				case "din":
					timing.setTimingDin(BigInteger.valueOf((long) order.getTotalLinesCount() * pickTime));
					break;
				case "dout":
					timing.setTimingDout(BigInteger.valueOf((long) order.getTotalLinesCount() * pickTime));
					break;
				case "pick":
				case "picking":
					timing.setTimePick(BigInteger.valueOf((long) order.getTotalLinesCount() * pickTime));
					timing.setTimingCount(BigInteger.ZERO);
					break;
				case "pack":
					timing.setTimingPack(BigInteger.valueOf((long) order.getTotalLinesCount() * pickTime));
					break;
				case "count":
					timing.setTimingCount(BigInteger.valueOf((long) order.getTotalLinesCount() * pickTime));
					break;
			}

			// create reponse ptt object
			ResponsePtt ptt = new ResponsePtt();
			ptt.setTiming(timing);
			ptt.setFrom(getStationName());
			ptt.setCompletion(completion);

			// add response exceptions to response object
			if (!order.getResponseExceptions().isEmpty()) {
				ptt.getExceptions().addAll(order.getResponseExceptions());
			}

			// create response object
			Response response = new Response();
			response.setPtt(ptt);

			// send pick completion telegram to PCX controller
			PCXTelegram telegram = new PCXTelegram();
			telegram.setConnectionId(pcxId);
			telegram.setPcxConnectionType(PCXConnectionType.COMMAND);
			telegram.setPayload(response);
			sendTelegram(telegram);

			// clear pick order and reset state
			handleAfterPicked(bin, order);
		}
		// trigger entity to continue processing
		triggerEntity();
	}

	/**
	 * Returns true if a response exception is an error not an audit.
	 * (<code>Audit</code> and <code>Hospital</code> flags are set to <code>'false'</code>.)
	 * @param exceptions
	 * @return
	 */
	public boolean hasErrorException(List<ResponseException> exceptions) {
		if(exceptions != null) {
			for (ResponseException exception : exceptions) {
				// An exception without flags counts as an error. Audit or hospital must parse as
				// "true", case-insensitive, to be treated as non-error.
				if(exception.getFlags() == null) {
					return true;
				}
				if(!(Boolean.parseBoolean(exception.getFlags().getAudit()) ||
						Boolean.parseBoolean(exception.getFlags().getHospital()))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Handle pick-from error completion.
	 * @param bin current bin
	 * @param operations current operations or null
	 * @param order current pick order
	 */
	public void handlePickFromErrorCompletion(Bin bin, ResponseOperations operations, PCXBinPickOrder order) {
		core.logInfo(this, "handling pick-from error completion for bin " + bin);

		// reset picking state
		picking = false;

		// get operations from order
		if (operations == null) {
			operations = new ResponseOperations();
			for (PCXBinPickOrderLine line : order.getNextLines()) {

				operations.setName(line.getName());
				operations.setError(Boolean.toString(true));
				operations.setCompartment(BigInteger.valueOf(line.getCompartment()));

				ResponseOp op = new ResponseOp();
				op.setName(line.getName());
				op.setDesired(BigInteger.valueOf(line.getNoof()));
				op.setNoof(BigInteger.valueOf(line.getNoof()));
				op.setDestlocation(line.getDestNode());
				op.setDesttote(line.getDestTote());
				op.setWmsid(line.getWmsid());
				operations.getOps().add(op);

				// generate count op if remaining quantity is zero
				BigInteger remaining = BigInteger.valueOf(line.getOrderContains());
				operations.setRemaining(remaining);
				if (remaining.equals(BigInteger.ZERO)) {
					ResponseOp countOp = new ResponseOp();
					countOp.setName("count");
					countOp.setDesired(BigInteger.valueOf(0));
					countOp.setNoof(BigInteger.valueOf(0));
					operations.getOps().add(countOp);
				}
			}
		}

		// collect operations for further processing
		order.collectResponseOperations(operations);

		// remove completed lines
		order.removeCompletedLines();

		// create completion object
		ResponseCompletion completion = new ResponseCompletion();
		completion.setTub(bin.getTrimmedId());
		completion.setOrientation(getSourceBinOrientation(bin));
		completion.setLocation(getNodeName());
		completion.setType(BigInteger.valueOf(order.getType()));
		completion.getOperations().addAll(order.getResponseOperations());

		// create timing object
		ResponseTiming timing = new ResponseTiming();
		// Only finished lines are timed. For example total 4 and open 1 give (4 - 1) * 5000 =
		// 15000 ms.
		timing.setTimeOrder(BigInteger.valueOf((long) (order.getTotalLinesCount()-order.getOpenLinesCount()) * pickTime));
		timing.setTimePick(BigInteger.valueOf((long) (order.getTotalLinesCount()-order.getOpenLinesCount()) * pickTime));
		timing.setTimingCount(BigInteger.ZERO);
		
		// create reponse ptt object
		ResponsePtt ptt = new ResponsePtt();
		ptt.setTiming(timing);
		ptt.setFrom(getStationName());
		ptt.setCompletion(completion);

		// add response exception to response object
		ResponseException exception = new ResponseException();
		exception.setObject("tub");
		exception.setIdfyer(bin.getTrimmedId());

		ResponseFlags flags = new ResponseFlags();
		flags.setRemoved(Boolean.toString(true));
		exception.setFlags(flags);
		ptt.getExceptions().add(exception);

		// create response object
		Response response = new Response();
		response.setPtt(ptt);

		// send pick completion telegram to PCX controller
		PCXTelegram telegram = new PCXTelegram();
		telegram.setConnectionId(pcxId);
		telegram.setPcxConnectionType(PCXConnectionType.COMMAND);
		telegram.setPayload(response);
		sendTelegram(telegram);
		
		// trigger entity to continue processing
		triggerEntity();
	}

	/**
	 * Handle pick-to error completion.
	 * @param bin current bin
	 * @param operations current operations or null
	 * @param order current pick order
	 * @param missing missing tubes
	 */
	public void handlePickToErrorCompletion(Bin bin, ResponseOperations operations, PCXBinPickOrder order, Map<String, String> missing) {
		core.logInfo(this, "handling pick-to error completion for bin " + bin);

		// reset picking state
		picking = false;

		// get operations from order
		if (operations == null) {
			operations = new ResponseOperations();
			for (PCXBinPickOrderLine line : order.getNextLines()) {
				operations.setName(line.getName());
				operations.setError(Boolean.toString(true));
				operations.setCompartment(BigInteger.valueOf(line.getCompartment()));
				ResponseOp op = new ResponseOp();
				op.setName(line.getName());
				op.setDesired(BigInteger.valueOf(line.getNoof()));
				op.setNoof(BigInteger.valueOf(line.getNoof()));
				op.setDestlocation(line.getDestNode());
				op.setDesttote(line.getDestTote());
				op.setWmsid(line.getWmsid());
				operations.getOps().add(op);
				
				// generate count op if remaining quantity is zero
				BigInteger remaining = BigInteger.valueOf(line.getOrderContains());
				operations.setRemaining(remaining);
				if (remaining.equals(BigInteger.ZERO)) {
					ResponseOp countOp = new ResponseOp();
					countOp.setName("count");
					countOp.setDesired(BigInteger.valueOf(0));
					countOp.setNoof(BigInteger.valueOf(0));
					operations.getOps().add(countOp);
				}
			}
		}

		// collect operations for further processing
		order.collectResponseOperations(operations);

		// remove completed lines
		order.removeCompletedLines();
		
		// create completion object
		ResponseCompletion completion = new ResponseCompletion();
		completion.setTub(bin.getId().trim());
		completion.setOrientation(getSourceBinOrientation(bin));
		completion.setLocation(getNodeName());
		completion.setType(BigInteger.valueOf(order.getType()));
		completion.getOperations().addAll(order.getResponseOperations());

		// create timing object
		ResponseTiming timing = new ResponseTiming();
		// Only finished lines are timed, as in the pick-from case: (total - open) * pickTime.
		timing.setTimeOrder(BigInteger.valueOf((long) (order.getTotalLinesCount()-order.getOpenLinesCount()) * pickTime));
		timing.setTimePick(BigInteger.valueOf((long) (order.getTotalLinesCount()-order.getOpenLinesCount()) * pickTime));
		timing.setTimingCount(BigInteger.ZERO);
		
		// create reponse ptt object
		ResponsePtt ptt = new ResponsePtt();
		ptt.setTiming(timing);
		ptt.setFrom(getStationName());
		ptt.setCompletion(completion);

		// add response exception to response object
		for (Map.Entry<String, String> entry : missing.entrySet()) {
			ResponseException exception = new ResponseException();
			exception.setObject("tote");
			exception.setIdfyer(entry.getKey());
			exception.setDestlocation(entry.getValue());
			ResponseFlags flags = new ResponseFlags();
			flags.setMissing(Boolean.toString(true));
			exception.setFlags(flags);
			ptt.getExceptions().add(exception);
		}

		// create response object
		Response response = new Response();
		response.setPtt(ptt);

		// send pick completion telegram to PCX controller
		PCXTelegram telegram = new PCXTelegram();
		telegram.setConnectionId(pcxId);
		telegram.setPcxConnectionType(PCXConnectionType.COMMAND);
		telegram.setPayload(response);
		sendTelegram(telegram);
		
		// clear pick order and reset state
		handleAfterPicked(bin, order);
		
		// trigger entity to continue processing
		triggerEntity();
	}

	/**
	 * Reset entity after picking.
	 * @param bin current bin
	 * @param order current pick order
	 */
	public void handleAfterPicked(Bin bin, PCXBinPickOrder order) {
		bin.setPcxPickOrder(null);
		bin.setAnnounced(false);

		// last option in pick order found?
		if (order.isLast()) {
			// yes -> move bin
			core.logInfo(this, "move out bin " + bin + ", last option found in pick order");
			bin.setBooleanTag("picked", true);
		}
		else {
			// no -> wait for next order
			core.logInfo(this, "wait for next order for bin + " + bin + ", last option not found in pick order");

			// setup new query timeout if needed
			if (queryTimeout > 0) {
				PCXTubQueryEvent event = new PCXTubQueryEvent();
				event.setTime(core.now() + queryTimeout);
				event.setConveyor(this);
				event.setBin(bin);
				core.addEvent(event);
			}
		}
	}

	/**
	 * Handle device state change by device name (if name is unique).
	 * @param name device name
	 * @param state new state
	 */
	public void handleDeviceStateChange(String name, int state) {
		for (PCXBinDevice device : devices) {
			// Every device with this name is passed on together with its own key. The keyed
			// overload then updates only the first device that matches both name and key.
			if(device.getName().equals(name)) {
				handleDeviceStateChange(name, device.getDevice(), state);
			}
		}
	}
	
	/**
	 * Handle device state change.
	 * @param name device name
	 * @param devicekey device key
	 * @param state new state
	 */
	public void handleDeviceStateChange(String name, String devicekey, int state) {
		// change current state of device
		for (PCXBinDevice device : devices) {
			if(device.getName().equals(name) && device.getDevice().equals(devicekey)) {
				core.logInfo(this, "change device state: " + name + " (" + devicekey + ")  to " + state);
				device.setCurrentState(state);

				if (controller != null && controller.isRegisteredIoDevice(device.getDevice())) {
					core.logInfo(this, "handle device change telegram for registered device: " + device.getDevice());

					// send current state to PCX station
					IoChangeInput input = new IoChangeInput();
					input.setDevice(device.getDevice());
					// Only state 1 maps to HIGH. Any other value is sent as LOW.
					input.setCurState((state == 1) ? IoChangeCurState.HIGH : IoChangeCurState.LOW);
					IoChange ioChange = new IoChange();
					ioChange.getInputs().add(input);

					PCXTelegram telegram = new PCXTelegram();
					telegram.setConnectionId(getPcxId());
					telegram.setPcxConnectionType(PCXConnectionType.STATUS);
					telegram.setPayload(ioChange);
					// I/O changes go over the STATUS connection with the controller as sender.
					// Unregistered devices only change their local state.
					controller.sendTelegram(controller, telegram);
				}
				break;
			}
		}
	}

	/**
	 * Handle change of conveyor error state.
	 * @param _error
	 */
	public void handleConveyorError(boolean _error) {
		core.logInfo(this, "handle conveyor error: " + _error);

		if (_error) {
			onErrorOn();
		}
		else {
			onErrorOff();
		}
		triggerEntity();
		triggerObservers();
	}

	/**
	 * Handle change of station error state.
	 * @param _error
	 */
	public void handleStationError(boolean _error) {
		core.logInfo(this, "handle station error: " + _error);
		if (controller != null) {
			// change error state for all conveyors with same station name
			List<PCXBinConveyor> station = controller.getStation(stationName);
			// The list from the controller includes this conveyor, so it changes state together
			// with the rest of the station.
			for (PCXBinConveyor conveyor : station) {
				if (_error) {
					conveyor.onErrorOn();
				}
				else {
					conveyor.onErrorOff();
				}
				conveyor.triggerEntity();
				conveyor.triggerObservers();
			}
		}
	}

	/**
	 * Checks if pick-from bin part is ready.
	 * @param bin pick-from bin
	 * @return true if pick-from is ready
	 */
	public boolean isPickFromReady(Bin bin) {
		return hasItem(bin) && !bin.isMoving();
	}

	/**
	 * Checks if pick-to bin is ready.
	 * @param order current order
	 * @param missing return missing targets in a map
	 * @return true if pick-to is ready
	 */
	public boolean isPickToReady(PCXBinPickOrder order, Map<String, String> missing) {
		for (PCXBinPickOrderLine line : order.getNextLines()) {
			// Lines without a destination node are skipped. A node name that resolves to no
			// conveyor is not reported as missing.
			if (line.getDestNode() != null) {
				String destBin = line.getDestTote().trim();
				String destNode = line.getDestNode().trim();
				PCXBinConveyor node = getPickToNode(destNode);
				// A tote counts as missing if its node is empty, in transfer or does not hold the
				// tote's id.
				if (node != null && (!node.hasItem() || node.inTransfer() || node.getItemById(destBin, true) == null)) {
					missing.put(destBin, destNode);
				}
			}
		}
		return missing.isEmpty();
	}

	public PCXBinConveyor getPickToNode(String node) {
		if (controller != null) {
			// The first conveyor with this node name across all stations is returned. onValidate
			// only enforces unique node names within one station.
			Collection<List<PCXBinConveyor>> stations = controller.getStations().values();
			for (List<PCXBinConveyor> conveyors : stations) {
				for (PCXBinConveyor conveyor : conveyors) {
					if (conveyor.getNodeName().equals(node)) {
						return conveyor;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Send telegram to PCX controller.
	 * @param telegram object to send
	 */
	public void sendTelegram(PCXTelegram telegram) {
		// check for valid pcx controller
		if (controller != null) {
			controller.sendTelegram(this, telegram);
		}
		else if (StringUtils.isNotBlank(stationName)) {
			core.logError(this, "unable to send telegram, no pcx controller found for pcxId " + pcxId + ": " + telegram);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int nextOutputPort(Item item) {
		Bin bin = (Bin) item;

		// get destination port of bin
		if (bin != null) {
			if (bin.getPcxMoveOrder() != null) {
				// get node of current move order
				String node = bin.getPcxMoveOrder().getNode();
				// get matching output port using node
				for (PCXBinRoutingStrategy strategy : routingStrategies) {
					// Unlike searchTarget, the first matching entry in list order wins here. A
					// matching entry with an out-of-range port ends the search with -1 instead of
					// trying later entries.
					if (strategy.match(node)) {
						// handle strategy instructions
						if (strategy.getPort() >= 0 && strategy.getPort() < outputs.size()) {
							return strategy.getPort();
						}
						else {
							core.logError(this, "invalid output (" + strategy.getPort() + ") port for bin " + bin);
							return -1;
						}
					}
				}
				core.logError(this, "unable to find a valid output port for bin " + bin + " with node " + node);
				return -1;
			}
			// Bins without a move order use defaultOutputPort. onValidate treats -1 there as
			// having no default port.
			return defaultOutputPort;
		}
		return -1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int comparePriority(Item item1, Item item2) {
		// high priority for items which already hit an output
		if (outputs.contains(item1.getEntity())) {
			if (!outputs.contains(item2.getEntity())) {
				return -1;
			}
		}
		else if (outputs.contains(item2.getEntity())) {
			return 1;
		}

		return super.comparePriority(item1, item2);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean readyForOutput(Entity output, Item item) {
		// output only allowed if current pick process did not start
		if (picking) {
			return false;
		}

		// output only allowed if bin was already picked
		if (tubStop && !isPicked((Bin) item)) {
			return false;
		}

		return super.readyForOutput(output, item);
	}

	/**
	 * Check if this bin was already picked or has a move order.
	 * @param bin
	 * @return
	 */
	public boolean isPicked(Bin bin) {
		if (bin != null) {
			// Either a finished last pick order or a pending move order lets the bin leave.
			if (bin.getBooleanTag("picked")) {
				return true;
			}
			if (bin.getPcxMoveOrder() != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if the move order of the current bin has the over mode set.
	 * @param bin
	 * @return
	 */
	public boolean canActivateOverMode(Bin bin) {
		// The move order must be non-null here. onTrigger checks it before calling.
		PCXBinMoveOrder order = bin.getPcxMoveOrder();
		return order.isOverMode();
	}

	/**
	 * Check if move order has a valid timeout and if this timeout was reached.
	 * Returns true if timeout is valid and reached.
	 * @param bin
	 * @return
	 */
	public boolean canActivateTimeoutMode(Bin bin) {
		PCXBinMoveOrder order = bin.getPcxMoveOrder();
		if (order.isTimeoutMode()) {
			// The elapsed time is measured from the bin's last input, and the timeout is in
			// seconds. For example timeout 30 with input at 100000 and now at 125000 gives 25000 <
			// 30000. That re-arms a full 30000 ms trigger from now, not the remaining 5000.
			long curTime = core.now() - bin.getLastInputTime();
			long maxTime = order.getTimeout() * 1000L;
			if (curTime >= maxTime) {
				return true;
			}
			triggerEntity(this, order.getTimeout() * 1000L);
		}
		return false;
	}

	/**
	 * Check if move order has the flag next set and if an input routes to this conveyor
	 * or a preceding scanner holds another bin.
	 * @param bin
	 * @return
	 */
	public boolean canActivateNextMode(Bin bin) {
		PCXBinMoveOrder order = bin.getPcxMoveOrder();
		if (order.isNextMode()) {
			for (Entity input : inputs) {
				// This is true if any input currently routes its next item to this conveyor.
				if (input.getOutputEntity(input.nextOutputPort()) == this) {
					// an input conveyor wants to move its item to this conveyor
					return true;
				}
				if (input instanceof PCXBinScanner) {
					PCXBinScanner inputScanner = (PCXBinScanner) input;
					if (inputScanner.getFirstItem() != null) {
						// only the first item on the scanner is checked
						if (!input.getFirstItem().getId().equals(bin.getId())) {
							// the preceding scanner holds another bin
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Check if entity is part of this station.
	 * @param entity
	 * @return
	 */
	public boolean sameStation(Entity entity) {
		if (entity instanceof PCXBinConveyor) {
			PCXBinConveyor conveyor = (PCXBinConveyor) entity;
			return conveyor.getStationName().equals(stationName);
		}
		return false;
	}

	/**
	 * Check for bins position on all conveyors (preceding or following this conveyor).
	 *
	 * @param node node of the bins current target
	 * @return true if the target node is in an overflow, meaning it is already full
	 */
	public boolean inOverflow(String node) {
		return inOverflow(node, true);
	}

	/**
	 * Check for bins position on all conveyors (preceding or following this conveyor).
	 *
	 * @param node   node of the bins current target
	 * @param extend run query also in other direction (recursive call)
	 * @return true if the target node is in an overflow, meaning it is already full
	 */
	public boolean inOverflow(String node, boolean extend) {
		// search for the node in all next outputs
		for (Entity entity : outputs) {
			if (entity instanceof PCXBinConveyor) {
				PCXBinConveyor conveyor = (PCXBinConveyor) entity;
				if (node.equals(conveyor.getNodeName())) {
					// found -> is in overflow?
					return conveyor.hasItem() || conveyor.inTransfer() || conveyor.isError();
				}
				else if (extend && nodeName.equals(conveyor.getNodeName()) && conveyor.inOverflow(node, false)) {
					// search in other direction (avoid endless loop)
					return true;
				}
			}
		}

		// search for node using routing strategy
		for (PCXBinRoutingStrategy routingStrategy : getRoutingStrategies()) {
			// Routing entries match here by exact string only. A wildcard entry counts only if the
			// node name is literally the same.
			if (routingStrategy.getNode().equals(node)) {
				if (getOutputEntity(routingStrategy.getPort()) instanceof PCXBinConveyor) {
					PCXBinConveyor nextOutputConveyor = (PCXBinConveyor) getOutputEntity(routingStrategy.getPort());
					return nextOutputConveyor.hasItem() || nextOutputConveyor.inTransfer() || nextOutputConveyor.isError();
				}
			}
		}
		// not in overflow
		return false;
	}

	/**
	 * Check for real order, meaning order is available and item has no errors.
	 *
	 * @param item current item
	 * @return true if the item has a valid order
	 */
	public boolean hasRealOrder(Item item) {
		if (item != null) {
			Bin bin = (Bin) item;
			return (bin.getPcxMoveOrder() != null && !bin.getBooleanTag("unknown") &&
					!bin.getBooleanTag("noread") && StringUtils.isBlank(bin.getStringTag("wrongread")));
		}
		return false;
	}

	/**
	 * Returns true if the conveyor has a node name.
	 *
	 * @return true if the conveyor has a node name.
	 */
	public boolean hasNodeName() {
		return nodeName != null && !nodeName.isEmpty();
	}

	/**
	 * Check if all outputs are also inputs (station slot).
	 * @return
	 */
	public boolean isStationSlot() {
		// With no outputs this returns true.
		for (Entity output : getOutputs()) {
			if (!getInputs().contains(output)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Check if there are no outputs or any output belongs to a different station.
	 * @return
	 */
	public boolean isStationExit() {
		if (getOutputs().isEmpty()) {
			return true;
		}
		for (Entity output : getOutputs()) {
			if (!sameStation(output)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean readyForExternalInput(Item item) {
		// External input takes only a Bin, and only onto an empty conveyor that is not in
		// transfer.
		return !hasItem() && !inTransfer() && item instanceof Bin;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean readyForExternalOutput(Item item) {
		return hasItem(item) && !inTransfer();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onErrorOn(Object... argument) {
		super.onErrorOn(argument);

		// send status telegram to PCX controller
		if (controller != null) {
			// This runs after super so the status request sees the new error state.
			controller.handleStatusRequest(controller.getPcxId());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onErrorOff(Object... argument) {
		super.onErrorOff(argument);

		// send status telegram to PCX controller
		if (controller != null) {
			controller.handleStatusRequest(controller.getPcxId());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getAliasId() {
		return stationName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getToolTip() {
		return super.getToolTip() +
				"<br>controller=" + getController() +
				"<br>picking=" + isPicking();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new PCXBinConveyorRuntimeDialog(parent);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addListPropertyEditFunctions(String key, List<ListPropertyEditFunction> list) {
		if (key.equals("routingStrategies")) {
			list.add(new ListPropertyEditFunction() {
				@Override
				public String getTitle() {
					return "Auto";
				}
				@Override
				public void action(BasicTable table) {
					table.clear();
					// With at most one output the table gets a single "*" entry on port 0.
					if (getOutputs().size() <= 1) {
						table.addRow("*", "0");
					}
					else {
						// visited is shared across all ports, so a node reachable from two outputs
						// is listed only under the first port. TreeSet orders entities by their
						// natural ordering.
						Set<Entity> visited = new TreeSet<>();
						visited.add(PCXBinConveyor.this);
						for (int i=0; i < getOutputs().size(); i++) {
							Entity output = getOutputEntity(i);
							if (sameStation(output)) {
								// This cast holds because sameStation is only true for
								// PCXBinConveyor.
								Set<PCXBinConveyor> _list = calculateNextNodes((PCXBinConveyor) output, visited);
								for (PCXBinConveyor next : _list) {
									table.addRow(next.getNodeName(), Integer.toString(i));
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Color getBackgroundColor() {
		if (isError()) {
			return core.entityErrorColor;
		}
		if (hasRealOrder(getFirstItem())) {
			return core.entityOccupiedColor2;
		}
		if (picking) {
			return core.entityBusyColor;
		}
		if (hasItem()) {
			return core.entityOccupiedColor1;
		}
		return getBackgroundColorIdle();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		if (viewport.showDetails(core)) {
			g.setColor(getTextColor());
			if (!nodeName.isEmpty()) {
				drawRotatedString(g, getId(), 0, 4, 14);
				drawRotatedString(g, getAliasId(), 0, 4, 28);
				drawRotatedString(g, getNodeName(), 3, 4, -5);
			}
			else {
				drawRotatedString(g, getAliasId(), 0, 4, 14);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);

		// check for conveyor ports
		if (getInputs().isEmpty() && getOutputs().isEmpty()) {
			results.add(new ValidationMessage(this, "ports", "entity has no input and no output ports", ValidationMessage.Severity.MEDIUM));
		}

		// routing strategy check - check existing output port is used by a routing strategy
		for (int i=0; i<outputs.size(); i++) {
			// Only outputs that are conveyors need a routing entry for their port.
			if (getOutputEntity(i) instanceof AbstractConveyor) {
				boolean found = false;
				for (PCXBinRoutingStrategy strategy : getRoutingStrategies()) {
					if (strategy.getPort() == i) {
						found = true;
						break;
					}
				}
				if (!found) {
					results.add(new ValidationMessage(this, "routing", "missing routing strategy for output conveyor at port " + i, ValidationMessage.Severity.MEDIUM));
				}
			}
		}

		// check for ambiguous routing strategies (note: we only check for identical string
		// and do not check general paths that are well defined)
		Set<String> set = new HashSet<>();
		for (PCXBinRoutingStrategy strategy : getRoutingStrategies()) {
			// Duplicates are found by identical node strings only. Each repeat after the first is
			// reported.
			if (set.contains(strategy.getNode())) {
				results.add(new ValidationMessage(this, "routing", "routing strategy is ambiguous (" + strategy.getNode() + ")", ValidationMessage.Severity.MEDIUM));
			}
			set.add(strategy.getNode());
		}

		if (defaultOutputPort != -1 && stationQuery) {
			results.add(new ValidationMessage(this, "defaultOutputPort", "entity handles station queries, but declares a default output port", ValidationMessage.Severity.MEDIUM));
		}
		if (outputs.size() > 1 && defaultOutputPort != -1) {
			results.add(new ValidationMessage(this, "defaultOutputPort", "entity has several output ports, but declares a default output port", ValidationMessage.Severity.MEDIUM));
		}

		// check if pcx controller is set - optional
		if (controller == null) {
			if (StringUtils.isNotBlank(pcxId)) {
				results.add(new ValidationMessage(this, "controller", "no PCX bin controller found for pcx id '" + pcxId + "'", ValidationMessage.Severity.MEDIUM));
			}
			else if (StringUtils.isNotBlank(stationName)) {
				results.add(new ValidationMessage(this, "controller", "pcxId is empty but station name '" + stationName + "' is set", ValidationMessage.Severity.MEDIUM));
			}
		}
		// check if nodeName is unique  - optional
		if (!getNodeName().trim().isEmpty()) {
			for (Entity entity : core.getEntities()) {
				if (entity instanceof PCXBinConveyor && entity != this) {
					PCXBinConveyor conveyor = (PCXBinConveyor) entity;
					// Both conveyors sharing a node name report the duplicate, each stopping after
					// its first hit.
					if (sameStation(conveyor) && getNodeName().equals(conveyor.getNodeName())) {
						results.add(new ValidationMessage(this, "nodeName", "node name '" + getNodeName() + "' is not unique in station", ValidationMessage.Severity.HIGH));
						break;
					}
				}
			}
		}
		validateLuTypes(results);
	}

	private void validateLuTypes(List<ValidationMessage> results) {
		for (String luTypeName : luTypesForTypeDetection) {
			boolean luTypeNameConfigured = false;
			for (MfsConfiguration mfsConfiguration : getCore().getEntitiesByClass(MfsConfiguration.class)) {
				if (mfsConfiguration.isLuTypeConfigured(luTypeName)) {
					luTypeNameConfigured = true;
					break;
				}
			}
			if (!luTypeNameConfigured) {
				results.add(new ValidationMessage(this, "luType", "lu type " + luTypeName + " is not configured in any MfsConfiguration", ValidationMessage.Severity.HIGH));
			}
		}
	}

	/**
	 * Find all possible next connected and reachable nodes beginning from the start point.
	 * @param start connected PCX bin conveyor
	 * @param visited already visited entities
	 * @return list of reachable nodes
	 */
	public static Set<PCXBinConveyor> calculateNextNodes(PCXBinConveyor start, Set<Entity> visited) {
		Set<PCXBinConveyor> results = new TreeSet<>();
		Queue<Entity> toVisit = new LinkedList<>();
		toVisit.add(start);
		while (!toVisit.isEmpty()) {
			Entity next = toVisit.poll();
			// Entities are marked visited when polled, not when queued, so one can be queued
			// twice. results is a set, so it still appears once. Entities of other stations are
			// marked but their outputs are not followed.
			visited.add(next);
			if (start.sameStation(next)) {
				results.add((PCXBinConveyor) next);
				for (Entity output : next.getOutputs()) {
					if (!visited.contains(output)) {
						toVisit.add(output);
					}
				}
			}
		}
		return results;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDeleteNotification(boolean notify) {
		// This arms the lost telegram for the next onOutput of this conveyor.
		sendLostTelegram = notify;
	}

	/**
	 * Get the controller.
	 * @return the controller.
	 */
	public PCXBinController getController() {
		return controller;
	}

	/**
	 * Set the controller.
	 * @param controller the controller to set.
	 */
	public void setController(PCXBinController controller) {
		this.controller = controller;
	}

	/**
	 * Get the pcxId.
	 * @return the pcxId.
	 */
	public String getPcxId() {
		return pcxId;
	}

	/**
	 * Set the pcxId.
	 * @param pcxId the pcxId to set.
	 */
	public void setPcxId(String pcxId) {
		this.pcxId = pcxId;
	}

	/**
	 * Get the stationName.
	 * @return the stationName.
	 */
	public String getStationName() {
		return stationName;
	}

	/**
	 * Set the stationName.
	 * @param stationName the stationName to set.
	 */
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	/**
	 * Get the nodeName.
	 * @return the nodeName.
	 */
	public String getNodeName() {
		return nodeName;
	}

	/**
	 * Set the nodeName.
	 * @param nodeName the nodeName to set.
	 */
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	/**
	 * Get the overflowNode.
	 * @return the overflowNode.
	 */
	public String getOverflowNode() {
		return overflowNode;
	}

	/**
	 * Set the overflowNode.
	 * @param overflowNode the overflowNode to set.
	 */
	public void setOverflowNode(String overflowNode) {
		this.overflowNode = overflowNode;
	}

	/**
	 * Get the pickTime.
	 * @return the pickTime.
	 */
	public int getPickTime() {
		return pickTime;
	}

	/**
	 * Set the pickTime.
	 * @param pickTime the pickTime to set.
	 */
	public void setPickTime(int pickTime) {
		this.pickTime = pickTime;
	}

	/**
	 * Get the tubStop.
	 * @return the tubStop.
	 */
	public boolean isTubStop() {
		return tubStop;
	}

	/**
	 * Set the tubStop.
	 * @param tubStop the tubStop to set.
	 */
	public void setTubStop(boolean tubStop) {
		this.tubStop = tubStop;
	}

	/**
	 * Get the stationQuery.
	 * @return the stationQuery.
	 */
	public boolean isStationQuery() {
		return stationQuery;
	}

	/**
	 * Set the stationQuery.
	 * @param stationQuery the stationQuery to set.
	 */
	public void setStationQuery(boolean stationQuery) {
		this.stationQuery = stationQuery;
	}

	/**
	 * Get the tubQuery.
	 * @return the tubQuery.
	 */
	public boolean isTubQuery() {
		return tubQuery;
	}

	/**
	 * Set the tubQuery.
	 * @param tubQuery the tubQuery to set.
	 */
	public void setTubQuery(boolean tubQuery) {
		this.tubQuery = tubQuery;
	}

	/**
	 * Get the queryTimeout.
	 * @return the queryTimeout.
	 */
	public int getQueryTimeout() {
		return queryTimeout;
	}

	/**
	 * Set the queryTimeout.
	 * @param queryTimeout the queryTimeout to set.
	 */
	public void setQueryTimeout(int queryTimeout) {
		this.queryTimeout = queryTimeout;
	}

	/**
	 * Get the lengthDetection.
	 * @return the lengthDetection.
	 */
	public boolean isLengthDetection() {
		return lengthDetection;
	}

	/**
	 * Set the lengthDetection.
	 * @param lengthDetection the lengthDetection to set.
	 */
	public void setLengthDetection(boolean lengthDetection) {
		this.lengthDetection = lengthDetection;
	}

	/**
	 * Get the widthDetection.
	 * @return the widthDetection.
	 */
	public boolean isWidthDetection() {
		return widthDetection;
	}

	/**
	 * Set the widthDetection.
	 * @param widthDetection the widthDetection to set.
	 */
	public void setWidthDetection(boolean widthDetection) {
		this.widthDetection = widthDetection;
	}

	/**
	 * Get the heightDetection.
	 * @return the heightDetection.
	 */
	public boolean isHeightDetection() {
		return heightDetection;
	}

	/**
	 * Set the heightDetection.
	 * @param heightDetection the heightDetection to set.
	 */
	public void setHeightDetection(boolean heightDetection) {
		this.heightDetection = heightDetection;
	}

	/**
	 * Set mfsForceNoReadBooking true or false.
	 * MFS: true if noreads and noscans should trigger a booking in MFS which means WMS will be informed
	 *
	 * @param forceNoReadBooking true or false.
	 */
	public void setMfsForceNoReadBooking(boolean forceNoReadBooking) {
		this.mfsForceNoReadBooking = forceNoReadBooking;
	}

	/**
	 * MFS: true if noreads and noscans should trigger a booking in MFS which means WMS will be informed.
	 * @return true if noreads and noscans should trigger a booking in MFS which means WMS will be informed.
	 */
	public boolean isMfsForceNoReadBooking() {
		return mfsForceNoReadBooking;
	}

	/**
	 * Get the weightDetection.
	 * @return the weightDetection.
	 */
	public boolean isWeightDetection() {
		return weightDetection;
	}

	/**
	 * Set the weightDetection.
	 * @param weightDetection the weightDetection to set.
	 */
	public void setWeightDetection(boolean weightDetection) {
		this.weightDetection = weightDetection;
	}

	/**
	 * Get the nodes.
	 * @return the nodes.
	 */
	public Map<String, PCXBinConveyor> getNodes() {
		return nodes;
	}

	/**
	 * Set the nodes.
	 * @param nodes the nodes to set.
	 */
	public void setNodes(Map<String, PCXBinConveyor> nodes) {
		this.nodes = nodes;
	}

	/**
	 * Get the routingStrategies.
	 * @return the routingStrategies.
	 */
	public List<PCXBinRoutingStrategy> getRoutingStrategies() {
		return routingStrategies;
	}

	/**
	 * Set the routingStrategies.
	 * @param routingStrategies the routingStrategies to set.
	 */
	public void setRoutingStrategies(List<PCXBinRoutingStrategy> routingStrategies) {
		this.routingStrategies = routingStrategies;
	}

	/**
	 * Get the devices.
	 * @return the devices.
	 */
	public List<PCXBinDevice> getDevices() {
		return devices;
	}

	/**
	 * Set the devices.
	 * @param devices the devices to set.
	 */
	public void setDevices(List<PCXBinDevice> devices) {
		this.devices = devices;
	}

	/**
	 * Get the sequenceOrder.
	 * @return the sequenceOrder.
	 */
	public int getSequenceOrder() {
		return sequenceOrder;
	}

	/**
	 * Set the sequenceOrder.
	 * @param sequenceOrder the sequenceOrder to set.
	 */
	public void setSequenceOrder(int sequenceOrder) {
		this.sequenceOrder = sequenceOrder;
	}

	/**
	 * Get the manualPicking.
	 * @return the manualPicking.
	 */
	public boolean isManualPicking() {
		return manualPicking;
	}

	/**
	 * Set the manualPicking.
	 * @param manualPicking the manualPicking to set.
	 */
	public void setManualPicking(boolean manualPicking) {
		this.manualPicking = manualPicking;
	}

	/**
	 * Get the picking.
	 * @return the picking.
	 */
	public boolean isPicking() {
		return picking;
	}

	/**
	 * Set the picking.
	 * @param picking the picking to set.
	 */
	public void setPicking(boolean picking) {
		this.picking = picking;
	}

	/**
	 * Get the priority to announce multiple targets. higher value has more priority.
	 * @return the  priority.
	 */
	public int getMultipleDirectionsPriority() {
		return multipleDirectionsPriority;
	}

	/**
	 * Set the priority to announce multiple targets. higher value has more priority.
	 * @param multipleDirectionsPriority the priority.
	 */
	public void setMultipleDirectionsPriority(int multipleDirectionsPriority) {
		this.multipleDirectionsPriority = multipleDirectionsPriority;
	}
}
