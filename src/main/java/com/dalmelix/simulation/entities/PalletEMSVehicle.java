/*
 * Simulates one pallet vehicle running on an EMS track, moving from waypoint to waypoint towards
 * the waypoint held in `to`, one reaction delay at a time. On each simulation step, onNotify first
 * finishes the last move segment. At the order's source or destination waypoint it then stops,
 * waits out a positioning event, and loads or unloads through that waypoint's transfer point.
 * After that it hands itself over to the next waypoint once both waypoints agree, and it plans the
 * next segment using mustBrake, which looks ahead for vehicles, rail switches and stop points.
 * Orders arrive as TT1611 telegrams through the handle*Order methods. Progress and errors go back
 * by editing the order telegram and sending it through the PalletEMSController that onReset finds
 * for emsNumber. When that controller has an OPC UA connector, status is also written to OPC UA
 * nodes.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.PalletEMSVehicleRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.InputPositioningFinishedEvent;
import com.dalmelix.simulation.events.OutputPositioningFinishedEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.EntityIdReference;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT1611;
import com.dalmelix.simulation.telegrams.ngkp.TT1611Subtype1010Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1611TOBlock;
import com.dalmelix.simulation.telegrams.ngkp.TT1611TUBlock;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.MathUtils;
import com.obtedor.simulation.jsim.entities.JSimController;
import com.obtedor.simulation.jsim.entities.JSimConveyor;

import java.awt.Color;
import java.awt.Graphics;
import java.util.List;

import javax.swing.JFrame;

/**
 * Implements IPositioner so that the positioning-finished events scheduled here can name this
 * vehicle as their positioner and call its finished callbacks. Implements IOpcuaHandler so that a
 * server reconnect writes its status again.
 */
public class PalletEMSVehicle extends Entity implements IPositioner, IOpcuaHandler {

	private static final long serialVersionUID = 1L;

	@PropertyTooltip(value = "optional mechanical name for this entity")
	protected String mechanicalName;

	/**
	 * Picks the controller in onReset, and is written as the last EMS into the telegrams this
	 * vehicle reports. A value of zero turns OPC UA updates off in canHandleOpcuaUpdates.
	 */
	@PropertyTooltip(value = "EMS conveyor system number")
	protected int emsNumber;

	/**
	 * Written as the last vehicle in progress reports. The completion, missing-storage,
	 * id-mismatch and type-mismatch reports write 0 in its place. onValidate flags a vehicle
	 * number used twice within the same EMS number with low severity.
	 */
	@PropertyTooltip(value = "EMS vehicle number referenced in the TT1611 transport telegrams")
	protected int vehicleNumber;

	/**
	 * Configured cruising speed. onReset copies it into currentTravelSpeed, which
	 * handleMovementOptions may scale down. The movement code reads only the copy.
	 */
	@PropertyTooltip(value = "speed of the vehicle in meters per second.<br>Used for computing total movement time")
	protected double travelSpeed;

	/**
	 * Base rate for raising and lowering currentSpeed on each step. onReset copies it into
	 * currentTravelAcceleration. onLoad puts back the default 0.4 when a loaded value is exactly
	 * 0.
	 */
	@PropertyTooltip(value = "acceleration and deceleration of the vehicle in meters per second per second.<br>Used for computing total movement time")
	protected double travelAcceleration;

	/**
	 * Delay in milliseconds added to core.now() when a positioning-finished event is scheduled.
	 * While that delay runs, the positioning flag keeps onNotify from moving or transferring.
	 */
	@PropertyTooltip(value = "optional time (in milliseconds) for positioning when stopping at a transfer point")
	protected int positioningTime;

	/**
	 * Sets how long an item move takes: distance in metres times 1000 divided by this speed gives
	 * milliseconds. For example, 0.6 m at 0.3 m/s gives 2000 ms.
	 */
	@PropertyTooltip(value = "speed for item transfer from this entity in meters per second")
	protected double transferSpeed;

	/**
	 * Length of the wait stored in missingSignalNext when a transfer point is not ready. Once it
	 * has passed, the missing storage or retrieval signal is reported on the next check.
	 */
	@PropertyTooltip(value = "time in milliseconds until \"missing signal\" timeout fires when trying to tranfer to or from transfer point")
	protected int missingSignalTimeout;

	/**
	 * Minimum gap to the vehicle ahead. mustBrake adds it to the current brake distance to get its
	 * look-ahead length, and stops the vehicle at once when another vehicle is within this gap.
	 */
	@PropertyTooltip(value = "minimum distance in meters to the next vehicle in front")
	protected double vehicleDistance;

	/**
	 * Id searched for among the controller's entities in onReset to set the first `to`. onValidate
	 * reports it when no waypoint has this id, or when another vehicle of the controller uses the
	 * same id.
	 */
	@PropertyTooltip(value = "the entity id of the waypoint where this vehicle starts at runtime")
	@EntityIdReference
	protected String initialWaypoint;

	/** runtime properties **/
	@RuntimeState
	protected transient double currentSpeed;

	/**
	 * Set after reset and by stopVehicle. While it is set, onNotify skips the waypoint-advance and
	 * movement steps. The transfer-error handlers act only when it is set.
	 */
	@RuntimeState
	protected transient boolean stopped;

	/**
	 * Set when a positioning event is scheduled and cleared by the matching finished callback.
	 * While it is true, onNotify neither moves nor transfers, and the vehicle is drawn in the busy
	 * color.
	 */
	@RuntimeState
	protected transient boolean positioning;

	/**
	 * Records that input positioning at the source waypoint has finished, so the next step at that
	 * waypoint calls executeGet instead of positioning again. Cleared whenever an order is
	 * accepted, completed or dropped.
	 */
	@RuntimeState
	protected transient boolean inputPositioningDone;

	/**
	 * Counterpart for the destination: once set, the next step at the destination waypoint calls
	 * executePut instead of starting output positioning.
	 */
	@RuntimeState
	protected transient boolean outputPositioningDone;

	/**
	 * Current TT1611 order, or null when the vehicle is idle. The order is changed in place and
	 * sent back as the status report. Its source and destination ids decide at which waypoints the
	 * vehicle stops.
	 */
	@RuntimeState
	protected transient TT1611 order;

	/**
	 * While true, the vehicle drives past the order's source or destination waypoint without
	 * stopping. passWaypoint clears it after one such pass, so the vehicle stops on its next
	 * visit. It is taken from order extension bit (1, 2).
	 */
	@RuntimeState
	protected transient boolean recircle;

	@RuntimeState
	protected transient int lastArea;

	@RuntimeState
	protected transient int lastLocation;

	@RuntimeState
	protected transient int lastPlace;

	/**
	 * Movement option copied from the order. onDraw picks a marker from it: an outline only for 0,
	 * light gray for 1 and dark gray for 2.
	 */
	@RuntimeState
	protected transient int movementOption;

	/**
	 * vehicle is currently accelerating
	 */
	@RuntimeState
	protected transient boolean accelerating;

	/**
	 * vehicle is currently decelerating
	 */
	@RuntimeState
	protected transient boolean deaccelerating;

	/**
	 * the last angle where we have (visually) turned before (see
	 * {@link #getRotation()})
	 */
	@RuntimeState
	protected transient double oldAngle;

	/**
	 * the new angle where we are (visually) turning (see
	 * {@link #getRotation()})
	 */
	@RuntimeState
	protected transient double newAngle;

	/**
	 * Simulation time at which an unanswered transfer request is reported, or -1 when no wait is
	 * running. executeGet and executePut start the wait on the first tick the transfer point is
	 * not ready. They set it back to -1 when a transfer starts, when an error is reported or when
	 * the wait has run out.
	 */
	@RuntimeState
	protected transient long missingSignalNext;

	/**
	 * last known or passed waypoint on EMS track
	 */
	@RuntimeState
	protected transient PalletEMSWaypoint from;

	/**
	 * next approching waypoint on EMS track
	 */
	@RuntimeState
	protected transient PalletEMSWaypoint to;

	/** helper properties **/

	/** EMS controller for this vehicle **/
	protected transient PalletEMSController controller;

	/** OPCUA name prefix for this vehicle **/
	protected transient String opcuaVehiclePrefix;

	/** Wms stuff **/
	@RuntimeState
	protected transient int currentSegment;

	/**
	 * Area of the waypoint last passed. passWaypoint sets it, and the older OPC UA node layout
	 * writes it to the Area node.
	 */
	@RuntimeState
	protected transient int currentArea;

	/**
	 * Speed limit actually used by moveVehicle and mustBrake. It equals travelSpeed unless
	 * movement option 2 has scaled it by 0.7.
	 */
	@RuntimeState
	protected transient double currentTravelSpeed;

	/**
	 * Acceleration actually used. Option 1 scales travelAcceleration by 0.7 and option 2 by 0.4,
	 * so 0.4 m/s² becomes 0.28 or 0.16 m/s².
	 */
	@RuntimeState
	protected transient double currentTravelAcceleration;

	/**
	 * Optional injected error. When its order text equals "GET" or "PUT", executeGet or executePut
	 * reports its acknowledge code instead of transferring. After use it is cleared only if its
	 * reset-error option is set.
	 */
	protected transient PalletEMSForceErrorCondition forceError;

	/**
	 * When set, onOutput passes the order to handleDeleteOrder instead of reporting completion.
	 */
	protected transient boolean emptyNotification;

	/**
	 * When set, a pallet that arrives with no input entity while no order is held makes onInput
	 * send a creation report.
	 */
	protected transient boolean createNotification;

	/**
	 * Defaults: a size of 1.3 on each axis, 2 m/s cruising speed, 0.4 m/s² acceleration, 4000 ms
	 * positioning, 0.3 m/s transfer speed, a 5000 ms missing-signal timeout and a 1.8 m gap to the
	 * vehicle ahead.
	 */
	public PalletEMSVehicle() {
		this.sizex = 1.3;
		this.sizey = 1.3;
		this.sizez = 1.3;

		mechanicalName = "";
		emsNumber = 0;
		vehicleNumber = 0;
		travelSpeed = 2;
		travelAcceleration = 0.4;
		positioningTime = 4000;
		transferSpeed = 0.3;
		missingSignalTimeout = 5000;
		vehicleDistance = 1.8;
		initialWaypoint = "";
	}

