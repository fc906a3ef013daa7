/*
 * Simulates one vehicle of a fleet driving along a graph of waypoints, advanced one step per
 * onNotify call. onReset binds the vehicle to the controller and start waypoint of its fleet, and
 * onStarted registers it at that waypoint. Each onNotify first adopts the end of the previous move
 * step as the position. It then detects arrival at the target waypoint and negotiates passage to
 * the next waypoint through stop reasons and input/output requests. After that it either sends a
 * reminder or takes another braking-aware move step. Order progress is reported as TT2310
 * acknowledgements sent through the controller. The head of destinationWaypoints is the
 * destination currently driven to, and from/to hold the segment being travelled.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.BinWeaselRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT2310;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

public class BinWeasel extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * Links this vehicle to the controller and waypoints whose fleet id equals this string.
	 */
	protected String fleetId;
	/**
	 * Waypoint code where the vehicle is placed on reset; 0 skips the search and leaves to null,
	 * which onValidate reports.
	 */
	protected int startPosition;
	/**
	 * Waypoint code the vehicle returns to when it has no order; 0 means no home.
	 */
	protected int homePosition;
	/**
	 * Time after the last reminder or destination arrival before another reminder is sent, in the
	 * units of core.now(); 0 or less disables reminders.
	 */
	protected int notificationTimeout;

	/**
	 * Top speed; moveWeasel scales it by the reaction delay times 0.001 to get the distance of one
	 * step.
	 */
	protected double travelSpeed;
	/**
	 * Used both to speed up and to slow down, each step changing speed by this value times the
	 * reaction delay times 0.001.
	 */
	protected double travelAcceleration;
	/**
	 * Gap kept to the vehicle ahead; it is added to the brake distance to get the look-ahead range
	 * in mustBrake.
	 */
	protected double vehicleDistance;

	/**
	 * Null when no controller of the same fleet exists; stop reasons then always report "no
	 * controller" and telegrams are only logged.
	 */
	protected transient BinWeaselController controller;

	/**
	 * Code of the last coded (non-zero) waypoint reached, used by isAt(int) and as the source
	 * waypoint in acknowledgements.
	 */
	@RuntimeState protected transient int lastWaypointCode;
	/**
	 * First coded waypoint ahead toward the destination; 0 while standing at a coded waypoint.
	 */
	@RuntimeState protected transient int nextWaypointCode;
	/**
	 * Remaining destinations; index 0 is the current one, and an empty list means the vehicle has
	 * nowhere to go.
	 */
	@RuntimeState protected transient List<Integer> destinationWaypoints;

	/**
	 * Waypoint most recently passed; with to it defines the segment being driven.
	 */
	@RuntimeState protected transient BinWeaselWaypoint from;
	/**
	 * Waypoint being driven to, or the waypoint the vehicle is standing at once arrived is true.
	 */
	@RuntimeState protected transient BinWeaselWaypoint to;
	@RuntimeState protected transient double currentSpeed;
	@RuntimeState protected transient boolean accelerating;
	@RuntimeState protected transient boolean deaccelerating;
	/**
	 * Set when the vehicle reaches to and cleared when it passes on, so arrival handling runs once
	 * per waypoint.
	 */
	@RuntimeState protected transient boolean arrived;

	@RuntimeState protected transient TT2310 order;
	/**
	 * Set on reminder and on destination arrival; isNotificationTimeoutElapsed measures from this
	 * time.
	 */
	@RuntimeState protected transient long lastReminder;
	/**
	 * Last stop reason found in onNotify, or null when passage was not blocked by a reason.
	 */
	@RuntimeState protected transient String waitingFor;
	/**
	 * Time of the first stop since the last passage; 0 means not waiting, and onPassed resets it.
	 */
	@RuntimeState protected transient long lastWaiting;
	/**
	 * Capacity zone the vehicle waits to enter; only set when computeStopReason is asked to
	 * request capacity.
	 */
	@RuntimeState protected transient String waitingZone;
	/**
	 * Capacity zone of the last coded waypoint passed; empty when that waypoint had no zone.
	 */
	@RuntimeState protected transient String occupyingZone;

	/**
	 * Default footprint and parameters, later exposed for editing by onAttributesChanged.
	 */
	public BinWeasel() {
		sizex = 0.8;
		sizey = 0.8;
		sizez = 0.25;

		fleetId = "11011";
		startPosition = 0;
		homePosition = 0;
		notificationTimeout = 60000;

		travelSpeed = 1;
		travelAcceleration = 0.5;
		vehicleDistance = 1;
	}

	/**
	 * Copies the configuration fields into the property sheet under the group "Weasel";
	 * onPropertiesChanged reads the same keys back, so both must name the same properties.
	 */
	@Override
	public void onAttributesChanged() {

		super.onAttributesChanged();

		setStringProperty("fleetId", fleetId, "Weasel");
		setIntegerProperty("startPosition", startPosition, "Weasel");
		setIntegerProperty("homePosition", homePosition, "Weasel");
		setIntegerProperty("notificationTimeout", notificationTimeout, 1000, "Weasel");

		setDoubleProperty("travelSpeed", travelSpeed, 0.01, "Weasel");
		setDoubleProperty("travelAcceleration", travelAcceleration, 0.01, "Weasel");
		setDoubleProperty("vehicleDistance", vehicleDistance, 0.1, "Weasel");

	}

	/**
	 * Reads the edited properties back into the fields, using the keys written by
	 * onAttributesChanged.
	 */
	@Override
	public void onPropertiesChanged() {

		super.onPropertiesChanged();

		fleetId = getStringProperty("fleetId");
		startPosition = getIntegerProperty("startPosition");
		homePosition = getIntegerProperty("homePosition");
		notificationTimeout = getIntegerProperty("notificationTimeout");

		travelSpeed = getDoubleProperty("travelSpeed");
		travelAcceleration = getDoubleProperty("travelAcceleration");
		vehicleDistance = getDoubleProperty("vehicleDistance");

	}

	/**
	 * Delegates to the superclass copy; on failure the error is logged and null is returned, so
	 * callers must handle null.
	 */
	@Override
	public Object clone() {
		try {
			return (BinWeasel)super.clone();
		}
		catch(Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public String getCategory() {
		return "Bin";
	}

	// *************************************************************************
	// Core
	// *************************************************************************

	@Override
	public void onReset() {

		// Clears all runtime state before the run; destinationWaypoints gets a new list here, and
		// setDestinations and getCurrentDestination rely on it being non-null.
		super.onReset();

		controller = null;
		lastWaypointCode = 0;
		nextWaypointCode = 0;
		destinationWaypoints = new ArrayList<>();
		from = null;
		to = null;
		currentSpeed = 0;
		accelerating = false;
		deaccelerating = false;
		arrived = false;
		order = null;
		lastReminder = 0;
		waitingFor = null;
		lastWaiting = 0;

		// find controller for our fleet id and find the start waypoint
		for(Entity entity : core.getEntities()) {
			// Every entity is inspected, so if several controllers share the fleet id, the last
			// one in entity order is kept.
			if(entity instanceof BinWeaselController) {
				BinWeaselController ctrl = (BinWeaselController)entity;
				if(ctrl.getFleetId().equals(fleetId)) {
					controller = ctrl;
				}
			}
			// A waypoint only matches when both its code and its fleet id agree; among several
			// matches the last one wins.
			if(startPosition != 0 && entity instanceof BinWeaselWaypoint) {
				BinWeaselWaypoint waypoint = (BinWeaselWaypoint)entity;
				if(waypoint.getWaypointCode() == startPosition && waypoint.getFleetId().equals(fleetId)) {
					to = waypoint;
				}
			}
		}

		waitingZone = "";
		occupyingZone = "";

	}

	/**
	 * Only acts when onReset found a start waypoint.
	 */
	@Override
	public void onStarted() {

		super.onStarted();

		// first notify start waypoint we are there
		if(to != null) {

			// Registering as an input vehicle makes this vehicle visible to the look-ahead in
			// mustBrake of other vehicles driving toward this waypoint.
			to.addInputWeasel(this);

			setLastWaypointCode(to.getWaypointCode());
			setNextWaypointCode(0);

			setLayer(to.getLayer());

			// Setting the move stop to the waypoint position makes the first onNotify copy it into
			// posx/posy/posz, so isAt(to) holds and onArrived runs.
			setMoveStopx(to.getInterpolatedPosx());
			setMoveStopy(to.getInterpolatedPosy());
			setMoveStopz(to.getInterpolatedPosz());

			// we start without order and know we are waiting in a buffer
			handleWeaselWithoutOrder(to);

		}

	}

	/**
	 * The order of the blocks matters. Arrival is checked before passage, so a vehicle reaching a
	 * waypoint that is not its destination can pass it in the same call. A vehicle with an order
	 * but no destinations sends a reminder once notificationTimeout has elapsed.
	 */
	@Override
	public void onNotify() {

		// Each move step ends after one reaction delay, so by the next notify the vehicle is
		// treated as standing at the step's end point.
		posx = getMoveStopx();
		posy = getMoveStopy();
		posz = getMoveStopz();

		// Without a start waypoint no route exists and the vehicle stays inert.
		if(to == null) {
			return;
		}

		// target waypoint just reached ?
		if(!isError() && !isArrived() && isAt(to)) {
			onArrived(from, to);
		}

		// not yet finished ?
		if(!isError() && isArrived() && hasDestinatiion()) {

			// Passage needs no stop reason, the output consent of the current waypoint and the
			// input consent of the next one. Only then does the vehicle move its registration from
			// the current waypoint's input list to its output list and onto the next waypoint's
			// input list.
			boolean passed = false;

			// next may be null at the end of a route; computeStopReason then returns "no route"
			// and the vehicle stops.
			BinWeaselWaypoint next = to.nextWaypoint(getCurrentDestination());
			waitingFor = computeStopReason(to, next, true);

			if(waitingFor == null) {
				to.addOutputRequest(this);
				if(to.readyForVehicleOutput(this, next)) {
					next.addInputRequest(this);
					if(next.readyForVehicleInput(this, to)) {

						setLayer(next.getLayer());

						next.removeInputRequest(this);
						to.removeOutputRequest(this);
						to.removeInputWeasel(this);
						to.addOutputWeasel(this);
						next.addInputWeasel(this);

						onPassed(from, to, next);

						passed = true;

					}
				}
			}

			// If any check failed, the vehicle is frozen where it is and lastWaiting records when
			// the wait began.
			if(!passed) {
				stopWeasel();
			}

		}

		// nothing to do ?
		if(!isError() && isArrived() && !hasDestinatiion() && hasOrder() && isNotificationTimeoutElapsed()) {

			// after reminder time we still have no destination, then something is wrong
			handleInputReminder();

		}

		// still moving, should already arrive next ?
		if(!isError() && !isArrived() && hasDestinatiion()) {

			// After a passage in this same call, arrived is false again, so the vehicle starts
			// moving toward next without pausing at the waypoint.
			moveWeasel(to);

		}

	}

	// *************************************************************************
	// Handlers
	// *************************************************************************

	public void onArrived(BinWeaselWaypoint prev, BinWeaselWaypoint at) {

		// Waypoints with code 0 only shape the route: they never update lastWaypointCode and never
		// count as destinations.
		arrived = true;

		if(at.getWaypointCode() != 0) {
			lastWaypointCode = at.getWaypointCode();
			nextWaypointCode = 0;
			if(at.getWaypointCode() == getCurrentDestination()) {
				handleDestinationArrived(at);
				// Stamped after the arrival handling, so the reminder timeout counts from reaching
				// the destination.
				lastReminder = core.now();
			}
		}

	}

	public void onPassed(BinWeaselWaypoint prev, BinWeaselWaypoint at, BinWeaselWaypoint next) {

		// Only coded waypoints change zones: passing one with a capacity zone occupies it, and
		// passing one without a zone clears both zones. Uncoded waypoints leave the zones as they
		// were.
		if(at.getWaypointCode() != 0) {
			String zone = at.getCapacityZone();
			if(!zone.isEmpty()) {
				setOccupyingZone(zone);
				setWaitingZone("");
			}
			else {
				setOccupyingZone("");
				setWaitingZone("");
			}
		}

		// Computed from the waypoint being left, so the result may be next itself when next is
		// coded.
		nextWaypointCode = computeNextWaypointCode(at, getCurrentDestination());
		from = at;
		to = next;
		arrived = false;
		lastWaiting = 0;

	}

	/**
	 * Follows the route toward dest and returns the first non-zero code. For example, if the route
	 * from at runs A(0), B(0), C(17), the result is 17 after three lookups. The result is 0 when
	 * dest is 0, the route ends, or nothing is found within 50 waypoints, which bounds loops over
	 * uncoded waypoints.
	 */
	public int computeNextWaypointCode(BinWeaselWaypoint at, int dest) {
		if(dest != 0) {
			int threshold = 50;
			BinWeaselWaypoint curr = at.nextWaypoint(dest);
			while(curr != null) {
				if(curr.getWaypointCode() != 0) {
					return curr.getWaypointCode();
				}
				curr = curr.nextWaypoint(dest);
				threshold--;
				if(threshold <= 0) {
					break;
				}
			}
		}
		return 0;
	}

	// *************************************************************************
	// Control
	// *************************************************************************

	public boolean hasOrder() {
		// order is the telegram currently assigned to this vehicle; null means idle.
		return (order != null);
	}

	/**
	 * Empty string when there is no order, so onDraw and the tooltip can print it directly.
	 */
	public String getOrderId() {
		if(hasOrder()) {
			return order.getOrderId();
		}
		return "";
	}

	/**
	 * Replaces the contents of the existing list rather than the list itself, so anyone holding it
	 * from getDestinationsWaypoint sees the change.
	 */
	public void setDestinations(int ... waypoints) {
		destinationWaypoints.clear();
		for(int i=0; i<waypoints.length; i++) {
			destinationWaypoints.add(waypoints[i]);
		}
	}

	/**
	 * Same replacement as the varargs form, taken from a list such as the order's remaining
	 * destinations.
	 */
	public void setDestinations(List<Integer> waypoints) {
		destinationWaypoints.clear();
		for(int i=0; i<waypoints.size(); i++) {
			destinationWaypoints.add(waypoints.get(i));
		}
	}

	/**
	 * 0 means no destination; computeNextWaypointCode and mustBrake treat 0 the same way.
	 */
	public int getCurrentDestination() {
		if(!destinationWaypoints.isEmpty()) {
			return destinationWaypoints.get(0);
		}
		return 0;
	}

	/**
	 * Returns the destination after the current one, or 0 when fewer than two remain.
	 */
	public int getNextDestination() {
		if(destinationWaypoints.size() > 1) {
			return destinationWaypoints.get(1);
		}
		return 0;
	}

	/**
	 * The comparison is strict: with lastReminder 10000 and timeout 60000 it turns true at now
	 * 70001, not 70000. After reset lastReminder is 0, so the first check compares against the
	 * start of the clock.
	 */
	public boolean isNotificationTimeoutElapsed() {
		if(notificationTimeout > 0 && (core.now() - lastReminder) > notificationTimeout) {
			return true;
		}
		return false;
	}

	/**
	 * Ends the move at the interpolated position reached mid-step, with a zero-length move
	 * starting and ending now. currentSpeed is left as it is.
	 */
	public void stopWeasel() {

		accelerating = false;
		deaccelerating = false;

		// the interpolated position is the stop position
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

		// Only the first stop of a wait is stamped, so lastWaiting keeps the start of the wait
		// across repeated stops.
		if(lastWaiting == 0) {
			lastWaiting = core.now();
		}

	}

	/**
	 * A manual command that acknowledges any current order as deleted and then drives to the
	 * single given waypoint; the actual movement happens in later onNotify calls.
	 */
	public void moveTo(int newDestination) {
		core.logInfo(this, "move weasel to destination waypoint " + newDestination);
		if(order != null) {
			handleOrderDeletedManually();
		}
		order = null;
		destinationWaypoints.clear();
		destinationWaypoints.add(newDestination);
	}

	/**
	 * Adjusts speed by one step, then plans a move of at most one step's distance. For example,
	 * with acceleration 0.5 and a reaction delay of 100, speed changes by 0.05 per step. With
	 * speed 1, one step covers 0.1. If mustBrake zeroed the speed, the planned move has length 0.
	 */
	public void moveWeasel(BinWeaselWaypoint waypoint) {

		accelerating = false;
		deaccelerating = false;

		// start to accelerate or start to decelerate?
		if(mustBrake(waypoint)) {
			// Speed never drops below 0 while braking and never rises above travelSpeed while
			// accelerating. Lower limits at waypoints are enforced by braking in mustBrake.
			if(currentSpeed > 0) {
				currentSpeed = Math.max(0, currentSpeed - travelAcceleration * core.getReactionDelay() * 0.001);
				deaccelerating = true;
			}
		}
		else {
			if(currentSpeed < travelSpeed) {
				currentSpeed = Math.min(travelSpeed, currentSpeed + travelAcceleration * core.getReactionDelay() * 0.001);
				accelerating = true;
			}
		}

		double distanceToWaypoint = distanceTo(waypoint);
		double maxDistance = currentSpeed * core.getReactionDelay() * 0.001;

		double startx = getInterpolatedPosx();
		double starty = getInterpolatedPosy();
		double startz = getInterpolatedPosz();

		double stopx = waypoint.getInterpolatedPosx();
		double stopy = waypoint.getInterpolatedPosy();
		double stopz = waypoint.getInterpolatedPosz();

		// For example, with a start at x 0, the waypoint at x 2 and a maxDistance of 0.5, ratio is
		// 0.25 and the step ends at x 0.5. Once the remaining distance fits within one step, the
		// vehicle lands exactly on the waypoint, which lets isAt match next time.
		if(maxDistance < distanceToWaypoint) {
			// go some distance toward the waypoint
			double ratio = maxDistance / distanceToWaypoint;
			setMoving(true);
			setMoveStartx(startx);
			setMoveStarty(starty);
			setMoveStartz(startz);
			setMoveStopx(startx - ratio*(startx - stopx));
			setMoveStopy(starty - ratio*(starty - stopy));
			setMoveStopz(startz - ratio*(startz - stopz));
			setMoveStartTime(core.now());
			setMoveStopTime(core.now() + core.getReactionDelay());
		}
		else {
			// go exactly to the waypoint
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

	// true if watch ahead detects vehicle ahead in brake distance with accumulated vehicle distances
	// true if watch ahead detects destination waypoint ahead in brake distance with accumulated vehicle distances
	public boolean mustBrake(BinWeaselWaypoint waypoint) {

		// compute maximum look ahead dist from brake distance + vehicle distance
		double brakeDistance = MathUtils.brakeDistance(currentSpeed, travelAcceleration);
		// With brake distance b from MathUtils and vehicleDistance 1, vehicles or stops up to b +
		// 1 ahead are examined.
		double safeDistance = brakeDistance + vehicleDistance;

		// set up ahead lookup
		double totalDistance = 0;
		// last is the point distances are measured from: the vehicle itself first, then each
		// waypoint visited.
		Entity last = this;
		BinWeaselWaypoint curr = waypoint;
		BinWeaselWaypoint next = null;

		double distanceToNextVehicle = Double.POSITIVE_INFINITY;
		double distanceToNextWaypoint = Double.POSITIVE_INFINITY;

		int destination = getCurrentDestination();

		// then look ahead along the route
		while(curr != null && totalDistance <= safeDistance) {

			// find next input weasel in safe distance ahead ?
			if(distanceToNextVehicle == Double.POSITIVE_INFINITY) {
				// Other vehicles driving into the waypoint count once the lookup reaches it. At
				// the first waypoint, only those closer to it than this vehicle count, since they
				// are ahead on the same segment; further on, all within range count. The search
				// stops at the first waypoint that yields one.
				for(BinWeasel weasel : curr.getInputWeasels()) {
					// if other vehicle
					if(weasel != this) {
						double distanceToVehicle = totalDistance + last.distanceTo(weasel);
						// from the from side, before waypoint and delivering there (or no waypoint reached yet)
						if(curr == waypoint) {
							// take only those closer to current than the target waypoint
							if(weasel.distanceTo(waypoint) <= distanceTo(waypoint) && distanceToVehicle < safeDistance) {
								if(distanceToVehicle < distanceToNextVehicle) {
									distanceToNextVehicle = distanceToVehicle;
								}
							}
						}
						// from the to side after waypoint and delivering there
						else {
							// take all in safe distance
							if(distanceToVehicle < safeDistance) {
								if(distanceToVehicle < distanceToNextVehicle) {
									distanceToNextVehicle = distanceToVehicle;
								}
							}
						}
					}
				}
			}

			// next in ahead route ?
			next = curr.nextWaypoint(destination);

			// stopping waypoint ahead ?
			if(distanceToNextWaypoint == Double.POSITIVE_INFINITY) {
				// A waypoint ahead forces braking if speed exceeds its limit (the lower of the
				// order restriction and the waypoint's maximum) within the matching brake
				// distance. It also does if the route ends there, it is the current destination,
				// or it has a stop reason, each within the plain brake distance.
				double distanceToCurrent = totalDistance + last.distanceTo(curr);
				double maxspeedAtCurrent = Math.min(getMaxAllowedSpeed(), curr.getMaxSpeed());
				if(currentSpeed > maxspeedAtCurrent && distanceToCurrent <= MathUtils.brakeDistance(currentSpeed, maxspeedAtCurrent, travelAcceleration)) {
					distanceToNextWaypoint = distanceToCurrent;
				}
				if(next == null && distanceToCurrent <= brakeDistance) {
					distanceToNextWaypoint = distanceToCurrent;
				}
				if(next != null && destination != 0 && curr.getWaypointCode() == destination && distanceToCurrent <= brakeDistance) {
					distanceToNextWaypoint = distanceToCurrent;
				}
				// requestCapacity is false so that looking ahead never records a waiting zone.
				String reason = computeStopReason(curr, next, false);
				if(next != null && reason != null && distanceToCurrent <= brakeDistance) {
					distanceToNextWaypoint = distanceToCurrent;
				}
			}

			// accumulate distance and look further ahead
			totalDistance += last.distanceTo(curr);
			// The loop ends when the route ends, the accumulated distance passes safeDistance, or
			// both a vehicle and a stopping waypoint were found.
			last = curr;
			curr = next;

			// finished when both entries were found
			if(distanceToNextVehicle != Double.POSITIVE_INFINITY && distanceToNextWaypoint != Double.POSITIVE_INFINITY) {
				break;
			}

		}

		// finally in the last waypoint check the output weasels
		if(last instanceof BinWeaselWaypoint) {
			// Vehicles that already left the furthest waypoint reached are counted too, since they
			// still sit on the route ahead.
			BinWeaselWaypoint stop = (BinWeaselWaypoint)last;
			for(BinWeasel weasel : stop.getOutputWeasels()) {
				// if other vehicle
				if(weasel != this) {
					double distanceToVehicle = totalDistance + stop.distanceTo(weasel);
					// take all in safe distance
					if(distanceToVehicle < safeDistance) {
						if(distanceToVehicle < distanceToNextVehicle) {
							distanceToNextVehicle = distanceToVehicle;
						}
					}
				}
			}
		}

		// too close: stop immediately
		if(distanceToNextVehicle <= vehicleDistance) {
			// A vehicle within vehicleDistance, or a stopping waypoint already reached, cuts speed
			// to 0 at once instead of braking gradually.
			currentSpeed = 0;
			return true;
		}
		if(distanceToNextWaypoint <= 0) {
			currentSpeed = 0;
			return true;
		}

		// found an entry in safe distance
		if(distanceToNextVehicle <= safeDistance) {
			// Anything else within range only makes moveWeasel decelerate by one step.
			return true;
		}
		if(distanceToNextWaypoint <= brakeDistance) {
			return true;
		}

		return false;

	}

	/**
	 * True only for the current target within 0.01 on every axis, so passing any other waypoint
	 * returns false.
	 */
	public boolean isAt(BinWeaselWaypoint waypoint) {
		double tolerance = 0.01;
		if(waypoint != null && waypoint == to &&
				Math.abs(posx - waypoint.getInterpolatedPosx()) < tolerance &&
				Math.abs(posy - waypoint.getInterpolatedPosy()) < tolerance &&
				Math.abs(posz - waypoint.getInterpolatedPosz()) < tolerance) {
			return true;
		}
		return false;
	}

	/**
	 * Compares against the last coded waypoint reached, not the current position.
	 */
	public boolean isAt(int code) {
		return lastWaypointCode == code;
	}

	/**
	 * True when the last coded waypoint is fromCode and the next coded one ahead is toCode, i.e.
	 * the vehicle is on that stretch.
	 */
	public boolean isBetween(int fromCode, int toCode) {
		return lastWaypointCode == fromCode && nextWaypointCode == toCode;
	}

	public boolean hasDestinatiion() {
		return !destinationWaypoints.isEmpty();
	}

	/**
	 * The order's speed restriction is a percentage of travelSpeed: for example, 50 with
	 * travelSpeed 1.2 gives 0.6. A restriction of 0 means unrestricted.
	 */
	public double getMaxAllowedSpeed() {
		if(order != null) {
			if(order.getSpeedRestriction() == 0) {
				return travelSpeed;
			}
			else {
				return order.getSpeedRestriction() * travelSpeed / 100.0;
			}
		}
		else {
			return travelSpeed;
		}
	}

	/**
	 * Returns null when the vehicle may go from _from to _to, otherwise the first matching reason.
	 * Force stop and capacity control only apply while still driving toward _from, which makes the
	 * look-ahead brake there. Once standing at the waypoint they no longer hold the vehicle, but
	 * lock, lack of capacity and exclusions still do.
	 */
	public String computeStopReason(BinWeaselWaypoint _from, BinWeaselWaypoint _to, boolean requestCapacity) {

		if(controller == null) {
			return "no controller";
		}

		if(_from == null || _to == null) {
			return "no route";
		}

		if(_from.isForceStop() && to == _from && !isAt(to)) {
			return "force stop at " + _from;
		}
		if(_from.isLocked()) {
			return "lock at " + _from;
		}
		if(_from.isCapacityControl() && to == _from && !isAt(to)) {
			return "capacity control at " + _from;
		}
		// When asked to request capacity, the zone is remembered as waitingZone so it can be read
		// while the vehicle waits for space.
		if(_from.isCapacityControl() && !controller.hasCapacity(this, _from.getCapacityZone(), _from.getCapacityControl())) {
			if(requestCapacity) {
				waitingZone = _from.getCapacityZone();
			}
			return "no capacity in " + _from.getCapacityZone();
		}
		// Incoming exclusions belong to the target waypoint and outgoing ones to the source; the
		// controller decides whether each pair currently excludes this vehicle.
		if(_to.hasIncomingExclusions()) {
			for(BinWeaselExclusion exclusion : _to.getIncomingExclusions()) {
				if(controller.isExcluded(this, exclusion.getFrom(), exclusion.getTo())) {
					return "incomming exclusion at " + _from;
				}
			}
		}
		if(_from.hasOutgoingExclusions()) {
			for(BinWeaselExclusion exclusion : _from.getOutgoingExclusions()) {
				if(controller.isExcluded(this, exclusion.getFrom(), exclusion.getTo())) {
					return "outgoing exclusion at " + _from;
				}
			}
		}
		return null;
	}

	// *************************************************************************
	// Handle weasel / order
	// *************************************************************************

	public void handleDestinationArrived(BinWeaselWaypoint waypoint) {

		// Completion is only reported when the waypoint matches the order's current destination.
		// At the last destination, order codes other than the two handled produce no
		// acknowledgement. After transport-and-forget clears the order, the vehicle heads home or
		// to the release buffer.
		core.logInfo(this, "arrive current destination waypoint " + waypoint);

		// we are always stopped here
		stopWeasel();

		if(hasOrder() && order.getCurrentDestination() == waypoint.getWaypointCode()) {
			if(order.isLastDestination()) {
				if(order.getOrderCode() == TT2310.TRANSPORT_AND_FORGET) {
					handleCompletionCAF();
				}
				else if(order.getOrderCode() == TT2310.TRANSPORT_AND_KEEP) {
					handleCompletionCAK();
				}
			}
			else {
				handleInfo();
			}
		}

		if(!hasOrder()) {
			handleWeaselWithoutOrder(waypoint);
		}

	}

	/**
	 * Removes the order from the controller's list but leaves the order field set; moveTo clears
	 * it afterwards.
	 */
	public void handleOrderDeletedManually() {

		if(order != null) {
			TT2310 ack = order.clone();
			ack.setWeaselId(id);
			ack.setAcknowledgeCode(TT2310.ORDER_DELETED_MANUALLY);
			core.logInfo(this, "handle order deleted manually for order " + ack);
			sendTelegram(ack);
			if(controller != null) {
				controller.getOrders().remove(order);
			}
			triggerController();
		}

	}

	/**
	 * Reports that the order has started, giving the last coded waypoint as its source.
	 */
	public void handleStartNotification() {

		if(order != null) {
			TT2310 ack = order.clone();
			ack.setWeaselId(id);
			ack.setSourceWaypoint(getLastWaypointCode());
			ack.setAcknowledgeCode(TT2310.TO_STARTED);
			core.logInfo(this, "handle start notification for order " + ack);
			sendTelegram(ack);
			triggerController();
		}

	}

	/**
	 * lastReminder is updated even without an order, which restarts the timeout either way.
	 */
	public void handleInputReminder() {

		if(order != null) {
			TT2310 ack = order.clone();
			ack.setWeaselId(id);
			ack.setSourceWaypoint(getLastWaypointCode());
			ack.setAcknowledgeCode(TT2310.TO_REMINDER);
			core.logInfo(this, "handle input reminder for order " + ack);
			sendTelegram(ack);
			triggerController();
		}

		lastReminder = core.now();

	}

	/**
	 * Transport-and-forget ends the order completely: it is removed from the controller, cleared
	 * here and all destinations are dropped.
	 */
	public void handleCompletionCAF() {

		if(order != null) {
			TT2310 ack = order.clone();
			ack.setWeaselId(id);
			ack.setSourceWaypoint(getLastWaypointCode());
			ack.setAcknowledgeCode(TT2310.COMPLETION_AND_FORGET);
			core.logInfo(this, "handle completion (and forget order) for order " + ack);
			sendTelegram(ack);
			if(controller != null) {
				controller.getOrders().remove(order);
			}
			order = null;
			destinationWaypoints.clear();
			triggerController();
		}

	}

	/**
	 * Transport-and-keep drops the destinations but keeps the order, so onNotify later sends
	 * reminders while it stays without destinations.
	 */
	public void handleCompletionCAK() {

		if(order != null) {
			TT2310 ack = order.clone();
			ack.setWeaselId(id);
			ack.setSourceWaypoint(getLastWaypointCode());
			ack.setAcknowledgeCode(TT2310.COMPLETION_AND_KEEP);
			core.logInfo(this, "handle completion (and keep order) for order " + ack);
			sendTelegram(ack);
			destinationWaypoints.clear();
			triggerController();
		}

	}

	/**
	 * Reaching an intermediate destination removes the first entry of the order and copies the
	 * rest. For example, [12, 40, 7] at 12 becomes [40, 7], with 40 as the next destination.
	 */
	public void handleInfo() {

		if(order != null) {
			TT2310 ack = order.clone();
			ack.setWeaselId(id);
			ack.setSourceWaypoint(getLastWaypointCode());
			ack.setAcknowledgeCode(TT2310.TO_INFO);
			core.logInfo(this, "handle info for order " + ack);
			sendTelegram(ack);
			order.removeDestination(0);
			setDestinations(order.getDestinationWaypoints());
			core.logInfo(this, "next destination is " + getCurrentDestination());
			triggerController();
		}

	}

	/**
	 * Home takes priority over the release waypoint. For example, with home 5 at waypoint 9 the
	 * destinations become [5]. At 5 with release-to 3 they become [3]. With release-to 0 they stay
	 * empty and the vehicle parks.
	 */
	public void handleWeaselWithoutOrder(BinWeaselWaypoint waypoint) {

		destinationWaypoints.clear();

		// if not at home, then go to home position
		if(homePosition != 0 && homePosition != waypoint.getWaypointCode()) {
			destinationWaypoints.add(homePosition);
			core.logInfo(this, "move weasel without order from " + waypoint.getWaypointCode() + " to home position " + homePosition);
			return;
		}

		// if in a buffer move to release to
		if(waypoint.getReleaseTo() != 0 && waypoint.getReleaseTo() != waypoint.getWaypointCode()) {
			destinationWaypoints.add(waypoint.getReleaseTo());
			core.logInfo(this, "move weasel without order from " + waypoint.getWaypointCode() + " to release buffer " + waypoint.getReleaseTo());
			return;
		}

	}

	/**
	 * The controller sends the telegram; without one it is only logged as an error.
	 */
	public void sendTelegram(TT2310 tt2310) {

		if(controller != null) {
			controller.sendTelegram(tt2310, this);
		}
		else {
			core.logError(this, "unable to send telegram, no weasel controller found for fleet id " + fleetId + ": " + tt2310);
		}

	}

	/**
	 * Prompts the controller to run again so it can react to the changed order state.
	 */
	public void triggerController() {

		if(controller != null) {
			triggerEntity(controller, 0);
		}

	}

	// *************************************************************************
	// Drawing
	// *************************************************************************

	@Override
	public Color getBackgroundColor() {
		// Error outranks transfer, which outranks having an order; otherwise the vehicle is drawn
		// as idle.
		if(isError()) {
			return core.entityErrorColor;
		}
		else if(inTransfer()) {
			return core.entityBusyColor;
		}
		else if(hasOrder()) {
			return core.entityOccupiedColor2;
		}
		else {
			return core.entityIdleColor;
		}
	}

	/**
	 * Corner 0 carries the id label and corner 3 the order id. A square one sixth of the body's
	 * width and height near corner 2 shows green while accelerating and red while decelerating.
	 */
	@Override
	public void onDraw(Graphics g, Viewport viewport) {

		getViewportPolygon(viewport, xpointsi, ypointsi);

		if(!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}

		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		if(viewport.showDetails(core)) {
			g.drawString(id, xpointsi[0] + 4, ypointsi[0] + 14);
			g.drawString(getOrderId(), xpointsi[3] + 4, ypointsi[3] - 5);
		}

		int w = (xpointsi[1] - xpointsi[0]) / 6;
		int h = (ypointsi[2] - ypointsi[1]) / 6;
		if(accelerating) {
			g.setColor(Color.GREEN);
			g.fillRect(xpointsi[2] - w - 3, ypointsi[2] - h - 3, w, h);
			g.setColor(getForegroundColor());
			g.drawRect(xpointsi[2] - w - 3, ypointsi[2] - h - 3, w, h);
		}
		else if(deaccelerating) {
			g.setColor(Color.RED);
			g.fillRect(xpointsi[2] - w - 3, ypointsi[2] - h - 3, w, h);
			g.setColor(getForegroundColor());
			g.drawRect(xpointsi[2] - w - 3, ypointsi[2] - h - 3, w, h);
		}

	}

	/**
	 * Lines are joined with <br> tags for display in the tooltip.
	 */
	@Override
	public String getToolTip() {
		StringBuilder s = new StringBuilder();
		s.append(super.getToolTip());
		s.append("<br>controller=" + getController());
		s.append("<br>fleetId=" + getFleetId());
		s.append("<br>from=" + getFrom());
		s.append("<br>to=" + getTo());
		s.append("<br>currentSpeed=" + getCurrentSpeed());
		s.append("<br>accelerating=" + isAccelerating());
		s.append("<br>deaccelerating=" + isDeaccelerating());
		s.append("<br>lastWaypointCode=" + getLastWaypointCode());
		s.append("<br>nextWaypointCode=" + getNextWaypointCode());
		s.append("<br>destinationWaypoints=" + getDestinationsWaypoint());
		s.append("<br>currentdestination=" + getCurrentDestination());
		s.append("<br>waitingFor=" + getWaitingFor());
		s.append("<br>orderId=" + getOrderId());
		s.append("<br>item=" + getFirstItem());
		return s.toString();
	}

	// *************************************************************************
	// Dialog and validation
	// *************************************************************************

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		// Supplies the dialog shown for this vehicle at runtime.
		return new BinWeaselRuntimeDialog(parent);
	}

	/**
	 * Relies on onReset having set to and controller. Two vehicles of one fleet with the same
	 * start position each report the clash, including when both are 0.
	 */
	@Override
	public void onValidate(List<ValidationMessage> results) {

		super.onValidate(results);

		if(to == null) {
			results.add(new ValidationMessage(this, "startPosition", "start position " + getStartPosition() + " for fleet " + getFleetId() + " not found"));
		}

		for(Entity entity : core.getEntities()) {
			if(entity instanceof BinWeasel) {
				BinWeasel weasel = (BinWeasel)entity;
				if(weasel != this
						&& weasel.getFleetId().equals(fleetId)
						&& weasel.getStartPosition() == startPosition) {
					results.add(new ValidationMessage(this, "startPosition", "start position " + getStartPosition() + " for fleet " + getFleetId() + " already used by " + weasel));
				}
			}
		}

		if(homePosition != 0) {
			boolean found = false;
			for(Entity entity : core.getEntities()) {
				if(entity instanceof BinWeaselWaypoint) {
					BinWeaselWaypoint waypoint = (BinWeaselWaypoint)entity;
					if(waypoint.getWaypointCode() == homePosition && waypoint.getFleetId().equals(fleetId)) {
						found = true;
						break;
					}
				}
			}
			if(!found) {
				results.add(new ValidationMessage(this, "homePosition", "home position " + getHomePosition() + " for fleet " + getFleetId() + " not found"));
			}
		}

		if(controller == null) {
			results.add(new ValidationMessage(this, "controller", "no weasel controller found for fleet " + fleetId));
		}

	}

	/**
	 * Always true for this entity type.
	 */
	@Override
	public boolean hasWmsProperties() {
		return true;
	}

	public String getFleetId() {
		return fleetId;
	}

	public void setFleetId(String fleetId) {
		this.fleetId = fleetId;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	public int getHomePosition() {
		return homePosition;
	}

	public void setHomePosition(int homePosition) {
		this.homePosition = homePosition;
	}

	public int getNotificationTimeout() {
		return notificationTimeout;
	}

	public void setNotificationTimeout(int notificationTimeout) {
		this.notificationTimeout = notificationTimeout;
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

	public double getVehicleDistance() {
		return vehicleDistance;
	}

	public void setVehicleDistance(double vehicleDistance) {
		this.vehicleDistance = vehicleDistance;
	}

	public BinWeaselController getController() {
		return controller;
	}

	public void setController(BinWeaselController controller) {
		this.controller = controller;
	}

	public int getLastWaypointCode() {
		return lastWaypointCode;
	}

	public void setLastWaypointCode(int lastWaypointCode) {
		this.lastWaypointCode = lastWaypointCode;
	}

	public int getNextWaypointCode() {
		return nextWaypointCode;
	}

	public void setNextWaypointCode(int nextWaypointCode) {
		this.nextWaypointCode = nextWaypointCode;
	}

	/**
	 * Returns the live list, so changes made by callers directly alter routing.
	 */
	public List<Integer> getDestinationsWaypoint() {
		return destinationWaypoints;
	}

	/**
	 * Replaces the list itself, so lists previously returned by getDestinationsWaypoint are no
	 * longer used for routing.
	 */
	public void setDestinationsWaypoint(List<Integer> destinationWaypoints) {
		this.destinationWaypoints = destinationWaypoints;
	}

	public BinWeaselWaypoint getFrom() {
		return from;
	}

	public void setFrom(BinWeaselWaypoint from) {
		this.from = from;
	}

	public BinWeaselWaypoint getTo() {
		return to;
	}

	public void setTo(BinWeaselWaypoint to) {
		this.to = to;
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

	public boolean isDeaccelerating() {
		return deaccelerating;
	}

	public void setDeaccelerating(boolean deaccelerating) {
		this.deaccelerating = deaccelerating;
	}

	public boolean isArrived() {
		return arrived;
	}

	public void setArrived(boolean arrived) {
		this.arrived = arrived;
	}

	public TT2310 getOrder() {
		return order;
	}

	public void setOrder(TT2310 order) {
		this.order = order;
	}

	public long getLastReminder() {
		return lastReminder;
	}

	public void setLastReminder(long lastReminder) {
		this.lastReminder = lastReminder;
	}

	public String getWaitingFor() {
		return waitingFor;
	}

	public void setWaitingFor(String waitingFor) {
		this.waitingFor = waitingFor;
	}

	public long getLastWaiting() {
		return lastWaiting;
	}

	public void setLastWaiting(long lastWaiting) {
		this.lastWaiting = lastWaiting;
	}

	public String getWaitingZone() {
		return waitingZone;
	}

	public void setWaitingZone(String waitingZone) {
		this.waitingZone = waitingZone;
	}

	public String getOccupyingZone() {
		return occupyingZone;
	}

	public void setOccupyingZone(String occupyingZone) {
		this.occupyingZone = occupyingZone;
	}

}
