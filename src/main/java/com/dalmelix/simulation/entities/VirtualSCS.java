/*
 * Simulates a storage carousel: a closed loop of numbered trays that rotates until a requested
 * tray reaches the head waypoint, then pauses for a fixed positioning time. initTrays derives the
 * loop of waypoints from the entity position, size, tray size and orientation, and parks each tray
 * on one of them. startRotation picks the direction and returns an estimated duration; each later
 * onNotify call advances every tray, and the items riding on them, by one reaction delay through
 * continueRotation, with mustBrake and distance deciding when to slow down. When the target tray
 * rests on waypoint 0, onNotify schedules a positioning-finished event, and onPositioningFinished
 * ends that phase and triggers connected entities.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.VirtualSCSPositioningFinishedEvent;
import com.dalmelix.simulation.utils.MathUtils;
import com.dalmelix.simulation.utils.VirtualUtils;

import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;

/**
 * Trays are keyed 1..trayCountx and each occupies one waypoint index; the waypoint and carousel
 * state fields are transient, so after deserialization they hold nothing until initTrays rebuilds
 * them.
 */
public class VirtualSCS extends Entity implements IVirtualLocation {
	private static final long		serialVersionUID		= 1L;
	// properties
	protected double				carouselSpeed;
	/**
	 * Used both to speed up and to brake: each step changes currentSpeed by this value times the
	 * reaction delay in seconds, and mustBrake and rotateTime divide by it.
	 */
	protected double				carouselAcceleration;
	/**
	 * Pause after the target tray reaches the head, added to core.now() when the
	 * positioning-finished event is scheduled.
	 */
	protected int					positioningTime;
	/**
	 * trayCountx is the number of trays and waypoints around the loop and is raised to the next
	 * even number by initTrays; trayCounty is only published as a property and defaulted in onLoad
	 * here.
	 */
	protected int					trayCountx, trayCounty;
	/**
	 * traySizex and traySizey inset the loop from the entity edges and size the drawn trays;
	 * traySizez spaces tray levels in getInputOffsetz.
	 */
	protected double				traySizex, traySizey, traySizez;
	protected String				orientation;										// north, south, east, west
	/**
	 * Reverses both the order in which initTrays numbers trays around the loop and the direction
	 * chosen by startRotation.
	 */
	protected boolean				invert;
	// state: trays, container for VirtualSCSTray
	protected transient Map<Integer, VirtualSCSTray>	trays;
	/**
	 * Loop of waypoint coordinates in world units; index 0 is the head where the target tray
	 * stops, and nextWaypoint wraps the index at both ends.
	 */
	protected transient double[]	xWaypoints;
	protected transient double[]	yWaypoints;
	// state: carousel
	protected transient boolean		rotating;
	/**
	 * Set from the moment the target tray reaches the head until onPositioningFinished; isUtilized
	 * reports busy while this or rotating is set.
	 */
	protected transient boolean		positioning;
	/**
	 * Carousel speed in units per second, ramped between 0 and carouselSpeed by continueRotation.
	 */
	protected transient double		currentSpeed;
	protected transient boolean		accelerating;
	protected transient boolean		decelerating;
	/**
	 * Direction of the running rotation: true steps waypoint indices upward through nextWaypoint,
	 * false steps them downward.
	 */
	protected transient boolean		forward;
	/**
	 * Tray last brought to the head, or tray 1 after initTrays; startRotation measures the
	 * tray-number difference from it.
	 */
	protected transient VirtualSCSTray	currentTray;
	/**
	 * Tray being rotated to the head; null when none is pending, and drawn with a busy marker.
	 */
	protected transient VirtualSCSTray	nextTray;

	/**
	 * Standard constructor
	 */
	public VirtualSCS() {
		// With these defaults the loop is 36 long and 3.6 wide and carries 80 trays of 1.0 by 0.8.
		sizex = 3.6;
		sizey = 36;
		sizez = 1;
		carouselSpeed = 0.6;
		carouselAcceleration = 0.3;
		carouselSpeed = 0.6;
		carouselAcceleration = 0.3;
		positioningTime = 500;
		trayCountx = 80;
		trayCounty = 10;
		traySizex = 1.0;
		traySizey = 0.8;
		traySizez = 1.0;
		orientation = "north";
		invert = false;
		// Built here so getToolTip and onDraw find trays, waypoints and currentTray right after
		// construction.
		initTrays();
	}

	/**
	 * Apply default values for attributes missing in loaded data
	 */
	@Override
	public void onLoad() {
		// Serialized data lacking these attributes leaves them null or zero, so defaults are
		// restored; trays and waypoints are not rebuilt here.
		super.onLoad();
		if (orientation == null)
			orientation = "north";
		if (trayCountx == 0)
			trayCountx = 80;
		if (trayCounty == 0)
			trayCounty = 10;
	}

