package com.dalmelix.simulation.entities.weasel;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.WeaselRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.events.ExternalEvent;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.weasel.WeaselConfigReply;
import com.dalmelix.simulation.telegrams.weasel.WeaselConfigRequest;
import com.dalmelix.simulation.telegrams.weasel.WeaselOrder;
import com.dalmelix.simulation.telegrams.weasel.WeaselStatus;
import com.dalmelix.simulation.telegrams.weasel.WeaselTelegram;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Weasel is a transport vehicle which can pick up and drop off items at {@link WeaselWaypoint}s. 
 * The vehicle is drawn as a circle in the viewport with two text fields which show the vehicle ID and the order ID.
 * The vehicle takes both the travel speed and the acceleration into account while approaching, accelerating, and braking. 
 * 
 * <p>The properties panel of weasel contains the following custom properties:<br>
 * <table border="1">
 * <tr><td><b>Name</b></td><td><b>Description</b></td></tr>
 * <tr><td>serialNumber</td><td>serial number of weasel vehicle</td></tr>
 * <tr><td>initialWaypoint</td><td>name of the initial weasel waypoint where the vehicle starts at the beginning of the simulation</td></tr>
 * <tr><td>travelSpeed</td><td>maximum travel speed in m/s</td></tr>
 * <tr><td>travelAcceleration</td><td>travel acceleration rate in m/s<sup>2</sup></td></tr>
 * <tr><td>vehicleDistance</td><td>safe distance between weasel vehicles in m</td></tr>
 * <tr><td>dischargeRate</td><td>battery discharge in percent per status update</td></tr>
 * <tr><td>chargeRate</td><td>battery charge in percent per status update while at a charger</td></tr>
 * <tr><td>statusTimeout</td><td>timeout in milliseconds to wait before renewing a config request or before sending periodic status telegrams</td></tr>
 * <tr><td>remoteTimeout</td><td>timeout in milliseconds to wait before a vehicle goes to stopped state if no new remote control command 
 * is received from fleet controller</td></tr>
 * </table>
 * 
 * @see WeaselConnector
 * @see WeaselTelegram
 */
