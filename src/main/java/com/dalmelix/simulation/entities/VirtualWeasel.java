/*
 * Simulates a vehicle that travels from waypoint to waypoint, picks up an item at loading points
 * and delivers it at unloading points. onReset gathers every waypoint and chooses the first
 * target. onStarted registers the weasel with that target and with the core's notifier. Each
 * onNotify then commits the last planned move, handles loading, unloading and waypoint passing,
 * and plans the next short move. The weasel is kept in the input list of `to` and the output list
 * of `from`, and mustBrake reads these lists on waypoints ahead to keep its distance from other
 * weasels.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.utils.MathUtils;
import com.dalmelix.simulation.utils.StatisticUtils;
import com.dalmelix.simulation.utils.VirtualUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VirtualWeasel extends Entity {

	private static final long serialVersionUID = 1L;

	// DESIGN PROPERTIES
	
	protected String area;
	protected String team;
	/**
	 * Top speed; moveVehicle raises currentSpeed toward it by travelAcceleration times the
	 * reaction delay times 0.001 on each call.
	 */
	protected double travelSpeed;
	protected double travelAcceleration;
	/**
	 * Gap to keep to the next weasel; mustBrake adds it to the brake distance to get its
	 * look-ahead range, and a weasel closer than this gap zeroes the speed.
	 */
	protected double vehicleDistance;
	/**
	 * Id of the waypoint to start at, or "*" to let onReset pick a free waypoint of the same area
	 * at random.
	 */
	protected String initialWaypoint;
	protected boolean autoSelectInititalWaypoint;
	/**
	 * Durations passed to moveItem when loading and unloading.
	 */
	protected int loadingTime;		
	protected int unloadingTime;

	// RUNTIME VARIABLES
	
	protected transient double currentSpeed;
	/**
	 * Set by stopVehicle and cleared by moveVehicle, onInput and onOutput; while set, onNotify
	 * neither passes waypoints nor moves.
	 */
	protected transient boolean stopped;
	protected transient boolean accelerating;
	protected transient boolean deaccelerating;
	protected transient VirtualWeaselWaypoint from; // last waypoint passed
	protected transient VirtualWeaselWaypoint to; // next waypoint to reach
	/**
	 * core.now() at the last passWaypoint call.
	 */
	protected transient long lastPassingTime;
	/**
	 * Every waypoint in the model, collected by onReset.
	 */
	protected transient List<VirtualWeaselWaypoint> waypoints;
	/**
	 * Waypoints that are control points for the loaded item's destination; rebuilt in onInput and
	 * cleared in onOutput.
	 */
	protected transient List<VirtualWeaselWaypoint> currentControls;
	
	public VirtualWeasel() {
		// EntityShape
		this.sizex = 0.75;
		this.sizey = 0.75;
		this.sizez = 0.25;
		// VirtualWeasel
		this.area = "";
		this.team = "";
		this.travelSpeed = 1.5;
		this.travelAcceleration = 0.5;
		this.vehicleDistance = 1.0;
		this.initialWaypoint = "*";
		this.loadingTime = 5000;
		this.unloadingTime = 3000;
	}
	
	/**
	 * Mirrors the design fields into the property store under their field names;
	 * onPropertiesChanged reads the same names back, so the two lists must stay in step.
	 */
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setStringProperty("area", area, "Weasel");
		setStringProperty("team", team, "Weasel");
		setDoubleProperty("travelSpeed", travelSpeed, 0.01, "Weasel");
		setDoubleProperty("travelAcceleration", travelAcceleration, 0.01, "Weasel");
		setDoubleProperty("vehicleDistance", vehicleDistance, 0.1, "Weasel");
		setStringProperty("initialWaypoint", initialWaypoint, "Weasel");
		setIntegerProperty("loadingTime", loadingTime, 0, "Weasel");
		setIntegerProperty("unloadingTime", unloadingTime, 0, "Weasel");
	}
	
	@Override
	public void onPropertiesChanged() {
		this.area = getStringProperty("area");
		this.team = getStringProperty("team");
		this.travelSpeed = getDoubleProperty("travelSpeed");
		this.travelAcceleration = getDoubleProperty("travelAcceleration");
		this.vehicleDistance = getDoubleProperty("vehicleDistance");
		this.initialWaypoint = getStringProperty("initialWaypoint");
		this.loadingTime = getIntegerProperty("loadingTime");
		this.unloadingTime = getIntegerProperty("unloadingTime");
		super.onPropertiesChanged();
	}
	
	@Override
	public Object clone() {
		// Shallow copy through the superclass; a failure is logged and null is returned.
		try {
			return (VirtualWeasel)super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}
	
	@Override
	public void onLoad() {
		super.onLoad();
		// Empty strings replace null so onReset can call area.equals without a null check.
		if (area == null)
			area = "";
		if (team == null)
			team = "";
	}
	
	@Override
	public String getCategory() {
		return "Virtual";
	}
	
	@Override
	public void onReset() {
		super.onReset();
		// Clears the runtime state; the lists are recreated here so they exist before onStarted
		// and onNotify use them.
		currentSpeed = 0;
		accelerating = false;
		deaccelerating = false;
		stopped = true;
		from = null;
		to = null;
		lastPassingTime = 0;
		waypoints = new ArrayList<VirtualWeaselWaypoint>();
		currentControls = new ArrayList<VirtualWeaselWaypoint>();
		for (Entity entity : core.getEntities())
			if (entity instanceof VirtualWeaselWaypoint) {
				VirtualWeaselWaypoint waypoint = (VirtualWeaselWaypoint)entity;
				// An explicit id sets `to` to the waypoint with that id; if none matches, `to`
				// stays null and onValidate reports it.
				if (!initialWaypoint.equals("*") && waypoint.getId().equals(initialWaypoint))
					to = waypoint;
				waypoints.add(waypoint);
			}
		// "*" picks a random waypoint of the own area not used by another weasel
		if (initialWaypoint.equals("*")) {
			// Collects the waypoint ids other weasels already claim: their explicit initial ids
			// and any `to` already set.
			Set<String> set = new HashSet<String>();
			for (Entity entity : core.getEntities())
				if (entity instanceof VirtualWeasel) {
					VirtualWeasel weasel = (VirtualWeasel)entity;
					set.add(weasel.getInitialWaypoint());
					if (weasel.getTo() != null)
						set.add(weasel.getTo().getId());
				}
			List<VirtualWeaselWaypoint> list = new ArrayList<VirtualWeaselWaypoint>();
			for (VirtualWeaselWaypoint waypoint : waypoints)
				if (!set.contains(waypoint.getId()) && area.equals(waypoint.getArea()))
					list.add(waypoint);
			// If every waypoint of the area is taken, `to` stays null; with three free waypoints,
			// nextDiscrete(0, 2) picks the index.
			if (!list.isEmpty()) {
				int n = StatisticUtils.nextDiscrete(0, list.size() - 1);
				VirtualWeaselWaypoint waypoint = list.get(n);
				to = waypoint;
			}
		}
	}
	
	@Override
	public void onStarted() {
		super.onStarted();
		// The target's position becomes the end of the current move, so the first onNotify snaps
		// the weasel there and isAt(to) holds.
		if (to != null) {
			to.addInputWeasel(this);
			setLayer(to.getLayer());
			setMoveStopx(to.getInterpolatedPosx());
			setMoveStopy(to.getInterpolatedPosy());
			setMoveStopz(to.getInterpolatedPosz());
			setStopped(false);
		}
		// Registered even without a target; then isAt fails and moveVehicle does nothing, since
		// `to` is null.
		core.addNotifier(this);
	}
	
	/**
	 * Destination of the first carried item, or "" when nothing is carried.
	 */
	public String getCurrentDestination() {
		Item item = getFirstItem();
		if (item != null)
			return VirtualUtils.getDestination(item);
		else 
			return "";
	}
	
	/**
	 * 0 when no item is carried.
	 */
	public int getCurrentSequence() {
		Item item = getFirstItem();
		if (item != null)
			return VirtualUtils.getSequence(item);
		else 
			return 0;
	}

	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		// A newly received item brings the control waypoints that match its destination;
		// passWaypoint uses them to trigger sequence steps.
		currentControls.clear();
		String destination = VirtualUtils.getDestination(item);
		for (VirtualWeaselWaypoint waypoint : waypoints)
			if (waypoint.isControlPoint(destination))
				currentControls.add(waypoint);
		// Unstopped so the next onNotify moves on from the loading point.
		setStopped(false);
	}
	
	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);
		currentControls.clear();
		setStopped(false);
	}
	
	@Override
	public void onNotify() {
		// Commits the move planned on the previous call: its end becomes the position, so the
		// checks below see where the weasel now is.
		posx = getMoveStopx();
		posy = getMoveStopy();
		posz = getMoveStopz();
		// At a loading point while empty, the weasel halts and loads only once an entity offers an
		// item and the loading group is ready; it stays stopped until onInput clears the flag.
		if (!isError() && !inTransfer() && isAt(to) && to.isLoadingPoint() && !hasItem()) {
			stopVehicle();
			Entity entity = to.getAvailableLoadingEntity();
			if (entity != null && to.loadingGroupReady())
				handleLoading(to, entity);
		}
		// At an unloading point with an item, it unloads if some entity accepts the item,
		// otherwise it halts; this check does not depend on stopped, so it repeats on later calls.
		if (!isError() && !inTransfer() && isAt(to) && to.isUnloadingPoint() && hasItem()) {
			Entity entity = to.getAvailableUnloadingEntity(getFirstItem());
			if (entity != null)
				handleUnloading(to, entity);
			else
				stopVehicle();
		}
		// Passing needs `to` to let this weasel leave and the next waypoint to let it enter;
		// otherwise it waits at `to`, because moveVehicle only heads for `to`.
		if (!isError() && !inTransfer() && isAt(to) && !isStopped()) {
			VirtualWeaselWaypoint next = to.nextWaypoint(this);
			if (next != null && to.readyForWeaselOutput(this) && next.readyForWeaselInput(this))
				passWaypoint(next);
		}
		// Plans the next step toward `to`, which may be the waypoint just made the target.
		if (!isError() && !inTransfer() && !isStopped())
			moveVehicle(to);
	}
	
	public void handleLoading(VirtualWeaselWaypoint waypoint, Entity entity) {
		// Takes the entity's first item; the transfer runs for loadingTime.
		Item item = entity.getFirstItem();
		core.logInfo(this, "loading item " + item + " from entity "+ entity + " at " + waypoint);
		entity.moveItem(this, item, loadingTime);
	}

	public void handleUnloading(VirtualWeaselWaypoint waypoint, Entity entity) {
		Item item = getFirstItem();
		core.logInfo(this, "unloading item " + item + " to entity "+ entity + " at " + waypoint);
		// The item goes through the waypoint: the weasel's own onOutput clears the controls and
		// unstops it, the waypoint records the input, then the waypoint moves the item to the
		// receiving entity over unloadingTime.
		onOutput(waypoint, item);
		waypoint.onInput(this, item);
		waypoint.moveItem(entity, item, unloadingTime);
	}
	
	public void passWaypoint(VirtualWeaselWaypoint next) {
		// The old `from` drops this weasel before `from` is overwritten, so the weasel leaves the
		// old output list before joining the new one.
		if (from != null)
			from.removeOutputWeasel(this);
		to.onPass(next);
		to.removeInputWeasel(this);
		to.addOutputWeasel(this);
		// Sequence handling fires only at a sequence control point that belongs to the loaded
		// item's destination.
		if (to.isSequenceControlPoint() && currentControls.contains(to))
			to.onNextSequence(this);
		next.addInputWeasel(this);
		setLayer(next.getLayer());
		from = to;
		to = next;
		lastPassingTime = core.now();
	}
	
	public void moveVehicle(VirtualWeaselWaypoint waypoint) {
		if (waypoint != null) {
			stopped = false;
			accelerating = false;
			deaccelerating = false;
			// With travelAcceleration 0.5 and a reaction delay of 100, the speed changes by 0.05
			// per call, so reaching travelSpeed 1.5 from rest takes 30 calls; braking lowers it
			// the same way but never below zero.
			if (mustBrake(waypoint)) {
				if (currentSpeed > 0) {
					currentSpeed = Math.max(0, currentSpeed - travelAcceleration * core.getReactionDelay() * 0.001);
					deaccelerating = true;
				}
			} else {
				if (currentSpeed < travelSpeed) {
					currentSpeed = Math.min(travelSpeed, currentSpeed + travelAcceleration * core.getReactionDelay() * 0.001);
					accelerating = true;
				}
			}
			double distanceToWaypoint = distanceTo(waypoint);
			// Distance covered in one step; at speed 1.5 and delay 100 it is 0.15.
			double maxDistance = currentSpeed * core.getReactionDelay() * 0.001;
			double startx = getInterpolatedPosx();
			double starty = getInterpolatedPosy();
			double startz = getInterpolatedPosz();
			double stopx = waypoint.getInterpolatedPosx();
			double stopy = waypoint.getInterpolatedPosy();
			double stopz = waypoint.getInterpolatedPosz();
			// Short of the waypoint, the end point lies that fraction along the line: from x 0
			// toward x 10 with maxDistance 0.15, ratio is 0.015 and the stop x is 0.15. Otherwise
			// the move ends on the waypoint itself, so isAt(to) holds on the next onNotify.
			if (maxDistance < distanceToWaypoint) {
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
	
	public void stopVehicle() {
		// Freezes the weasel at its present interpolated position with a zero-length move ending
		// now; currentSpeed itself is left unchanged.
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
	
	public boolean mustBrake(VirtualWeaselWaypoint waypoint) {
		// Looks ahead along the route from `waypoint`, summing segment lengths up to safeDistance,
		// and records the nearest weasel ahead and the nearest waypoint where it must stop or
		// slow. With brakeDistance 2 and vehicleDistance 1, a weasel 2.5 ahead gives true with the
		// speed kept, and one 0.8 ahead gives true with the speed set to 0.
		double brakeDistance = MathUtils.brakeDistance(currentSpeed, travelAcceleration);
		double safeDistance = brakeDistance + vehicleDistance;
		double totalDistance = 0;
		Entity last = this;
		VirtualWeaselWaypoint curr = waypoint;
		VirtualWeaselWaypoint next = null;
		double distanceToNextVehicle = Double.POSITIVE_INFINITY;
		double distanceToNextWaypoint = Double.POSITIVE_INFINITY;
		while (curr != null && totalDistance <= safeDistance) {
			// Weasels heading into curr are scanned only until one is found within range; on the
			// first waypoint only weasels at least as close to it as this one count, so those
			// behind are ignored.
			if (distanceToNextVehicle == Double.POSITIVE_INFINITY)
				for (VirtualWeasel weasel : curr.getInputWeasels())
					if (weasel != this) {
						double distanceToVehicle = totalDistance + last.distanceTo(weasel);
						if (curr == waypoint) {
							if (weasel.distanceTo(waypoint) <= distanceTo(waypoint) && distanceToVehicle < safeDistance && distanceToVehicle < distanceToNextVehicle)
								distanceToNextVehicle = distanceToVehicle;
						} else if (distanceToVehicle < safeDistance && distanceToVehicle < distanceToNextVehicle)
							distanceToNextVehicle = distanceToVehicle;
					}
			next = curr.nextWaypoint(this);
			if (distanceToNextWaypoint == Double.POSITIVE_INFINITY) {
				// Stop reasons at curr: speed above its max speed within the distance needed to
				// slow to it, end of the route, curr not letting this weasel out, next not letting
				// it in, a loading point while empty, or an unloading point with no taker; all but
				// the first count only within brakeDistance.
				double distanceToCurrent = totalDistance + last.distanceTo(curr);
				double maxspeedAtCurrent = curr.getMaxSpeed();
				if (currentSpeed > maxspeedAtCurrent && distanceToCurrent <= MathUtils.brakeDistance(currentSpeed, maxspeedAtCurrent, travelAcceleration))
					distanceToNextWaypoint = distanceToCurrent;
				if (next == null && distanceToCurrent <= brakeDistance)
					distanceToNextWaypoint = distanceToCurrent;
				if (next != null && !curr.readyForWeaselOutput(this) && distanceToCurrent <= brakeDistance)
					distanceToNextWaypoint = distanceToCurrent;
				if (next != null && !next.readyForWeaselInput(this) && distanceToCurrent <= brakeDistance)
					distanceToNextWaypoint = distanceToCurrent;
				if (curr.isLoadingPoint() && !hasItem() && distanceToCurrent <= brakeDistance)
					distanceToNextWaypoint = distanceToCurrent;
				if (curr.isUnloadingPoint() && hasItem() && curr.getAvailableUnloadingEntity(getFirstItem()) == null && distanceToCurrent <= brakeDistance)
					distanceToNextWaypoint = distanceToCurrent;
			}
			totalDistance += last.distanceTo(curr);
			last = curr;
			curr = next;
			// Both kinds are found, and totalDistance only grows, so later waypoints cannot give
			// anything nearer.
			if (distanceToNextVehicle != Double.POSITIVE_INFINITY && distanceToNextWaypoint != Double.POSITIVE_INFINITY)
				break;
		}
		// Weasels that already passed the last waypoint reached are also checked, measured from
		// that waypoint; if the loop never ran, last is this weasel and the check is skipped.
		if (last instanceof VirtualWeaselWaypoint) {
			VirtualWeaselWaypoint stop = (VirtualWeaselWaypoint)last;
			for (VirtualWeasel weasel : stop.getOutputWeasels()) {
				double distanceToVehicle = totalDistance + stop.distanceTo(weasel);
				if (distanceToVehicle < safeDistance && distanceToVehicle < distanceToNextVehicle)
					distanceToNextVehicle = distanceToVehicle;				
			}
		}
		// Being too close to a weasel, or already on a stop point, zeroes the speed for an
		// immediate halt; within safe or brake distance the weasel only decelerates.
		if (distanceToNextVehicle <= vehicleDistance) {
			currentSpeed = 0;
			return true;
		} else if (distanceToNextWaypoint <= 0) {
			currentSpeed = 0;
			return true;
		} else if (distanceToNextVehicle <= safeDistance)
			return true;
		else if (distanceToNextWaypoint <= brakeDistance)
			return true;
		else
			return false;
	}
	
	public boolean isAt(VirtualWeaselWaypoint waypoint) {
		// True only for the current target `to`, within 0.01 on each axis; other waypoints and
		// null give false.
		double tolerance = 0.01;
		if (waypoint != null && waypoint == to && Math.abs(posx - waypoint.getInterpolatedPosx()) < tolerance && Math.abs(posy - waypoint.getInterpolatedPosy()) < tolerance && Math.abs(posz - waypoint.getInterpolatedPosz()) < tolerance)
			return true;
		else
			return false;
	}
	
	@Override
	public Color getBackgroundColor() {
		if (isError())
			return core.entityErrorColor;
		else if (inTransfer())
			return core.entityBusyColor;
		else
			return core.entityIdleColor;
	}
	
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		if (viewport.showDetails(core))
			g.drawString(getId(), xpointsi[3], ypointsi[3] + 14);
		// A box a sixth of the shape's size is drawn next to polygon point 2: green while
		// accelerating, red while decelerating, none at constant speed.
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
	}
	
	@Override
	public String getToolTip() {
		return super.getToolTip() + "<br>area=" + getArea() + "<br>team=" + getTeam() + "<br>from=" + getFrom() + "<br>to=" + getTo() + "<br>item=" + getFirstItem() + "<br>currentSpeed=" + getCurrentSpeed() + "<br>accelerating=" + isAccelerating() + "<br>deaccelerating=" + isDeaccelerating();
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		// A missing target is reported. An explicit initial waypoint also gets one message for
		// each other weasel naming the same id, while "*" never conflicts.
		super.onValidate(results);
		if (to == null)
			results.add(new ValidationMessage(this, "initialWaypoint", "initial waypoint '" + initialWaypoint + "' not found"));
		else if (!initialWaypoint.equals("*"))
			for (Entity entity : core.getEntities())
				if (entity instanceof VirtualWeasel && entity != this) {
					VirtualWeasel weasel = (VirtualWeasel)entity;
					if (!weasel.getInitialWaypoint().equals("*") && weasel.getInitialWaypoint().equals(initialWaypoint))
						results.add(new ValidationMessage(this, "initialWaypoint", "initial waypoint '" + initialWaypoint + "' is already used by " + weasel));
				}
	}
	
	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getTeam() {
		return team;
	}

	public void setTeam(String team) {
		this.team = team;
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

	public String getInitialWaypoint() {
		return initialWaypoint;
	}

	public void setInitialWaypoint(String initialWaypoint) {
		this.initialWaypoint = initialWaypoint;
	}

	public boolean isAutoSelectInititalWaypoint() {
		return autoSelectInititalWaypoint;
	}

	public void setAutoSelectInititalWaypoint(boolean autoSelectInititalWaypoint) {
		this.autoSelectInititalWaypoint = autoSelectInititalWaypoint;
	}

	public int getLoadingTime() {
		return loadingTime;
	}

	public void setLoadingTime(int loadingTime) {
		this.loadingTime = loadingTime;
	}

	public int getUnloadingTime() {
		return unloadingTime;
	}

	public void setUnloadingTime(int unloadingTime) {
		this.unloadingTime = unloadingTime;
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

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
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

	public VirtualWeaselWaypoint getFrom() {
		return from;
	}

	public void setFrom(VirtualWeaselWaypoint from) {
		this.from = from;
	}

	public VirtualWeaselWaypoint getTo() {
		return to;
	}

	public void setTo(VirtualWeaselWaypoint to) {
		this.to = to;
	}

	public long getLastPassingTime() {
		return lastPassingTime;
	}

	public void setLastPassingTime(long lastPassingTime) {
		this.lastPassingTime = lastPassingTime;
	}

	public List<VirtualWeaselWaypoint> getWaypoints() {
		return waypoints;
	}

	public void setWaypoints(List<VirtualWeaselWaypoint> waypoints) {
		this.waypoints = waypoints;
	}

	public List<VirtualWeaselWaypoint> getCurrentControls() {
		return currentControls;
	}

	public void setCurrentControls(List<VirtualWeaselWaypoint> currentControls) {
		this.currentControls = currentControls;
	}
	
}