	/**
	 * Publishes the editable fields as properties in the "EMS Vehicle" group. onPropertiesChanged
	 * reads back the same keys, so a key renamed here must also be renamed there.
	 */
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setStringProperty("mechanicalName", mechanicalName, "EMS Vehicle");
		setIntegerProperty("emsNumber", emsNumber, 0, "EMS Vehicle");
		setIntegerProperty("vehicleNumber", vehicleNumber, 0, "EMS Vehicle");
		setDoubleProperty("travelSpeed", travelSpeed, 0.01, "EMS Vehicle");
		setDoubleProperty("travelAcceleration", travelAcceleration, 0.01, "EMS Vehicle");
		setIntegerProperty("positioningTime", positioningTime, "EMS Vehicle");
		setDoubleProperty("transferSpeed", transferSpeed, 0.01, "EMS Vehicle");
		setIntegerProperty("missingSignalTimeout", missingSignalTimeout, "EMS Vehicle");
		setDoubleProperty("vehicleDistance", vehicleDistance, 0.1, "EMS Vehicle");
		setStringProperty("initialWaypoint", initialWaypoint, "EMS Vehicle");
	}

	/**
	 * The fields are updated from the edited properties before super.onPropertiesChanged runs.
	 */
	@Override
	public void onPropertiesChanged() {
		mechanicalName = getStringProperty("mechanicalName");
		emsNumber = getIntegerProperty("emsNumber");
		vehicleNumber = getIntegerProperty("vehicleNumber");
		travelSpeed = getDoubleProperty("travelSpeed");
		travelAcceleration = getDoubleProperty("travelAcceleration");
		positioningTime = getIntegerProperty("positioningTime");
		transferSpeed = getDoubleProperty("transferSpeed");
		missingSignalTimeout = getIntegerProperty("missingSignalTimeout");
		vehicleDistance = getDoubleProperty("vehicleDistance");
		initialWaypoint = getStringProperty("initialWaypoint");
		super.onPropertiesChanged();
	}

	@Override
	public void onLoad() {
		super.onLoad();

		/** check for missing or changed properties (json 'magic') **/
		if (mechanicalName == null) {
			mechanicalName = "";
		}
		// A loaded gap or acceleration of exactly 0 is treated as missing and replaced with the
		// constructor default, so a 0 chosen on purpose does not survive loading.
		if (vehicleDistance == 0) {
			vehicleDistance = 1.8;
		}
		if (travelAcceleration == 0) {
			travelAcceleration = 0.4;
		}
	}

	/**
	 * Shallow copy made by the superclass. If cloning fails, the error is logged and null is
	 * returned, so callers must handle null.
	 */
	@Override
	public Object clone() {
		try {
			return (PalletEMSVehicle) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public String getCategory() {
		return "Pallet";
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new PalletEMSVehicleRuntimeDialog(parent);
	}

	/**
	 * Puts every runtime flag back to idle and stopped, then finds the controller, the starting
	 * waypoint and the OPC UA prefix. onStarted depends on `to` having been set here.
	 */
	@Override
	public void onReset() {
		super.onReset();

		currentSpeed = 0.0;
		accelerating = false;
		deaccelerating = false;
		stopped = true;
		positioning = false;
		inputPositioningDone = false;
		outputPositioningDone = false;
		order = null;
		from = null;
		to = null;
		lastArea = 0;
		lastLocation = 0;
		lastPlace = 0;
		movementOption = 0;
		recircle = false;
		oldAngle = 0.0;
		newAngle = 0.0;
		// -1 means no missing-signal wait is running.
		missingSignalNext = -1;

		/** find some more useful components like our ems system controller **/
		controller = CoreUtils.getPalletEMSController(core, emsNumber);

		// Only the controller's own entities are searched. An initial waypoint that belongs to
		// another EMS, or is missing, leaves `to` null, and the vehicle then never moves, because
		// isAt(null) is false and moveVehicle ignores null.
		if (controller != null) {
			/** find initial waypoints to work with **/
			for (Entity entity : controller.getEntities()) {
				if (entity instanceof PalletEMSWaypoint) {
					PalletEMSWaypoint waypoint = (PalletEMSWaypoint) entity;
					if (waypoint.getId().equals(initialWaypoint)) {
						to = waypoint;
						break;
					}
				}
			}
		}

		/** build OPCUA vehicle prefix for easier status updates **/
		if (controller != null && controller.getOpcua() != null && controller.getOpcua().isLighthouseVersionOrAbove(ConnectorOPCUA.LIGHTHOUSE2_1)) {
			// With the newer connector the prefix includes the EMS number: EMS 3 with mechanical
			// name V01 gives "E3Vehicles.V01.". Otherwise it is the name plus a dot, here "V01.".
			opcuaVehiclePrefix = String.format("E%sVehicles.%s.", emsNumber, mechanicalName);
		} else {
			/** prefix for OPCUA versions before 2.1 **/
			opcuaVehiclePrefix = mechanicalName + ".";
		}

		/** set Wms specific properties **/
		currentSegment = 0;
		currentArea = 0;
		// Any speed or acceleration reduction from the previous run is dropped until
		// handleMovementOptions runs again.
		currentTravelSpeed = travelSpeed;
		currentTravelAcceleration = travelAcceleration;
	}

	/**
	 * Puts the vehicle on its initial waypoint by making the current move end there and marking
	 * the vehicle as moving. The next onNotify copies the move's end point into posx, posy and
	 * posz, so isAt(to) is true from then on.
	 */
	@Override
	public void onStarted() {
		super.onStarted();

		if (to != null) {
			/** teleport directly to initial waypoint **/
			setLayer(to.getLayer());
			setMoveStopx(to.getInterpolatedPosx());
			setMoveStopy(to.getInterpolatedPosy());
			setMoveStopz(to.getInterpolatedPosz());
			setStopped(false);
			setMoving(true);
		}
	}

	/**
	 * Called once a pallet is on the vehicle. The pallet's TT0810 reference is cleared. If
	 * enabled, a creation report is sent for a pallet that came from no entity while no order is
	 * held. The start of transport is reported only when an order exists.
	 */
	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);

		Pallet pallet = (Pallet) item;
		pallet.setTT0810(null);

		/** create notification **/
		if (createNotification && input == null && order == null) {
			handleCreation(pallet);
		}

		/** item taken over, report start of transport **/
		handleStartNotification();
		// Clearing stopped lets the next step drive away from the source waypoint.
		setStopped(false);
		handleOpcuaStatusUpdate();
	}

	/**
	 * Called after the pallet has been handed to an output entity. Depending on emptyNotification,
	 * it either deletes the order or reports completion, then lets the vehicle drive on and
	 * updates its OPC UA status.
	 */
	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);

		/** check for empty notifications **/
		if (isEmptyNotification()) {
			// The vehicle's own order is passed, so the request ids always match. The delete then
			// takes its idle or busy path depending on the items on board and whether a transfer
			// is running.
			handleDeleteOrder(order);
		} else {
			/** item handed over, report completion **/
			handleCompletion(output);
		}

		setStopped(false);
		handleOpcuaStatusUpdate();
	}

	/**
	 * One simulation step in four stages: finish the previous move segment, then handle a stop at
	 * the source or destination, then hand over to the next waypoint, then plan the next segment.
	 * The last three stages are skipped while the vehicle is in error, positioning or
	 * transferring.
	 */
	@Override
	public void onNotify() {

		/** manage current movement **/
		if (isMoving()) {
			// Each step treats the previous segment as finished: the position jumps to the end
			// point that moveVehicle aimed for one reaction delay earlier.
			posx = getMoveStopx();
			posy = getMoveStopy();
			posz = getMoveStopz();
		}

		if (!isError() && !isPositioning() && !inTransfer() && isAt(to) && hasOrder()) {
			/**
			 * If recircle is true, then the vehicle must neither stop in front
			 * of waypoint of the source nor in front of waypoint of the
			 * destination.
			 *
			 */
			if (!isRecircle()) {
				// An empty vehicle at the source waypoint first positions. On a later step, after
				// onInputPositioningFinished, it calls executeGet, and keeps calling it on later
				// steps until a transfer starts or an error is reported.
				if (!hasItem() && isSourceWaypoint(to)) {
					if (!isInputPositioningDone()) {
						stopVehicle();
						startInputPositioning(to);
					} else {
						stopVehicle();
						executeGet(to);
					}
				}
				// A loaded vehicle at the destination waypoint follows the same two steps, using
				// output positioning and executePut.
				if (hasItem() && isDestinationWaypoint(to)) {
					if (!isOutputPositioningDone()) {
						stopVehicle();
						startOutputPositioning(to);
					} else {
						stopVehicle();
						executePut(to);
					}
				}
			}
		}

		/** compute next vehicle or waypoint **/
		if (!isError() && !isPositioning() && !inTransfer() && isAt(to) && !isStopped()) {
			// A null next means the track ends at `to`, so the vehicle waits there.
			PalletEMSWaypoint next = to.nextWaypoint(this);
			if (next != null) {
				to.addOutputRequest(this);
				to.prepareOutputRail(this, next);
				if (to.readyForVehicleOutput(this, next)) {
					next.addInputRequest(this);
					next.prepareInputRail(this, to);
					if (next.readyForVehicleInput(this, to)) {
						next.removeInputRequest(this);
						to.removeOutputRequest(this);
						passWaypoint(next);
					}
				}
			}
		}

		/** calculate movement **/
		if (!isError() && !isPositioning() && !inTransfer() && !isStopped()) {
			// Runs also while the vehicle is not yet at `to`, so it keeps closing in. Each call
			// plans only one reaction delay's worth of travel.
			moveVehicle(to);
		}
	}

	/**
	 * Sets the positioning flag and schedules an InputPositioningFinishedEvent positioningTime ms
	 * ahead. The event carries this vehicle as its positioner and the waypoint as its entity, with
	 * no item.
	 */
	public void startInputPositioning(PalletEMSWaypoint waypoint) {
		core.logInfo(this, "start positioning for input at waypoint " + waypoint);

		positioning = true;
		InputPositioningFinishedEvent event = new InputPositioningFinishedEvent();
		event.setTime(core.now() + positioningTime);
		event.setPositioner(this);
		event.setEntity(waypoint);
		event.setItem(null);
		core.addEvent(event);
	}

	/**
	 * Same as startInputPositioning, but schedules an OutputPositioningFinishedEvent, which leads
	 * to executePut instead of executeGet.
	 */
	public void startOutputPositioning(PalletEMSWaypoint waypoint) {
		core.logInfo(this, "start positioning for output at waypoint " + waypoint);

		positioning = true;
		OutputPositioningFinishedEvent event = new OutputPositioningFinishedEvent();
		event.setTime(core.now() + positioningTime);
		event.setPositioner(this);
		event.setEntity(waypoint);
		event.setItem(null);
		core.addEvent(event);
	}

	/**
	 * Ends input positioning. The next onNotify at the same waypoint calls executeGet instead of
	 * positioning again.
	 */
	@Override
	public void onInputPositioningFinished(Entity entity, Item item) {
		positioning = false;
		inputPositioningDone = true;
	}

	/**
	 * Ends output positioning, which lets the next onNotify at the destination call executePut.
	 */
	@Override
	public void onOutputPositioningFinished(Entity entity, Item item) {
		positioning = false;
		outputPositioningDone = true;
	}

	/**
	 * Only transfer points whose first input entity is a JSimConveyor are checked. The first
	 * JSimController whose conveyor system the transfer point belongs to decides, through its
	 * enabled flag. Returns false when there is no such controller, so the id and type checks in
	 * executeGet still apply.
	 */
	public boolean isJSimActive(IEMSTransferpoint transferpoint) {
		if (transferpoint.getInputEntity(0) instanceof JSimConveyor) {
			for (Entity entity : core.getEntities()) {
				if (entity instanceof JSimController) {
					JSimController cont = (JSimController) entity;
					if (transferpoint.isConveyorSystem(cont.getConveyorSystem())) {
						return cont.getEnabled();
					}
				}
			}
		}
		return false;
	}

	/**
	 * Reports the injected error's acknowledge code, naming the transfer point as the last
	 * position and this vehicle as the last vehicle. It acts only while the vehicle is stopped,
	 * not positioning and not transferring; otherwise nothing is sent and executeGet or executePut
	 * tries again on a later step. Element 4 of the first order-extension array decides the
	 * outcome: if clear, the order is dropped and the vehicle drives on; if set, the vehicle stays
	 * in error.
	 */
	public void handleForcedAcknowledgeCode(IEMSTransferpoint transferpoint) {
		core.logInfo(this, "Forced Acknowledge Code: " + getForceError());
		if (!isPositioning() && !inTransfer() && isStopped()) {

			/** send telegram to ems controller **/
			order.getFirstBlock().setLastEMS(emsNumber);
			order.getFirstBlock().setLastArea(transferpoint.getArea());
			order.getFirstBlock().setLastLocation(transferpoint.getLocation());
			order.getFirstBlock().setLastPlace(transferpoint.getPlace());
			order.getFirstBlock().setLastVehicle(vehicleNumber);
			order.getFirstBlock().setLastVehicleLSD(1);
			order.getFirstBlock().setLastVehiclePlace(1);
			order.getFirstBlock().setAcknowledge(getForceError().getAckCode());
			sendTelegram(order);

			/** error mode or delete order **/
			if (!order.getFirstBlock().getOrderExtensions1()[4]) {
				core.logInfo(this, "keep on moving enabled, order deleted.");
				order = null;
				inputPositioningDone = false;
				outputPositioningDone = false;
				error = false;
				stopped = false;
			} else {
				core.logInfo(this, "keep on moving disabled, error mode activated");
				error = true;
			}

			/** reset forceError field when resetError-option is used **/
			if (getForceError().isResetError()) {
				setForceError(null);
			}

			/** call notifications **/
			triggerController();
			triggerObservers();
		}
	}

	/**
	 * Decides the result of one loading attempt, in this order: TU id mismatch, TU type mismatch
	 * (only if the transfer point handles type errors), injected error, a ready transfer, and
	 * finally the missing-signal timer. The id and type checks are skipped when an enabled
	 * JSimController owns the transfer point.
	 */
	public void executeGet(PalletEMSWaypoint waypoint) {
		// When the waypoint has no input transfer point for the order's source id, the call does
		// nothing and the vehicle waits at the waypoint.
		IEMSTransferpoint transferpoint = waypoint.getInputTransferpoint(getSourceOfOrder());
		if (transferpoint != null) {
			// The candidate is the first item on the transfer point. If it is null, both the id
			// check and the type check pass.
			Item item = CoreUtils.asEntity(transferpoint).getFirstItem();
			if (!checkItemId(item, order) && !isJSimActive(transferpoint)) {

				/** reset missing signal flag & handle id mismatch **/
				missingSignalNext = -1;
				// The report is sent only if the vehicle is stopped and idle. Otherwise
				// missingSignalNext stays -1 and the check repeats on the next step.
				handleTuIdMismatch(transferpoint);
			} else if (transferpoint.canHandleTuTypeErrors() && !checkItemType(transferpoint, item, order) && !isJSimActive(transferpoint)) {

				/** reset missing signal flag & handle type mismatch **/
				missingSignalNext = -1;
				handleTuTypeMismatch(transferpoint);
			} else if (getForceError() != null && getForceError().getOrder().equals("GET")) {

				/** reset missing signal flag & handle forceError **/
				missingSignalNext = -1;
				handleForcedAcknowledgeCode(transferpoint);
			} else if (transferpoint.isReadyForGet(item)) {

				/** reset missing signal flag & trigger item transfer **/
				missingSignalNext = -1;
				// Transfer time in milliseconds from the item-to-vehicle distance. For example,
				// 1.5 m at 0.3 m/s gives 5000 ms; the cast drops any fraction.
				long time = (long) (distanceTo(item, this) * 1000.0 / transferSpeed);
				CoreUtils.asEntity(transferpoint).moveItem(this, item, time);
			} else if (missingSignalNext == -1) {

				/** arm missing signal flag **/
				missingSignalNext = core.now() + missingSignalTimeout;
			} else if (core.now() > missingSignalNext) {

				/** reset missing signal flag & handle missing signal **/
				missingSignalNext = -1;

				/** send telegram to ems controller **/
				handleMissingStorageSignal(transferpoint);
			}
		}
	}

	/**
	 * Works like executeGet, for unloading: an injected PUT error comes first, then a ready
	 * transfer, then the missing-signal timer, with no id or type check. With the default 5000 ms
	 * timeout, the first not-ready step at time t starts the wait until t+5000, and the first step
	 * after that reports the missing retrieval signal.
	 */
	public void executePut(PalletEMSWaypoint waypoint) {
		// The destination transfer point is chosen by the order's destination id. If there is
		// none, nothing happens and the vehicle stays at the waypoint.
		IEMSTransferpoint transferpoint = waypoint.getOutputTransferpoint(getDestinationOfOrder());
		if (transferpoint != null) {

			Item item = getFirstItem();

			if (getForceError() != null && getForceError().getOrder().equals("PUT")) {
				/** reset missing signal flag & handle forceError **/
				missingSignalNext = -1;
				handleForcedAcknowledgeCode(transferpoint);
			} else if (transferpoint.isReadyForPut(item)) {

				/** reset missing signal flag & trigger item transfer **/
				missingSignalNext = -1;
				// Here the distance is measured from the item to the transfer point, whereas a get
				// measures from the item to the vehicle.
				long time = (long) (distanceTo(item, CoreUtils.asEntity(transferpoint)) * 1000.0 / transferSpeed);
				moveItem(CoreUtils.asEntity(transferpoint), item, time);
			} else if (missingSignalNext == -1) {

				/** arm missing signal flag **/
				missingSignalNext = core.now() + missingSignalTimeout;
			} else if (core.now() > missingSignalNext) {

				/** reset missing signal flag & handle missing signal **/
				missingSignalNext = -1;
				handleMissingRetrievalSignal(transferpoint);
			}
		}
	}

	/**
	 * Passes when the item is not a Pallet, when there is no order, or when order extension bit
	 * (1, 1) is set. Otherwise the pallet must match the first TU id of the order, with
	 * surrounding whitespace removed.
	 */
	public boolean checkItemId(Item item, TT1611 orderToCheck) {
		if (item instanceof Pallet) {
			Pallet pallet = (Pallet) item;
			if (orderToCheck != null && !orderToCheck.getFirstBlock().getOrderExtensionBit(1, 1)) {
				TT1611TUBlock block = orderToCheck.getFirstBlock().getFirstBlock();
				return pallet.is(block.getTuId().trim());
			}
		}
		return true;
	}

	/**
	 * Passes for a null item, when there is no order, or when extension bit (1, 3) is set.
	 * Otherwise it asks the transfer point whether it holds an item of the order's first TU type;
	 * the item itself is not compared.
	 */
	public boolean checkItemType(IEMSTransferpoint transferpoint, Item item, TT1611 orderToCheck) {
		if (item != null && orderToCheck != null && !orderToCheck.getFirstBlock().getOrderExtensionBit(1, 3)) {
			TT1611TUBlock block = orderToCheck.getFirstBlock().getFirstBlock();
			return transferpoint.hasItem(block.getTuType());
		}
		return true;
	}

	/**
	 * Moves the vehicle from `to` onto next in the waypoints' lists. It leaves the output list of
	 * the waypoint it left before, becomes an output vehicle of `to` and an input vehicle of next,
	 * then shifts `from` and `to`. mustBrake scans these lists to find vehicles ahead.
	 */
	public void passWaypoint(PalletEMSWaypoint next) {

		// Passing the order's source or destination while recircle is set uses up the recircle
		// option, so the vehicle stops there on its next visit.
		if (isRecircle() && !hasItem() && isSourceWaypoint(to)) {
			core.logInfo(this, "pass source waypoint " + to + " due to recircle option is acrtivated");
			this.recircle = false;
		}
		if (isRecircle() && hasItem() && isDestinationWaypoint(to)) {
			core.logInfo(this, "pass destination waypoint " + to + " due to recircle option is acrtivated");
			this.recircle = false;
		}

		if (from != null) {
			from.removeOutputVehicle(this);
		}
		to.removeInputVehicle(this);
		to.addOutputVehicle(this);
		next.addInputVehicle(this);
		setLayer(next.getLayer());
		core.logDebug(this, "passWaypoint " + to.getId() + " next is " + next.getId());
		from = to;
		to = next;
		oldAngle = newAngle;
		// Heading of the new segment, computed from x and y only; z is not used.
		newAngle = MathUtils.anglePointToOrigin(from.getInterpolatedPosx(), from.getInterpolatedPosy(), to.getInterpolatedPosx(), to.getInterpolatedPosy());

		/** rotate carried item (pallet) **/
		if (hasItem()) {
			// A carried pallet turns by the heading change, new angle minus old angle, so it keeps
			// its orientation relative to the vehicle.
			getFirstItem().setRotation(getFirstItem().getRotation() + (newAngle - oldAngle));
		}

		/** process info-point specials **/
		if (from.isInfoPoint()) {

			/** info notifications & input reminder **/
			handleInfo(from);
			// A loaded vehicle without an order that passes an info point sends an input reminder
			// describing its pallet. With an order, only handleInfo reports the position.
			if (hasItem() && !hasOrder()) {
				handleInputReminder(from);
			}
		}

		/** Wms specific stuff **/
		currentSegment = from.getSegmentNumber(to);
		currentArea = from.getArea();

		handleOpcuaStatusUpdate();
	}

	/**
	 * Plans one reaction-delay step towards stop. First it changes currentSpeed by one
	 * acceleration step, down or up depending on mustBrake. Then it moves at most speed times
	 * delay along the straight line to stop. For example, 2 m/s with a 100 ms delay allows 0.2 m;
	 * if stop is 1 m away, the segment ends one fifth of the way there.
	 */
	public void moveVehicle(PalletEMSWaypoint stop) {
		if (stop != null) {
			stopped = false;
			accelerating = false;
			deaccelerating = false;
			// mustBrake may already have set currentSpeed to 0 for an immediate stop; in that case
			// neither branch changes the speed.
			if (mustBrake(stop)) {

				/** start parking or parked **/
				if (currentSpeed > 0.0) {

					/** slow down **/
					currentSpeed = Math.max(0.0, currentSpeed - (currentTravelAcceleration * core.getReactionDelay() * 0.001));
					// Speed drops by acceleration times delay; for example, 0.4 m/s² over 100 ms
					// takes off 0.04 m/s and never goes below 0.
					deaccelerating = true;
				}
			} else {
				// Speed rises by the same step, capped at currentTravelSpeed. A speed already
				// above that cap is not lowered here.
				if (currentSpeed < currentTravelSpeed) {

					/** speed up **/
					currentSpeed = Math.min(currentTravelSpeed, currentSpeed + (currentTravelAcceleration * core.getReactionDelay() * 0.001));
					accelerating = true;
				}
			}

			double distanceToWaypoint = distanceTo(stop);
			// Distance possible in this step: speed in m/s times delay in ms times 0.001 gives
			// metres.
			double maxDistance = currentSpeed * core.getReactionDelay() * 0.001;

			double startx = getInterpolatedPosx();
			double starty = getInterpolatedPosy();
			double startz = getInterpolatedPosz();

			double stopx = stop.getInterpolatedPosx();
			double stopy = stop.getInterpolatedPosy();
			double stopz = stop.getInterpolatedPosz();

			/** move with maximum distance **/
			if (maxDistance < distanceToWaypoint) {
				// Linear interpolation of the end point: each axis covers the same fraction of its
				// remaining gap.
				double ratio = maxDistance / distanceToWaypoint;
				setMoving(true);
				setMoveStartx(startx);
				setMoveStarty(starty);
				setMoveStartz(startz);
				setMoveStopx(startx - ratio * (startx - stopx));
				setMoveStopy(starty - ratio * (starty - stopy));
				setMoveStopz(startz - ratio * (startz - stopz));
				setMoveStartTime(core.now());
				setMoveStopTime(core.now() + core.getReactionDelay());
			} else {
				// Stop is within reach, so the segment ends exactly on it, which makes isAt true
				// on the next step.
				setMoving(true);
				setMoveStartx(startx);
				setMoveStarty(starty);
				setMoveStartz(startz);
				setMoveStopx(stopx);
				setMoveStopy(stopy);
				setMoveStopz(stopz);
				setMoveStartTime(core.now());
				setMoveStopTime(core.now() + core.getReactionDelay());
			}
		}
	}

	/**
	 * Freezes the vehicle at its current interpolated position with a move segment of zero length
	 * and zero duration, and marks it as stopped and not moving.
	 */
	public void stopVehicle() {
		stopped = true;
		accelerating = false;
		deaccelerating = false;

		posx = getInterpolatedPosx();
		posy = getInterpolatedPosy();
		posz = getInterpolatedPosz();

		setMoving(false);
		setMoveStartx(posx);
		setMoveStarty(posy);
		setMoveStartz(posz);
		setMoveStopx(posx);
		setMoveStopy(posy);
		setMoveStopz(posz);
		setMoveStartTime(core.now());
		setMoveStopTime(core.now());
	}

	/**
	 * Walks the track ahead from stop through nextWaypoint links, adding up distances, until the
	 * look-ahead length is covered. On the way it records the nearest other vehicle and the
	 * nearest waypoint where the vehicle must stop or slow down. For waypoints inside the brake
	 * distance it registers output and input requests and asks for rail switches. Returns true
	 * with currentSpeed set to 0 for an immediate stop, true to slow down, and false to keep
	 * speeding up.
	 */
	public boolean mustBrake(PalletEMSWaypoint stop) {
		double brakeDistance = MathUtils.brakeDistance(currentSpeed, currentTravelAcceleration);
		// Look-ahead length. For example, a brake distance of 5 m plus the default 1.8 m gap gives
		// 6.8 m.
		double safeDistance = brakeDistance + vehicleDistance;
		double totalDistance = 0.0;

		Entity last = this;
		PalletEMSWaypoint curr = stop;
		PalletEMSWaypoint next = null;
		double distanceToNextVehicle = Double.POSITIVE_INFINITY;
		double distanceToNextWaypoint = Double.POSITIVE_INFINITY;
		while (curr != null && totalDistance <= safeDistance) {
			/** find out:
			 * 1. avoid collisions &
			 * 2. leave starting point first
			 * **/
			if (distanceToNextVehicle == Double.POSITIVE_INFINITY) {
				// Vehicles heading into curr are the candidates. Once one waypoint yields a
				// vehicle, later waypoints are not scanned for vehicles.
				for (int i = 0; i < curr.getInputVehicles().size(); i++) {
					PalletEMSVehicle vehicle = curr.getInputVehicles().get(i);
					if (vehicle != this) {
						double distanceToVehicle = totalDistance + last.distanceTo(vehicle);
						if (distanceToVehicle < safeDistance && distanceToVehicle < distanceToNextVehicle) {
							// At the first waypoint, only vehicles at least as close to stop as
							// this one count as being ahead, so a vehicle behind on the same
							// approach is ignored.
							if (curr == stop) {
								if (vehicle.distanceTo(stop) <= this.distanceTo(stop)) {
									distanceToNextVehicle = distanceToVehicle;
								}
							} else {
								distanceToNextVehicle = distanceToVehicle;
							}
						}
					}
				}
			}
			next = curr.nextWaypoint(this);

			/** avoid collision with next waypoint **/
			if (distanceToNextWaypoint == Double.POSITIVE_INFINITY) {
				// Track distance from this vehicle to curr. For example, 1.2 m to stop plus 3 m
				// from stop to the following waypoint gives 4.2 m for that waypoint.
				double distanceToCurrent = totalDistance + last.distanceTo(curr);

				/** check if we have to slow down **/
				double maxspeedAtCurrent = (currentTravelSpeed * curr.getSpeedFactor());
				if (currentSpeed > maxspeedAtCurrent && distanceToCurrent <= MathUtils.brakeDistance(currentSpeed, maxspeedAtCurrent, currentTravelAcceleration)) {
					distanceToNextWaypoint = distanceToCurrent;
				}
				// Inside the brake distance, curr becomes a stop point when the track ends there,
				// when it is the order's source or destination and recircle is off, when the
				// waypoint cannot accept the vehicle, or when a rail switch still has to move.
				// Requests made here are not withdrawn by this method.
				if (distanceToCurrent <= brakeDistance) {
					if (next == null) {
						distanceToNextWaypoint = distanceToCurrent;
					} else if (!isRecircle() && !hasItem() && isSourceWaypoint(curr)) {
						/**
						 * If recircle is false and the vehicle is carrying no
						 * item the vehicle needs to brake at waypoint of the
						 * corresponding order-source and can not pass it.
						 */
						distanceToNextWaypoint = distanceToCurrent;
					} else if (!isRecircle() && hasItem() && isDestinationWaypoint(curr)) {
						/**
						 * If recircle is false and the vehicle is carrying an
						 * item the vehicle needs to brake at waypoint of the
						 * corresponding order-destination and can not pass it.
						 */
						distanceToNextWaypoint = distanceToCurrent;
					}
					if (next != null) {
						if (!curr.hasOutputCapacity()) {
							curr.addOutputRequest(this);
							distanceToNextWaypoint = distanceToCurrent;
						}
						if (!next.hasInputCapacity()) {
							next.addInputRequest(this);
							distanceToNextWaypoint = distanceToCurrent;
						}
						// A waypoint with a switch always receives an output request, but it is a
						// stop point only while its switch still has to be set towards next.
						if (curr.hasOutputRailSwitch()) {
							curr.addOutputRequest(this);
							if (curr.needOutputRailSwitch(next)) {
								curr.prepareOutputRail(this, next);
								distanceToNextWaypoint = distanceToCurrent;
							}
						}
						if (next.hasInputRailSwitch()) {
							next.addInputRequest(this);
							if (next.needInputRailSwitch(curr)) {
								next.prepareInputRail(this, curr);
								distanceToNextWaypoint = distanceToCurrent;
							}
						}
					}
				}
			}
			// Both limits have been found, so nothing further ahead can change the result.
			if (distanceToNextVehicle != Double.POSITIVE_INFINITY && distanceToNextWaypoint != Double.POSITIVE_INFINITY) {
				break;
			}
			// Moves the walk forward. After the loop, last is the furthest waypoint reached, or
			// the vehicle itself if the walk never moved forward.
			totalDistance += last.distanceTo(curr);
			last = curr;
			curr = next;

			if (totalDistance > safeDistance) {
				break;
			}

		}
		/** vehicle ahead **/
		if (distanceToNextVehicle <= vehicleDistance) {
			currentSpeed = 0.0;
			return true;
		}
		/** check if next waypoint is to be reached immediately **/
		if (distanceToNextWaypoint <= 0.0) {
			currentSpeed = 0.0;
			return true;
		}
		/**
		 * see if previous vehicle has to leave the stop entity so this vehicle
		 * itself can leave this stop entity too. (Starting)
		 */

		if (last instanceof PalletEMSWaypoint) {
			PalletEMSWaypoint lastWaypoint = (PalletEMSWaypoint) last;
			for (int i = 0; i < lastWaypoint.getOutputVehicles().size(); i++) {
				PalletEMSVehicle vehicle = lastWaypoint.getOutputVehicles().get(i);
				// These vehicles lie beyond the stretch already walked, so their distance is the
				// walked total plus their distance from that waypoint.
				double distanceToVehicle = totalDistance + lastWaypoint.distanceTo(vehicle);
				if (distanceToVehicle < safeDistance && distanceToVehicle < distanceToNextVehicle) {
					distanceToNextVehicle = distanceToVehicle;
				}
			}
		}

		/** now check again as above **/
		if (distanceToNextVehicle <= vehicleDistance) {
			currentSpeed = 0.0;
			return true;

		}
		// Otherwise, a vehicle within the look-ahead or a stop point within the brake distance
		// only asks for deceleration, and moveVehicle lowers the speed one step at a time.
		if (distanceToNextVehicle <= safeDistance) {
			return true;
		}
		if (distanceToNextWaypoint <= brakeDistance) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true when vehicle is at final stop.
	 *
	 * @param stop
	 * @return isAt
	 */
	public boolean isAt(PalletEMSWaypoint stop) {
		// Only the current target counts, and each coordinate must be within 0.01 of it. Any other
		// waypoint returns false, even one at the same spot.
		double tolerance = 0.01;
		if ((stop != null) && (stop == to) && (Math.abs(posx - stop.getInterpolatedPosx()) < tolerance) && (Math.abs(posy - stop.getInterpolatedPosy()) < tolerance)
				&& (Math.abs(posz - stop.getInterpolatedPosz()) < tolerance)) {
			return true;
		}
		return false;
	}

	/**
	 * A waypoint is the source when it offers an input transfer point for the order's source id.
	 * That id is null when there is no order.
	 */
	public boolean isSourceWaypoint(PalletEMSWaypoint stop) {
		if (stop != null) {
			return stop.getInputTransferpoint(getSourceOfOrder()) != null;
		}
		return false;
	}

	public boolean isDestinationWaypoint(PalletEMSWaypoint stop) {
		if (stop != null) {
			return stop.getOutputTransferpoint(getDestinationOfOrder()) != null;
		}
		return false;
	}

	/**
	 * Source and destination ids come from the first TO block only.
	 */
	public String getSourceOfOrder() {
		if (order != null) {
			return order.getFirstBlock().getSourceID();
		}
		return null;
	}

	public String getDestinationOfOrder() {
		if (order != null) {
			return order.getFirstBlock().getDestinationID();
		}
		return null;
	}

	@Override
	public boolean readyForExternalInput(Item item) {
		// Accepts a pallet from outside only when the vehicle is not in error, is empty and has no
		// order.
		if (!error && !hasItem() && !hasOrder()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean readyForExternalOutput(Item item) {
		// Hands out only the item it carries, and not while a transfer is running.
		return hasItem(item) && !inTransfer();
	}

	/**
	 * Creates new telegrams; overriding it changes the subtype and version used by the creation
	 * and input-reminder reports.
	 */
	public TT1611 createTT1611() {
		return new TT1611Subtype1010Version1();
	}

	/**
	 * Builds a new transport-order telegram describing the given pallet (id, type, dimensions,
	 * weight and type flags) with its own acknowledge code, sends it through the controller, and
	 * then triggers the controller. The producer id is set only when a controller exists; without
	 * one, sending only logs an error.
	 */
	public void handleCreation(Pallet pallet) {
		core.logInfo(this, "handle creation for pallet " + pallet);

		/** send telegram to ems controller **/
		TT1611 tt1611 = createTT1611();
		if (controller != null) {
			tt1611.setProducerID(controller.getSenderId());
		}
		TT1611TOBlock block = tt1611.getFirstBlock();
		block.setLastEMS(emsNumber);
		block.setLastArea(block.getLastArea());
		block.setLastLocation(block.getLastLocation());
		block.setLastPlace(block.getLastPlace());
		block.setLastVehicle(vehicleNumber);
		block.setLastVehicleLSD(1);
		block.setLastVehiclePlace(1);
		block.setOrder(TT1611TOBlock.TRANSPORT_ORDER);
		block.setAcknowledge(16015);
		block.setTuAmount(1);
		TT1611TUBlock tuBlock = block.getFirstBlock();
		tuBlock.setTuId(pallet.getId());
		tuBlock.setTuType(pallet.getType());
		tuBlock.setWidth(pallet.getWidth());
		tuBlock.setLength(pallet.getLength());
		tuBlock.setHeight(pallet.getHeight());
		tuBlock.setWeight(pallet.getWeight());
		/** TT1611-Flags **/
		tuBlock.getTuTypeFlags1()[0] = pallet.isEmpty();
		tuBlock.getTuTypeFlags1()[1] = pallet.isStack();
		tuBlock.getTuTypeFlags1()[2] = pallet.isCage();
		tuBlock.getTuTypeFlags2()[0] = pallet.isOneway();
		tuBlock.getTuTypeFlags2()[1] = pallet.isUnderlayed();
		sendTelegram(tt1611);

		/** call notifications **/
		triggerController();
	}

	/**
	 * Reports the start of transport by sending the current order again with this vehicle as the
	 * last vehicle. Does nothing without an order. The last area, location and place are kept as
	 * they are in the order.
	 */
	public void handleStartNotification() {
		if (order != null) {
			core.logInfo(this, "handle start notification for order " + order);

			/** send telegram to ems controller **/
			TT1611TOBlock block = order.getFirstBlock();
			order.getFirstBlock().setLastEMS(emsNumber);
			order.getFirstBlock().setLastArea(block.getLastArea());
			order.getFirstBlock().setLastLocation(block.getLastLocation());
			order.getFirstBlock().setLastPlace(block.getLastPlace());
			order.getFirstBlock().setLastVehicle(vehicleNumber);
			order.getFirstBlock().setLastVehicleLSD(1);
			order.getFirstBlock().setLastVehiclePlace(1);
			order.getFirstBlock().setAcknowledge(16021);
			sendTelegram(order);

			/** call notifications **/
			triggerController();
		}
	}

	/**
	 * Only a hand-over to a transfer point with an order completes it. The telegram names the
	 * transfer point as the last position and vehicle 0. Then the order and both positioning flags
	 * are cleared, so readyForExternalInput can accept a new pallet.
	 */
	public void handleCompletion(Entity entity) {
		if (entity instanceof IEMSTransferpoint && order != null) {
			IEMSTransferpoint transferpoint = (IEMSTransferpoint) entity;
			core.logInfo(this, "handle completion for order " + order);

			/** send telegram to ems controller **/
			order.getFirstBlock().setLastEMS(emsNumber);
			order.getFirstBlock().setLastArea(transferpoint.getArea());
			order.getFirstBlock().setLastLocation(transferpoint.getLocation());
			order.getFirstBlock().setLastPlace(transferpoint.getPlace());
			order.getFirstBlock().setLastVehicle(0);
			order.getFirstBlock().setLastVehicleLSD(0);
			order.getFirstBlock().setLastVehiclePlace(0);
			order.getFirstBlock().setAcknowledge(16001);
			sendTelegram(order);
			order = null;
			inputPositioningDone = false;
			outputPositioningDone = false;

			/** call notifications **/
			triggerController();
		}
	}

	/**
	 * Called from passWaypoint at info points. It reports the waypoint position only when the
	 * vehicle is loaded and has an order, and unlike the other reports it does not trigger the
	 * controller.
	 */
	public void handleInfo(PalletEMSWaypoint waypoint) {
		if (order != null && hasItem()) {
			core.logInfo(this, "handle info for order " + order);

			/** send telegram to ems controller **/
			order.getFirstBlock().setLastEMS(emsNumber);
			order.getFirstBlock().setLastArea(waypoint.getArea());
			order.getFirstBlock().setLastLocation(waypoint.getLocation());
			order.getFirstBlock().setLastPlace(waypoint.getPlace());
			order.getFirstBlock().setLastVehicle(vehicleNumber);
			order.getFirstBlock().setLastVehicleLSD(1);
			order.getFirstBlock().setLastVehiclePlace(1);
			order.getFirstBlock().setAcknowledge(16021);
			sendTelegram(order);
		}
	}

	/**
	 * Builds a new telegram, separate from any order, describing the carried pallet with the info
	 * point as the last position. A pallet must be on board; passWaypoint calls this only when
	 * hasItem() is true.
	 */
	public void handleInputReminder(PalletEMSWaypoint waypoint) {
		TT1611 telegram = createTT1611();

		/** send telegram to ems controller **/
		telegram.getFirstBlock().setLastEMS(emsNumber);
		telegram.getFirstBlock().setOrder(TT1611TOBlock.TRANSPORT_ORDER);
		telegram.getFirstBlock().setLastArea(waypoint.getArea());
		telegram.getFirstBlock().setLastLocation(waypoint.getLocation());
		telegram.getFirstBlock().setLastPlace(waypoint.getPlace());
		telegram.getFirstBlock().setLastVehicle(vehicleNumber);
		telegram.getFirstBlock().setLastVehicleLSD(1);
		telegram.getFirstBlock().setLastVehiclePlace(1);
		telegram.getFirstBlock().setAcknowledge(16014);
		telegram.getFirstBlock().setTuAmount(1);
		Pallet pallet = (Pallet) getFirstItem();
		TT1611TUBlock tuBlock = telegram.getFirstBlock().getFirstBlock();
		tuBlock.setTuId(pallet.getId());
		tuBlock.setTuType(pallet.getType());
		tuBlock.setWidth(pallet.getWidth());
		tuBlock.setLength(pallet.getLength());
		tuBlock.setHeight(pallet.getHeight());
		tuBlock.setWeight(pallet.getWeight());
		/** TT1611-Flags **/
		tuBlock.getTuTypeFlags1()[0] = pallet.isEmpty();
		tuBlock.getTuTypeFlags1()[1] = pallet.isStack();
		tuBlock.getTuTypeFlags1()[2] = pallet.isCage();
		tuBlock.getTuTypeFlags2()[0] = pallet.isOneway();
		tuBlock.getTuTypeFlags2()[1] = pallet.isUnderlayed();

		sendTelegram(telegram);
	}

	/**
	 * Reports a get that the transfer point did not answer within missingSignalTimeout, naming
	 * vehicle 0. It has the same conditions and the same drop-or-error outcome as the other error
	 * reports, with element 4 of the first order-extension array choosing between them.
	 */
	public void handleMissingStorageSignal(IEMSTransferpoint transferpoint) {
		if (!isPositioning() && !inTransfer() && isStopped()) {
			core.logInfo(this, "handle missing storage signal at transfer point " + transferpoint);

			/** send telegram to ems controller **/
			order.getFirstBlock().setLastEMS(emsNumber);
			order.getFirstBlock().setLastArea(transferpoint.getArea());
			order.getFirstBlock().setLastLocation(transferpoint.getLocation());
			order.getFirstBlock().setLastPlace(transferpoint.getPlace());
			order.getFirstBlock().setLastVehicle(0);
			order.getFirstBlock().setLastVehicleLSD(0);
			order.getFirstBlock().setLastVehiclePlace(0);
			order.getFirstBlock().setAcknowledge(16231);
			sendTelegram(order);

			/** error mode or delete order **/
			if (!order.getFirstBlock().getOrderExtensions1()[4]) {
				core.logInfo(this, "keep on moving enabled, order deleted.");
				order = null;
				inputPositioningDone = false;
				outputPositioningDone = false;
				error = false;
				stopped = false;
			} else {
				core.logInfo(this, "keep on moving disabled, error mode activated");
				// In error mode onNotify does nothing further. A later transport, update or
				// follow-up order clears error again.
				error = true;
			}

			/** call notifications **/
			triggerController();
			triggerObservers();
		}
	}

	/**
	 * Counterpart of handleMissingStorageSignal for a put. It names this vehicle as the last
	 * vehicle and uses element 5 of the order-extension array to choose between dropping the order
	 * and error mode.
	 */
	public void handleMissingRetrievalSignal(IEMSTransferpoint transferpoint) {
		if (!isPositioning() && !inTransfer() && isStopped()) {
			core.logInfo(this, "handle missing retrieval signal at transfer point " + transferpoint);

			/** send telegram to ems controller **/
			order.getFirstBlock().setLastEMS(emsNumber);
			order.getFirstBlock().setLastArea(transferpoint.getArea());
			order.getFirstBlock().setLastLocation(transferpoint.getLocation());
			order.getFirstBlock().setLastPlace(transferpoint.getPlace());
			order.getFirstBlock().setLastVehicle(vehicleNumber);
			order.getFirstBlock().setLastVehicleLSD(1);
			order.getFirstBlock().setLastVehiclePlace(1);
			order.getFirstBlock().setAcknowledge(16232);
			sendTelegram(order);

			/** error mode or delete order **/
			if (!order.getFirstBlock().getOrderExtensions1()[5]) {
				core.logInfo(this, "keep on moving enabled, order deleted.");
				order = null;
				inputPositioningDone = false;
				outputPositioningDone = false;
				error = false;
				stopped = false;
			} else {
				core.logInfo(this, "keep on moving disabled, error mode activated");
				error = true;
			}

			/** call notifications **/
			triggerController();
			triggerObservers();
		}
	}

	/**
	 * Reports a pallet whose id does not match the order, naming vehicle 0; element 4 of the
	 * order-extension array decides the outcome.
	 */
	public void handleTuIdMismatch(IEMSTransferpoint transferpoint) {
		if (!isPositioning() && !inTransfer() && isStopped()) {
			core.logInfo(this, "handle tu-id mismatch at transfer point " + transferpoint);

			/** send telegram to ems controller **/
			order.getFirstBlock().setLastEMS(emsNumber);
			order.getFirstBlock().setLastArea(transferpoint.getArea());
			order.getFirstBlock().setLastLocation(transferpoint.getLocation());
			order.getFirstBlock().setLastPlace(transferpoint.getPlace());
			order.getFirstBlock().setLastVehicle(0);
			order.getFirstBlock().setLastVehicleLSD(0);
			order.getFirstBlock().setLastVehiclePlace(0);
			order.getFirstBlock().setAcknowledge(16253);
			sendTelegram(order);

			/** error mode or delete order **/
			if (!order.getFirstBlock().getOrderExtensions1()[4]) {
				core.logInfo(this, "keep on moving enabled, order deleted.");
				order = null;
				inputPositioningDone = false;
				outputPositioningDone = false;
				error = false;
				stopped = false;
			} else {
				core.logInfo(this, "keep on moving disabled, error mode activated");
				error = true;
			}

			/** call notifications **/
			triggerController();
			triggerObservers();
		}

	}

	/**
	 * Reports a TU type mismatch and otherwise behaves like handleTuIdMismatch, sharing its
	 * conditions, vehicle 0 and element 4.
	 */
	public void handleTuTypeMismatch(IEMSTransferpoint transferpoint) {
		if (!isPositioning() && !inTransfer() && isStopped()) {
			core.logInfo(this, "handle tu-type mismatch at transfer point " + transferpoint);

			/** send telegram to ems controller **/
			order.getFirstBlock().setLastEMS(emsNumber);
			order.getFirstBlock().setLastArea(transferpoint.getArea());
			order.getFirstBlock().setLastLocation(transferpoint.getLocation());
			order.getFirstBlock().setLastPlace(transferpoint.getPlace());
			order.getFirstBlock().setLastVehicle(0);
			order.getFirstBlock().setLastVehicleLSD(0);
			order.getFirstBlock().setLastVehiclePlace(0);
			order.getFirstBlock().setAcknowledge(16254);
			sendTelegram(order);

			/** error mode or delete order **/
			if (!order.getFirstBlock().getOrderExtensions1()[4]) {
				core.logInfo(this, "keep on moving enabled, order deleted.");
				order = null;
				inputPositioningDone = false;
				outputPositioningDone = false;
				error = false;
				stopped = false;
			} else {
				core.logInfo(this, "keep on moving disabled, error mode activated");
				error = true;
			}

			/** call notifications **/
			triggerController();
			triggerObservers();
		}
	}

	/**
	 * Any value other than 1 or 2 falls back to the configured values. With option 2, travelSpeed
	 * 2 and travelAcceleration 0.4 become 1.4 m/s and 0.16 m/s².
	 */
	public void handleMovementOptions(TT1611 tt1611) {
		movementOption = tt1611.getMovementOptions();
		switch (movementOption) {

		/**
		 * Option 1 "Acceleration-Reduction" : reduce traveling acceleration by
		 * 30%
		 */
		case 1:
			currentTravelSpeed = travelSpeed;
			currentTravelAcceleration = travelAcceleration * 0.70;
			break;

		/**
		 * Option 2 "Speed reduction" : reduce traveling velocity by 30% to 70%
		 * and acceleration down to 40%
		 */
		case 2:
			currentTravelSpeed = travelSpeed * 0.70;
			currentTravelAcceleration = travelAcceleration * 0.40;
			break;

		/** Option 0 "No reduction": do not interprete Movement Options! **/
		default:
			currentTravelSpeed = travelSpeed;
			currentTravelAcceleration = travelAcceleration;
			break;
		}
	}

	/**
	 * Accepts a new order without conditions, replacing any earlier one. It clears error and
	 * stopped so the vehicle drives again, and applies the order's movement options. No
	 * acknowledge telegram is sent here.
	 */
	public void handleTransportOrder(TT1611 tt1611) {
		order = tt1611;
		inputPositioningDone = false;
		outputPositioningDone = false;
		error = false;
		stopped = false;
		handleMovementOptions(order);
		recircle = order.getFirstBlock().getOrderExtensionBit(1, 2);
		core.logInfo(this, "handle transport order, recircle option: " + recircle);

		/** call notifications **/

		triggerObservers();

	}

	/**
	 * Replaces the current order only if no transfer is running, the vehicle holds an item or an
	 * order, and, when an order exists, the TU id and request id are unchanged. Each rejection
	 * sends the incoming telegram back with its own acknowledge code. A loaded vehicle without an
	 * order takes the update as its order. Movement options are not applied again.
	 */
	public void handleUpdateOrder(TT1611 tt1611) {
		/** vehicle is currently transfering **/
		if (inTransfer()) {
			core.logError(this, "unable to update transport order, already transfering.");
			tt1611.getFirstBlock().setAcknowledge(16090);
			sendTelegram(tt1611);
		}
		/** unable to update in case of empty vehicle with no order **/
		else if (!hasItem() && order == null) {
			core.logError(this, "unable to update transport order, vehicle has no item and no order.");
			tt1611.getFirstBlock().setAcknowledge(16271);
			sendTelegram(tt1611);
		}
		/** transport unit id differs from the one of the current transport order **/
		else if (order != null && !order.getFirstBlock().getFirstBlock().getTuId().equals(tt1611.getFirstBlock().getFirstBlock().getTuId())) {
			core.logError(this, "unable to update transport order, transport unit id is not equal.");
			tt1611.getFirstBlock().setAcknowledge(16090);
			sendTelegram(tt1611);
		}

		/** RequestId differs from previous one of the current transport order **/
		else if (order != null && order.getRequestID() != tt1611.getRequestID()) {
			core.logError(this, "unable to update transport order, requestId is not equal.");
			tt1611.getFirstBlock().setAcknowledge(16093);
			sendTelegram(tt1611);

		} else {
			order = tt1611;
			inputPositioningDone = false;
			outputPositioningDone = false;
			error = false;
			stopped = false;
			recircle = order.getFirstBlock().getOrderExtensionBit(1, 2);
			core.logInfo(this, "handle update order, recircle option: " + recircle);

			/** call notifications **/
			triggerObservers();
		}

	}

	/**
	 * Replaces the order whenever no transfer is running, without checking ids. Observers are
	 * triggered whether or not the order was accepted.
	 */
	public void handleFollowUpOrder(TT1611 tt1611) {
		if (inTransfer()) {
			core.logError(this, "unable to update transport order, already transfering.");
			tt1611.getFirstBlock().setAcknowledge(16271);
			sendTelegram(tt1611);
		} else {
			order = tt1611;
			inputPositioningDone = false;
			outputPositioningDone = false;
			error = false;
			stopped = false;
			recircle = order.getFirstBlock().getOrderExtensionBit(1, 2);
			core.logInfo(this, "handle follow-up order, recircle option: " + recircle);

		}

		/** call notifications **/
		triggerObservers();
	}

	/**
	 * When there is no order, or the request ids differ, it only logs and sends no reply.
	 * Otherwise an empty, idle vehicle drops its order and acknowledges each TO block positively.
	 * A loaded or transferring vehicle keeps its state and marks only the blocks flagged as delete
	 * orders as failed.
	 */
	public void handleDeleteOrder(TT1611 deleteOrder)
	{
		/** this order should only be processed by the pallet vehicle **/
		if (!hasOrder()) {
			core.logError(this, "handleDeleteOrder: vehicle currently has no order assigned to it");
			return;
		} else if (order.getRequestID() != deleteOrder.getRequestID()) {
			core.logError(this,
					"handleDeleteOrder: delete order for mismatching requestId (vehicle: " + order.getRequestID() + ", delete order: " + deleteOrder.getRequestID());
			return;
		}
		/** vehicle is idle **/
		else if (!inTransfer() && getItems().isEmpty()) {
			inputPositioningDone = false;
			outputPositioningDone = false;
			error = false;
			stopped = false;
			recircle = false;
			core.logInfo(this, "handle delete order");

			/**
			 * send positive delete telegram (acknowledge 16091) to EMS
			 * controller.
			 * 
			 * If the TT1611 telegram contains one or more delete order, the ACK
			 * code 16091 needs to be set for all of them.
			 * 
			 * In our case the TT1611 contains only the one delete order of the
			 * corresponding mission.
			 */
			for (TT1611TOBlock block : deleteOrder.getToBlocks()) {
				block.setAcknowledge(16091);
			}
			sendTelegram(deleteOrder);
			order = null;
			/** call notifications **/

			triggerObservers();
		}
		/** vehicle is busy **/
		else {
			core.logWarn(this, String.format("handleDeleteOrder: delete not possible: transfer in progress: %s; occupied: %s", inTransfer(), !getItems().isEmpty()));

			/**
			 * In case of failure we set all delete orders contained in
			 * parameter deleteOrder to ACK error code 16093.
			 *
			 * If the TT1611 telegram contains one or more delete order, the ACK
			 * code 16093 needs to be set for all of them.
			 *
			 * In our case the TT1611 contains only the one delete order of the
			 * corresponding mission.
			 *
			 * The current order of the vehicle needs not to be set to error
			 * code 16093 as we do not alter the state of the vehicle in case of
			 * a failed DeleteOrder.
			 */
			for (TT1611TOBlock block : deleteOrder.getToBlocks()) {

				if (block.isDeleteOrder()) {
					block.setAcknowledge(16093);
				}
			}
			sendTelegram(deleteOrder);

		}
	}

	@Override
	public void onServerReconnect() {
		// Writes the vehicle's status nodes again after the OPC UA connection has been restored.
		handleOpcuaStatusUpdate();
	}

	/**
	 * Picks the node layout with the same connector version check against LIGHTHOUSE2_1 that
	 * onReset used to build the prefix.
	 */
	public void handleOpcuaStatusUpdate() {
		if (canHandleOpcuaUpdates()) {
			if (controller.getOpcua().isLighthouseVersionOrAbove(ConnectorOPCUA.LIGHTHOUSE2_1)) {
				handleOpcuaStatusUpdate21();
			} else {
				handleOpcuaStatusUpdate20();
			}
		}
	}

	/**
	 * Older node layout: status is written as 1, the EMS number selects one byte of the system's
	 * ConveyorStatus byte string, and the carried pallet's id is written as a 20-byte barcode
	 * filled up with the given fill byte.
	 */
	private void handleOpcuaStatusUpdate20() {
		ConnectorOPCUA opcua = controller.getOpcua();
		String systemNode = controller.getOpcuaSystemPrefix();
		String vehicleNode = systemNode + opcuaVehiclePrefix;
		int status = 0;

		/** conveyor status **/
		status = 1;

		/** write vehicle status **/
		opcua.writeUnsignedByte(vehicleNode + "Status", status);

		/** write conveyor status **/
		int index = emsNumber;
		// Indexes outside 0 to 511 skip the write; for example, EMS number 512 writes nothing.
		if (index >= 0 && index < 512) {
			opcua.writeByteStringAt(systemNode + "ConveyorStatus", (byte) status, index);
		}

		/** write additional properties **/
		opcua.writeUnsignedByte(vehicleNode + "Number", vehicleNumber);
		opcua.writeUnsignedByte(vehicleNode + "OperationMode", 5);
		opcua.writeUnsignedInt16(vehicleNode + "Segment", currentSegment);
		opcua.writeUnsignedInt16(vehicleNode + "Area", currentArea);
		Pallet pallet = (Pallet) getFirstItem();
		if (pallet != null) {
			opcua.writeByteString(vehicleNode + "LHD.Barcode", pallet.getTrimmedId(), 20, (byte) 32);
			opcua.writeUnsignedByte(vehicleNode + "LHD.Occupation", 1);
		} else {
			opcua.writeByteString(vehicleNode + "LHD.Barcode", "", 20, (byte) 32);
			opcua.writeUnsignedByte(vehicleNode + "LHD.Occupation", 0);
		}
	}

	/**
	 * Newer node layout: status is 2 in error and 1 otherwise, followed by the occupied flag and
	 * barcode of position 1. Under PLACE_1 it copies the current order's header, first TO block
	 * and first TU block. Without an order, each of those PLACE_1 fields is written as zero, false
	 * or an empty barcode, so old order data is cleared.
	 */
	private void handleOpcuaStatusUpdate21() {
		ConnectorOPCUA opcua = controller.getOpcua();
		String systemNode = controller.getOpcuaSystemPrefix();
		String vehicleNode = systemNode + opcuaVehiclePrefix;
		int status = 0;

		/** conveyor status **/
		if (isError()) {
			status = 2;
		} else {
			status = 1;
		}

		/** write vehicle status **/
		opcua.writeUnsignedInt16(vehicleNode + "Status", status);

		/** write additional properties **/
		opcua.writeUnsignedInt16(vehicleNode + "Mode", 3);
		opcua.writeUnsignedInt16(vehicleNode + "Segment", currentSegment);
		Pallet pallet = (Pallet) getFirstItem();
		if (pallet != null) {
			opcua.writeBoolean(vehicleNode + "POS_1.Occupied", true);
			opcua.writeByteString(vehicleNode + "POS_1.Barcode", pallet.getTrimmedId(), 20, (byte) 32);
		} else {
			opcua.writeBoolean(vehicleNode + "POS_1.Occupied", false);
			opcua.writeByteString(vehicleNode + "POS_1.Barcode", "", 20, (byte) 32);
		}
		String placeNode = vehicleNode + "PLACE_1.";

		/** TT1611 values **/
		if (hasOrder()) {
			opcua.writeUnsignedInt16(placeNode + "TelegramType", order.getTelegramType());
			opcua.writeUnsignedInt16(placeNode + "TelegramSubType", order.getSubType());
			opcua.writeUnsignedInt16(placeNode + "Version", order.getVersion());
			opcua.writeUnsignedInt16(placeNode + "SenderID", order.getSenderID());
			opcua.writeUnsignedInt16(placeNode + "ReceiverID", order.getReceiverID());
			opcua.writeUnsignedInt32(placeNode + "RequestID", order.getRequestID());
			opcua.writeUnsignedInt16(placeNode + "TelegramProducer", order.getProducerID());
			opcua.writeUnsignedInt16(placeNode + "MovementOptions", order.getMovementOptions());

			/** TO blocks **/
			TT1611TOBlock toBlock = order.getFirstBlock();
			opcua.writeUnsignedInt16(placeNode + "Src.ERSNo", toBlock.getSourceEMS());
			opcua.writeUnsignedInt16(placeNode + "Src.AreaNo", toBlock.getSourceArea());
			opcua.writeUnsignedInt16(placeNode + "Src.LocNo", toBlock.getSourceLocation());
			opcua.writeUnsignedInt16(placeNode + "Src.PlaceNo", toBlock.getSourcePlace());
			opcua.writeUnsignedInt16(placeNode + "Src.VehicleNo", toBlock.getSourceVehicle());
			opcua.writeUnsignedInt16(placeNode + "Src.VehicleLsd", toBlock.getSourceVehicleLSD());
			opcua.writeUnsignedInt16(placeNode + "Src.VehiclePlace", toBlock.getSourceVehiclePlace());
			opcua.writeUnsignedInt16(placeNode + "Dest.ERSNo", toBlock.getDestinationEMS());
			opcua.writeUnsignedInt16(placeNode + "Dest.AreaNo", toBlock.getDestinationArea());
			opcua.writeUnsignedInt16(placeNode + "Dest.LocNo", toBlock.getDestinationLocation());
			opcua.writeUnsignedInt16(placeNode + "Dest.PlaceNo", toBlock.getDestinationPlace());
			opcua.writeUnsignedInt16(placeNode + "Dest.VehicleNo", toBlock.getDestinationVehicle());
			opcua.writeUnsignedInt16(placeNode + "Dest.VehicleLsd", toBlock.getDestinationVehicleLSD());
			opcua.writeUnsignedInt16(placeNode + "Dest.VehiclePlace", toBlock.getDestinationVehiclePlace());
			opcua.writeUnsignedInt16(placeNode + "LastNp.ERSNo", toBlock.getLastEMS());
			opcua.writeUnsignedInt16(placeNode + "LastNp.AreaNo", toBlock.getLastArea());
			opcua.writeUnsignedInt16(placeNode + "LastNp.LocNo", toBlock.getLastLocation());
			opcua.writeUnsignedInt16(placeNode + "LastNp.PlaceNo", toBlock.getLastPlace());
			opcua.writeUnsignedInt16(placeNode + "LastNp.VehicleNo", toBlock.getLastVehicle());
			opcua.writeUnsignedInt16(placeNode + "LastNp.VehicleLsd", toBlock.getLastVehicleLSD());
			opcua.writeUnsignedInt16(placeNode + "LastNp.VehiclePlace", toBlock.getLastVehiclePlace());
			opcua.writeUnsignedInt16(placeNode + "Order", toBlock.getOrder());
			opcua.writeBooleanArray(placeNode + "OrderExtension_1", toBlock.getOrderExtensions1());
			opcua.writeBooleanArray(placeNode + "OrderExtension_2", toBlock.getOrderExtensions2());
			opcua.writeUnsignedInt16(placeNode + "Acknowledge", toBlock.getAcknowledge());
			opcua.writeBooleanArray(placeNode + "AcknowledgeExtension_1", toBlock.getAcknowledgeExtensions1());
			opcua.writeBooleanArray(placeNode + "AcknowledgeExtension_2", toBlock.getAcknowledgeExtensions2());

			/** TU block **/
			TT1611TUBlock tuBlock = toBlock.getFirstBlock();
			opcua.writeByteString(placeNode + "Barcode", tuBlock.getTuId(), 20, (byte) 32);
			opcua.writeUnsignedInt16(placeNode + "Type", tuBlock.getTuType());
			opcua.writeBooleanArray(placeNode + "TypeFlags_1", tuBlock.getTuTypeFlags1());
			opcua.writeBooleanArray(placeNode + "TypeFlags_2", tuBlock.getTuTypeFlags2());
			opcua.writeBooleanArray(placeNode + "ErrorFlags_1", tuBlock.getErrorFlags1());
			opcua.writeBooleanArray(placeNode + "ErrorFlags_2", tuBlock.getErrorFlags2());
			opcua.writeUnsignedInt16(placeNode + "Length", tuBlock.getLength());
			opcua.writeUnsignedInt16(placeNode + "Width", tuBlock.getWidth());
			opcua.writeUnsignedInt16(placeNode + "Height", tuBlock.getHeight());
			opcua.writeUnsignedInt16(placeNode + "Weight", tuBlock.getWeight());
		} else {

			/** TT1611 clear values **/
			opcua.writeUnsignedInt16(placeNode + "TelegramType", 0);
			opcua.writeUnsignedInt16(placeNode + "TelegramSubType", 0);
			opcua.writeUnsignedInt16(placeNode + "Version", 0);
			opcua.writeUnsignedInt16(placeNode + "SenderID", 0);
			opcua.writeUnsignedInt16(placeNode + "ReceiverID", 0);
			opcua.writeUnsignedInt32(placeNode + "RequestID", 0);
			opcua.writeUnsignedInt16(placeNode + "TelegramProducer", 0);
			opcua.writeUnsignedInt16(placeNode + "MovementOptions", 0);

			/** TO blocks **/
			opcua.writeUnsignedInt16(placeNode + "Src.ERSNo", 0);
			opcua.writeUnsignedInt16(placeNode + "Src.AreaNo", 0);
			opcua.writeUnsignedInt16(placeNode + "Src.LocNo", 0);
			opcua.writeUnsignedInt16(placeNode + "Src.PlaceNo", 0);
			opcua.writeUnsignedInt16(placeNode + "Src.VehicleNo", 0);
			opcua.writeUnsignedInt16(placeNode + "Src.VehicleLsd", 0);
			opcua.writeUnsignedInt16(placeNode + "Src.VehiclePlace", 0);
			opcua.writeUnsignedInt16(placeNode + "Dest.ERSNo", 0);
			opcua.writeUnsignedInt16(placeNode + "Dest.AreaNo", 0);
			opcua.writeUnsignedInt16(placeNode + "Dest.LocNo", 0);
			opcua.writeUnsignedInt16(placeNode + "Dest.PlaceNo", 0);
			opcua.writeUnsignedInt16(placeNode + "Dest.VehicleNo", 0);
			opcua.writeUnsignedInt16(placeNode + "Dest.VehicleLsd", 0);
			opcua.writeUnsignedInt16(placeNode + "Dest.VehiclePlace", 0);
			opcua.writeUnsignedInt16(placeNode + "LastNp.ERSNo", 0);
			opcua.writeUnsignedInt16(placeNode + "LastNp.AreaNo", 0);
			opcua.writeUnsignedInt16(placeNode + "LastNp.LocNo", 0);
			opcua.writeUnsignedInt16(placeNode + "LastNp.PlaceNo", 0);
			opcua.writeUnsignedInt16(placeNode + "LastNp.VehicleNo", 0);
			opcua.writeUnsignedInt16(placeNode + "LastNp.VehicleLsd", 0);
			opcua.writeUnsignedInt16(placeNode + "LastNp.VehiclePlace", 0);
			opcua.writeUnsignedInt16(placeNode + "Order", 0);
			opcua.writeBooleanArray(placeNode + "OrderExtension_1", false, false, false, false, false, false, false, false);
			opcua.writeBooleanArray(placeNode + "OrderExtension_2", false, false, false, false, false, false, false, false);
			opcua.writeUnsignedInt16(placeNode + "Acknowledge", 0);
			opcua.writeBooleanArray(placeNode + "AcknowledgeExtension_1", false, false, false, false, false, false, false, false);
			opcua.writeBooleanArray(placeNode + "AcknowledgeExtension_2", false, false, false, false, false, false, false, false);

			/** TU block **/
			opcua.writeByteString(placeNode + "Barcode", "", 20, (byte) 32);
			opcua.writeUnsignedInt16(placeNode + "Type", 0);
			opcua.writeBooleanArray(placeNode + "TypeFlags_1", false, false, false, false, false, false, false, false);
			opcua.writeBooleanArray(placeNode + "TypeFlags_2", false, false, false, false, false, false, false, false);
			opcua.writeBooleanArray(placeNode + "ErrorFlags_1", false, false, false, false, false, false, false, false);
			opcua.writeBooleanArray(placeNode + "ErrorFlags_2", false, false, false, false, false, false, false, false);
			opcua.writeUnsignedInt16(placeNode + "Length", 0);
			opcua.writeUnsignedInt16(placeNode + "Width", 0);
			opcua.writeUnsignedInt16(placeNode + "Height", 0);
			opcua.writeUnsignedInt16(placeNode + "Weight", 0);

		}
	}

	public boolean canHandleOpcuaUpdates() {
		// Updates need a non-zero EMS number, a non-empty mechanical name, and a controller with
		// OPC UA support and a connector; otherwise status updates are skipped without any log
		// entry.
		if (emsNumber != 0 && !mechanicalName.isEmpty() && controller != null && controller.isOpcuaSupport()) {
			ConnectorOPCUA opcua = controller.getOpcua();
			if (opcua != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Schedules the controller with delay 0 through triggerEntity; does nothing without a
	 * controller.
	 */
	public void triggerController() {
		if (controller != null) {
			triggerEntity(controller, 0L);
		}
	}

	public boolean hasOrder() {
		return order != null;
	}

	/**
	 * Telegrams are sent through the controller with this vehicle as the sender. Without a
	 * controller they are only logged as an error.
	 */
	public void sendTelegram(TT1611 tt1611) {
		if (controller != null) {
			controller.sendTelegram(tt1611, this);
		} else {
			core.logError(this, "unable to send telegram, no ems controller found for emsNumber " + emsNumber + ": " + tt1611);
		}
	}

	@Override
	public Color getBackgroundColor() {
		// Color order of precedence: positioning, then error, then busy with an order, else idle.
		if (positioning) {
			return core.entityBusyColor;
		} else if (isError()) {
			return core.entityErrorColor;
		} else {
			if (order != null) {
				return core.entityOccupiedColor2;
			} else {
				return core.entityIdleColor;
			}
		}
	}

	/**
	 * Draws the vehicle outline and, in detail view, its EMS and vehicle numbers. A green or red
	 * marker shows speeding up or slowing down, and a second marker shows the movement option;
	 * each marker is a sixth of the outline's width and height.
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
			g.drawString(emsNumber + "/" + vehicleNumber, xpointsi[0] + 4, ypointsi[0] + 14);

			/** inform user about the EMS conveyor system number **/
			g.drawString("EMS" + emsNumber, xpointsi[3] + 4, ypointsi[3] - 5);
		}

		/** show acceleration **/
		int w = (xpointsi[1] - xpointsi[0]) / 6;
		int h = (ypointsi[2] - ypointsi[1]) / 6;

		if (accelerating) {
			g.setColor(Color.GREEN);
			g.fillRect(xpointsi[2] - w - 3, ypointsi[2] - h - 3, w, h);
			g.setColor(getForegroundColor());
			g.drawRect(xpointsi[2] - w - 3, ypointsi[2] - h - 3, w, h);
		} else if (deaccelerating) {
			g.setColor(Color.RED);
			g.fillRect(xpointsi[2] - w - 3, ypointsi[2] - h - 3, w, h);
			g.setColor(getForegroundColor());
			g.drawRect(xpointsi[2] - w - 3, ypointsi[2] - h - 3, w, h);
		}

		/** show movement options **/
		if (movementOption == 0) {
			g.setColor(getForegroundColor());
			g.drawRect(xpointsi[2] - w - 3, ypointsi[1] + 3, w, h);
		} else if (movementOption == 1) {
			g.setColor(Color.LIGHT_GRAY);
			g.fillRect(xpointsi[2] - w - 3, ypointsi[1] + 3, w, h);
			g.setColor(getForegroundColor());
			g.drawRect(xpointsi[2] - w - 3, ypointsi[1] + 3, w, h);
		} else if (movementOption == 2) {
			g.setColor(Color.DARK_GRAY);
			g.fillRect(xpointsi[2] - w - 3, ypointsi[1] + 3, w, h);
			g.setColor(getForegroundColor());
			g.drawRect(xpointsi[2] - w - 3, ypointsi[1] + 3, w, h);
		}
	}

	@Override
	public String getToolTip() {
		return super.getToolTip() + "<br>controller=" + getController() + "<br>from=" + getFrom() + "<br>to=" + getTo() + "<br>item=" + getFirstItem() + "<br>currentSpeed="
				+ getCurrentSpeed() + "<br>accelerating=" + isAccelerating() + "<br>deaccelerating=" + isDeaccelerating();
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);

		if (controller == null) {
			results.add(new ValidationMessage(this, "controller", "no EMS controller found for EMS number " + emsNumber, ValidationMessage.Severity.HIGH));
		} else {
			List<PalletEMSVehicle> vehicles = controller.getVehicles();
			Entity initial = core.getEntityById(getInitialWaypoint());
			if (initial != null && initial instanceof PalletEMSWaypoint) {
				for (PalletEMSVehicle vehicle : vehicles) {
					if (vehicle != this) {
						if (vehicle.getInitialWaypoint().equals(getInitialWaypoint())) {
							results.add(new ValidationMessage(this, "initialWaypoint", "initial waypoint '" + getInitialWaypoint() + "' is already used by " + vehicle,
									ValidationMessage.Severity.HIGH));
						}
						if (vehicle.getEmsNumber() == getEmsNumber() && vehicle.getVehicleNumber() == getVehicleNumber()) {
							results.add(new ValidationMessage(this, "vehicleNumber",
									"vehicle number " + getVehicleNumber() + " is already used in EMS number " + getEmsNumber() + " by " + vehicle,
									ValidationMessage.Severity.LOW));
						}
					}
				}
			} else {
				results.add(new ValidationMessage(this, "initialWaypoint", "initial waypoint '" + getInitialWaypoint() + "' not found", ValidationMessage.Severity.MEDIUM));
			}
		}
	}

	public String getMechanicalName() {
		return mechanicalName;
	}

	public void setMechanicalName(String mechanicalName) {
		this.mechanicalName = mechanicalName;
	}

	public int getEmsNumber() {
		return emsNumber;
	}

	public void setEmsNumber(int emsNumber) {
		this.emsNumber = emsNumber;
	}

	public int getVehicleNumber() {
		return vehicleNumber;
	}

	public void setVehicleNumber(int vehicleNumber) {
		this.vehicleNumber = vehicleNumber;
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

	public int getPositioningTime() {
		return positioningTime;
	}

	public void setPositioningTime(int positioningTime) {
		this.positioningTime = positioningTime;
	}

	public double getTransferSpeed() {
		return transferSpeed;
	}

	public void setTransferSpeed(double transferSpeed) {
		this.transferSpeed = transferSpeed;
	}

	public int getMissingSignalTimeout() {
		return missingSignalTimeout;
	}

	public void setMissingSignalTimeout(int missingSignalTimeout) {
		this.missingSignalTimeout = missingSignalTimeout;
	}

	public double getVehicleDistance() {
		return vehicleDistance;
	}

	public void setVehicleDistance(double vehicleDistance) {
		this.vehicleDistance = vehicleDistance;
	}

	public String getInitialWaypoint() {
		return initialWaypoint;
	}

	public void setInitialWaypoint(String initialWaypoint) {
		this.initialWaypoint = initialWaypoint;
	}

	public double getCurrentSpeed() {
		return currentSpeed;
	}

	public void setCurrentSpeed(double currentSpeed) {
		this.currentSpeed = currentSpeed;
	}

	public boolean isStopped() {
		return stopped;
	}

	/**
	 * Only changes the flag; unlike stopVehicle, it leaves the current move segment as it is.
	 */
	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public boolean isPositioning() {
		return positioning;
	}

	public void setPositioning(boolean positioning) {
		this.positioning = positioning;
	}

	public boolean isInputPositioningDone() {
		return inputPositioningDone;
	}

	public void setInputPositioningDone(boolean inputPositioningDone) {
		this.inputPositioningDone = inputPositioningDone;
	}

	public boolean isOutputPositioningDone() {
		return outputPositioningDone;
	}

	public void setOutputPositioningDone(boolean outputPositioningDone) {
		this.outputPositioningDone = outputPositioningDone;
	}

	public TT1611 getOrder() {
		return order;
	}

	/**
	 * Sets the order without resetting the positioning flags, error, recircle or movement options,
	 * unlike handleTransportOrder.
	 */
	public void setOrder(TT1611 order) {
		this.order = order;
	}

	public boolean isRecircle() {
		return recircle;
	}

	public void setRecircle(boolean recircle) {
		this.recircle = recircle;
	}

	public int getLastArea() {
		return lastArea;
	}

	public void setLastArea(int lastArea) {
		this.lastArea = lastArea;
	}

	public int getLastLocation() {
		return lastLocation;
	}

	public void setLastLocation(int lastLocation) {
		this.lastLocation = lastLocation;
	}

	public int getLastPlace() {
		return lastPlace;
	}

	public void setLastPlace(int lastPlace) {
		this.lastPlace = lastPlace;
	}

	public boolean isAccelerating() {
		return accelerating;
	}

	public void setAccelerating(boolean accelerating) {
		this.accelerating = accelerating;
	}

	public boolean isDeaccelerating() {
		return deaccelerating;
	}

	public void setDeaccelerating(boolean deaccelerating) {
		this.deaccelerating = deaccelerating;
	}

	public double getOldAngle() {
		return oldAngle;
	}

	public void setOldAngle(double oldAngle) {
		this.oldAngle = oldAngle;
	}

	public double getNewAngle() {
		return newAngle;
	}

	public void setNewAngle(double newAngle) {
		this.newAngle = newAngle;
	}

	/**
	 * Returns -1 when no missing-signal wait is running.
	 */
	public long getMissingSignalNext() {
		return missingSignalNext;
	}

	public void setMissingSignalNext(long missingSignalNext) {
		this.missingSignalNext = missingSignalNext;
	}

	public PalletEMSWaypoint getFrom() {
		return from;
	}

	public void setFrom(PalletEMSWaypoint from) {
		this.from = from;
	}

	public PalletEMSWaypoint getTo() {
		return to;
	}

	/**
	 * Replaces the target without updating the waypoints' vehicle lists, unlike passWaypoint.
	 */
	public void setTo(PalletEMSWaypoint to) {
		this.to = to;
	}

	public PalletEMSController getController() {
		return controller;
	}

	/**
	 * onReset overwrites this by looking the controller up again from emsNumber.
	 */
	public void setController(PalletEMSController controller) {
		this.controller = controller;
	}

	public String getOpcuaVehiclePrefix() {
		return opcuaVehiclePrefix;
	}

	/**
	 * onReset overwrites this with a prefix built from the connector version and the mechanical
	 * name.
	 */
	public void setOpcuaVehiclePrefix(String opcuaVehiclePrefix) {
		this.opcuaVehiclePrefix = opcuaVehiclePrefix;
	}

	public void setCreateNotification(boolean createNotification) {
		this.createNotification = createNotification;
	}

	public PalletEMSForceErrorCondition getForceError() {
		return forceError;
	}

	public void setForceError(PalletEMSForceErrorCondition forceError) {
		this.forceError = forceError;
	}

	/**
	 * Read by onOutput to choose between deleting and completing the order.
	 */
	public boolean isEmptyNotification() {
		return emptyNotification;
	}

	public void setEmptyNotification(boolean emptyNotification) {
		this.emptyNotification = emptyNotification;
	}

	@Override
	public boolean hasWmsProperties() {
		return true;
	}

}