public class Weasel extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * Alpha 0 makes this fill fully transparent, as does COLOR_AUTO, so only the outlines show.
	 */
	public static final Color COLOR_DEFAULT = new Color(255, 255, 255, 0);
	public static final Color COLOR_OFFLINE = new Color(192, 192, 192, 255);
	public static final Color COLOR_ERROR = new Color(255, 0, 0, 255);
	public static final Color COLOR_AUTO = new Color(255, 255, 255, 0);
	public static final Color COLOR_MANUAL = new Color(255, 255, 0, 255);

	// properties
	protected int serialNumber;
	protected String initialWaypointName;
	protected double travelSpeed;
	protected double travelAcceleration;
	protected double vehicleDistance;
	protected double dischargeRate;
	protected double chargeRate;
	/**
	 * In milliseconds. handleConfigReply overwrites it with the controller's value, and
	 * reconfiguration restores it from the property.
	 */
	protected int statusTimeout;
	protected int remoteTimeout;
	// state variables
	protected transient int tsn;
	protected transient String fleetId;
	protected transient String weaselId;
	protected transient String orderId;
	protected transient double batteryStatus;
	protected transient String statusCode;
	protected transient int errorCode;
	protected transient double currentSpeed;
	/**
	 * Must be set whenever the vehicle is configured, because both status senders read its
	 * waypoint code.
	 */
	protected transient WeaselWaypoint lastWaypoint;
	protected transient int currentSegmentId;
	/**
	 * Segment ids still to drive. The head is the segment being driven, and handleWeaselOrder caps
	 * the list at 10.
	 */
	protected transient List<Integer> route;
	protected transient boolean inErrorMode;
	protected transient boolean inManualMode;
	protected transient boolean inSemiAutomaticMode;
	protected transient boolean inStandbyMode;
	protected transient boolean inSleepMode;
	protected transient boolean inChargingMode;
	protected transient String movementDirection;
	protected transient int movementSpeed;
	protected transient String steeringDirection;
	protected transient int steering;
	protected transient boolean configured;
	protected transient boolean stopped;
	protected transient boolean accelerating;
	protected transient boolean deaccelerating;
	protected transient boolean mustBrake;
	protected transient double lastPosx;
	protected transient double lastPosy;
	protected transient String lastMovementDirection;
	protected transient long lastMovementTime;
	protected transient long lastRequestTime;
	protected transient long lastStatusTime;
	protected transient long lastPassingTime;
	protected transient long lastRemoteControlTime;
	// references (calculated in onReset() and may be null if not found)
	protected transient WeaselConnector connector;
	/**
	 * Besides the start position, this is also the target after a reboot while driving. It is
	 * cleared once a route segment is processed in onNotify.
	 */
	protected transient WeaselWaypoint initialWaypoint;
	protected transient WeaselWaypoint from;
	/**
	 * Only this waypoint can satisfy isAt, so every arrival step in onNotify acts on it.
	 */
	protected transient WeaselWaypoint to;
	protected transient Map<Integer, WeaselSegment> segmentTable;

	/** Constructs a new vehicle with default settings. */
	public Weasel() {
		sizex = 0.8;
		sizey = 0.8;
		sizez = 0.25;
		
		serialNumber = 0;
		initialWaypointName = "Start";
		travelSpeed = 1.0;
		travelAcceleration = 0.5;
		vehicleDistance = 1.20;
		dischargeRate = 0.0;
		chargeRate = 10.0;
		// 60 s. onLoad applies the same defaults when a timeout is 0.
		statusTimeout = 60 * 1000;
		remoteTimeout = 300;
	}

	/** @see Entity#onAttributesChanged() */
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("serialNumber", serialNumber, "Weasel");
		setStringProperty("initialWaypoint", initialWaypointName, "Weasel");
		setDoubleProperty("travelSpeed", travelSpeed, 0.01, "Weasel");
		setDoubleProperty("travelAcceleration", travelAcceleration, 0.01, "Weasel");
		setDoubleProperty("vehicleDistance", vehicleDistance, 0.1, "Weasel");
		setDoubleProperty("dischargeRate", dischargeRate, 0.0, "Weasel");
		setDoubleProperty("chargeRate", chargeRate, 0.0, "Weasel");
		setIntegerProperty("statusTimeout", statusTimeout, 1000, "Weasel");
		setIntegerProperty("remoteTimeout", remoteTimeout, 10, "Weasel");
	}

	/** @see Entity#onPropertiesChanged() */
	@Override
	public void onPropertiesChanged() {
		serialNumber = getIntegerProperty("serialNumber");
		travelSpeed = getDoubleProperty("travelSpeed");
		travelAcceleration = getDoubleProperty("travelAcceleration");
		vehicleDistance = getDoubleProperty("vehicleDistance");
		initialWaypointName = getStringProperty("initialWaypoint");
		dischargeRate = getDoubleProperty("dischargeRate");
		chargeRate = getDoubleProperty("chargeRate");
		statusTimeout = getIntegerProperty("statusTimeout");
		remoteTimeout = getIntegerProperty("remoteTimeout");

		super.onPropertiesChanged();
	}

	/** @see Entity#clone() */
	@Override
	public Object clone() {
		// Returns null instead of throwing when cloning fails; the error is logged.
		try {
			return (Weasel) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	/** @see Entity#onLoad() */
	@Override
	public void onLoad() {
		// A status timeout of 0 would send requests and status on every notification. A remote
		// timeout of 0 would end manual driving at the next cycle. Zero values are therefore
		// replaced by the defaults.
		super.onLoad();
		// apply default timeouts if not set
		if (statusTimeout == 0)
			statusTimeout = 60 * 1000;
		if (remoteTimeout == 0)
			remoteTimeout = 300;
	}

	/**
	 * @see Entity#getCategory()
	 * @return Weasel
	 */
	@Override
	public String getCategory() {
		return "Weasel";
	}

	/**
	 * Returns the serial number as alias ID, because serial nubers must be unique in the plant model.
	 * 
	 * @see Entity#getAliasId()
	 */
	@Override
	public String getAliasId() {
		return Integer.toString(serialNumber);
	}
	
	/** @see Entity#getTelegramHandlerId() */
	@Override
	public String getTelegramHandlerId() {
		// Empty until a config reply assigns the weasel id, and emptied again by reconfiguration.
		return weaselId;
	}

	// entity lifecycle functions

	/** @see Entity#onReset() */
	@Override
	public void onReset() {
		super.onReset();

		// reset state variables
		tsn = 0;
		fleetId = "";
		weaselId = "";
		orderId = "";
		batteryStatus = 99.0;
		statusCode = "";
		errorCode = WeaselStatus.ERROR_NO_ERROR;
		currentSpeed = 0.0;
		lastWaypoint = null;
		currentSegmentId = 0;
		route = new ArrayList<Integer>();
		inErrorMode = false;
		inManualMode = false;
		inSemiAutomaticMode = false;
		inManualMode = false;
		inStandbyMode = false;
		inSleepMode = false;
		inChargingMode = false;
		movementDirection = "";
		movementSpeed = 0;
		steeringDirection = "";
		steering = 0;
		configured = false;
		// A reset vehicle stays stopped until onStarted finds its initial waypoint.
		stopped = true;
		accelerating = false;
		deaccelerating = false;
		mustBrake = false;
		lastPosx = 0.0;
		lastPosy = 0.0;
		lastMovementDirection = "";
		lastMovementTime = 0;
		lastRequestTime = 0;
		lastStatusTime = 0;
		lastPassingTime = 0;
		lastRemoteControlTime = 0;
		
		connector = null;
		initialWaypoint = null;
		from = null;
		to = null;
		segmentTable = new HashMap<Integer, WeaselSegment>();
		
		// initialize state with current layout
		for (Entity entity : core.getEntities()) {
			// Matching is by entity id. A null or empty name leaves initialWaypoint null, which
			// onValidate reports.
			if (entity instanceof WeaselWaypoint) {
				WeaselWaypoint waypoint = (WeaselWaypoint) entity;
				if (initialWaypointName != null && !initialWaypointName.equals("")
						&& waypoint.getId().equals(initialWaypointName)) {
					initialWaypoint = waypoint;
				}
			}
		}
		
		// Only the first WeaselConnector in the entity list is used.
		for (Entity entity : core.getEntities()) {
			if (entity instanceof WeaselConnector) {
				connector = (WeaselConnector) entity;
				break;
			}
		}
	}
	/** @see Entity#onStarted() */
	@Override
	public void onStarted() {
		super.onStarted();

		// set movement initial position and state
		if (initialWaypoint != null) {
			// Registering as an input weasel makes this vehicle visible to the look-ahead of other
			// vehicles in mustBrake before it moves.
			initialWaypoint.addInputWeasel(this);
			layer = initialWaypoint.getLayer();
			stopped = false;
		}
		// Registers for onNotify, which drives all movement and telegram timing.
		core.addNotifier(this);
	}

	/** 
	 * Handles received {@link WeaselOrder} and {@link WeaselConfigReply} telegrams from fleet controller.
	 **/
	@Override
	public void onTelegram(Telegram telegram) {
		core.logInfo(this, "receive telegram: " + telegram);

		// handle weasel configuration reply
		if (telegram instanceof WeaselConfigReply) {
			WeaselConfigReply reply = (WeaselConfigReply) telegram;

			// Only telegrams with a sequence number above the current one are applied. A sequence
			// number of 0 reboots the vehicle through reconfiguration. Other stale numbers are
			// dropped without a reply.
			if (reply.getTsn() > getTsn()) {
				// Modes 1, 2, 3 and 5 each set exactly one mode flag. Each then stops the vehicle
				// at its interpolated position, drops the route and reports the new mode.
				if (reply.getWeaselDriveMode() == WeaselConfigReply.WEASEL_DRIVE_MODE_MANUAL) {
					setInSemiAutomaticMode(false);
					setInStandbyMode(false);
					setInManualMode(true);
					setInSleepMode(false);
					setInChargingMode(false);
					stopVehicle();
					tsn = reply.getTsn();
					route.clear();
					sendStatus();
				} else if (reply.getWeaselDriveMode() == WeaselConfigReply.WEASEL_DRIVE_MODE_SEMI_AUTOMATIC) {
					setInManualMode(false);
					setInStandbyMode(false);
					setInSemiAutomaticMode(true);
					setInSleepMode(false);
					setInChargingMode(false);
					stopVehicle();
					tsn = reply.getTsn();
					route.clear();
					sendStatus();
				} else if (reply.getWeaselDriveMode() == WeaselConfigReply.WEASEL_DRIVE_MODE_STANDBY) {
					setInManualMode(false);
					setInSemiAutomaticMode(false);
					setInStandbyMode(true);
					setInSleepMode(false);
					setInChargingMode(false);
					stopVehicle();
					tsn = reply.getTsn();
					route.clear();
					sendStatus();
				} else if (reply.getWeaselDriveMode() == WeaselConfigReply.WEASEL_DRIVE_MODE_SLEEP) {
					// Sleep mode takes the sequence number inside handleSleepMode; no status goes
					// out while sleeping.
					handleSleepMode(reply);
				} else if (reply.getWeaselDriveMode() == WeaselConfigReply.WEASEL_DRIVE_MODE_AUTOMATIC) {
					// Mode 0 returns to automatic mode. An already automatic vehicle only takes
					// the new configuration. Otherwise the active mode flag is cleared first, and
					// the vehicle resumes from the nearest communication waypoint.
					if (isInAutomaticMode()) {
						handleConfigReply(reply);
						return;
					} else if (isInManualMode()) {
						setInManualMode(false);
					} else if (isInSemiAutomaticMode()) {
						setInSemiAutomaticMode(false);
					} else if (isInStandbyMode()) {
						setInStandbyMode(false);
					}
					handleConfigReply(reply);
					// continue at the closest waypoint
					to = getClostestWaypoint();
					// to and lastWaypoint both point to the nearest communication waypoint.
					// sendStatus below reads the code of lastWaypoint.
					setStopped(false);
					route.clear();
					lastWaypoint = to;
					sendStatus();
				} else if (reply.getWeaselDriveMode() == WeaselConfigReply.WEASEL_DRIVE_MODE_CHARGING) {
					setInManualMode(false);
					setInSemiAutomaticMode(false);
					setInStandbyMode(false);
					setInSleepMode(false);
					setInChargingMode(true);
					stopVehicle();
					tsn = reply.getTsn();
					route.clear();
					sendStatus();
				} else if (reply.getWeaselDriveMode() == WeaselConfigReply.WEASEL_DRIVE_MODE_INTERRUPT_CHARGING) {
					setInManualMode(false);
					setInSemiAutomaticMode(false);
					setInStandbyMode(false);
					setInSleepMode(false);
					setInChargingMode(false);
					tsn = reply.getTsn();
					sendStatus();
				}
			} else if (reply.getTsn() == 0) {
				reconfiguration();
			}
		}

		// handle weasel order
		if (telegram instanceof WeaselOrder) {
			WeaselOrder order = (WeaselOrder) telegram;

			if (order.getTsn() > getTsn()) {
				// In manual mode an order carries remote control values instead of a route.
				// Semi-automatic mode only answers with a status.
				if (isInManualMode()) {
					handleRemoteControlOrder(order);
				} else if (isInSemiAutomaticMode()) {
					// ignore
					sendStatus();
				} else {
					handleWeaselOrder(order);
				}
			} else if (order.getTsn() == 0) {
				reconfiguration();
			}
		}
	}

	/** Resets the vehicle state like a reboot and requests a new configuration if stopped. */
	public void reconfiguration() {
		// simulate a weasel reboot
		stopped = true;

		// If the vehicle is driving a segment whose target communication waypoint exists, that
		// waypoint becomes the new initial waypoint and the vehicle keeps driving. The config
		// request is then sent from onNotify once it stops there.
		if (!route.isEmpty()) {
			WeaselSegment current = segmentTable.get(route.get(0));

			if (current != null) {
				WeaselWaypoint headTo = getWaypointByCode(current.getWaypointCodeTo());
				if (headTo != null) {
					to = null;
					initialWaypoint = headTo;
					stopped = false;
				}
			}
		}
		// With sequence number 0, the next config reply with any positive number is accepted.
		tsn = 0;
		fleetId = "";
		weaselId = "";
		orderId = "";
		errorCode = WeaselStatus.ERROR_NO_ERROR;
		route = new ArrayList<Integer>();
		error = false;
		inErrorMode = false;
		inManualMode = false;
		inSemiAutomaticMode = false;
		inManualMode = false;
		inStandbyMode = false;
		inSleepMode = false;
		configured = false;
		
		segmentTable = new HashMap<Integer, WeaselSegment>();
		// A lastRequestTime of 0 makes sendConfigRequest send at once instead of waiting for the
		// status timeout.
		lastRequestTime = 0;
		lastStatusTime = 0;
		// Restores the configured timeout, which handleConfigReply replaced with the controller's
		// value.
		statusTimeout = getIntegerProperty("statusTimeout");
		if (stopped)
			sendConfigRequest();
	}

	/**
	 * Returns the communication point waypoint with the specified waypoint code.
	 * @param code The waypoint code.
	 * @return The communication waypoint or null if not found.
	 * */
	public WeaselWaypoint getWaypointByCode(int code) {
		for (WeaselWaypoint waypoint : core.getEntitiesByClass(WeaselWaypoint.class))
			if (waypoint.isCommunicationPoint() && waypoint.getWaypointCode() == code)
				return waypoint;

		return null;
	}

	// driving functions

	/**
	 * Handles order from fleet controller.
	 * @param telegram The received fleet controller order.
	 */
	public void handleWeaselOrder(WeaselOrder telegram) {
		core.logInfo(this, "handle weasel order telegram: " + telegram);
		// Orders at or below the current sequence number are logged and ignored. In manual mode an
		// order is dropped without taking its sequence number.
		if (telegram.getTsn() > tsn) {
			if (!isInManualMode()) {
				tsn = telegram.getTsn();
				orderId = telegram.getOrderId();
				// Each accepted order clears the error flag, even when it carries no route.
				error = false;

				// if order received after error, reset error code and clear route
				if (errorCode != WeaselStatus.ERROR_NO_ERROR) {
					// After an error the old route is discarded, so the new route starts fresh
					// instead of being appended.
					core.logInfo(this, "reset error code and clear internal route");
					errorCode = WeaselStatus.ERROR_NO_ERROR; // no error
					route.clear();
				}
				
				// update internal route
				if (telegram.getRoute() != null && !telegram.getRoute().isEmpty()) {
					// error : not enough space in the internal route table
					if (route.size() + telegram.getRoute().size() > 10) {
						// The internal route holds at most 10 segment ids. For example, 7 queued
						// plus 4 new is 11, so the whole order is rejected and the 7 stay queued.
						core.logWarn(this, "unable to handle weasel order, not enough space in the internal buffer: " + telegram);
						errorCode = WeaselStatus.ERROR_BUFFER_FULL;
						stopped = true;
						error = true;
						sendStatus();
					}

					// append route, error if no segment table exists
					else {
						// New segments are appended behind the queued ones. Without a segment
						// table the vehicle stops instead and reports error code 5.
						route.addAll(telegram.getRoute());
						
						if (existsSegment()) {
							stopped = false;
							inErrorMode = false;
							sendStatus();
						} else {
							core.logWarn(this, "unable to handle weasel order, segment not available: " + telegram);
							errorCode = WeaselStatus.ERROR_ROUTE_NOT_DEFINED;
							stopped = true;
							error = true;
							sendStatus();
						}
					}
				}
			}
		}

		// ignore
		else {
			core.logWarn(this, "ignore weasel order, telegram sequence number " + telegram.getTsn()
					+ " is less than current telegram sequence number " + tsn + ": " + telegram);
		}
	}

	/**
	 * Handles remote control order from fleet controller (steering and driving of the vehicle 
	 * in manual mode coming from fleet controller).
	 * @param telegram The received fleet controller order.
	 */
	public void handleRemoteControlOrder(WeaselOrder telegram) {
		core.logInfo(this, "handle remote control order telegram: " + telegram);
		// No sequence check is made here; onTelegram applies it before calling.
		tsn = telegram.getTsn();
		lastRemoteControlTime = core.now();
		steering = telegram.getSteering();
		steeringDirection = telegram.getDirection();
		// The signed speed is split into magnitude and direction. For example, -40 gives
		// movementSpeed 40 and direction "-".
		if (telegram.getSpeed() == 0) {
			movementSpeed = 0;
			movementDirection = "";
		} else if (telegram.getSpeed() < 0) {
			movementSpeed = telegram.getSpeed() * -1;
			movementDirection = WeaselOrder.MOVEMENT_DIRECTION_BACKWARD;
		} else {
			movementSpeed = telegram.getSpeed();
			movementDirection = WeaselOrder.MOVEMENT_DIRECTION_FORWARD;
		}
		// Each remote order restarts manual movement and the remote timeout.
		stopped = false;
		sendStatus();
	}

	/**
	 * Handles received sleep mode command from fleet controller.
	 * @param telegram The received fleet controller telegram.
	 */
	public void handleSleepMode(WeaselConfigReply telegram) {
		tsn = telegram.getTsn();
		// The telegram's sleep time is multiplied by 1000 for simulation milliseconds. For
		// example, 30 gives 30000.
		int sleepTime = telegram.getSleepTime() * 1000;
		core.logInfo(this, "activate sleep mode for " + sleepTime + " seconds: " + telegram);
		setInSleepMode(true);
		stopVehicle();
		route.clear();

		// schedule end of sleep mode
		ExternalEvent event = new ExternalEvent();
		// Sleep mode ends by a scheduled event. Until then sendStatus, sendStatusPeriodicaly and
		// sendConfigRequest send nothing.
		event.setTime(core.now() + sleepTime);
		event.setHandler(new Runnable() {
			public void run() {
				core.logInfo(Weasel.this, "deactivate sleep mode");
				// Only the flag is cleared. The vehicle stays stopped with an empty route until
				// another telegram changes that.
				setInSleepMode(false);
			}
		});
		core.addEvent(event);
	}

	/**
	 * Handles received configuration response from the fleet controller.
	 * @param telegram The received fleet controller telegram.
	 */
	public void handleConfigReply(WeaselConfigReply telegram) {
		// Adopts the controller's ids, timeout and segment table. The route is cleared, so no id
		// from the previous table stays queued.
		if (telegram.getTsn() > tsn) {
			tsn = telegram.getTsn();
			fleetId = telegram.getFleetId();
			weaselId = telegram.getWeaselId();
			// The telegram timeout is in seconds. For example, 30 becomes 30000 ms.
			statusTimeout = telegram.getTimeout() * 1000;
			// A fresh table replaces the old one; a segment id listed twice keeps its later entry.
			segmentTable = new HashMap<Integer, WeaselSegment>();
			
			for (WeaselSegment segment : telegram.getSegmentTable())
				segmentTable.put(segment.getSegmentId(), segment);
			
			configured = true;
			inErrorMode = false;
			error = false;
			route.clear();
		} else {
			core.logWarn(this, "ignore config reply, telegram sequence number " + telegram.getTsn()
					+ " is less than current telegram sequence number " + tsn + ": " + telegram);
		}
	}

	/**
	 * Sends configuration request to fleet controller at startup and every status timeout interval, if not already configured.
	 */
	public void sendConfigRequest() {
		if (isInSleepMode())
			return;

		// Sends only while unconfigured, and at most once per status timeout. For example, with
		// 60000 ms a request at t=5000 is repeated at t=65000 or later. A lastRequestTime of 0
		// means send now.
		if (isConfigured() == false && (lastRequestTime == 0 || core.now() - lastRequestTime >= statusTimeout)) {
			WeaselConfigRequest telegram = new WeaselConfigRequest(getSerialNumber(), getTravelSpeed(), 60);
			// Carries the current sequence number and ids, which are 0 and empty after a reset or
			// reboot.
			telegram.setTsn(getTsn());
			telegram.setFleetId(getFleetId());
			telegram.setWeaselId(getWeaselId());
			core.logInfo(this, "send config request to fleet controller: " + telegram.toString());
			lastRequestTime = core.now();
			sendTelegram(telegram);
		}
	}

	/**
	 * Sends status information to the fleet controller to report progress, errors, and configuration changes.
	 */
	public void sendStatus() {
		if (isInSleepMode())
			return;

		// Unconfigured vehicles send no status.
		if (isConfigured()) {
			// update battery
			updateBattery();

			// create status message
			int speed = (int) (getCurrentSpeed() / getTravelSpeed() * 100);
			// Speed is reported as whole percent of travel speed, truncated: 0.75 of 1.0 m/s gives
			// 75. lastWaypoint must be set here, since its code is read.
			WeaselStatus telegram = new WeaselStatus(getOrderId(), (int) getBatteryStatus(), computeStatusCode(),
					getErrorCode(), speed, getLastWaypoint().getWaypointCode(),
					1000, getCurrentSegmentId(), getRoute());
			telegram.setTsn(getTsn());
			telegram.setWeaselId(getWeaselId());
			telegram.setFleetId(getFleetId());
			core.logInfo(this, "send weasel status to fleet controller: " + telegram.toString());
			// Every status also restarts the periodic timer, so sendStatusPeriodicaly only fires
			// after a full status timeout without any status.
			lastStatusTime = core.now();
			sendTelegram(telegram);
		}
	}

	/**
	 * Sends the weasel status periodically to the fleet controller, each time the status timeout has elapsed.
	 */
	public void sendStatusPeriodicaly() {
		if (isInSleepMode())
			return;

		// This periodic telegram always reports speed 0.
		if (isConfigured() && (lastStatusTime == 0 || core.now() - lastStatusTime >= statusTimeout)) {
			// update battery
			updateBattery();

			// create status message
			WeaselStatus telegram = new WeaselStatus(getOrderId(), (int) getBatteryStatus(), computeStatusCode(),
					getErrorCode(), 0, getLastWaypoint().getWaypointCode(),
					1000, getCurrentSegmentId(), getRoute());

			telegram.setTsn(getTsn());
			telegram.setWeaselId(getWeaselId());
			telegram.setFleetId(getFleetId());
			core.logInfo(this, "send periodic weasel status to fleet controller: " + telegram.toString());
			lastStatusTime = core.now();
			sendTelegram(telegram);
		}
	}

	/** Updates battery status. 
	 * Charges by the charge rate while at a charger, otherwise discharges by the discharge rate.
	 * The battery status is limited to the range from 1 to 100 percent.
	 */
	public void updateBattery() {
		// recharge battery
		if (isAt(to) && to.isCharger()) {
			// Every status telegram, event-driven or periodic, applies one charge or discharge
			// step. Charging counts only while standing exactly on the target waypoint and that
			// waypoint is a charger. Reaching 100 percent ends charging mode; for example, 95 plus
			// a charge rate of 10 is clamped to 100.
			batteryStatus += chargeRate;
			if (batteryStatus >= 100.0) {
				inChargingMode = false;
				batteryStatus = 100.0;
			}
		} else {
			// Discharge stops at 1 percent. With the default discharge rate of 0 the level never
			// drops.
			batteryStatus -= dischargeRate;
			if (batteryStatus <= 1.0)
				batteryStatus = 1.0;
		}
	}

	/**
	 * Sends the telegram via the weasel connector.
	 * @param telegram The telegram to send.
	 */
	public void sendTelegram(WeaselTelegram telegram) {
		// Without a connector the telegram is only logged as an error and not sent.
		if (connector != null)
			connector.sendTelegram(this, telegram);
		else
			core.logError(this, "unable to send telegram, no weasel connector found: " + telegram);
	}

	// implement interface functions

	@Override
	public boolean readyForInput(Entity input, Item item) {
		// is ready for input, if empty, not in transfer, no error, item not moving and an order exists
		if (hasItem() || isError() || item.isMoving() || inTransfer())
			return false;
		// A vehicle without an order id never accepts items.
		if (orderId != null && !orderId.isEmpty())
			return true;
		
		return false;
	}

	@Override
	public boolean readyForExternalInput(Item item) {
		return readyForInput(null, item);
	}

	@Override
	public boolean readyForOutput(Entity output, Item item) {
		// do not transfer to conveyor blocks input
		if (output instanceof AbstractConveyor) {
			AbstractConveyor other = (AbstractConveyor) output;
			// A conveyor that blocks input refuses the drop-off before the vehicle's own state is
			// checked.
			if (other.blockInput(item))
				return false;
		}
		// is ready for output, if item exists, not in transfer, no error and item not moving
		if (hasItem(item) && !isError() && !item.isMoving() && !inTransfer())
			return true;

		return false;
	}

	@Override
	public boolean readyForExternalOutput(Item item) {
		return readyForOutput(null, item);
	}

	/**
	 * Runs once per notification cycle. It first commits the stop point of the last step, so the
	 * position equals the waypoint exactly after a step that ended on it. Then, in order, it
	 * handles a pending error at the target and consumes the finished route segment. Next it
	 * adopts the initial waypoint, sets the starting segment, stops at the end of the route and
	 * transfers items. Finally it passes on to the next waypoint, sends periodic status, checks
	 * the remote timeout and plans the next step.
	 */
	@Override
	public void onNotify() {
		// apply position of last movement step
		posx = getMoveStopx();
		posy = getMoveStopy();
		posz = getMoveStopz();

		// handle error on waypoint
		if (isError() == false && inTransfer() == false && isInManualMode() == false && isConfigured() == true
				&& isAt(to) && to.isCodeVisible(lastWaypoint)) {
			
			// check if error mode is set
			if (inErrorMode) {
				// A pending error stops the vehicle only once it stands on its target waypoint;
				// only then is the entity error raised.
				stopVehicle();
				onErrorOn();
				lastWaypoint = to;
				sendStatus();
			}
		} 
		
		// check if current waypoint is already passed
		if (isError() == false && inTransfer() == false && isInManualMode() == false && isConfigured() == true
				&& isAt(to) && to.isCodeVisible(lastWaypoint)
				&& to.equals(initialWaypoint) == false
				&& to.equals(lastWaypoint) == false) {
			// A new target was reached that is neither the initial waypoint nor the one already
			// recorded. The head segment is finished when its target code matches this waypoint,
			// and it is then removed. A mismatch sets error mode with error code 1.
			lastWaypoint = to;

			// update driving commands in route table
			if (route.isEmpty() == false) {
				// Once a route segment is processed, the initial waypoint no longer blocks this
				// branch on later arrivals.
				initialWaypoint = null;
				int segmentId = route.get(0);
				WeaselSegment segment = getSegmentById(segmentId);
				
				// segment not found in table
				if (segment == null) {
					inErrorMode = true;
					errorCode = WeaselStatus.ERROR_WRONG_ROUTE;
					core.logError(this, "unable to continue movement, segment " + segmentId + " not found in segment table");
				} 
				
				// update to-waypoint and current segment-id
				else {
					currentSegmentId = segment.getSegmentId();
					if (to.getWaypointCode() == segment.getWaypointCodeTo()) {
						route.remove(0);
						sendStatus();
					} else {
						WeaselSegment currentSegment = getSegmentByWaypointTo(to);
						if (currentSegment != null)
							currentSegmentId = currentSegment.getSegmentId();
						inErrorMode = true;
						errorCode = WeaselStatus.ERROR_WRONG_ROUTE;
						
						core.logError(this, "unable to continue movement, mismatch between waypoint " + segment.getWaypointCodeTo()
								+ " of segment " + segmentId + " and current waypoint " + to.getId());
						sendStatus();
					}
				}
				// With a mismatch on the last queued segment the entity error is raised at once.
				// Otherwise the error waits until the vehicle stands on its target.
				if (inErrorMode && route.size() == 1)
					onErrorOn();
			}
		}
		
		// update initial waypoint for the right setup
		if (to == null && !isError() && !inTransfer() && !isStopped() && !isInManualMode() && initialWaypoint != null
				&& initialWaypoint.isCodeVisible(lastWaypoint))
			to = initialWaypoint;
		
		// set initial waypoint
		if (isInManualMode() == false && isAt(to) && to.isCodeVisible(lastWaypoint)
				&& to.equals(initialWaypoint) == false && currentSegmentId == 0) {
			// At the first waypoint reached without a current segment, the segment ending there
			// becomes the current one. If no segment ends there, error code 1 is raised.
			lastWaypoint = to;
			WeaselSegment currentSegment = getSegmentByWaypointTo(to);

			if (currentSegment != null)
				currentSegmentId = currentSegment.getSegmentId();
			
			// error
			else {
				inErrorMode = true;
				errorCode = WeaselStatus.ERROR_WRONG_ROUTE;
				core.logError(this, "unable to continue movement, segment for waypoint to " + to.getWaypointCode()
						+ " not found in segment table");
				sendStatus();
				onErrorOn();
			}
		}
		
		// update lastWaypoint and check empty route anbd no configuraion
		if (isError() == false && inTransfer() == false && isInManualMode() == false && isAt(to)
				&& to.isCodeVisible(lastWaypoint)) {
			// Arriving at the target with an empty route, or without configuration, stops the
			// vehicle. While it stands unconfigured, the config request is renewed each time the
			// status timeout has passed.
			lastWaypoint = to;

			// stop vehicle, if not configured or route is empty
			if (isStopped() == false) {
				if (isConfigured() == false) {
					stopVehicle();
				} else if (route.isEmpty()) {
					stopVehicle();
				}
			}
			
			// renew weasel config request if already sent after status timeout interval
			if (isStopped() == true && isConfigured() == false)
				sendConfigRequest();
		}
		
		// do item dropoff or pickup immediately if at waypoint
		if (isError() == false && inTransfer() == false && isInManualMode() == false && isConfigured() == true && isAt(to)) {
			// Only the first conveyor on the waypoint's outputs receives drop-offs. Drop-off is
			// tried before pick-up.
			if (hasItem()) {
				Item item = getFirstItem();
				AbstractConveyor output = getDropOffConveyor(to);
				if (output != null && output.readyForInput(this, item) && readyForOutput(output, item)) {
					core.logInfo(this, "perform drop-off of item " + item.getId() + " at waypoint "
								+ to.getId() + " to conveyor " + output.getId());
					moveItem(output, item, 0);
				}
			}
			// Pick-up also passes through readyForInput, which needs a non-empty order id.
			if (hasItem() == false && orderId != null) {
				AbstractConveyor input = getPickUpConveyor(to);
				if (input != null && input.hasItem()) {
					Item item = input.getFirstItem();
					if (input.readyForOutput(this, item) && readyForInput(input, item)) {
						core.logInfo(this, "perform pick-up of item " + item.getId() + " at waypoint "
								+ to.getId() + " from conveyor " + input.getId());
						input.moveItem(this, item, 0);
					}
				}
			}
		}

		// pass waypoint
		if (isError() == false && inTransfer() == false && isInManualMode() == false && isConfigured() == true
				&& route.isEmpty() == false && isAt(to)) {
			WeaselWaypoint next = getNextWaypoint(to, null);
			if (next != null) {
				// Passing updates the occupancy lists that mustBrake scans. The vehicle leaves the
				// outputs of the previous from waypoint and moves from the inputs to the outputs
				// of the current one. It then joins the inputs of the next one.
				if (from != null)
					from.removeOutputWeasel(this);
				to.incCount();
				to.removeInputWeasel(this);
				to.addOutputWeasel(this);
				next.addInputWeasel(this);
				layer = next.getLayer();
				from = to;
				to = next;
				lastPassingTime = core.now();
			} else {
				// Without a next waypoint, error code 1 is raised. The entity error then keeps
				// movement from being planned.
				inErrorMode = true;
				errorCode = WeaselStatus.ERROR_WRONG_ROUTE;
				core.logError(this, "unable to pass waypoint, next waypoint at " + to + " not found");
				sendStatus();
				onErrorOn();
			}
		}
		
		// updates status messages periodically
		if (isConfigured() == true)
			sendStatusPeriodicaly();

		// stop remote control if no new remote order is received
		if (isInManualMode() == true && isStopped() == false && lastRemoteControlTime != 0 
				&& core.now() - lastRemoteControlTime > remoteTimeout) {
			// Manual driving stops when no remote order arrived for longer than remoteTimeout. For
			// example, with 300 ms an order at t=1000 stops the vehicle at the first cycle after
			// t=1300.
			stopped = true;
			lastRemoteControlTime = 0;
			core.logInfo(this, "stop last remote control order, not recieved a new remote control order within timeout");
		}
		
		// move vehicle
		if (isError() == false && inTransfer() == false && isStopped() == false && isInManualMode() == false) {
			// Automatic movement waits while a transfer runs; manual movement below does not check
			// transfers.
			moveVehicle(to);
		}

		// move vehicle in manual mode
		if (isError() == false && isStopped() == false && isInManualMode() == true) {
			moveVehicleManualy();
		}
	}

	/** Returns the successor conveyor of specified waypoint or null if no conveyor is connected to the waypoint output. */
	public AbstractConveyor getDropOffConveyor(WeaselWaypoint wp) {
		for (Entity output : wp.getOutputs()) {
			if (output instanceof AbstractConveyor)
				return (AbstractConveyor) output;
		}
		return null;
	}

	/** Returns the predecessor conveyor of specified waypoint or null if no previous conveyor is connected to waypoint. */
	public AbstractConveyor getPickUpConveyor(WeaselWaypoint wp) {
		for (Entity input : wp.getInputs()) {
			if (input instanceof AbstractConveyor)
				return (AbstractConveyor) input;
		}
		return null;
	}

	/** 
	 * Returns true if the current vehicle must brake to avoid collisions or to respect speed limits, otherwise false.
	 * */
	public boolean mustBrake(WeaselWaypoint waypoint) {
		// brake vehicle because of lower speed limit in segment
		if (!route.isEmpty()) {
			// A segment's max speed is a percentage of travel speed. For example, 1.0 m/s with a
			// segment max speed of 50 allows 0.5 m/s, so a vehicle at 0.8 m/s brakes before any
			// distance check.
			WeaselSegment currentSegment = getSegmentById(route.get(0));
			if (currentSegment != null) {
				double max = travelSpeed * (currentSegment.getMaxSpeed() / 100.0);
				if (currentSpeed > max)
					return true;
			}
		}

		// The look-ahead range safeDistance is the braking distance plus the required gap
		// vehicleDistance. Waypoints are followed along the expected path until that range is
		// covered, or until both a blocking vehicle and a braking waypoint have been found.
		double brakeDistance = MathUtils.brakeDistance(currentSpeed, travelAcceleration);
		double safeDistance = brakeDistance + vehicleDistance;
		double totalDistance = 0;
		Entity last = this;
		WeaselWaypoint curr = waypoint;
		WeaselWaypoint next = null;
		WeaselWaypoint prev = lastWaypoint;
		double distanceToNextVehicle = Double.POSITIVE_INFINITY;
		double distanceToNextWaypoint = Double.POSITIVE_INFINITY;
		// Counts down the queued segments as the look-ahead passes waypoints, so a value of 1
		// marks the segment that ends the route.
		int routesize = route.size();
		while (curr != null && totalDistance <= safeDistance) {
			// find nearest vehicle in range or at intersection waypoint
			if (distanceToNextVehicle == Double.POSITIVE_INFINITY) {
				for (Weasel weasel : curr.getInputWeasels()) {
					if (weasel != this) {
						// Distances are measured along the path: the length covered so far plus
						// the straight leg from the previous point to the other vehicle. At the
						// target waypoint a queued vehicle counts only if it is at least as close
						// to that waypoint as this one, so vehicles behind are ignored.
						double distanceToVehicle = totalDistance + last.distanceTo(weasel);
						// check vehicle if it is first waypoint
						if (curr == waypoint) {
							// only take into account if it is not behind myself
							if (weasel.distanceTo(waypoint) <= this.distanceTo(waypoint)) {
								if (distanceToVehicle < safeDistance
										&& distanceToVehicle < distanceToNextVehicle)
									distanceToNextVehicle = distanceToVehicle;
							}
						} else {
							if (distanceToVehicle < safeDistance
									&& distanceToVehicle < distanceToNextVehicle)
								distanceToNextVehicle = distanceToVehicle;
						}
					}
				}
			}

			// find nearest waypoint in range and braking distance or at initial waypoint
			next = getNextWaypoint(curr, curr);
			// A waypoint forces braking when it lies within the matching braking distance and one
			// of three things holds: the vehicle must slow to the waypoint's max speed, it is the
			// initial waypoint, or it ends the route. Only the first such waypoint is kept.
			if (distanceToNextWaypoint == Double.POSITIVE_INFINITY) {
				double distanceToCurrent = totalDistance + last.distanceTo(curr);

				// compare vehicle speed to waypoint speed (with less safe distance)
				double maxspeedAtCurrent = curr.getMaxSpeed();
				if (currentSpeed > maxspeedAtCurrent && distanceToCurrent <= MathUtils.brakeDistance(
						currentSpeed, maxspeedAtCurrent, travelAcceleration))
					distanceToNextWaypoint = distanceToCurrent;

				// brake at initial waypoint position inside safe distance
				if (curr.equals(initialWaypoint) && distanceToCurrent <= brakeDistance)
					distanceToNextWaypoint = distanceToCurrent;
				
				// brake if from waypoint is last waypoint of route
				if (routesize == 1 && curr.isCodeVisible(prev) && distanceToCurrent <= brakeDistance)
					distanceToNextWaypoint = distanceToCurrent;
			}
			// count route if next is reached
			if (curr.isCodeVisible(prev))
				routesize--;
			// The path length advances by the straight leg to the current waypoint before the
			// look-ahead moves on to the next one.
			totalDistance += last.distanceTo(curr);
			prev = curr;
			last = curr;
			curr = next;
			// break if vehicle and waypoint are found
			if (distanceToNextVehicle != Double.POSITIVE_INFINITY && distanceToNextWaypoint != Double.POSITIVE_INFINITY)
				break;
		}
		// check vehicle stopped in waypoint
		if (last instanceof WeaselWaypoint) {
			// Where the look-ahead stopped, vehicles already leaving that waypoint are counted
			// too, measured from the waypoint.
			WeaselWaypoint stop = (WeaselWaypoint) last;
			for (Weasel weasel : stop.getOutputWeasels()) {
				double distanceToVehicle = totalDistance + stop.distanceTo(weasel);
				if (distanceToVehicle < safeDistance && distanceToVehicle < distanceToNextVehicle)
					distanceToNextVehicle = distanceToVehicle;
			}
		}
		// check vehicles which already passed the target waypoint
		for (Weasel weasel : to.getOutputWeasels()) {
			// Vehicles that already passed the target are measured straight from this vehicle, not
			// along the path.
			double distanceToVehicle = this.distanceTo(weasel);
			if (distanceToVehicle < safeDistance && distanceToVehicle < distanceToNextVehicle)
				distanceToNextVehicle = distanceToVehicle;
		}

		// stop if vehicle is too near - no safe distance is assured
		if (distanceToNextVehicle <= vehicleDistance) {
			// Closer than the vehicle gap, the speed drops to 0 at once instead of decelerating.
			currentSpeed = 0.0;
			return true;
		}

		// stop if braking has no effect
		if (distanceToNextWaypoint <= 0.0) {
			// A braking waypoint at distance 0 or less is already reached, so the speed is zeroed
			// instead of reduced.
			currentSpeed = 0.0;
			return true;
		}
		// brake if vehicle in safe distance
		if (distanceToNextVehicle <= safeDistance)
			return true;
		
		// brake if waypoint in braking distance
		if (distanceToNextWaypoint <= brakeDistance)
			return true;

		return false;
	}

	/** Moves the vehicle at speed towards the specified waypoint. 
	 * The vehicle also checks the safe distance to next vehicles. */
	public void moveVehicle(WeaselWaypoint waypoint) {
		if (waypoint == null)
			return;

		stopped = false;
		accelerating = false;
		deaccelerating = false;

		// brake vehicle by dacceleration and collision detection
		if (mustBrake(waypoint)) {
			if (currentSpeed > 0.0) {
				// Speed changes by acceleration times the reaction delay in seconds per step. For
				// example, 0.5 m/s² and 100 ms give 0.05 m/s, so going from 0 to 1.0 m/s takes 20
				// steps. Braking never goes below 0.
				currentSpeed = Math.max(0.0,
						currentSpeed - travelAcceleration * core.getReactionDelay() * 0.001);
				deaccelerating = true;
			}
		}
		// accelerate vehicle to maximal travel speed
		else if (currentSpeed < travelSpeed) {
			currentSpeed = Math.min(travelSpeed,
					currentSpeed + travelAcceleration * core.getReactionDelay() * 0.001);
			accelerating = true;
		}
		double distanceToWaypoint = distanceTo(waypoint);
		// Distance covered in this step. For example, 1.0 m/s over 100 ms is 0.1 m.
		double maxDistance = currentSpeed * core.getReactionDelay() * 0.001;
		double startx = getInterpolatedPosx();
		double starty = getInterpolatedPosy();
		double startz = getInterpolatedPosz();
		double stopx = waypoint.getInterpolatedPosx();
		double stopy = waypoint.getInterpolatedPosy();
		double stopz = waypoint.getInterpolatedPosz();
		
		// save vehicle state to determine moving direction in automatic moving in next cycle
		lastPosx = getPosx();
		lastPosy = getPosy();
		lastMovementDirection = WeaselOrder.MOVEMENT_DIRECTION_FORWARD;
		lastMovementTime = core.now();
		
		// move to system delta distance before reaching waypoint ( delta = speed * time * 0.001 )
		if (maxDistance < distanceToWaypoint) {
			// A step shorter than the remaining distance moves proportionally along the straight
			// line. For example, a 0.1 m step from (0,0) towards (0.24,0.32), 0.4 m away, gives
			// ratio 0.25 and stops at (0.06,0.08).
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
		}
		// move to waypoint
		else {
			// The last step ends exactly on the waypoint coordinates. isAt compares positions with
			// exact equality, so arrival is only detected because of this.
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

	/** Moves the vehicle in manual mode with the movement speed in percent of the travel speed and the current steering. */
	public void moveVehicleManualy() {
		// brake vehicle if no movement speed is given
		mustBrake = false;
		// A movement speed of 0 brakes by the acceleration rate instead of stopping at once.
		if (getMovementSpeed() == 0)
			mustBrake = true;

		stopped = false;
		accelerating = false;
		deaccelerating = false;
		
		// control driving speed during manual mode
		double speed = (travelSpeed / 100) * movementSpeed;
		// The target speed is movementSpeed percent of travel speed. For example, 40 of 1.0 m/s is
		// 0.4 m/s. A target below the current speed is taken at once by the min.
		if (mustBrake) {
			if (currentSpeed > 0.0) {
				currentSpeed = Math.max(0.0,
						currentSpeed - travelAcceleration * core.getReactionDelay() * 0.001);
				deaccelerating = true;
			}
		} else {
			currentSpeed = Math.min(speed,
					currentSpeed + travelAcceleration * core.getReactionDelay() * 0.001);
			accelerating = true;
		}
		// check for imposible steps in weasel manual movement
		if (core.getReactionDelay() <= 0)
			return;
		
		// With a reaction delay of 0 or less the speed is updated but no step is planned.
		double maxDistance = currentSpeed * core.getReactionDelay() * 0.001;
		double startx = getInterpolatedPosx();
		double starty = getInterpolatedPosy();
		double startz = getInterpolatedPosz();
		// The heading is taken from the previous position to the current one. After a change
		// between "+" and "-" it is reversed, so the vehicle backs along the same line.
		double lastMovementAngle = 0;
		// find last driving angle knowing this.lastPosx and this.lastPosy
		if (movementDirection.equals(lastMovementDirection))
			lastMovementAngle = angleBetween(startx, starty, lastPosx, lastPosy);
		else
			lastMovementAngle = angleBetween(lastPosx, lastPosy, startx, starty);
		// compute possible delta driving position newPosx,newPosy
		double newPosx = getPosXByDistanceAndAngle(startx, starty, maxDistance, lastMovementAngle);
		double newPosy = getPosYByDistanceAndAngle(startx, starty, maxDistance, lastMovementAngle);
		// calculate curve around starting point
		double currentSteering = 60 * steering / 100;
		// Steering percent is scaled to 60 with integer division: 50 gives 30 and 33 gives 19. The
		// result is multiplied by the step length over travel speed, so a 0.1 m step at 1.0 m/s
		// turns 3 degrees. At speed 0 the step is 0, mod becomes infinite and the turn is 0.
		// Backwards driving or a direction change mirrors the turn.
		double mod = travelSpeed / maxDistance;
		double rotateAngle = currentSteering / mod;
		// rotate with inverted angle by backwards manual mode
		if (!movementDirection.equals(lastMovementDirection) || movementDirection.equals(WeaselOrder.MOVEMENT_DIRECTION_BACKWARD))
			rotateAngle = rotateAngle * -1;
		// calculate mathematical rotation of waypoint around center Point
		double stopx = MathUtils.rotateX(newPosx, newPosy, startx, starty, rotateAngle);
		double stopy = MathUtils.rotateY(newPosx, newPosy, startx, starty, rotateAngle);
		// Manual steps always end at height 0.
		double stopz = 0;

		// move to system delta distance ( delta = speed * time * 0.001 )
		setMoving(true);
		setMoveStartx(startx);
		setMoveStarty(starty);
		setMoveStartz(startz);
		setMoveStopx(stopx);
		setMoveStopy(stopy);
		setMoveStopz(stopz);
		setMoveStartTime(core.now());
		setMoveStopTime(core.now() + core.getReactionDelay());
		
		// The start of this step becomes the reference for the heading of the next step.
		lastPosx = startx;
		lastPosy = starty;
		lastMovementDirection = movementDirection;
	}

	/** Stops vehicle. */
	public void stopVehicle() {
		// Freezes the vehicle at its interpolated position mid-step. The move is collapsed to zero
		// length and duration, so the next onNotify commits that same position. currentSpeed is
		// left unchanged.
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
	 * Returns the next waypoint at the specified waypoint for the given driving attribute.
	 * First the forced output port is checked, then the routing list of the waypoint.
	 * 
	 * @param at The current waypoint. 
	 * @param drivingAttribute The driving attribute given by fleet controller.
	 * */
	public WeaselWaypoint getWaypointByDirection(WeaselWaypoint at, short drivingAttribute) {
		// check forced output
		int forced = at.getForcedOutput();
		// A valid forced output port overrides the driving attribute.
		if (at.outputPortExists(forced)) {
			Entity waypoint = at.getOutputEntity(forced);
			if (waypoint instanceof WeaselWaypoint)
				return (WeaselWaypoint) waypoint;
		}
		// check routing list
		for (WeaselRoutingStrategy strategy : at.getRouting()) {
			if (strategy.getDirection() == drivingAttribute) {
				Entity waypoint = at.getOutputEntity(strategy.getOutputPort());
				if (waypoint instanceof WeaselWaypoint)
					return (WeaselWaypoint) waypoint;
			}
		}
		// Returns null after logging when neither the forced port nor the routing list gives a
		// waypoint.
		core.logError(this, "unable to find output waypoint for direction " + drivingAttribute + " at " + at);
		return null;
	}

	/**
	 * Returns the nearest communication point waypoint by shortest distance search.
	 * The following communication points along the outputs of the nearest one are preferred if they are closer to the weasel.
	 * */
	public WeaselWaypoint getClostestWaypoint() {
		WeaselWaypoint nearestWaypoint = null;
		// Only communication waypoints closer than 999 m are candidates; with none, null is
		// returned.
		double distance = 999.0;
		// find nearest waypoint in layout
		for (Entity entity : core.getEntities()) {
			if (entity instanceof WeaselWaypoint) {
				WeaselWaypoint waypoint = (WeaselWaypoint) entity;
				if (waypoint.isCommunicationPoint() && waypoint.distanceTo(this) < distance) {
					distance = waypoint.distanceTo(this);
					nearestWaypoint = waypoint;
				}
			}
		}
		if (nearestWaypoint != null && nearestWaypoint.getOutputs() != null && nearestWaypoint.getOutputs().isEmpty() == false) {
			// Each output is followed to the next communication point. That point replaces the
			// nearest one when the vehicle is closer to it than the nearest waypoint is.
			for (Entity entity : nearestWaypoint.getOutputs()) {
				// follow outputs to the next communication point
				if (entity instanceof WeaselWaypoint) {
					WeaselWaypoint waypoint = (WeaselWaypoint) entity;
					// Non-communication waypoints are skipped along their first output, which must
					// itself be a waypoint.
					while (waypoint.isCommunicationPoint() == false)
						waypoint = (WeaselWaypoint) waypoint.getOutputs().get(0);
					// change nearest waypoint
					if (waypoint.distanceTo(this) < waypoint.distanceTo(nearestWaypoint))
						nearestWaypoint = waypoint;
				}
			}
		}
		return nearestWaypoint;
	}

	/**
	 * Returns the next waypoint at specified current waypoint.
	 * First we take a look for a single output waypoint by layout
	 * and if none, we take a look for an output waypoint by the next segment in the route. 
	 * 
	 * @param current The position of current waypoint.
	 * @param routePos The waypoint used to find the next segment in the route, 
	 * or null to use the first segment of the route.
	 * */
	public WeaselWaypoint getNextWaypoint(WeaselWaypoint current, WeaselWaypoint routePos) {
		// if only one output exist, return it
		if (current.getOutputs().size() == 1) {
			// A single output is followed without consulting the route.
			Entity entity = current.getOutputs().get(0);
			if (entity instanceof WeaselWaypoint)
				return (WeaselWaypoint) entity;
		}
		// test cross-points for steering by single output port 
		WeaselWaypoint result = null;
		// Among several outputs, exactly one waypoint output is still unambiguous. Two or more
		// fall back to the route.
		for (Entity output : current.getOutputs()) {
			if (output instanceof WeaselWaypoint) {
				if (result != null) {
					result = null;
					break;
				}
				result = (WeaselWaypoint) output;
			}
		}
		// return steering cross-point
		if (result != null)
			return result;
		
		// test cross-points for steering by segment table
		WeaselSegment segment = getNextSegmentInRoute(routePos);
		// if no segment is found take first waypoint of outputs
		if (segment == null) {
			// Without a route segment the first output is taken. If it is not a waypoint the
			// lookup ends with null.
			Entity entity = current.getOutputs().get(0);
			if (entity instanceof WeaselWaypoint)
				return (WeaselWaypoint) entity;
		}
		// test cross-points with target waypoint of the segment
		if (segment != null) {
			// An output whose code equals the segment's target wins over the driving attribute.
			for (Entity output : current.getOutputs()) {
				if (output instanceof WeaselWaypoint) {
					WeaselWaypoint waypoint = (WeaselWaypoint) output;
					if (waypoint.getWaypointCode() == segment.getWaypointCodeTo())
						return waypoint;
				}
			}
		}
		// return steering cross-point by driving attribute
		if (segment != null) {
			short drivingAttribute = segment.getDrivingAttribute();
			return getWaypointByDirection(current, drivingAttribute);
		}

		return null;
	}

	/**
	 * Returns next segment in route at specified waypoint.
	 * @param at The position of current waypoint.
	 * @return The next segment in the vehicle route.
	 */
	public WeaselSegment getNextSegmentInRoute(WeaselWaypoint at) {
		if (route.isEmpty())
			return null;
		
		// find the segment following the one that ends at the waypoint
		if (at != null) {
			// With a waypoint, the segment ending there is looked up in the whole table, and the
			// queued id after it is returned. The result is null if that segment is not queued or
			// is the last one.
			WeaselSegment segment = getSegmentByWaypointTo(at);
			if (segment != null) {
				Integer nextSegmentId = null;
				// get next segment if more then 1 segment exist
				for (Integer segmentId : route) {
					if (segmentId == segment.getSegmentId()) {
						// indexOf finds the first occurrence, so for an id queued twice the id
						// after its first occurrence is used.
						int index = route.indexOf(segmentId);
						if (route.size() > index + 1)
							nextSegmentId = route.get(index + 1);
					}
				}
				if (nextSegmentId != null) {
					return getSegmentById(nextSegmentId);
				}
			}
			return null;
		}
		// take first segment of the route
		else {
			// Without a waypoint the head of the route is used; an id missing from the table gives
			// null.
			Integer nextSegmentId = route.get(0);
			return getSegmentById(nextSegmentId);
		}
	}

	/**  Checks if the weasel is at specified waypoint and has reached its position. */
	public boolean isAt(WeaselWaypoint waypoint) {
		// check if vehicle is at wp-position
		if (waypoint != null && waypoint == to && posx == waypoint.getPosx()
				&& posy == waypoint.getPosy() && posz == waypoint.getPosz())
			return true;
		return false;
	}

	/** Returns true if in automatic mode. Manual, semi-automatic and standby mode are excluded from the automatic mode. */
	public boolean isInAutomaticMode() {
		// Sleep and charging modes do not count against automatic mode here.
		return !isInManualMode() && !isInSemiAutomaticMode() && !isInStandbyMode();
	}

	/** Checks if a segment table exists for this vehicle. */
	public boolean existsSegment() {
		if (segmentTable != null && segmentTable.isEmpty() == false)
			return true;
		return false;
	}

	/** Returns the segment information by specified segment id. */
	public WeaselSegment getSegmentById(int segmentId) {
		return segmentTable.get(segmentId);
	}

	/** Returns the segment which ends at the specified waypoint. */
	public WeaselSegment getSegmentByWaypointTo(WeaselWaypoint waypoint) {
		Collection<WeaselSegment> all = segmentTable.values();
		// If several segments end at the same waypoint code, the one HashMap iteration reaches
		// first is returned.
		for (WeaselSegment segment : all) {
			if (segment.getWaypointCodeTo() == waypoint.getWaypointCode())
				return segment;
		}
		return null;
	}

	/**
	 * Returns the status code which is based on the status of the Weasel.
	 * <p>
	 *	digit-1: error=1, no error=0
	 *	digit-2: driving a route=1, otherwise 0
	 *	digit-3: manual=1, semi-automatic=2, standby=3, sleep=4, charge=5, automatic=0
	 *	followed by the fixed digits 0, 0, 5 and 0
	 * 
	 * @return Returns the computed status code as string value.
	 */
	public String computeStatusCode() {
		// Produces 7 characters. For example, no error, driving a route and automatic mode give
		// "0100050". The driving digit needs the vehicle not stopped, a nonzero speed and a queued
		// route.
		String result = "";
		// bit-1
		if (isError())
			result += String.valueOf(WeaselStatus.GENERAL_STATUS_NOT_OK);
		else
			result += String.valueOf(WeaselStatus.GENERAL_STATUS_OK);
		// bit-2
		if (isStopped() == false && currentSpeed != 0.0 && !route.isEmpty())
			result += String.valueOf(WeaselStatus.MOVEMENT_IN_MOVING);
		else
			result += String.valueOf(WeaselStatus.MOVEMENT_STOPPED);

		// bit-3
		if (isInManualMode())
			result += String.valueOf(WeaselStatus.WEASEL_MODE_MANUAL);
		else if (isInSemiAutomaticMode())
			result += String.valueOf(WeaselStatus.WEASEL_MODE_SEMI_AUTOMATIC);
		else if (isInStandbyMode())
			result += String.valueOf(WeaselStatus.WEASEL_MODE_STANDBY);
		else if (isInSleepMode())
			result += String.valueOf(WeaselStatus.WEASEL_MODE_SLEEP);
		else if (isInChargingMode())
			result += String.valueOf(WeaselStatus.WEASEL_MODE_CHARGING);
		else 
			result += String.valueOf(WeaselStatus.WEASEL_MODE_AUTOMATIC);

		// bit-4
		result += String.valueOf(0);

		// bit-5
		result += String.valueOf(0);

		// bit-6
		result += "5";
		result += "0";

		return result;
	}
	
	/**
	 * Returns the angle of two vectors {ax1,ay1,ax2,ay2} and {bx1,by1,bx2,by2} in degrees between 0 and 180.
	 * */
	public static double angleBetween(double ax1, double ay1, double ax2, double ay2, double bx1, double by1,
			double bx2, double by2) {
		// get the vectors
		double arx = ax2 - ax1;
		double ary = ay2 - ay1;

		double brx = bx2 - bx1;
		double bry = by2 - by1;

		// get the dot product
		double z = arx * brx + ary * bry;

		// get the magnitudes
		double n1 = Math.sqrt(arx * arx + ary * ary);
		// A zero-length vector gives 0 rather than dividing by zero.
		double n2 = Math.sqrt(brx * brx + bry * bry);
		// test for 0
		if (n1 == 0 || n2 == 0)
			return 0;
		// compute angle in radians and convert to degrees
		double angle = Math.acos(z / (n1 * n2));
		return Math.toDegrees(angle);
	}
	
	/**
	 * Returns the angle in degrees between 0 and 360 of the vector from {ox,oy} to {x,y},
	 * measured against the vector from {ox,oy} to {ox+1,oy}.
	 * */
	public static double angleBetween(double x, double y, double ox, double oy) {
		// Points above the origin use the unsigned angle directly, and points below give 360 minus
		// it. On the horizontal line the result is 0 or 180, and 0 when both points coincide. For
		// example, (0,1) around (0,0) gives 90 and (0,-1) gives 270.
		if (y > oy)
			return angleBetween(ox, oy, ox + 1, oy, ox, oy, x, y);
		else if (y < oy)
			return 360.0 - angleBetween(ox, oy, ox + 1, oy, ox, oy, x, y);
		else if (x > ox)
			return 0.0;
		else if (x < ox)
			return 180.0;
		else
			return 0.0;
	}

	/** Returns the x position after moving the distance from the start point in the direction of the angle. */
	public double getPosXByDistanceAndAngle(double startx, double starty, double distance, double angle) {
		double newPosx = 0;
		// Rotates the start into a frame aligned with the angle, adds the distance along x and
		// rotates back. At angle 0, distance 1 from (2,3) gives (3,3).
		double rotateX = MathUtils.rotateX(startx, starty, 0, 0, -angle);
		double rotateY = MathUtils.rotateY(startx, starty, 0, 0, -angle);
		newPosx = MathUtils.rotateX(rotateX + distance, rotateY, 0, 0, angle);
		return newPosx;
	}


	/** Returns the y position after moving the distance from the start point in the direction of the angle. */
	public double getPosYByDistanceAndAngle(double startx, double starty, double distance, double angle) {
		double newPosy = 0;
		double rotateX = MathUtils.rotateX(startx, starty, 0, 0, -angle);
		double rotateY = MathUtils.rotateY(startx, starty, 0, 0, -angle);
		newPosy = MathUtils.rotateY(rotateX + distance, rotateY, 0, 0, angle);
		return newPosy;
	}

	// implement interface functions

	@Override
	public Color getBackgroundColor() {
		// Error wins over transfer, and transfer over a queued route.
		if (isError())
			return core.entityErrorColor;
		else if (inTransfer())
			return core.entityBusyColor;
		else if (!route.isEmpty())
			return core.entityOccupiedColor2;
		else
			return core.entityIdleColor;
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		// draw circle
		getViewportPolygon(viewport, xpointsi, ypointsi);
		// The fill shows the state. It is transparent while the simulation is not running, grey
		// when unconfigured and red with an error code. It is transparent in automatic mode and
		// yellow otherwise.
		if (core.isRunning() == false)
			g.setColor(COLOR_DEFAULT);
		else if (isConfigured() == false)
			g.setColor(COLOR_OFFLINE);
		else if (getErrorCode() != 0)
			g.setColor(COLOR_ERROR);
		else if (isInAutomaticMode())
			g.setColor(COLOR_AUTO);
		else
			g.setColor(COLOR_MANUAL);
		g.fillOval(xpointsi[0], ypointsi[0], xpointsi[2] - xpointsi[0], ypointsi[2] - ypointsi[0]);
		g.setColor(core.entityLineColor);
		g.drawOval(xpointsi[0], ypointsi[0], xpointsi[2] - xpointsi[0], ypointsi[2] - ypointsi[0]);
		// The inner outline is inset by 3 pixels on each side, hence 6 less width and height.
		g.drawOval(xpointsi[0] + 3, ypointsi[0] + 3, xpointsi[2] - xpointsi[0] - 6,
				ypointsi[2] - ypointsi[0] - 6);
		if (viewport.showDetails(core)) {
			// draw id text
			String name = getId();
			FontMetrics metrics = g.getFontMetrics();
			int mx = viewport.transformXToViewport(getInterpolatedPosx());
			int sx = mx - metrics.stringWidth(name) / 2;
			// The id is drawn 20 pixels below the shape, and the order id 14 pixels below that,
			// both centred on the vehicle.
			int sy = ypointsi[3] + 20;
			g.drawString(name, sx, sy);
			// order
			String order = "";
			if (orderId != null && !orderId.equals("")) {
				order = orderId;
			} else {
				order = "";
			}
			sx = mx - metrics.stringWidth(order) / 2;
			g.drawString(order, sx, sy + 14);
		}
	}

	@Override
	public String getToolTip() {
		StringBuilder s = new StringBuilder();
		s.append(super.getToolTip());
		s.append("<br>weaselId=" + getWeaselId());
		s.append("<br>serialNumber=" + getSerialNumber());
		s.append("<br>fleetId=" + getFleetId());
		s.append("<br>orderId=" + getOrderId());
		s.append("<br>tsn=" + getTsn());
		s.append("<br>from=" + getFrom());
		s.append("<br>to=" + getTo());
		s.append("<br>item=" + getFirstItem());
		s.append("<br>battery=" + getBatteryStatus());
		s.append("<br>statusCode=" + computeStatusCode());
		s.append("<br>errorCode=" + getErrorCode());
		s.append("<br>currentSpeed=" + getCurrentSpeed());
		s.append("<br>lastWaypoint=" + getLastWaypoint());
		s.append("<br>currentSegmentId=" + getCurrentSegmentId());
		s.append("<br>accelerating=" + isAccelerating());
		s.append("<br>deaccelerating=" + isDeaccelerating());

		s.append("<br>route=");
		if (route.isEmpty()) {
			s.append("[]");
		} else {
			s.append("[");
			for (Integer segment : route)
				s.append(segment + ", ");
			s.append("]");
		}
		return s.toString();
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);

		// check initial waypoint
		if (initialWaypoint == null) {
			// initialWaypoint is resolved in onReset, so this check reflects the layout at the
			// last reset.
			results.add(new ValidationMessage(this, "initialWaypoint",
					"initial waypoint " + initialWaypointName + " not found", ValidationMessage.Severity.MEDIUM));
		}
		// check serial number
		if (serialNumber == 0) {
			results.add(new ValidationMessage(this, "serialNumber",
					"serial number is not configured", ValidationMessage.Severity.LOW));
		}
		// check communicating timeout
		if (statusTimeout == 0) {
			results.add(new ValidationMessage(this, "statusTimeout",
					"default timeout is not configured", ValidationMessage.Severity.LOW));
		}

		// check weasel connector
		if (connector == null) {
			results.add(new ValidationMessage(this, "connector",
					"no weasel connector found", ValidationMessage.Severity.MEDIUM));
		}
		// check serial numbers
		for (Entity entity : core.getEntities()) {
			if (entity instanceof Weasel && entity != this) {
				Weasel weasel = (Weasel) entity;
				// Serial number 0 counts as unset and is never reported as a duplicate.
				if (weasel.getSerialNumber() > 0 && weasel.getSerialNumber() == serialNumber) {
					results.add(new ValidationMessage(this, "serialNumber",
							"serial number is already used for " + weasel, ValidationMessage.Severity.HIGH));
				}
			}
		}
	}

	/** @see Entity#getRuntimeDialog(JFrame) */
	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new WeaselRuntimeDialog(parent);
	}

	// getters, setters

	/** Returns the unique identifier number for the vehicle. */
	public int getSerialNumber() {
		return serialNumber;
	}

	/** Sets the unique identifier number for the vehicle. */
	public void setSerialNumber(int serialNumber) {
		this.serialNumber = serialNumber;
	}

	/** Returns the start waypoint identifier used at die beginning of the simulation. */
	public String getInitialWaypointName() {
		return initialWaypointName;
	}

	/** Sets the start waypoint identifier used at die beginning of the simulation. */
	public void setInitialWaypointName(String initialWaypointName) {
		this.initialWaypointName = initialWaypointName;
	}

	/** Returns the discharge rate of travel usage. */
	public double getDischargeRate() {
		return dischargeRate;
	}

	/** Sets the discharge rate of travel usage. */
	public void setDischargeRate(double dischargeRate) {
		this.dischargeRate = dischargeRate;
	}

	/** Returns the charge rate of charger usage. */
	public double getChargeRate() {
		return chargeRate;
	}

	/** Sets the charge rate of charger usage. */
	public void setChargeRate(double chargeRate) {
		this.chargeRate = chargeRate;
	}

	/** Returns the current status code. 
	 * @return The current status code.
	 * */
	public String getStatusCode() {
		// Returns the stored field; status telegrams use computeStatusCode instead.
		return statusCode;
	}

	/** Returns the maximum vehicle speed by travel speed. */
	public double getTravelSpeed() {
		return travelSpeed;
	}

	/** Sets the by travel speed maximum allowed vehicle speed. */
	public void setTravelSpeed(double travelSpeed) {
		this.travelSpeed = travelSpeed;
	}

	/** Returns the vehicle movement acceleration. */
	public double getTravelAcceleration() {
		return travelAcceleration;
	}

	/** Sets the vehicle movement acceleration. */
	public void setTravelAcceleration(double travelAcceleration) {
		this.travelAcceleration = travelAcceleration;
	}

	/**  Returns the safe distance between two vehicles. */
	public double getVehicleDistance() {
		return vehicleDistance;
	}

	/** Sets the safe distance between two vehicles. */
	public void setVehicleDistance(double vehicleDistance) {
		this.vehicleDistance = vehicleDistance;
	}

	/** Returns the timeout to resend a config request or to send periodical status telegrams. */
	public int getStatusTimeout() {
		return statusTimeout;
	}

	/** Sets the timeout to resend an config request or to send periodical status telegrams to fleet controller. */
	public void setStatusTimeout(int statusTimeout) {
		this.statusTimeout = statusTimeout;
	}

	/** Returns the current timeout for remote control commands. */
	public int getRemoteTimeout() {
		return remoteTimeout;
	}

	/** Sets the current timeout for remote control commands. */
	public void setRemoteTimeout(int remoteTimeout) {
		this.remoteTimeout = remoteTimeout;
	}

	// getters and setters for state variables

	public int getTsn() {
		return tsn;
	}

	public void setTsn(int tsn) {
		this.tsn = tsn;
	}

	public String getFleetId() {
		return fleetId;
	}

	public void setFleetId(String fleetId) {
		this.fleetId = fleetId;
	}

	public String getWeaselId() {
		return weaselId;
	}

	public void setWeaselId(String weaselId) {
		this.weaselId = weaselId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public double getBatteryStatus() {
		return batteryStatus;
	}

	public void setBatteryStatus(double batteryStatus) {
		this.batteryStatus = batteryStatus;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public double getCurrentSpeed() {
		return currentSpeed;
	}

	public void setCurrentSpeed(double currentSpeed) {
		this.currentSpeed = currentSpeed;
	}

	public WeaselWaypoint getLastWaypoint() {
		return lastWaypoint;
	}

	public void setLastWaypoint(WeaselWaypoint lastWaypoint) {
		this.lastWaypoint = lastWaypoint;
	}

	public int getCurrentSegmentId() {
		return currentSegmentId;
	}

	public void setCurrentSegmentId(int currentSegmentId) {
		this.currentSegmentId = currentSegmentId;
	}

	public List<Integer> getRoute() {
		// Returns the live list, which sendStatus also hands to the status telegram.
		return route;
	}

	public void setRoute(List<Integer> route) {
		// The given list is kept as is, so the caller and the vehicle share it.
		this.route = route;
	}

	/** Returns true if error exists. */
	public boolean isInErrorMode() {
		return inErrorMode;
	}

	/** Sets to true if a new error exists. */
	public void setInErrorMode(boolean inErrorMode) {
		this.inErrorMode = inErrorMode;
	}

	/** Returns true in manual mode. */
	public boolean isInManualMode() {
		return inManualMode;
	}

	public void setInManualMode(boolean inManualMode) {
		this.inManualMode = inManualMode;
	}

	/** Returns true if in semi automatic mode active for stopping drive orders. */
	public boolean isInSemiAutomaticMode() {
		return inSemiAutomaticMode;
	}

	/** Sets to true if {@link WeaselConfigReply#getWeaselDriveMode()} is 2. */
	public void setInSemiAutomaticMode(boolean inSemiAutomaticMode) {
		this.inSemiAutomaticMode = inSemiAutomaticMode;
	}

	/** Returns true if in standby mode. */
	public boolean isInStandbyMode() {
		return inStandbyMode;
	}

	/** Sets to true if {@link WeaselConfigReply#getWeaselDriveMode()} is 3. */
	public void setInStandbyMode(boolean inStandbyMode) {
		this.inStandbyMode = inStandbyMode;
	}

	/** Returns true if in sleep mode. */
	public boolean isInSleepMode() {
		return inSleepMode;
	}

	/** Sets to true if sleep mode is enabled from fleet controller. */
	public void setInSleepMode(boolean inSleepMode) {
		this.inSleepMode = inSleepMode;
	}

	/** Returns true if in charging mode. */
	public boolean isInChargingMode() {
		return inChargingMode;
	}

	/** Sets to true if charging mode is enabled from fleet controller. */
	public void setInChargingMode(boolean inChargingMode) {
		this.inChargingMode = inChargingMode;
	}

	public String getMovementDirection() {
		return movementDirection;
	}

	public void setMovementDirection(String movementDirection) {
		this.movementDirection = movementDirection;
	}

	public int getMovementSpeed() {
		return movementSpeed;
	}

	public void setMovementSpeed(int movementSpeed) {
		this.movementSpeed = movementSpeed;
	}

	public String getSteeringDirection() {
		return steeringDirection;
	}

	public void setSteeringDirection(String steeringDirection) {
		this.steeringDirection = steeringDirection;
	}

	public int getSteering() {
		return steering;
	}

	public void setSteering(int steering) {
		this.steering = steering;
	}

	/** Returns true if this weasel is already configured by a weasel fleet controller. */
	public boolean isConfigured() {
		return configured;
	}

	/** Sets to true if this weasel is configured by a weasel fleet controller. */
	public void setConfigured(boolean configured) {
		this.configured = configured;
	}

	/** Returns true if vehicle on current position stopped. */
	public boolean isStopped() {
		return stopped;
	}

	/** Sets to true if vehicle on current position stopped. */
	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	/** Returns true if vehicle accelerates to maximum travel speed. */
	public boolean isAccelerating() {
		return accelerating;
	}

	/** Sets to true if vehicle accelerates to maximum travel speed. */
	public void setAccelerating(boolean accelerating) {
		this.accelerating = accelerating;
	}

	/** Returns true if vehicle brakes to a save travel speed. */
	public boolean isDeaccelerating() {
		return deaccelerating;
	}

	/** Sets to true if vehicle brakes to a save travel speed. */
	public void setDeaccelerating(boolean deaccelerating) {
		this.deaccelerating = deaccelerating;
	}

	public boolean isMustBrake() {
		return mustBrake;
	}

	public void setMustBrake(boolean mustBrake) {
		this.mustBrake = mustBrake;
	}

	public double getLastPosx() {
		return lastPosx;
	}

	public void setLastPosx(double lastPosx) {
		this.lastPosx = lastPosx;
	}

	public double getLastPosy() {
		return lastPosy;
	}

	public void setLastPosy(double lastPosy) {
		this.lastPosy = lastPosy;
	}

	public String getLastMovementDirection() {
		return lastMovementDirection;
	}

	public void setLastMovementDirection(String lastMovementDirection) {
		this.lastMovementDirection = lastMovementDirection;
	}

	/** Returns the simulation-time of the last automatic movement step. */
	public long getLastMovementTime() {
		return lastMovementTime;
	}

	/** Sets the simulation-time of the last automatic movement step. */
	public void setLastMovementTime(long lastMovementTime) {
		this.lastMovementTime = lastMovementTime;
	}

	/** Returns the last time of sending a configuration request to fleet controller. */
	public long getLastRequestTime() {
		return lastRequestTime;
	}

	/** Sets the last time to specified simulation-time, after a configuration request is sent to fleet controller. */
	public void setLastRequestTime(long lastRequestTime) {
		this.lastRequestTime = lastRequestTime;
	}

	/** Returns the last time simulation-time of last sent status message. */
	public long getLastStatusTime() {
		return lastStatusTime;
	}

	/** Sets to specified time of the last sent status message.  */
	public void setLastStatusTime(long lastStatusTime) {
		this.lastStatusTime = lastStatusTime;
	}

	/** Returns the last time a waypoint was passed. */
	public long getLastPassingTime() {
		return lastPassingTime;
	}

	/** Sets to specified time, when the last waypoint was passed. */
	public void setLastPassingTime(long lastPassingTime) {
		this.lastPassingTime = lastPassingTime;
	}

	/** Returns the last simulation-time of a received remote control order . */
	public long getLastRemoteControlTime() {
		return lastRemoteControlTime;
	}

	/** Sets the last time of a received remote control order. */
	public void setLastRemoteControlTime(long lastRemoteControlTime) {
		this.lastRemoteControlTime = lastRemoteControlTime;
	}

	public WeaselConnector getConnector() {
		return connector;
	}

	public void setConnector(WeaselConnector connector) {
		this.connector = connector;
	}

	public WeaselWaypoint getInitialWaypoint() {
		return initialWaypoint;
	}

	public void setInitialWaypoint(WeaselWaypoint initialWaypoint) {
		this.initialWaypoint = initialWaypoint;
	}

	public WeaselWaypoint getFrom() {
		return from;
	}

	public void setFrom(WeaselWaypoint from) {
		this.from = from;
	}

	public WeaselWaypoint getTo() {
		return to;
	}

	public void setTo(WeaselWaypoint to) {
		this.to = to;
	}

	public Map<Integer, WeaselSegment> getSegmentTable() {
		return segmentTable;
	}

	public void setSegmentTable(Map<Integer, WeaselSegment> segmentTable) {
		this.segmentTable = segmentTable;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	/** Weasel entities have WMS properties. */
	@Override
	public boolean hasWmsProperties() {
		return true;
	}
}