	/**
	 * Publish attributes as properties and rebuild the trays
	 */
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();

		// synchronize properties
		setDoubleProperty("carouselSpeed", carouselSpeed, 0, "SCS");
		setDoubleProperty("carouselAcceleration", carouselAcceleration, 0, "SCS");

		setIntegerProperty("positioningTime", positioningTime, 0, "SCS");
		setIntegerProperty("trayCountx", trayCountx, 6, "SCS");
		setIntegerProperty("trayCounty", trayCounty, 1, "SCS");

		setDoubleProperty("traySizex", traySizex, 0.001, "SCS");
		setDoubleProperty("traySizey", traySizey, 0.001, "SCS");
		setDoubleProperty("traySizez", traySizez, 0.001, "SCS");

		setStringProperty("orientation", orientation, new String[] {"north", "south", "east",
				"west"}, "SCS");
		setBooleanProperty("invert", invert, "SCS");

		// Tray count, sizes, orientation and position all feed the waypoint geometry, so the loop
		// is recomputed after publishing.
		initTrays();

	}

	/**
	 * synchronize attributes
	 */
	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();

		carouselSpeed = getDoubleProperty("carouselSpeed");
		carouselAcceleration = getDoubleProperty("carouselAcceleration");
		positioningTime = getIntegerProperty("positioningTime");
		trayCountx = getIntegerProperty("trayCountx");
		trayCounty = getIntegerProperty("trayCounty");

		traySizex = getDoubleProperty("traySizex");
		traySizey = getDoubleProperty("traySizey");
		traySizez = getDoubleProperty("traySizez");

		orientation = getStringProperty("orientation");
		invert = getBooleanProperty("invert");

		// Edited properties can change the count or geometry, so the loop and tray positions are
		// rebuilt.
		initTrays();
	}

	/**
	 * Clone the entity and rebuild the trays of the copy
	 */
	@Override
	public Object clone() {
		try {
			VirtualSCS entity = (VirtualSCS) super.clone();
			// initTrays gives the copy newly built trays and waypoint arrays from its own
			// attributes, so rotating the copy cannot move the original's trays.
			entity.initTrays();
			return entity;
		}
		catch(Exception e) {
			// On failure the error is logged and null is returned, so callers must handle a null
			// copy.
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public String getCategory() {
		return "Virtual";
	}

	@Override
	public void onFlipHorizontal() {
		// Only north and south swap; an east or west carousel is left as it is, and
		// onAttributesChanged republishes the orientation and rebuilds the loop.
		if (orientation.equals("north")) {
			orientation = "south";
			onAttributesChanged();
		}
		else
			if (orientation.equals("south")) {
				orientation = "north";
				onAttributesChanged();
			}
	}

	@Override
	public void onFlipVertical() {
		// Counterpart of onFlipHorizontal for east and west; north and south are left as they are.
		if (orientation.equals("east")) {
			orientation = "west";
			onAttributesChanged();
		}
		else
			if (orientation.equals("west")) {
				orientation = "east";
				onAttributesChanged();
			}
	}

	@Override
	public void onReset() {
		super.onReset();
		// reset volatile members
		currentSpeed = 0;
		// Clears all carousel motion state so a reset simulation starts idle, and initTrays puts
		// tray 1 back at the head.
		rotating = false;
		positioning = false;
		decelerating = false;
		accelerating = false;
		forward = false;
		currentTray = null;
		nextTray = null;
		// reset and reposition trays
		initTrays();
	}

	/**
	 * Lays out the loop as waypoint 0 centered at one end, sidecount points down one long side,
	 * the far turning point centered at the other end, then sidecount points back up the other
	 * side; every tray starts at rest with from equal to to.
	 */
	public void initTrays() {
		// The loop needs two equal long sides, so an odd count becomes even, e.g. 79 becomes 80;
		// the field itself is changed.
		if ((trayCountx % 2) != 0)
			trayCountx++;
		xWaypoints = new double[trayCountx];
		yWaypoints = new double[trayCountx];
		// number of waypoints per long side, without the two turning points
		double sidecount = ((double) trayCountx - 2) / 2;
		// compute start position
		// compute width delta, half width difference between tray and SCS
		// compute length delta, distance toward each next position
		double px = 0, py = 0, wdx = 0, wdy = 0, ldx = 0, ldy = 0;
		// North with defaults (sizex 3.6, sizey 36, tray 1.0 by 0.8, 80 trays): sidecount is 39,
		// the head sits 17.6 above posy, wdx is -1.3 and ldy is -35.2/39, about -0.903.
		if (orientation.equals("north")) {
			// start position
			px = posx;
			py = posy + (sizey / 2) - (traySizey / 2);
			// half width difference between tray and SCS
			wdx = -(sizex / 2) + (traySizex / 2);
			// distance toward each next position
			ldy = (-sizey + traySizey) / sidecount;
		}
		if (orientation.equals("south")) {
			// start position
			px = posx;
			py = posy - (sizey / 2) + (traySizey / 2);
			// half width difference between tray and SCS
			wdx = +(sizex / 2) - (traySizex / 2);
			// distance toward each next position
			ldy = +(sizey - traySizey) / sidecount;
		}
		// East and west run the long sides along x, using wdy and ldx instead of wdx and ldy;
		// south mirrors north along y.
		if (orientation.equals("east")) {
			// start position
			px = posx - (sizex / 2) + (traySizex / 2);
			py = posy;
			// half width difference between tray and SCS
			wdy = -(sizey / 2) + (traySizey / 2);
			// distance toward each next position
			ldx = (sizex - traySizex) / sidecount;
		}
		if (orientation.equals("west")) {
			// start position
			px = posx + (sizex / 2) - (traySizex / 2);
			py = posy;
			// half width difference between tray and SCS
			wdy = +(sizey / 2) - (traySizey / 2);
			// distance toward each next position
			ldx = (-sizex + traySizex) / sidecount;
		}
		int index = 0;
		// starting point, side 1 a
		xWaypoints[index] = px;
		yWaypoints[index] = py;
		// Moves sideways onto the first long side and half a pitch along it; for the north
		// defaults waypoint 1 lands at x = posx-1.3, y about posy+17.149.
		px += wdx + ldx / 2;
		py += wdy + ldy / 2;
		index++;
		// side 1 b
		for(int i = 0; i < sidecount; i++) {
			xWaypoints[index] = px;
			yWaypoints[index] = py;
			// Skipping the step after the last point leaves px and py on that point, which the
			// turning-point arithmetic below starts from; for the north defaults waypoint 39 sits
			// near posy-17.149.
			if (i < sidecount - 1) {
				px += ldx;
				py += ldy;
			}
			index++;
		}
		// side 2 a
		px -= wdx - ldx / 2;
		py -= wdy - ldy / 2;
		// Back on the center line and half a pitch further gives the far turning point, waypoint
		// 40 at posy-17.6 for the north defaults.
		xWaypoints[index] = px;
		yWaypoints[index] = py;
		// Crosses to the opposite long side (posx+1.3 for north) and half a pitch back toward the
		// head.
		px -= wdx + ldx / 2;
		py -= wdy + ldy / 2;
		index++;
		// side 2 b
		for(int i = 0; i < sidecount; i++) {
			// The second side fills the remaining indices, 41 to 79 for 80 trays, ending opposite
			// waypoint 1.
			xWaypoints[index] = px;
			yWaypoints[index] = py;
			if (i < sidecount - 1) {
				px -= ldx;
				py -= ldy;
			}
			index++;
		}
		// initialize trays, assume waypoint is reached
		trays = new HashMap<Integer, VirtualSCSTray>(xWaypoints.length);
		// Walks the ring in the invert direction, so with invert false tray k starts at waypoint
		// k-1, and with invert true tray 2 starts at the last waypoint.
		int waypoint = 0;
		for(int i = 0; i < xWaypoints.length; i++) {
			VirtualSCSTray tray = new VirtualSCSTray();
			tray.setTrayx(i + 1);
			tray.setMoveStartx(xWaypoints[waypoint]);
			tray.setMoveStarty(yWaypoints[waypoint]);
			tray.setFrom(waypoint);
			tray.setTo(waypoint);
			trays.put(i + 1, tray);
			waypoint = nextWaypoint(waypoint, invert);
		}
		// Tray 1 starts at waypoint 0, the head, in both directions.
		currentTray = trays.get(1);
	}

	@Override
	public void onStarted() {
		// Registering with core.addNotifier is what leads to onNotify calls; a rotation only
		// progresses through them.
		super.onStarted();
		// register for async notifications
		core.addNotifier(this);
	}

	@Override
	public void onInput(Entity input, Item item) {
		// Items whose destination is this carousel are handed to delItem on arrival.
		super.onInput(input, item);
		// destination reached?
		if (VirtualUtils.isDestination(this, item))
			delItem(input, item);
	}

	@Override
	public void onNotify() {
		// do we need to rotate?
		if (rotating) {
			// did we already reach the destination waypoint?
			if (isAt(nextTray, nextTray.getTo())) {
				// update waypoint for each tray and freeze position
				for(VirtualSCSTray tray:trays.values()) {
					// All trays reach their waypoints in the same step, so each is parked there
					// and retargeted one index further in the current direction.
					tray.setMoving(false);
					tray.setMoveStartx(xWaypoints[tray.getTo()]);
					tray.setMoveStarty(yWaypoints[tray.getTo()]);
					tray.setFrom(tray.getTo());
					tray.setTo(nextWaypoint(tray.getTo(), forward));
				}
				// freeze items at their tray positions
				for(Item item:items) {
					// Item positions are kept relative to the entity, hence the subtraction of
					// posx, posy and posz from the tray's world coordinates.
					VirtualSCSTray tray = getTray(item);
					if (tray != null) {
						item.setMoving(false);
						item.setPosx(tray.getMoveStartx() - posx);
						item.setPosy(tray.getMoveStarty() - posy);
						item.setPosz(tray.getMoveStartz() - posz);
					}
				}
			}
			// is the next tray at the head position?
			if (nextTray.getFrom() == 0) {
				// start positioning process
				core.logInfo(this, "start positioning for carrier " + nextTray.getTrayx());
				// Once the target rests on waypoint 0 the carousel stops at once: speed is set to
				// 0 rather than ramped down, and rotating stays off.
				currentTray = nextTray;
				accelerating = false;
				decelerating = false;
				rotating = false;
				currentSpeed = 0;
				positioning = true;
				// create virtual positioning finished event on time now+positioningdelay
				VirtualSCSPositioningFinishedEvent event = new VirtualSCSPositioningFinishedEvent();
				// The event time is core.now() plus positioningTime, e.g. 500 after now with the
				// default.
				event.setTime(core.now() + positioningTime);
				event.setScs(this);
				core.addEvent(event);
			}
			else {
				// continue rotation
				continueRotation();
			}
		}
	}

	/**
	 * Ends positioning: clears nextTray so the busy marker and the tooltip target disappear, then
	 * triggers the entity, its inputs, outputs and observers so they can react to the tray now at
	 * the head.
	 */
	public void onPositioningFinished() {
		positioning = false;
		// set nextTray as current tray
		currentTray = nextTray;
		nextTray = null;
		// trigger entity, inputs, outputs and observers
		triggerEntity();
		triggerInputs();
		triggerOutputs();
		triggerObservers();
	}

	/**
	 * Start rotating to tray trayx, return estimated rotation time in milliseconds
	 */
	public long startRotation(int trayx) {
		// When no tray has that number, 0 is returned and rotating is left unchanged, but nextTray
		// has already become null.
		nextTray = getTray(trayx);
		// check if tray was found
		if (nextTray == null) {
			core.logError(this, "unable to rotate to tray x=" + trayx + ", tray does not exist");
			return 0;
		}
		core.logInfo(this, "start rotation for tray x=" + trayx);
		// Direction comes from the tray-number difference against half the loop: with 80 trays,
		// going from 5 to 10 (diff 5) or from 70 to 5 (diff -65) gives forward; diff 65, 0 or 40
		// gives backward.
		int diff = nextTray.getTrayx() - currentTray.getTrayx();
		forward = ((diff < (-trayCountx / 2) || (diff > 0) && (diff < (trayCountx / 2))));
		// inverted rotating direction?
		if (invert)
			forward = !forward;
		// A rotation always starts from standstill in the accelerating phase.
		rotating = true;
		accelerating = true;
		decelerating = false;
		currentSpeed = 0;
		// copy target waypoints to every tray
		for(VirtualSCSTray tray:trays.values()) {
			// Each tray's next target is one waypoint on from where it rests, in the chosen
			// direction.
			tray.setMoving(false);
			tray.setTo(nextWaypoint(tray.getFrom(), forward));
			//  set start position as stop position to prevent jumping
			tray.setMoveStopx(tray.getMoveStartx());
			tray.setMoveStopy(tray.getMoveStarty());
			tray.setMoveStopz(tray.getMoveStartz());
		}
		// Items are snapped to their trays' resting positions before motion begins.
		for(Item item:items) {
			VirtualSCSTray tray = getTray(item);
			if (tray != null) {
				item.setMoving(false);
				item.setPosx(tray.getMoveStartx() - posx);
				item.setPosy(tray.getMoveStarty() - posy);
				item.setPosz(tray.getMoveStartz() - posz);
			}
		}
		// return estimated rotation time
		double totalDistance = distance(nextTray);
		// The estimate uses the loop distance from the target tray to the head, with
		// carouselAcceleration for both speeding up and braking, scaled by 1000 to the
		// milliseconds promised above.
		double totalTime = MathUtils.motionTime(totalDistance, carouselSpeed, carouselAcceleration, carouselAcceleration);
		return (long) (totalTime * 1000);
	}

	/**
	 * Adapts the carousel speed and sets the movement of trays and items for the next reaction delay
	 */
	public void continueRotation() {
		// Flags are cleared first so they describe only this step; at full speed and not braking,
		// neither is set.
		accelerating = false;
		decelerating = false;
		// brake or accelerate
		if (mustBrake(nextTray)) {
			if (currentSpeed > 0) {
				// Speed changes by acceleration times the delay in seconds: with 0.3 and a 100 ms
				// delay that is 0.03 per step, so reaching 0.6 takes 20 steps; braking clamps at
				// 0.
				currentSpeed = Math.max(currentSpeed - carouselAcceleration * core.getReactionDelay() * 0.001, 0);
				decelerating = true;
			}
		}
		else {
			if (currentSpeed < carouselSpeed) {
				currentSpeed = Math.min(currentSpeed + carouselAcceleration * core.getReactionDelay() * 0.001, carouselSpeed);
				accelerating = true;
			}
		}
		// distance from current position to next waypoint
		double distanceToNext = MathUtils.distance(nextTray.getMoveStopx(), nextTray.getMoveStopy(), xWaypoints[nextTray.getTo()], yWaypoints[nextTray.getTo()]);
		// set next position for every tray
		for(VirtualSCSTray tray:trays.values()) {
			// maximum distance carousel can move within one reaction delay
			double maxDistance = currentSpeed * core.getReactionDelay() * 0.001;
			// current position
			double startx = tray.getMoveStopx();
			double starty = tray.getMoveStopy();
			double startz = tray.getMoveStopz();
			// next waypoint
			double stopx = xWaypoints[tray.getTo()];
			double stopy = yWaypoints[tray.getTo()];
			// Waypoints are two-dimensional, so trays keep their height.
			double stopz = startz;
			// target position is further away than distance, get only a part
			if (maxDistance < distanceToNext) {
				// Only nextTray's remaining distance sets the ratio, and every tray moves that
				// same fraction of its own segment, so trays on shorter turning segments stay in
				// step; e.g. 0.03 against 0.9 remaining moves each tray a thirtieth of its way.
				double ratio = maxDistance / distanceToNext;
				tray.setMoving(true);
				tray.setMoveStartx(startx);
				tray.setMoveStarty(starty);
				tray.setMoveStartz(startz);
				tray.setMoveStopx(startx - ratio * (startx - stopx));
				tray.setMoveStopy(starty - ratio * (starty - stopy));
				tray.setMoveStopz(startz - ratio * (startz - stopz));
				tray.setMoveStartTime(core.now());
				// Each step is timed to end one reaction delay after now.
				tray.setMoveStopTime(core.now() + core.getReactionDelay());
			}
			else {
				// next waypoint is reachable, move directly to it
				tray.setMoving(true);
				tray.setMoveStartx(startx);
				tray.setMoveStarty(starty);
				tray.setMoveStartz(startz);
				// Reachable: the tray lands exactly on the waypoint, so onNotify can detect
				// arrival on a later step.
				tray.setMoveStopx(stopx);
				tray.setMoveStopy(stopy);
				tray.setMoveStopz(stopz);
				tray.setMoveStartTime(core.now());
				tray.setMoveStopTime(core.now() + core.getReactionDelay());
			}
		}
		// now update items relative to the entity position
		for(Item item:items) {
			// Items copy their tray's segment and timing shifted into entity-relative coordinates,
			// so they interpolate together with the tray.
			VirtualSCSTray tray = getTray(item);
			if (tray != null) {
				item.setMoving(true);
				item.setMoveStartx(tray.getMoveStartx() - posx);
				item.setMoveStarty(tray.getMoveStarty() - posy);
				item.setMoveStartz(tray.getMoveStartz() - posz);
				item.setMoveStopx(tray.getMoveStopx() - posx);
				item.setMoveStopy(tray.getMoveStopy() - posy);
				item.setMoveStopz(tray.getMoveStopz() - posz);
				item.setMoveStartTime(tray.getMoveStartTime());
				item.setMoveStopTime(tray.getMoveStopTime());
			}
		}
	}

	public VirtualSCSTray getTray(Item item) {
		// An item's tray is found by its source x, so an item on the carousel must carry its tray
		// number there; null when none matches.
		return getTray(VirtualUtils.getSourcex(item));
	}

	public VirtualSCSTray getTray(int trayx) {
		// Keys run from 1 to trayCountx; 0 or any number outside that range gives null.
		return trays.get(trayx);
	}

	/**
	 * True, if the carousel must start slowing down in order to brake
	 */
	public boolean mustBrake(VirtualSCSTray tray) {
		// Stopping distance under constant deceleration is v²/(2a): at 0.6 with acceleration 0.3
		// braking takes 2 s over 0.6, so it starts once less than 0.6 remains.
		double decelerationTime = currentSpeed / carouselAcceleration;
		double decelerationDistance = 0.5 * carouselAcceleration * decelerationTime * decelerationTime;
		double distance = distance(tray);
		if (distance < decelerationDistance)
			return true;
		return false;
	}

	/**
	 * Get distance along the waypoints from the tray position to the head waypoint
	 */
	public double distance(VirtualSCSTray tray) {
		// A tray resting on the head is at distance 0.
		if (tray.getFrom() == 0)
			return 0;
		double result = 0;
		// Starts at the tray's interpolated position at core.now() and adds each segment in the
		// current direction up to index 0; e.g. forward from 78 on the north default loop adds the
		// rest of the way to 79, then about 1.376 from 79 to the head.
		double tempx = tray.getInterpolatedPosx(core.now());
		double tempy = tray.getInterpolatedPosy(core.now());
		int current = tray.getFrom();
		int next;
		// Stepping either way visits every index, so 0 is reached within trayCountx steps.
		while(current != 0) {
			next = nextWaypoint(current, forward);
			result += MathUtils.distance(tempx, tempy, xWaypoints[next], yWaypoints[next]);
			tempx = xWaypoints[next];
			tempy = yWaypoints[next];
			current = next;
		}
		return result;
	}

	public boolean isAt(VirtualSCSTray tray, int waypoint) {
		// Checks only x and y within 0.01 and uses the segment start rather than the interpolated
		// position, so a tray counts as arrived once its current step begins at the waypoint, one
		// step after the step that moved onto it.
		double tolerance = 0.01;
		if (Math.abs(tray.getMoveStartx() - xWaypoints[waypoint]) < tolerance && Math.abs(tray.getMoveStarty() - yWaypoints[waypoint]) < tolerance)
			return true;
		return false;
	}

	/**
	 * Solves distance = v·t + a·t²/2 for t as t² + 2p·t + q = 0 with p = v/a and q =
	 * -2·distance/a, preferring the non-negative root and returning milliseconds; from rest with a
	 * = 0.3 and distance 0.6, p is 0, the root is 2, giving 2000.
	 */
	public double rotateTime(double distance) {
		double p = currentSpeed / carouselAcceleration;
		double q = -2 * distance / carouselAcceleration;
		double root = Math.sqrt(p * p - q);
		double t1 = -p + root;
		double t2 = -p - root;
		if (t1 >= 0)
			return t1 * 1000;
		else
			return t2 * 1000;
	}

	/**
	 * Steps one index around the ring with wrap-around: with 80 waypoints, forward turns 79 into 0
	 * and backward turns 0 into 79.
	 */
	public int nextWaypoint(int waypoint, boolean _forward) {
		if (_forward) {
			if (waypoint == xWaypoints.length - 1)
				return 0;
			else
				return waypoint + 1;
		}
		// not forward
		if (waypoint == 0)
			return xWaypoints.length - 1;
		else
			return waypoint - 1;
	}

	@Override
	public boolean isUtilized() {
		// Also busy while rotating or positioning.
		return super.isUtilized() || isRotating() || isPositioning();
	}

	public Item getItemAt(int _x, int _y) {
		for(Item item:items) {
			// Returns the first item whose source x and y both match, or null.
			if (VirtualUtils.getSourcex(item) == _x && VirtualUtils.getSourcey(item) == _y)
				return item;
		}
		return null;
	}

	@Override
	public double getInputOffsetx(Entity input, Item item) {
		// input is place to get item from?
		if (input instanceof VirtualSCSLift) {
			// An item coming from a lift is placed at its destination tray, any other at its
			// source tray; the offset is that tray's interpolated x at core.now() relative to
			// posx, or 0 when no tray matches.
			VirtualSCSTray tray = getTray(VirtualUtils.getDestinationx(item));
			if (tray != null)
				return tray.getInterpolatedPosx(core.now()) - posx;
			else
				return 0;
		}
		else {
			VirtualSCSTray tray = getTray(VirtualUtils.getSourcex(item));
			if (tray != null)
				return tray.getInterpolatedPosx(core.now()) - posx;
			else
				return 0;
		}
	}

	@Override
	public double getInputOffsety(Entity input, Item item) {
		if (input instanceof VirtualSCSLift) {
			// Same tray choice as getInputOffsetx, along y.
			VirtualSCSTray tray = getTray(VirtualUtils.getDestinationx(item));
			if (tray != null)
				return tray.getInterpolatedPosy(core.now()) - posy;
			else
				return 0;
		}
		else {
			VirtualSCSTray tray = getTray(VirtualUtils.getSourcex(item));
			if (tray != null)
				return tray.getInterpolatedPosy(core.now()) - posy;
			else
				return 0;
		}
	}

	@Override
	public double getInputOffsetz(Entity input, Item item) {
		int trayy = 0;
		// Level is the destination y when this carousel is the item's destination, otherwise the
		// source y; e.g. level 3 with traySizez 1.0 and posz 0 gives 3.0.
		if (VirtualUtils.isDestination(this, item))
			trayy = VirtualUtils.getDestinationy(item);
		else
			trayy = VirtualUtils.getSourcey(item);
		return trayy * traySizez + posz;
	}

	@Override
	public boolean readyForInput(Entity input, Item item) {
		return true;
	}

	@Override
	public boolean readyForExternalInput(Item item) {
		return true;
	}

	// @@@ ------------------------------ IVirtualLocation interface ---------------------------------------

	@Override
	public boolean visible(double minx, double miny, double maxx, double maxy) {
		// Every location query resolves to the entity as a whole: always visible, its first item,
		// its position, and default indices of 0.
		return true;
	}

	@Override
	public Item getItemAtLocation(int x, int y, int z) {
		return getFirstItem();
	}

	@Override
	public double getLocationPosx(int x, int y, int z) {
		return posx;
	}

	@Override
	public double getLocationPosy(int x, int y, int z) {
		return posy;
	}

	@Override
	public double getLocationPosz(int x, int y, int z) {
		return posz;
	}

	@Override
	public int getDefaultLocationX() {
		return 0;
	}

	@Override
	public int getDefaultLocationY() {
		return 0;
	}

	@Override
	public int getDefaultLocationZ() {
		return 0;
	}

	//@@@ ----------------------------------------------------------------- paint ------------------------------------------------------------------------------------

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		// draw connections between positioning waypoints
		for(int i = 0; i < xWaypoints.length; i++) {
			// The modulo links the last waypoint back to waypoint 0, closing the drawn loop.
			int j = (i + 1) % trayCountx;
			int x1 = viewport.transformXToViewport(xWaypoints[i]);
			int y1 = viewport.transformYToViewport(yWaypoints[i]);
			int x2 = viewport.transformXToViewport(xWaypoints[j]);
			int y2 = viewport.transformYToViewport(yWaypoints[j]);
			g.setColor(core.linkColor);
			g.drawLine(x1, y1, x2, y2);
		}
		// draw positioning waypoints
		for(int i = 0; i < xWaypoints.length; i++) {
			int x = viewport.transformXToViewport(xWaypoints[i]);
			int y = viewport.transformYToViewport(yWaypoints[i]);
			g.setColor(core.linkColor);
			// A 5-pixel square centered on each waypoint.
			g.fillRect(x - 2, y - 2, 5, 5);
		}
		// draw head
		onHeadDraw(g, viewport);
		// draw SCS trays
		onTraysDraw(g, viewport, 1);
	}

	/**
	 * Draw the head marker at the first waypoint
	 */
	public void onHeadDraw(Graphics g, Viewport viewport) {
		int px = viewport.transformXToViewport(xWaypoints[0]);
		int py = viewport.transformYToViewport(yWaypoints[0]);
		// Half the tray size in pixels; e.g. traySizex 1.0 at scale 40 gives 20, and the head
		// marker adds 2 pixels on each side, 44 wide in all.
		int sx = ((int) (traySizex * viewport.getScale())) / 2;
		int sy = ((int) (traySizey * viewport.getScale())) / 2;
		xtrayi[0] = (px - sx - 2);
		ytrayi[0] = (py - sy - 2);
		xtrayi[1] = (px + sx + 2);
		ytrayi[1] = (py - sy - 2);
		xtrayi[2] = (px + sx + 2);
		ytrayi[2] = (py + sy + 2);
		xtrayi[3] = (px - sx - 2);
		ytrayi[3] = (py + sy + 2);
		g.setColor(core.linkColor);
		g.fillPolygon(xtrayi, ytrayi, xtrayi.length);
		g.drawPolygon(xtrayi, ytrayi, xtrayi.length);
	}

	/**
	 * Default drawing of all trays
	 * 
	 * @param g Graphics context
	 * @param viewport Current view transformation
	 * @param trayy tray y shown in the details
	 */
	public void onTraysDraw(Graphics g, Viewport viewport, int trayy) {
		for(VirtualSCSTray tray:trays.values()) {
			onTrayDraw(g, viewport, tray, trayy, nextTray == tray);
		}
	}

	public void onTrayDraw(Graphics g, Viewport viewport, VirtualSCSTray tray, int trayy, boolean isNext) {
		// Trays are drawn at their interpolated position at core.now(), so they glide between
		// rotation steps.
		double x = tray.getInterpolatedPosx(core.now());
		double y = tray.getInterpolatedPosy(core.now());
		int px = viewport.transformXToViewport(x);
		int py = viewport.transformYToViewport(y);
		int sx = ((int) (traySizex * viewport.getScale())) / 2;
		int sy = ((int) (traySizey * viewport.getScale())) / 2;
		xtrayi[0] = (px - sx);
		ytrayi[0] = (py - sy);
		xtrayi[1] = (px + sx);
		ytrayi[1] = (py - sy);
		xtrayi[2] = (px + sx);
		ytrayi[2] = (py + sy);
		xtrayi[3] = (px - sx);
		ytrayi[3] = (py + sy);
		// draw top down
		if (!transparent) {
			// The fill is skipped for a transparent entity; the outline is always drawn.
			g.setColor(getBackgroundColor());
			g.fillPolygon(xtrayi, ytrayi, xtrayi.length);
		}
		g.setColor(getForegroundColor());
		g.drawPolygon(xtrayi, ytrayi, xtrayi.length);
		// is this the next tray?
		if (isNext) {
			// The marker is a square one sixth of the tray width, 3 pixels inside the bottom-right
			// corner; a 40-pixel tray gives a 6-pixel square.
			int l = (xtrayi[1] - xtrayi[0]) / 6;
			g.setColor(core.entityBusyColor);
			g.fillRect(xtrayi[2] - l - 3, ytrayi[2] - l - 3, l, l);
			g.setColor(getForegroundColor());
			g.drawRect(xtrayi[2] - l - 3, ytrayi[2] - l - 3, l, l);
		}
		// draw details at top left
		g.setColor(getForegroundColor());
		if (viewport.showDetails(core)) {
			// The label reads tray number/trayy/1, e.g. 12/1/1 for tray 12 as drawn by onDraw.
			String details = (tray.getTrayx()) + "/" + trayy + "/1";
			g.drawString(details, xtrayi[0] + 4, ytrayi[0] + 14);
		}
	}

	//@@@ ----------------------------------------------------------------- miscelleneous ------------------------------------------------------------------------------------

	@Override
	public String getToolTip() {
		String tooltip = super.getToolTip();
		tooltip += "<br>trays=" + getTrays().size();
		// currentTray is set by initTrays, which the constructor runs.
		tooltip += "<br>currentTray=" + getCurrentTray().getTrayx();
		tooltip += "<br>nextTray=" + (getNextTray() != null ? getNextTray().getTrayx() : "-");
		tooltip += "<br>rotating=" + isRotating();
		tooltip += "<br>positioning=" + isPositioning();
		tooltip += "<br>currentSpeed=" + getCurrentSpeed();
		tooltip += "<br>accelerating=" + isAccelerating();
		tooltip += "<br>decelerating=" + isDecelerating();
		return tooltip;
	}

	//@@@ ----------------------------------------------------------------- getter / setter -------------------------------------------------------------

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

	public int getPositioningTime() {
		return positioningTime;
	}

	public void setPositioningTime(int positioningTime) {
		this.positioningTime = positioningTime;
	}

	public int getTrayCountx() {
		return trayCountx;
	}

	public void setTrayCountx(int trayCountx) {
		// Assigning the count does not rebuild the loop; initTrays or an attribute change is
		// needed for it to take effect.
		this.trayCountx = trayCountx;
	}

	public int getTrayCounty() {
		return trayCounty;
	}

	public void setTrayCounty(int trayCounty) {
		this.trayCounty = trayCounty;
	}

	public double getTraySizex() {
		return traySizex;
	}

	public void setTraySizex(double traySizex) {
		this.traySizex = traySizex;
	}

	public double getTraySizey() {
		return traySizey;
	}

	public void setTraySizey(double traySizey) {
		this.traySizey = traySizey;
	}

	public double getTraySizez() {
		return traySizez;
	}

	public void setTraySizez(double traySizez) {
		this.traySizez = traySizez;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		// As with the tray count, a new orientation takes effect only once initTrays runs.
		this.orientation = orientation;
	}

	public boolean isInvert() {
		return invert;
	}

	public void setInvert(boolean invert) {
		this.invert = invert;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<Integer, VirtualSCSTray> getTrays() {
		return trays;
	}

	public void setTrays(Map<Integer, VirtualSCSTray> trays) {
		// Replacing trays or waypoint arrays directly bypasses initTrays, so map keys and array
		// lengths must stay consistent with trayCountx, which onDraw and nextWaypoint rely on.
		this.trays = trays;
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

	public VirtualSCSTray getCurrentTray() {
		return currentTray;
	}

	public void setCurrentTray(VirtualSCSTray currentTray) {
		this.currentTray = currentTray;
	}

	public VirtualSCSTray getNextTray() {
		return nextTray;
	}

	public void setNextTray(VirtualSCSTray nextTray) {
		this.nextTray = nextTray;
	}

	//@@@ ----------------------------------------------------------------- buffers ------------------------------------------------------------------------------------

	protected static final int[]	xtrayi	= new int[4];
	/**
	 * Corner buffers for the four-point polygons in onHeadDraw and onTrayDraw; being static, they
	 * are shared by every instance and overwritten by each draw.
	 */
	protected static final int[]	ytrayi	= new int[4];
}
