package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.PalletEMSControllerRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.mfs.IMfsDeviceController;
import com.dalmelix.simulation.entities.mfs.IMfsDimensionClassProvider;
import com.dalmelix.simulation.entities.mfs.MfsDimensionClasses;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT1611;
import com.dalmelix.simulation.telegrams.ngkp.TT1611TOBlock;
import com.dalmelix.simulation.telegrams.ngkp.TT1611TUBlock;
import com.dalmelix.simulation.telegrams.ngkp.TT1630;
import com.dalmelix.simulation.telegrams.ngkp.TT1630Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1636;
import com.dalmelix.simulation.telegrams.ngkp.TT1636Version1;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.OpcuaUtils;

import java.awt.Graphics;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JFrame;

/**
 * PalletEMSController models an EMS controller for pallet transport orders.
 */
public class PalletEMSController extends Entity implements IOpcuaHandler, IController, IMfsDimensionClassProvider, IConnectorNGKPPartner, IMfsDeviceController {
	private static final long serialVersionUID = 1L;

	// sender id for this SOC
	@PropertyTooltip("NGKP sender id for this SOC")
	protected int senderId;

	// receiver id for this SOC (i.e. NGKP id for MFS, usually 201)
	@PropertyTooltip("NGKP receiver id for this SOC (i.e. NGKP id for MFS, usually 201)")
	protected int receiverId;

	// NGKP sender port for sending telegrams
	@AntSimSocConfig
	@PropertyTooltip("NGKP port number for sending telegrams to MFS")
	protected int senderPort;

	// NGKP receiver port for receiving telegrams
	@AntSimSocConfig
	@PropertyTooltip("NGKP port number for receiving telegrams from MFS")
	protected int receiverPort;

	// ems conveyor system number
	@PropertyTooltip("EMS conveyor system number")
	protected int emsNumber;

	// optional MFS service name
	@StringProperty(category = "MFS", allowedProvider = "mfsServiceName", allowOther = true, allowOtherEmpty = true)
	@PropertyTooltip("optional MFS configuration: custom MFS service name.<br>if not configured, MFS will use default rules to determine MFS service name")
	protected String mfsServiceName;

	// optional MFS target station for diverting the pallet to when input reminder
	// handled
	@PropertyTooltip("MFS: the target station for diverting the pallet to when input reminder handled")
	protected String mfsCheckStation;

	// optional MFS configuration: configure the high priority split value
	@PropertyTooltip("MFS: configure which TPO priority results in high or standard ERS order priority")
	protected int mfsHighPrioritySplitValue;

	// optional list of order priorities
	@PropertyTooltip("optinal order relavive priorities for EMS transfer points")
	protected List<PalletEMSOrderPriority> orderPriorities;

	// support OPCUA status updates
	@PropertyTooltip("set to true to enable OPCUA functionality")
	protected boolean opcuaSupport;

	// optional OPCUA alert definition file pattern, formatted with the EMS number
	@PropertyTooltip("optional path to an OPCUA alerts definition file")
	protected String opcuaAlertDefintions;

	// dimension classes (e.g. height classes)
	@PropertyTooltip(value = "definition of dimension classes (e.g. height classes) for MFS", embedded = true)
	protected MfsDimensionClasses dimensionClasses;

	// current pending orders
	@RuntimeState
	protected transient PriorityQueue<PalletEMSOrder> emsOrders;

	// all transfer points
	protected transient Map<String, IEMSTransferpoint> transferPoints;

	// vehicles
	protected transient List<PalletEMSVehicle> vehicles;

	// NGKP connector
	protected transient ConnectorNGKP connector;

	// OPCUA connector
	protected transient ConnectorOPCUA opcua;

	// opcua system prefix
	protected transient String opcuaSystemPrefix;

	// opcua alerts prefix
	protected transient String opcuaAlertPrefix;

	// opcua alert bits array
	protected transient byte[] opcuaAlerts;

	/**
	 * constructor.
	 */
	public PalletEMSController() {
		// defaults
		sizex = 1;
		sizey = 1;
		sizez = 1;
		transparent = true;

		senderId = 0;
		receiverId = 201;

		senderPort = 0;
		receiverPort = 0;

		emsNumber = 0;
		mfsCheckStation = "";

		orderPriorities = new ArrayList<>();

		// rare attributes
		opcuaSupport = false;
		opcuaAlertDefintions = "";

		dimensionClasses = new MfsDimensionClasses();

		mfsHighPrioritySplitValue = -1;
	}

	/**
	 * callback: on load.
	 */
	@Override
	public void onLoad() {
		super.onLoad();

		// Loaded data may lack these fields; restore the constructor defaults so later code can
		// iterate the list and call isEmpty without null checks. dimensionClasses must exist
		// before its own onLoad runs.
		if (orderPriorities == null) {
			orderPriorities = new ArrayList<>();
		}
		if (opcuaAlertDefintions == null) {
			opcuaAlertDefintions = "";
		}
		if (dimensionClasses == null) {
			dimensionClasses = new MfsDimensionClasses();
		}
		dimensionClasses.onLoad();
	}

	/**
	 * callback: core attributes have changed.
	 */
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();

		// basics
		setIntegerProperty("senderId", senderId, 0, "EMS Controller");
		setIntegerProperty("receiverId", receiverId, 0, "EMS Controller");

		setIntegerProperty("senderPort", senderPort, 0, "EMS Controller");
		setIntegerProperty("receiverPort", receiverPort, 0, "EMS Controller");

		setIntegerProperty("emsNumber", emsNumber, 0, "EMS Controller");
		setStringProperty("mfsCheckStation", mfsCheckStation, "MFS");
		setIntegerProperty("mfsHighPrioritySplitValue", mfsHighPrioritySplitValue, -1, "MFS");

		setListProperty("orderPriorities", orderPriorities, "EMS Controller", createPojoListProperty(PalletEMSOrderPriority.class));

		// OPCUA
		setBooleanProperty("opcuaSupport", opcuaSupport, "EMS Controller");
		setStringProperty("opcuaAlertDefintions", opcuaAlertDefintions, "Pallet Controller");

		// dimension classes
		dimensionClasses.onAttributesChanged(this);
	}

	/**
	 * callback: core properties have changed.
	 */
	@Override
	public void onPropertiesChanged() {
		senderId = getIntegerProperty("senderId");
		receiverId = getIntegerProperty("receiverId");

		senderPort = getIntegerProperty("senderPort");
		receiverPort = getIntegerProperty("receiverPort");

		emsNumber = getIntegerProperty("emsNumber");

		mfsCheckStation = getStringProperty("mfsCheckStation");
		mfsHighPrioritySplitValue = getIntegerProperty("mfsHighPrioritySplitValue");

		orderPriorities = getListProperty("orderPriorities", PalletEMSOrderPriority.class);

		opcuaSupport = getBooleanProperty("opcuaSupport");
		opcuaAlertDefintions = getStringProperty("opcuaAlertDefintions");

		dimensionClasses.onPropertiesChanged(this);

		// super last
		super.onPropertiesChanged();
	}

	/**
	 * callback: clone this entity.
	 */
	@Override
	public Object clone() {
		try {
			PalletEMSController entity = (PalletEMSController) super.clone();
			// A new list, so editing the clone's priorities does not change this entity's list;
			// the entries themselves are shared.
			entity.orderPriorities = new ArrayList<>(orderPriorities);

			// The dimension classes are cloned too, so the copy and the original never share one
			// instance.
			entity.dimensionClasses = (MfsDimensionClasses) dimensionClasses.clone();
			return entity;
		} catch (Exception e) {
			// Any failure yields null rather than a partial copy.
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	/**
	 * callback: get the category for this entity.
	 */
	@Override
	public String getCategory() {
		return "Pallet";
	}

	/**
	 * callback: get the alias for this entity.
	 */
	@Override
	public String getAliasId() {
		// The alias uses senderId, not emsNumber; senderId 12 gives "EMS12".
		return "EMS" + senderId;
	}

	/**
	 * callback: reset.
	 */
	@Override
	public void onReset() {
		super.onReset();

		// reset orders
		emsOrders = new PriorityQueue<>();

		// get transferpoints and vehicles
		transferPoints = new HashMap<>();
		vehicles = new LinkedList<>();
		// The connector is looked up by senderId. If none is found it stays null: sendTelegram
		// then only logs, and onValidate reports it.
		connector = CoreUtils.getConnectorNGKP(core, senderId, this);
		// opcua stays null when no OPCUA connector exists, and canHandleOpcuaUpdates then blocks
		// every OPCUA write.
		opcua = CoreUtils.getConnectorOPCUA(core);

		for (Entity entity : getEntities()) {
			// transfer point
			if (entity instanceof IEMSTransferpoint) {
				IEMSTransferpoint transferpoint = (IEMSTransferpoint) entity;
				// Keys are the ids that TT1611 source and destination fields are matched against;
				// a repeated id replaces the earlier entry.
				transferPoints.put(transferpoint.getTransferpointId(), transferpoint);
			}

			// vehicle
			if (entity instanceof PalletEMSVehicle) {
				PalletEMSVehicle vehicle = (PalletEMSVehicle) entity;
				vehicles.add(vehicle);
			}
		}

		// opcua prefix
		opcuaSystemPrefix = String.format("PLANT.PHYSICAL.ERS.E%02d.", emsNumber);
		// With emsNumber 3 the system prefix is "PLANT.PHYSICAL.ERS.E03." (trailing dot, node
		// names are appended) and this one is "PLANT.NS.TRIGGERS.E03", used whole as a single
		// node.
		opcuaAlertPrefix = String.format("PLANT.NS.TRIGGERS.E%02d", emsNumber);
		// 1252 bytes hold bit indices 0 to 10015; setOpcuaAlert ignores anything beyond.
		opcuaAlerts = new byte[1252];

		// register controller
		core.addNotifier(this);
	}

	/**
	 * callback: get root entities for this controller.
	 */
	@Override
	public List<Entity> getEntities() {
		// Entities assigned to this controller take precedence; only when there are none are
		// waypoints, transfer points and vehicles matched by emsNumber.
		List<Entity> entities = core.getEntitiesByController(PalletEMSController.this);
		if (entities.isEmpty()) {
			for (Entity entity : core.getEntities()) {
				if (entity instanceof PalletEMSWaypoint) {
					PalletEMSWaypoint waypoint = (PalletEMSWaypoint) entity;
					if (waypoint.getEmsNumber() == emsNumber) {
						entities.add(entity);
					}
				}

				if (entity instanceof IEMSTransferpoint) {
					IEMSTransferpoint transferpoint = (IEMSTransferpoint) entity;
					if (transferpoint.getEmsNumber() == emsNumber) {
						entities.add(entity);
					}
				}

				if (entity instanceof PalletEMSVehicle) {
					PalletEMSVehicle vehicle = (PalletEMSVehicle) entity;
					if (vehicle.getEmsNumber() == emsNumber) {
						entities.add(entity);
					}
				}
			}
		}
		return entities;
	}

	/**
	 * callback: start simulation.
	 */
	@Override
	public void onStarted() {
		// Base start first, then unsolicited replies for topics 1 to 4 with request id 0, then all
		// OPCUA alert bits are cleared.
		super.onStarted();

		// initial status update
		handleControlStatusRequest(0);
		handleVehicleStatusRequest(0);
		handleToBufferRequest(0);

		// handle initial alert update
		handleOpcuaAlertReset();
	}

	/**
	 * callback: notification.
	 */
	@Override
	public void onNotify() {
		// Vehicles are notified in the order they were collected at reset.
		for (PalletEMSVehicle vehicle: vehicles) {
			vehicle.onNotify();
		}
	}

	/**
	 * callback: get NGKP ID for this handler.
	 */
	@Override
	public String getTelegramHandlerId() {
		// senderId in decimal, e.g. 12 gives "12".
		return Integer.toString(senderId);
	}

	/**
	 * callback: handle given telegram.
	 */
	@Override
	public void onTelegram(Telegram telegram) {
		if (telegram instanceof TT1611) {
			TT1611 tt1611 = (TT1611) telegram;
			int vehicleNumber = tt1611.getFirstBlock().getSourceVehicle();
			// Delete is tested first. Any other telegram whose first block has source vehicle 0
			// goes to handleTransportOrder, whatever its follow-up flag says, unless it is a
			// transport update.
			if (tt1611.getFirstBlock().isDeleteOrder()) {
				handleDeleteOrder(tt1611);
			} else if (tt1611.getFirstBlock().isTransportOrder() || (vehicleNumber == 0 && !tt1611.getFirstBlock().isTransportUpdate())) {
				handleTransportOrder(tt1611);
			} else if (tt1611.getFirstBlock().isFollowUp()) {
				handleFollowUp(tt1611);
			} else if (tt1611.getFirstBlock().isTransportUpdate()) {
				handleTransportUpdate(tt1611);
			} else {
				// Unrecognised TT1611 kinds are only logged; no reply is sent.
				core.logError(this, "unable to handle transport order, unknown order: " + telegram);
			}
		} else if (telegram instanceof TT1630) {
			TT1630 tt1630 = (TT1630) telegram;
			handleStatusRequest(tt1630);
		} else {
			core.logError(this, "unable to handle transport order, unknown telegram type: " + telegram);
		}
	}

	/**
	 * callback: process pending orders from the priority queue.
	 */
	@Override
	public void onTrigger(Entity from) {
		// assign pending orders in priority order to available vehicles
		Set<PalletEMSOrder> sortedOrders = new TreeSet<>(emsOrders);
		// Iterate a sorted copy: a PriorityQueue iterator has no defined order, and removing from
		// emsOrders while iterating it directly would throw ConcurrentModificationException.
		for (PalletEMSOrder order : sortedOrders) {
			TT1611 tt16 = order.getOrder();
			// An order with no available vehicle stays queued for the next trigger; later orders
			// can still be assigned in the same pass.
			PalletEMSVehicle next = getVehicleForOrder(transferPoints.get(tt16.getFirstBlock().getSourceID()));
			if (next != null) {
				// Remove before handing over, so an order is never both queued and on a vehicle,
				// which would count it twice in totalOrders.
				emsOrders.remove(order);
				next.handleTransportOrder(tt16);
			}
		}
	}

	/**
	 * handle transport order.
	 *
	 * @param tt1611 telegram to handle
	 */
	public void handleTransportOrder(TT1611 tt1611) {
		// retrieve source & destination
		String sourceID = tt1611.getFirstBlock().getSourceID();
		String destinationID = tt1611.getFirstBlock().getDestinationID();

		IEMSTransferpoint source = transferPoints.get(sourceID);
		IEMSTransferpoint destination = transferPoints.get(destinationID);
		// Unknown source or destination is only logged with no reply; the wiring checks below
		// answer with acknowledge 16171 instead.
		if (source == null) {
			core.logError(this, "unable to handle transport order, source loaction not found: " + tt1611);
		} else if (destination == null) {
			core.logError(this, "unable to handle transport order, destination location not found: " + tt1611);
		} else if (!source.isVirtual() && !hasWaypointAsOutput(source)) {
			core.logError(this, "unable to handle transport order, source misused: " + tt1611);
			// The received telegram itself is sent back with the acknowledge code set.
			tt1611.getFirstBlock().setAcknowledge(16171);
			sendTelegram(tt1611, this);
		} else if (!destination.isVirtual() && !hasWaypointAsInput(destination)) {
			core.logError(this, "unable to handle transport order, destination misused: " + tt1611);
			tt1611.getFirstBlock().setAcknowledge(16171);
			sendTelegram(tt1611, this);
		} else {
			core.logInfo(this, "handle transport order: " + tt1611);

			// check if there is already a pending order with the same source, if that is the
			// case return error response telegram
			if (checkPendingOrderSameSource(tt1611)) {
				// error is handled in checkPendingOrderSameSource
			} else {
				// set priority modifier from priority list
				long modifier = 0;
				// No break, so when several entries name the same source the last one wins.
				// Priority 3 gives modifier 3000; no match leaves 0.
				for (PalletEMSOrderPriority priority: orderPriorities) {
					if (priority.getTransferpoint().equals(sourceID)) {
						modifier = 1000L * priority.getPriority();
					}
				}

				// add to queue
				emsOrders.add(new PalletEMSOrder(this, tt1611, core.getTime(), modifier));

				// Try to assign at once; the new order may still wait in the queue.
				onTrigger(this);
			}
		}
	}

	/**
	 * check if there is a pending TO for the same source.
	 *
	 * @return true if there is already a TO pending, false otherwise
	 */
	public boolean checkPendingOrderSameSource(TT1611 tt1611) {
		// Returns true after sending the rejection itself (acknowledge 16201) when the source
		// already has a queued order or an order on a vehicle that carries no item. A nonzero
		// request id equal to the existing order's passes, so a repeat of the same order is not
		// rejected; request id 0 always conflicts.
		String sourceID = tt1611.getFirstBlock().getSourceID();

		// check if there is already a pending order with the same source
		for (PalletEMSOrder other : emsOrders) {
			if (sourceID.equals(other.getOrder().getSourceID())) {
				if (tt1611.getRequestID() == 0 || other.getOrder().getRequestID() != tt1611.getRequestID()) {
					core.logError(this, "unable to handle transport order, TO for this source already pending: " + tt1611);
					tt1611.getFirstBlock().setAcknowledge(16201);
					sendTelegram(tt1611, this);
					return true;
				}
			}
		}

		// check vehicle orders
		for (PalletEMSVehicle vehicle : vehicles) {
			// vehicles already carrying an item are not checked
			if (vehicle.hasItem()) {
				continue;
			}

			TT1611 order = vehicle.getOrder();
			if (order != null) {
				if (sourceID.equals(order.getFirstBlock().getSourceID())) {
					if (tt1611.getRequestID() == 0 || order.getRequestID() != tt1611.getRequestID()) {
						core.logError(this, "unable to handle transport order, TO for this source already pending: " + tt1611);
						tt1611.getFirstBlock().setAcknowledge(16201);
						sendTelegram(tt1611, this);
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * handle delete order.
	 *
	 * @param tt1611 telegram to handle
	 */
	public void handleDeleteOrder(TT1611 tt1611) {
		core.logInfo(this, "handle delete order: " + tt1611);
		// Request id 0 cannot identify an order, so such delete requests are only logged.
		if (tt1611.getRequestID() != 0) {
			// check pending orders
			Iterator<PalletEMSOrder> it = emsOrders.iterator();
			while (it.hasNext()) {
				PalletEMSOrder order = it.next();
				if (order.getOrder().getRequestID() == tt1611.getRequestID()) {
					core.logInfo(this, "delete pending order: " + order);

					// acknowledge order
					for (TT1611TOBlock block : order.getOrder().getToBlocks()) {
						// Every TO block of the deleted order gets acknowledge 16091 before the
						// order is sent back.
						block.setAcknowledge(16091);
					}
					sendTelegram(order.getOrder(), this);
					// Removed through the iterator; only the first matching queued order is
					// deleted.
					it.remove();
					return;
				}
			}

			// check vehicle orders
			for (PalletEMSVehicle vehicle : vehicles) {
				TT1611 order = vehicle.getOrder();
				if (order != null) {
					if (order.getRequestID() == tt1611.getRequestID()) {
						core.logInfo(this, "vehicle " + vehicle.getId() + ": delete order: " + order);
						// Vehicles are searched only when no queued order matched, and the vehicle
						// handles the delete telegram itself.
						vehicle.handleDeleteOrder(tt1611);
						return;
					}
				}
			}
		}
	}

	/**
	 * handle follow up order.
	 *
	 * @param tt1611 telegram to handle
	 */
	public void handleFollowUp(TT1611 tt1611) {
		core.logInfo(this, "handle follow up: " + tt1611);

		// get vehicle for follow up order
		int vehicleNumber = tt1611.getFirstBlock().getSourceVehicle();
		// Follow-ups go to the vehicle named in the first block; assignment runs again afterwards
		// since that vehicle's order changed.
		PalletEMSVehicle vehicle = getVehicle(vehicleNumber);
		if (vehicle == null)  {
			core.logError(this, "unable to handle telegram, vehicle '" + vehicleNumber + "' not found: " + tt1611);
		} else {
			// handle follow up order
			vehicle.handleFollowUpOrder(tt1611);

			onTrigger(this);
		}
	}

	/**
	 * handle update transport order.
	 *
	 * @param tt1611 telegram to handle
	 */
	public void handleTransportUpdate(TT1611 tt1611) {
		core.logInfo(this, "handle transport update: " + tt1611);

		// retrieve vehicle, source & destination
		int vehicleNumber = tt1611.getFirstBlock().getSourceVehicle();
		String destinationID = tt1611.getFirstBlock().getDestinationID();

		IEMSTransferpoint destination = transferPoints.get(destinationID);
		PalletEMSVehicle vehicle = getVehicle(vehicleNumber);
		// Destination is checked first. With vehicle 0 only the telegram of the queued order with
		// the same request id is replaced, and no assignment pass follows.
		if (destination == null) {
			core.logError(this, "unable to handle transport update, destination location not found: " + tt1611);
		} else if (vehicleNumber == 0) {
			// search order by request-id in pending orders
			PalletEMSOrder toUpdate = null;
			for (PalletEMSOrder order : emsOrders) {
				if (order.getOrder().getRequestID() == tt1611.getRequestID()) {
					toUpdate = order;
					break;
				}
			}

			if (toUpdate != null) {
				toUpdate.setOrder(tt1611);
			} else {
				core.logError(this, "unable to handle transport update for source location, no order with request id " + tt1611.getRequestID() + " found: " + tt1611);
			}
		} else if (vehicle == null) {
			core.logError(this, "unable to handle transport update for vehicle, vehicle '" + vehicleNumber + "' not found: " + tt1611);
		} else {
			// handle update order
			vehicle.handleUpdateOrder(tt1611);

			onTrigger(this);
		}
	}

	/**
	 * handle status request.
	 *
	 * @param tt1630 telegram to handle
	 */
	public void handleStatusRequest(TT1630 tt1630) {
		core.logInfo(this, "handle status request: " + tt1630);

		// Only topic 1 is answered, and the cast requires topic 1 requests to be TT1630Version1.
		// Both flag bits may be set; each then sends its own replies.
		if (tt1630.getTopic() == 1) {
			TT1630Version1 version1 = (TT1630Version1) tt1630;
			int requestId = version1.getStatusRequestID();

			// Bit 0 set = Request for topic 1, 2, 3 and 4
			if (tt1630.getRequestFlags()[0]) {
				handleControlStatusRequest(requestId);
				handleVehicleStatusRequest(requestId);
				handleToBufferRequest(requestId);
			}

			// Bit 1 set = Request for a single vehicle, or control status for vehicle number 0
			if (tt1630.getRequestFlags()[1]) {
				int vehicleNumber = tt1630.getRequestDetails();
				if (vehicleNumber == 0) {
					handleControlStatusRequest(requestId);
				} else {
					handleVehicleStatusRequest(requestId, vehicleNumber);
				}
			}
		} else {
			core.logError(this, "unable to handle status request, unknown topic: " + tt1630);
		}
	}

	/**
	 * handle control status request.
	 *
	 * @param requestId request id to use for response
	 */
	public void handleControlStatusRequest(int requestId) {
		core.logInfo(this, "handle control status request for request id " + requestId);

		createAndSendStatusReplyTopic1(requestId);
	}

	/**
	 * handle vehicle status request.
	 *
	 * @param requestId request id to use for response
	 */
	public void handleVehicleStatusRequest(int requestId) {
		core.logInfo(this, "handle vehicle status request for request id " + requestId);

		// Each vehicle yields two replies, topic 2 then topic 3, with LSD and place fixed at 1.
		for (PalletEMSVehicle vehicle : vehicles) {
			createAndSendStatusReplyTopic2(requestId, vehicle);
			createAndSendStatusReplyTopic3(requestId, vehicle, 1, 1);
		}
	}

	/**
	 * handle vehicle status request.
	 *
	 * @param requestId     request id to use for response
	 * @param vehicleNumber vehicle number to use
	 */
	public void handleVehicleStatusRequest(int requestId, int vehicleNumber) {
		core.logInfo(this, "handle vehicle status request for request id " + requestId + " and vehicle number " + vehicleNumber);

		for (PalletEMSVehicle vehicle : vehicles) {
			// An unknown vehicle number sends nothing.
			if (vehicleNumber == vehicle.getVehicleNumber()) {
				createAndSendStatusReplyTopic2(requestId, vehicle);
				createAndSendStatusReplyTopic3(requestId, vehicle, 1, 1);
			}
		}
	}

	/**
	 * handle to buffer request.
	 *
	 * @param requestId request id to use for response
	 */
	public void handleToBufferRequest(int requestId) {
		core.logInfo(this, "handle to buffer request for request id " + requestId);

		createAndSendStatusReplyTopic4(requestId);
	}

	/**
	 * callback: OPCUA server (re)connected.
	 */
	@Override
	public void onServerReconnect() {
		// initial status update
		handleOpcuaStatusUpdate();
	}

	/**
	 * opcua handling: emit initial status update.
	 */
	public void handleOpcuaStatusUpdate() {
		// Also runs on every server reconnect; without OPCUA support or a connector nothing is
		// written.
		if (canHandleOpcuaUpdates()) {
			if (opcua.isLighthouseVersionOrAbove(ConnectorOPCUA.LIGHTHOUSE2_1)) {
				// UInt16 type for lighthouse 2.1 and above
				opcua.writeUnsignedInt16(opcuaSystemPrefix + "Status", 1);
			} else {
				opcua.writeUnsignedByte(opcuaSystemPrefix + "Status", 1);
			}
		}
	}

	/**
	 * opcua handling: emit initial reset of all alerts.
	 */
	public void handleOpcuaAlertReset() {
		if (canHandleOpcuaUpdates()) {
			core.logDebug(this, "reset all opcua alerts");

			// Local bits are cleared too, so later updates start from all zero.
			Arrays.fill(opcuaAlerts, (byte) 0);
			opcua.writeByteString(opcuaAlertPrefix, opcuaAlerts);
		}
	}

	/**
	 * opcua handling: emit alert change.
	 */
	public void handleOpcuaAlertUpdate(List<OpcuaUtils.OpcuaAlert> alerts) {
		// An empty list changes nothing and writes nothing.
		if (!alerts.isEmpty()) {
			// collect indices to update
			for (OpcuaUtils.OpcuaAlert alert : alerts) {
				if (alert.isEnabled()) {
					// Bits are kept locally even when OPCUA is off or has no connector, and the
					// whole array is written each time, so a later write carries all earlier
					// changes.
					setOpcuaAlert(alert.getIndex(), true);
				} else {
					setOpcuaAlert(alert.getIndex(), false);
				}
			}

			core.logInfo(this, "updated " + alerts.size() + " alerts to " + Arrays.toString(opcuaAlerts));

			// write full OPCUA update
			if (canHandleOpcuaUpdates()) {
				opcua.writeByteString(opcuaAlertPrefix, opcuaAlerts);
			}
		}
	}

	/**
	 * set alert bit to true/false.
	 *
	 * @param index alert bit index
	 * @param value true for setting the bit, false for resetting the bit
	 */
	public void setOpcuaAlert(int index, boolean value) {
		// Index 10 gives byte 1, bit 2 (mask 0x04). Indices past the array are ignored silently.
		int bytePos = index / 8;
		int bitPos = index % 8;

		if (bytePos < opcuaAlerts.length) {
			if (value) {
				opcuaAlerts[bytePos] |= (1 << bitPos);
			} else {
				opcuaAlerts[bytePos] &= ~(1 << bitPos);
			}
		}
	}

	/**
	 * is alert bit set?
	 *
	 * @param index alert bit index
	 * @return true for set bits, false for reset bits
	 */
	public boolean isOpcuaAlert(int index) {
		// Same layout as setOpcuaAlert; indices past the array read as not set.
		int bytePos = index / 8;
		int bitPos = index % 8;

		if (bytePos < opcuaAlerts.length) {
			int mask = 1 << bitPos;
			return (opcuaAlerts[bytePos] & mask) == mask;
		} else {
			return false;
		}
	}

	/**
	 * Is opcua support enabled and the connector available.
	 *
	 * @return true if OPCUA updates are supported, false otherwise
	 */
	public boolean canHandleOpcuaUpdates() {
		if (opcuaSupport && opcua != null) {
			return true;
		}
		return false;
	}

	/**
	 * Create and Send Status Reply, Topic No. 1.
	 *
	 * @param requestId request ID for telegram
	 */
	public void createAndSendStatusReplyTopic1(int requestId) {
		TT1636Version1 tt1636 = new TT1636Version1();

		tt1636.setTopic(1);
		tt1636.setStatusRequestID(requestId);
		tt1636.setEmsNumber(emsNumber);

		tt1636.getControlStatus1()[0] = true; // first control status flag
		// Counts queued orders plus vehicles holding an order.
		tt1636.setToAmmount(totalOrders());
		sendTelegram(tt1636, this);
	}

	/**
	 * Create and Send Status Reply, Topic No. 2.
	 *
	 * @param requestId request ID for telegram
	 * @param vehicle   vehicle to use
	 */
	public void createAndSendStatusReplyTopic2(int requestId, PalletEMSVehicle vehicle) {
		TT1636Version1 tt1636 = new TT1636Version1();

		tt1636.setTopic(2);
		tt1636.setStatusRequestID(requestId);
		tt1636.setEmsNumber(emsNumber);

		// vehicle bumper position
		tt1636.setArea(vehicle.getLastArea());
		tt1636.setLocation(vehicle.getLastLocation());
		tt1636.setPlace(vehicle.getLastPlace());

		// vehicle
		tt1636.setVehicleNumber(vehicle.getVehicleNumber());
		tt1636.setVehicleLSD(0);
		tt1636.setVehiclePlace(0);

		// set flags
		tt1636.getVehcileStatus1()[1] = vehicle.hasItem() && vehicle.getOrder() == null; // first status byte, second bit = item outside load carrier
		tt1636.getVehcileStatus2()[0] = true; // second status byte, first bit = vehicle pos. known
		tt1636.getVehcileStatus2()[1] = vehicle.isError(); // second status byte, second bit = vehicle in error

		// LSD status
		tt1636.getLsdStatus1()[0] = vehicle.hasItem();
		tt1636.getLsdStatus1()[7] = vehicle.getOrder() == null;

		sendTelegram(tt1636, this);
	}

	/**
	 * Create and Send Status Reply, Topic No. 3.
	 *
	 * @param requestId  request ID for telegram
	 * @param vehicle    vehicle to use
	 * @param lsd        LSD to use
	 * @param lsdplace   place to use
	 */
	public void createAndSendStatusReplyTopic3(int requestId, PalletEMSVehicle vehicle, int lsd, int lsdplace) {
		TT1636Version1 tt1636 = new TT1636Version1();

		tt1636.setTopic(3);
		tt1636.setStatusRequestID(requestId);
		tt1636.setEmsNumber(emsNumber);

		// Topic 3 carries no position, so area, location and place are zero.
		tt1636.setArea(0);
		tt1636.setLocation(0);
		tt1636.setPlace(0);

		tt1636.setVehicleNumber(vehicle.getVehicleNumber());
		tt1636.setVehicleLSD(lsd);
		tt1636.setVehiclePlace(lsdplace);

		TT1611 order = vehicle.getOrder();
		if (order != null) {
			// TU data comes from the first TU block of the first TO block; without an order those
			// fields keep the defaults of TT1636Version1.
			TT1611TUBlock tu = order.getFirstBlock().getFirstBlock();

			tt1636.setId(tu.getTuId());
			tt1636.setType(tu.getTuType());
			tt1636.setTypeFlags1(tu.getTuTypeFlags1());
			tt1636.setTypeFlags2(tu.getTuTypeFlags2());

			tt1636.setLength(tu.getLength());
			tt1636.setWidth(tu.getWidth());
			tt1636.setHeight(tu.getHeight());
			tt1636.setWeight(tu.getWeight());

			tt1636.setErrorFlags1(tu.getErrorFlags1());
			tt1636.setErrorFlags2(tu.getErrorFlags2());
		}

		sendTelegram(tt1636, this);
	}

	/**
	 * Create and Send Status Reply, Topic No. 4.
	 *
	 * @param requestId request ID for telegram
	 */
	public void createAndSendStatusReplyTopic4(int requestId) {
		TT1636Version1 tt1636 = new TT1636Version1();

		tt1636.setTopic(4);
		tt1636.setStatusRequestID(requestId);
		tt1636.setEmsNumber(emsNumber);

		// prepare transport order request IDs
		int[] requestIDs = new int[100];

		// Request ids go out in chunks of 100, queued orders only. 250 orders give maxPartNo 3:
		// parts 1 and 2 full, part 3 with 50 ids then zeros. 0 orders give a single part 1 of 1,
		// all zeros; exactly 100 give a full part 1 and an all-zero part 2.
		int maxPartNo = emsOrders.size() / requestIDs.length + 1;
		// Sorted copy, so ids follow the same order as assignment in onTrigger.
		Set<PalletEMSOrder> sortedOrders = new TreeSet<>(emsOrders);

		int idx = 0;
		int partNo = 1;
		for (PalletEMSOrder order : sortedOrders) {
			requestIDs[idx] = order.order.getRequestID();
			idx++;

			// last entry?
			if (idx >= requestIDs.length) {
				// One telegram object is reused for every part; only the part numbers and the id
				// array change.
				tt1636.setPartNo(partNo);
				tt1636.setMaxPartNo(maxPartNo);
				tt1636.setRequestIDs(requestIDs);
				sendTelegram(tt1636, this);

				// prepare next array
				idx = 0;
				partNo++;
				// A fresh array, so the unused slots of the last part stay zero.
				requestIDs = new int[100];
			}
		}

		// send first/last or only partial chunk
		tt1636.setPartNo(partNo);
		tt1636.setMaxPartNo(maxPartNo);
		tt1636.setRequestIDs(requestIDs);
		sendTelegram(tt1636, this);
	}

	/**
	 * send TT1611 telegram.
	 */
	public void sendTelegram(TT1611 tt1611, Entity sender) {
		// prepare for send
		tt1611.setSenderID(senderId);
		tt1611.setReceiverID(receiverId);
		// Only senderPort is stamped on the telegram; receiverPort is not used for sending.
		tt1611.setPort(senderPort);

		// send to NGKP connector
		if (connector != null) {
			// Without a connector the telegram is logged and dropped; the caller gets no
			// indication.
			connector.sendTelegram(sender, tt1611);
		} else {
			core.logError(this, "unable to send telegram, no ngkp connector found: " + tt1611);
		}
	}

	/**
	 * send TT1636 telegram.
	 */
	public void sendTelegram(TT1636 tt1636, Entity sender) {
		// prepare for send
		tt1636.setSenderID(senderId);
		tt1636.setReceiverID(receiverId);
		tt1636.setPort(senderPort);

		// send to NGKP connector
		if (connector != null) {
			// Same stamping and drop-on-missing-connector rule as the TT1611 overload.
			connector.sendTelegram(sender, tt1636);
		} else {
			core.logError(this, "unable to send telegram, no ngkp connector found: " + tt1636);
		}
	}

	/**
	 * find idle vehicle for given source location, searching backwards from the
	 * waypoints wired as outputs of the transferpoint.
	 *
	 * @param transferpoint source transferpoint to search for
	 * @return vehicle for given source or null if no vehicle is found
	 */
	public PalletEMSVehicle getVehicleForOrder(IEMSTransferpoint transferpoint) {
		// vehicle to search for given Transferpoint
		List<PalletEMSWaypoint> tovisit = new LinkedList<>();
		// transferpoint must be non-null. The search starts at waypoints wired as outputs of the
		// source and walks backwards through waypoint inputs, breadth first, so vehicles nearer
		// the source are seen first.
		List<Entity> all = CoreUtils.asEntity(transferpoint).getOutputs();
		for (Entity entity : all) {
			if (entity instanceof PalletEMSWaypoint) {
				tovisit.add((PalletEMSWaypoint) entity);
			}
		}

		List<PalletEMSWaypoint> visited = new ArrayList<>();
		while (!tovisit.isEmpty()) {
			// get current waypoint and mark visited
			PalletEMSWaypoint current = tovisit.remove(0);
			visited.add(current);

			// check input vehicles at current waypoint
			for (PalletEMSVehicle vehicle : current.getInputVehicles()) {
				// only use vehicles controlled by this controller
				if (vehicle.getEmsNumber() !=  getEmsNumber()) {
					continue;
				}

				// The first idle vehicle wins. A busy vehicle that will pass the source first ends
				// the search with null, leaving the order queued rather than sending a farther
				// idle vehicle.
				if (isReadyForOrder(vehicle)) {
					return vehicle;
				} else if (willBeReadyForOrder(vehicle, visited)) {
					// a busy vehicle will pass by: no vehicle is returned for now
					return null;
				}
			}

			// add all unvisited predecessors to todo list (so we don't visit already
			// visited waypoints)
			for (Entity entity : current.getInputs()) {
				// The visited check keeps the walk from looping on cyclic tracks.
				if (entity instanceof PalletEMSWaypoint && !visited.contains(entity)) {
					tovisit.add((PalletEMSWaypoint) entity);
				}
			}
		}

		// no vehicle found
		return null;
	}

	/**
	 * check if the given vehicle is ready for an order.
	 *
	 * @param vehicle vehicle to check
	 * @return true if vehicle is idle, false otherwise
	 */
	public boolean isReadyForOrder(PalletEMSVehicle vehicle) {
		// Idle needs both: no order and no item.
		return vehicle.getOrder() == null && !vehicle.hasItem();
	}

	/**
	 * check if the given busy vehicle will pass the given waypoints while
	 * executing its current order.
	 *
	 * @param vehicle   vehicle to check
	 * @param waypoints waypoints visited so far
	 * @return true if vehicle is busy on its way, false otherwise
	 */
	public boolean willBeReadyForOrder(PalletEMSVehicle vehicle, List<PalletEMSWaypoint> waypoints) {
		// waypoints is in search order, nearest the source first.
		if (vehicle.getOrder() != null) {
			// source and destination transferpoints
			String src = vehicle.getSourceOfOrder();
			String dst = vehicle.getDestinationOfOrder();

			// vehicle with an item: check if its destination lies on the given waypoints
			if (vehicle.hasItem()) {
				// Loaded vehicle: true if any searched waypoint feeds its destination.
				for (PalletEMSWaypoint waypoint : waypoints) {
					if (waypoint.getOutputTransferpoint(dst) != null) {
						return true;
					}
				}
			} else {
				// no item: the destination must be found before the source on the given waypoints
				boolean destinationFound = false;
				// Empty vehicle: true only if a waypoint feeding its destination comes at or
				// before the first waypoint fed by its source; that source waypoint ends the scan
				// either way.
				for (PalletEMSWaypoint waypoint : waypoints) {
					// waypoint has the destination as output transferpoint
					if (waypoint.getOutputTransferpoint(dst) != null) {
						destinationFound = true;
					}

					// waypoint has the source as input transferpoint
					if (waypoint.getInputTransferpoint(src) != null) {
						if (destinationFound) {
							return true;
						} else {
							return false;
						}
					}
				}
			}
		}

		// no order or not found on given waypoints
		return false;
	}

	/**
	 * check if the given transferpoint has a wired waypoint as output.
	 *
	 * @param transferpoint transferpoint to check
	 * @return true if found, false otherwise
	 */
	public boolean hasWaypointAsOutput(IEMSTransferpoint transferpoint) {
		List<Entity> all = CoreUtils.asEntity(transferpoint).getOutputs();
		for (Entity entity : all) {
			if (entity instanceof PalletEMSWaypoint) {
				return true;
			}
		}
		return false;
	}

	/**
	 * check if the given transferpoint has a wired waypoint as input.
	 *
	 * @param transferpoint transferpoint to check
	 * @return true if found, false otherwise
	 */
	public boolean hasWaypointAsInput(IEMSTransferpoint transferpoint) {
		List<Entity> all = CoreUtils.asEntity(transferpoint).getInputs();
		for (Entity entity : all) {
			if (entity instanceof PalletEMSWaypoint) {
				return true;
			}
		}
		return false;
	}

	/**
	 * get vehicle for given number.
	 *
	 * @param number vehicle number to look for
	 * @return vehicle if found, null otherwise
	 */
	public PalletEMSVehicle getVehicle(int number) {
		// The first vehicle with that number is returned.
		for (PalletEMSVehicle vehicle : vehicles) {
			if (vehicle.getVehicleNumber() == number) {
				return vehicle;
			}
		}
		return null;
	}

	/**
	 * get total transport order amount for this EMS.
	 *
	 * This is the amount of the pending queue plus the amount of all vehicle transport orders.
	 *
	 * @return ammount.
	 */
	public int totalOrders() {
		int total = emsOrders.size();
		for (PalletEMSVehicle vehicle : vehicles) {
			if (vehicle.getOrder() != null) {
				total++;
			}
		}
		return total;
	}

	/**
	 * General form of the overloads above, with the same ids, port and drop-on-missing-connector
	 * rule.
	 */
	public void sendTelegram(NGKPTelegram telegram, Entity sender) {
		// prepare for send
		telegram.setSenderID(senderId);
		telegram.setReceiverID(receiverId);
		telegram.setPort(senderPort);

		// send to NGKP connector
		if (connector != null) {
			connector.sendTelegram(sender, telegram);
		} else {
			core.logError(this, "unable to send telegram, no ngkp connector found: " + telegram);
		}
	}

	/**
	 * callback: get runtime dialog to display for this type.
	 *
	 * @param parent parent to use for dialog
	 * @return entity runtime dialog
	 */
	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new PalletEMSControllerRuntimeDialog(parent);
	}

	/**
	 * callback: get tool tip describing this entity on tool over.
	 *
	 * @return tool tip string to use for this entity
	 */
	@Override
	public String getToolTip() {
		// Valid only after onReset; before that the transient collections are null.
		return super.getToolTip() + "<br>transferPoints=" + transferPoints.size() + "<br>vehicles=" + vehicles.size() + "<br>orders=" + emsOrders.size();
	}

	/**
	 * callback: draw entity.
	 *
	 * @param g        graphics interface for drawing
	 * @param viewport use *this* viewport for drawing diagram parts, do not draw
	 *                 outside the boundaries defined by this viewport
	 */
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);

		// fill shape only if not transparent
		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}

		// draw outlines
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		// Inset each corner by 2 pixels for the inner outline; this takes the four points as
		// top-left, top-right, bottom-right, bottom-left on screen.
		xpointsi[0] += 2;
		ypointsi[0] += 2;
		xpointsi[1] -= 2;
		ypointsi[1] += 2;
		xpointsi[2] -= 2;
		ypointsi[2] -= 2;
		xpointsi[3] += 2;
		ypointsi[3] -= 2;
		g.drawPolygon(xpointsi, ypointsi, 4);

		// show EMS number if details are shown
		if (viewport.showDetails(core)) {
			// The label sits just above and right of the inner bottom-left corner.
			g.drawString("EMS" + emsNumber, xpointsi[3] + 4, ypointsi[3] - 5);
		}
	}

	/**
	 * callback: validate the given entity for consistency.
	 *
	 * @param results results collector
	 */
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);

		if (connector == null) {
			results.add(new ValidationMessage(this, "connector", "no NGKP connector found", ValidationMessage.Severity.HIGH));
		}

		// Checked only when a connector exists, so a missing connector yields one message, not
		// two.
		if (connector != null && !connector.hasConnection(senderPort, receiverPort)) {
			results.add(new ValidationMessage(this, "connector", "no NGKP connection found for sender port " + senderPort + " and receiver port " + receiverPort, ValidationMessage.Severity.HIGH));
		}

		if (opcuaSupport && opcua == null) {
			results.add(new ValidationMessage(this, "OPCUA", "no OPCUA connector found"));
		}

		if (!opcuaAlertDefintions.isEmpty()) {
			try {
				// The pattern goes through String.format with emsNumber: "alerts_%02d.xml" with 3
				// gives "alerts_03.xml". A format error is caught and reported as an invalid
				// pattern.
				File file = new File(String.format(opcuaAlertDefintions, emsNumber));
				if (!file.exists()) {
					results.add(new ValidationMessage(this, "OPCUA", "OPCUA alert defintion file '" + file + "' does not exists"));
				}
			} catch (Exception e) {
				results.add(new ValidationMessage(this, "OPCUA", "OPCUA alert defintion file pattern '" + opcuaAlertDefintions + "' is invalid"));
			}
		}

		// dimensionclasses
		dimensionClasses.onValidate(this, results);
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

	public List<PalletEMSOrderPriority> getOrderPriorities() {
		return orderPriorities;
	}

	public void setOrderPriorities(List<PalletEMSOrderPriority> orderPriorities) {
		this.orderPriorities = orderPriorities;
	}

	public PriorityQueue<PalletEMSOrder> getEmsOrders() {
		return emsOrders;
	}

	public void setEmsOrders(PriorityQueue<PalletEMSOrder> emsOrders) {
		this.emsOrders = emsOrders;
	}

	public int getEmsNumber() {
		return emsNumber;
	}

	public void setEmsNumber(int emsNumber) {
		this.emsNumber = emsNumber;
	}

	@Override
	public String getMfsServiceName() {
		return mfsServiceName;
	}

	public void setMfsServiceName(String mfsServiceName) {
		this.mfsServiceName = mfsServiceName;
	}

	public String getMfsCheckStation() {
		return mfsCheckStation;
	}

	public void setMfsCheckStation(String mfsCheckStation) {
		this.mfsCheckStation = mfsCheckStation;
	}

	public int getMfsHighPrioritySplitValue() {
		return mfsHighPrioritySplitValue;
	}

	public void setMfsHighPrioritySplitValue(int mfsHighPrioritySplitValue) {
		this.mfsHighPrioritySplitValue = mfsHighPrioritySplitValue;
	}

	public boolean isOpcuaSupport() {
		return opcuaSupport;
	}

	public void setOpcuaSupport(boolean opcuaSupport) {
		this.opcuaSupport = opcuaSupport;
	}

	public String getOpcuaAlertDefintions() {
		return opcuaAlertDefintions;
	}

	public void setOpcuaAlertDefintions(String opcuaAlertDefintions) {
		this.opcuaAlertDefintions = opcuaAlertDefintions;
	}

	public Map<String, IEMSTransferpoint> getTransferPoints() {
		return transferPoints;
	}

	public void setTransferPoints(Map<String, IEMSTransferpoint> transferPoints) {
		this.transferPoints = transferPoints;
	}

	public List<PalletEMSVehicle> getVehicles() {
		return vehicles;
	}

	public void setVehicles(List<PalletEMSVehicle> vehicles) {
		this.vehicles = vehicles;
	}

	public ConnectorNGKP getConnector() {
		return connector;
	}

	public void setConnector(ConnectorNGKP connector) {
		this.connector = connector;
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

	@Override
	public MfsDimensionClasses getDimensionClasses() {
		return dimensionClasses;
	}

	@Override
	public void setDimensionClasses(MfsDimensionClasses dimensionClasses) {
		this.dimensionClasses = dimensionClasses;
	}

	@Override
	public List<ConnectorNGKPConnection> getNGKPConnections() {
		// A single connection built from this controller's ports and ids, with null as the second
		// argument.
		return Arrays.asList(new ConnectorNGKPConnection(getId(), null, senderPort, receiverPort, senderId, receiverId));
	}
}
