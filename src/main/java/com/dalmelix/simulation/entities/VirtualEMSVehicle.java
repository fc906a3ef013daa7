/*
 * Simulates a rail vehicle that travels from waypoint to waypoint, picks up one item where a
 * waypoint offers a loading entity, and drops it where a waypoint offers an unloading entity.
 * onReset resolves the configured start waypoint into the target `to`. onStarted places the
 * vehicle there and registers it for notification, and each onNotify then runs a fixed series of
 * stages: position, load or unload, hand over to the next waypoint, move. Positioning is timed by
 * scheduled events that call back onInputPositioningFinished or onOutputPositioningFinished.
 * mustBrake looks ahead along the route for vehicles and stopping points, and moveVehicle uses its
 * answer to ramp the speed up or down.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.InputPositioningFinishedEvent;
import com.dalmelix.simulation.events.OutputPositioningFinishedEvent;
import com.dalmelix.simulation.utils.MathUtils;
import com.dalmelix.simulation.utils.VirtualUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.util.List;

/**
 * Implements IPositioner so the positioning events scheduled in startInputPositioning and
 * startOutputPositioning can call this vehicle back when their time is up.
 */
public class VirtualEMSVehicle extends Entity implements IPositioner {
    private static final long serialVersionUID = 1L;

    /**
     * Top speed in distance per 1000 clock units, since each step covers currentSpeed times the
     * reaction delay times 0.001.
     */
    protected double travelSpeed;
    protected double travelAcceleration;
    /**
     * Delay, in simulation clock units, that is added to core.now() when a positioning event is
     * scheduled.
     */
    protected int positioningTime;
    /**
     * Sets how long a transfer takes, as distance times 1000 divided by this value: a distance of
     * 1 at 0.5 gives 2000 clock units.
     */
    protected double transferSpeed;
    /**
     * Minimum gap to the vehicle ahead; at or below this gap mustBrake sets the speed straight to
     * zero.
     */
    protected double vehicleDistance;
    /**
     * Id of the waypoint the vehicle starts at, matched against waypoint ids in onReset.
     */
    protected String initialWaypoint;
    /**
     * Runtime state below is transient, is not saved, and is set again in onReset.
     */
    protected transient double currentSpeed;
    protected transient boolean stopped;
    protected transient boolean positioning;
    protected transient boolean inputPositioningDone;
    protected transient boolean outputPositioningDone;
    protected transient boolean accelerating;
    protected transient boolean deaccelerating;
    /**
     * Heading of the previous and current track segment, used to turn a carried item whenever the
     * heading changes.
     */
    protected transient double oldAngle;
    protected transient double newAngle;
    /**
     * `from` is the waypoint last passed and `to` is the waypoint being driven toward; most stages
     * in onNotify act on `to`.
     */
    protected transient VirtualEMSWaypoint from;
    protected transient VirtualEMSWaypoint to;

    public VirtualEMSVehicle() {
        super();
        sizex = 1;
        sizey = 1;
        sizez = 1;
        travelSpeed = 1;
        travelAcceleration = 1;
        positioningTime = 1000;
        transferSpeed = 0.5;
        vehicleDistance = 1.5;
        initialWaypoint = "";
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();
        // Publishes the configurable fields as properties in the "EMS Vehicle" group;
        // onPropertiesChanged reads the same keys back, so the key strings in both methods must
        // match.
        setDoubleProperty("travelSpeed", travelSpeed, 0.01, "EMS Vehicle");
        setDoubleProperty("travelAcceleration", travelAcceleration, 0.01, "EMS Vehicle");
        setIntegerProperty("positioningTime", positioningTime, "EMS Vehicle");
        setDoubleProperty("transferSpeed", transferSpeed, 0.01, "EMS Vehicle");
        setDoubleProperty("vehicleDistance", vehicleDistance, 0.1, "EMS Vehicle");
        setStringProperty("initialWaypoint", initialWaypoint, "EMS Vehicle");
    }

    @Override
    public void onPropertiesChanged() {
        // Copies the edited values into the fields before the superclass reacts to the change.
        travelSpeed = getDoubleProperty("travelSpeed");
        travelAcceleration = getDoubleProperty("travelAcceleration");
        positioningTime = getIntegerProperty("positioningTime");
        transferSpeed = getDoubleProperty("transferSpeed");
        vehicleDistance = getDoubleProperty("vehicleDistance");
        initialWaypoint = getStringProperty("initialWaypoint");
        super.onPropertiesChanged();
    }

    public void onLoad() {
        super.onLoad();
        // A loaded gap or acceleration of zero is replaced with 1.8 or 0.4; with zero acceleration
        // moveVehicle could never raise the speed above zero. These values differ from the
        // constructor defaults of 1.5 and 1.
        if (vehicleDistance == 0) {
            vehicleDistance = 1.8;
        }
        if (travelAcceleration == 0) {
            travelAcceleration = 0.4;
        }
    }

    /**
     * Logs the failure and returns null if the superclass clone throws.
     */
    public Object clone() {
        try {
            return (VirtualEMSVehicle) super.clone();
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public String getCategory() {
        return "Virtual";
    }

    /**
     * Clears all motion and positioning state, then looks for the target among the core's
     * entities.
     */
    public void onReset() {
        super.onReset();
        currentSpeed = 0;
        accelerating = false;
        deaccelerating = false;
        stopped = true;
        positioning = false;
        inputPositioningDone = false;
        outputPositioningDone = false;
        from = null;
        to = null;
        oldAngle = 0;
        newAngle = 0;

        // The first waypoint whose id equals initialWaypoint becomes `to`; if none matches, `to`
        // stays null, which onValidate reports.
        for (Entity entity : core.getEntities()) {
            if (!(entity instanceof VirtualEMSWaypoint)) {
                continue;
            }
            VirtualEMSWaypoint waypoint = (VirtualEMSWaypoint) entity;
            if (waypoint.getId().equals(initialWaypoint)) {
                to = waypoint;
                break;
            }
        }
    }

    /**
     * Sets the move target to the start waypoint, so that the first onNotify copies that position
     * into posx/posy/posz and isAt(to) holds at once; then registers for onNotify calls.
     */
    public void onStarted() {
        super.onStarted();
        if (to != null) {
            setLayer(to.getLayer());
            setMoveStopx(to.getInterpolatedPosx());
            setMoveStopy(to.getInterpolatedPosy());
            setMoveStopz(to.getInterpolatedPosz());
            setStopped(false);
        }
        core.addNotifier(this);
    }

    /**
     * After an item arrives, the input positioning flag is cleared so that the next load needs a
     * new positioning, and the vehicle is allowed to drive again.
     */
    public void onInput(Entity input, Item item) {
        super.onInput(input, item);
        inputPositioningDone = false;
        setStopped(false);
    }

    /**
     * Same as onInput for the output side: the next unload needs a new positioning.
     */
    public void onOutput(Entity output, Item item) {
        super.onOutput(output, item);
        outputPositioningDone = false;
        setStopped(false);
    }

    public void onNotify() {
        // Commits the target of the last scheduled move as the real position; isAt compares
        // against these fields, not the interpolated ones.
        posx = getMoveStopx();
        posy = getMoveStopy();
        posz = getMoveStopz();

        // Stage 1: the vehicle is empty and stands at `to`, which has an entity ready to load, so
        // it stops and starts a timed input positioning. Every stage checks isError and inTransfer
        // again because an earlier stage may have changed them.
        if (!isError()) {
            if (!inTransfer() && isAt(to)) {
                if (!hasItem() && !isInputPositioningDone()) {
                    Entity entity = to.getAvailableLoadingEntity();
                    if (entity != null) {
                        stopVehicle();
                        startInputPositioning(to);
                    }
                }
            }
        }

        // Stage 2: positioning has finished, so the vehicle loads. If the loading entity went away
        // in the meantime it drives on; inputPositioningDone stays set until onInput clears it.
        if (!isError()) {
            if (!inTransfer() && isAt(to)) {
                if (!hasItem() && isInputPositioningDone()) {
                    Entity entity = to.getAvailableLoadingEntity();
                    if (entity != null) {
                        handleLoading(to, entity);
                    } else {
                        setStopped(false);
                    }
                }
            }
        }

        // Stage 3: mirrors stage 1 for unloading, asking `to` for a target that accepts the first
        // carried item.
        if (!isError()) {
            if (!inTransfer() && isAt(to)) {
                if (hasItem() && !isOutputPositioningDone()) {
                    Entity entity = to.getAvailableUnloadingEntity(getFirstItem());
                    if (entity != null) {
                        stopVehicle();
                        startOutputPositioning(to);
                    }
                }
            }
        }

        // Stage 4: unloads after output positioning, or drives on if no target accepts the item
        // any more.
        if (!isError()) {
            if (!inTransfer() && isAt(to)) {
                if (hasItem() && isOutputPositioningDone()) {
                    Entity entity = to.getAvailableUnloadingEntity(getFirstItem());
                    if (entity != null) {
                        handleUnloading(to, entity);
                    } else {
                        setStopped(false);
                    }
                }
            }
        }

        // Stage 5: hand-over to the next waypoint. An output request and a rail change are posted
        // at `to`, then an input request and a rail change at `next`. Only when both waypoints are
        // ready are the requests withdrawn and the waypoint passed; otherwise they stay posted and
        // the check runs again on the next notify.
        if (!isError()) {
            if (!inTransfer() && isAt(to) && !isStopped()) {
                VirtualEMSWaypoint next = to.nextWaypoint(this);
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
        }

        // Stage 6: the vehicle moves only if it is not positioning, not transferring and not
        // stopped, so a stopVehicle in stage 1 or 3 keeps it still during positioning.
        if (!isError()) {
            if (!isPositioning() && !inTransfer() && !isStopped()) {
                moveVehicle(to);
            }
        }
    }

    /**
     * Sets positioning, which stops stage 6 from moving the vehicle, and schedules the finish
     * event positioningTime clock units ahead with this vehicle as positioner and the waypoint as
     * entity.
     */
    public void startInputPositioning(VirtualEMSWaypoint waypoint) {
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
     * Same as startInputPositioning, but the event leads to onOutputPositioningFinished.
     */
    public void startOutputPositioning(VirtualEMSWaypoint waypoint) {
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
     * Event callback: movement may start again, and stage 2 may now load.
     */
    public void onInputPositioningFinished(Entity entity, Item item) {
        positioning = false;
        inputPositioningDone = true;
    }

    /**
     * Event callback: movement may start again, and stage 4 may now unload.
     */
    public void onOutputPositioningFinished(Entity entity, Item item) {
        positioning = false;
        outputPositioningDone = true;
    }

    /**
     * Moves the loading entity's first item onto this vehicle. The time comes from the item's
     * distance to the vehicle: 0.8 at transferSpeed 0.5 gives 0.8*1000/0.5 = 1600, and the long
     * cast drops any fraction.
     */
    public void handleLoading(VirtualEMSWaypoint waypoint, Entity entity) {
        Item item = entity.getFirstItem();
        core.logInfo(this, "loading item " + item + " from entity " + entity + " at " + waypoint);
        long time = (long) (distanceTo(item, this) * 1000 / transferSpeed);
        entity.moveItem(this, item, time);
    }

    /**
     * Mirror of handleLoading; the time is based on the item's distance to the receiving entity.
     */
    public void handleUnloading(VirtualEMSWaypoint waypoint, Entity entity) {
        Item item = getFirstItem();
        core.logInfo(this, "unloading item " + item + " to entity " + entity + " at " + waypoint);
        long time = (long) (distanceTo(item, entity) * 1000 / transferSpeed);
        moveItem(entity, item, time);
    }

    /**
     * Updates waypoint occupancy. The vehicle leaves the output list of the old `from`, moves from
     * the input list to the output list of `to`, and joins the input list of `next`. mustBrake
     * reads these lists to find the vehicles ahead.
     */
    public void passWaypoint(VirtualEMSWaypoint next) {
        if (from != null) {
            from.removeOutputVehicle(this);
        }
        to.removeInputVehicle(this);
        to.addOutputVehicle(this);
        next.addInputVehicle(this);
        setLayer(next.getLayer());

        from = to;
        to = next;
        // The new heading is the angle of the segment from the waypoint just passed to the new
        // target.
        oldAngle = newAngle;
        newAngle = MathUtils.anglePointToOrigin(
                from.getInterpolatedPosx(),
                from.getInterpolatedPosy(),
                to.getInterpolatedPosx(),
                to.getInterpolatedPosy());

        // Turns the carried item by the change in heading, so that 0 to 90 adds 90, and the item
        // keeps its direction relative to the vehicle.
        if (hasItem()) {
            getFirstItem().setRotation(getFirstItem().getRotation() + (newAngle - oldAngle));
        }
    }

    /**
     * Plans one reaction-delay step toward the waypoint. Speed changes by acceleration times delay
     * times 0.001 and is clamped between 0 and travelSpeed: acceleration 1 with delay 100 adds 0.1
     * per step.
     */
    public void moveVehicle(VirtualEMSWaypoint waypoint) {
        if (waypoint != null) {
            stopped = false;
            accelerating = false;
            deaccelerating = false;

            // mustBrake may itself set currentSpeed to 0 for a hard stop, in which case this
            // branch changes nothing further.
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

            // The step length is speed times delay times 0.001: at speed 1 and delay 100 the step
            // is 0.1.
            double distanceToWaypoint = distanceTo(waypoint);
            double maxDistance = currentSpeed * core.getReactionDelay() * 0.001;
            double startx = getInterpolatedPosx();
            double starty = getInterpolatedPosy();
            double startz = getInterpolatedPosz();
            double stopx = waypoint.getInterpolatedPosx();
            double stopy = waypoint.getInterpolatedPosy();
            double stopz = waypoint.getInterpolatedPosz();

            // If the waypoint is farther away than one step, the move stops part way along the
            // line at the ratio of the two: 0.1 of 2 gives 0.05 of the offset.
            if (maxDistance < distanceToWaypoint) {
                double ratio = maxDistance / distanceToWaypoint;
                setMoving(true);
                setMoveStartx(startx);
                setMoveStarty(starty);
                setMoveStartz(startz);
                setMoveStopx(startx - (ratio * (startx - stopx)));
                setMoveStopy(starty - (ratio * (starty - stopy)));
                setMoveStopz(startz - (ratio * (startz - stopz)));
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

    /**
     * Freezes the vehicle where it is drawn now: move start and stop are the same point and the
     * same time, so the next onNotify keeps that position. currentSpeed is left unchanged.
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
     * Looks ahead from `waypoint` along the route to find the nearest other vehicle and the
     * nearest waypoint where the vehicle must stop or slow down. As side effects, it posts
     * capacity requests and rail-change preparations at waypoints within braking distance, so the
     * waypoints can get ready before the vehicle arrives.
     */
    public boolean mustBrake(VirtualEMSWaypoint waypoint) {
        double brakeDistance = MathUtils.brakeDistance(currentSpeed, travelAcceleration);
        // The look-ahead range is the braking distance plus the required gap, because a vehicle
        // farther away than that cannot force braking yet.
        double safeDistance = brakeDistance + vehicleDistance;
        double totalDistance = 0.0;
        Entity last = this;
        VirtualEMSWaypoint curr = waypoint;
        VirtualEMSWaypoint next = null;
        double distanceToNextVehicle = Double.POSITIVE_INFINITY;
        double distanceToNextWaypoint = Double.POSITIVE_INFINITY;

        // The walk ends at the end of the route, once the distance covered passes safeDistance, or
        // once both a vehicle and a stopping point have been found.
        while (curr != null && totalDistance <= safeDistance) {
            if (distanceToNextVehicle == Double.POSITIVE_INFINITY) {
                // Vehicles heading toward `curr` are the ones on the segment ending at `curr`;
                // their distance is counted from the previous point of the walk.
                for (VirtualEMSVehicle vehicle : curr.getInputVehicles()) {
                    if (vehicle != this) {
                        double distanceToVehicle = totalDistance + last.distanceTo(vehicle);
                        // On the first segment, this vehicle shares the segment with the others,
                        // so only vehicles at least as close to the waypoint as this one, meaning
                        // ahead of it, count.
                        if (curr == waypoint) {
                            if (vehicle.distanceTo(waypoint) <= distanceTo(waypoint) && distanceToVehicle < safeDistance && distanceToVehicle < distanceToNextVehicle) {
                                distanceToNextVehicle = distanceToVehicle;
                            }
                        } else {
                            if (distanceToVehicle < safeDistance && distanceToVehicle < distanceToNextVehicle) {
                                distanceToNextVehicle = distanceToVehicle;
                            }
                        }
                    }
                }
            }

            // The route branch is chosen by the waypoint for this vehicle; null means the route
            // ends at `curr`.
            next = curr.nextWaypoint(this);

            if (distanceToNextWaypoint == Double.POSITIVE_INFINITY) {
                double distanceToCurrent = totalDistance + last.distanceTo(curr);
                // Speed limit at the waypoint is travelSpeed times its speed factor, for example 1
                // * 0.5 = 0.5. If the vehicle is faster and close enough that it must start
                // slowing to that limit, the waypoint becomes the stopping point.
                double maxspeedAtCurrent = travelSpeed * curr.getSpeedFactor();

                if (currentSpeed > maxspeedAtCurrent && distanceToCurrent <= MathUtils.brakeDistance(currentSpeed, maxspeedAtCurrent, travelAcceleration)) {
                    distanceToNextWaypoint = distanceToCurrent;
                }

                // A waypoint with no successor is a place the vehicle has to stop at.
                if (next == null) {
                    if (distanceToCurrent <= brakeDistance) {
                        distanceToNextWaypoint = distanceToCurrent;
                    }
                }

                // A waypoint where an empty vehicle could load, or a loaded one could unload, is a
                // stopping point when it lies within braking distance.
                if (!this.hasItem() && curr.getAvailableLoadingEntity() != null) {
                    if (distanceToCurrent <= brakeDistance) {
                        distanceToNextWaypoint = distanceToCurrent;
                    }
                }

                if (this.hasItem() && curr.getAvailableUnloadingEntity(getFirstItem()) != null) {
                    if (distanceToCurrent <= brakeDistance) {
                        distanceToNextWaypoint = distanceToCurrent;
                    }
                }

                // A full output side here, or a full input side at the next waypoint, blocks
                // passage; the request is posted so the waypoint knows the vehicle is waiting.
                if (next != null && !curr.hasOutputCapacity()) {
                    if (distanceToCurrent <= brakeDistance) {
                        curr.addOutputRequest(this);
                        distanceToNextWaypoint = distanceToCurrent;
                    }
                }

                if (next != null && !next.hasInputCapacity()) {
                    if (distanceToCurrent <= brakeDistance) {
                        next.addInputRequest(this);
                        distanceToNextWaypoint = distanceToCurrent;
                    }
                }

                // A rail that still has to be switched is a stopping point too, and the switch is
                // asked for early so it can be done before the vehicle arrives.
                if (next != null && curr.needOutputRailSwitch(next)) {
                    if (distanceToCurrent <= brakeDistance) {
                        curr.addOutputRequest(this);
                        curr.prepareOutputRail(this, next);
                        distanceToNextWaypoint = distanceToCurrent;
                    }
                }

                if (next != null && next.needInputRailSwitch(curr)) {
                    if (distanceToCurrent <= brakeDistance) {
                        next.addInputRequest(this);
                        next.prepareInputRail(this, curr);
                        distanceToNextWaypoint = distanceToCurrent;
                    }
                }
            }

            // Moves the walk on by one segment; `last` ends up as the final waypoint reached.
            totalDistance += last.distanceTo(curr);
            last = curr;
            curr = next;

            if (distanceToNextVehicle != Double.POSITIVE_INFINITY && distanceToNextWaypoint != Double.POSITIVE_INFINITY) {
                break;
            }
        }

        // Vehicles that have already left the final waypoint reached count as well, measured from
        // that waypoint.
        if (last instanceof VirtualEMSWaypoint) {
            VirtualEMSWaypoint stop = (VirtualEMSWaypoint) last;
            for (VirtualEMSVehicle vehicle : stop.getOutputVehicles()) {
                double distanceToVehicle = totalDistance + stop.distanceTo(vehicle);
                if (distanceToVehicle < safeDistance && distanceToVehicle < distanceToNextVehicle) {
                    distanceToNextVehicle = distanceToVehicle;
                }
            }
        }

        // Hard stops come first and set the speed to 0: the gap is at or below vehicleDistance, or
        // the vehicle is already on a stopping point. Gradual braking comes next. Example: gap 1.5
        // and braking distance 0.5 give a safe distance of 2.0, so a vehicle 1.8 ahead causes
        // braking and one 1.2 ahead causes a stop.
        if (distanceToNextVehicle <= vehicleDistance) {
            currentSpeed = 0;
            return true;
        }

        if (distanceToNextWaypoint <= 0) {
            currentSpeed = 0;
            return true;
        }

        if (distanceToNextVehicle <= safeDistance) {
            return true;
        }

        if (distanceToNextWaypoint <= brakeDistance) {
            return true;
        }

        return false;
    }

    /**
     * True only for the current target `to`, and only when each committed coordinate is within
     * 0.01 of it, so any other waypoint gives false.
     */
    public boolean isAt(VirtualEMSWaypoint waypoint) {
        double tolerance = 0.01;
        if (waypoint != null) {
            if (waypoint == to && Math.abs(posx - waypoint.getInterpolatedPosx()) < tolerance
                    && Math.abs(posy - waypoint.getInterpolatedPosy()) < tolerance && Math.abs(posz - waypoint.getInterpolatedPosz()) < tolerance) {
                return true;
            }
        }
        return false;
    }

    /**
     * Destination of the first carried item, or an empty string if the vehicle is empty.
     */
    public String getCurrentDestination() {
        Item item = getFirstItem();
        if (item != null) {
            return VirtualUtils.getDestination(item);
        }
        return "";
    }

    /**
     * Error outranks busy, and busy, meaning positioning or transferring, outranks idle.
     */
    public Color getBackgroundColor() {
        if (isError()) {
            return core.entityErrorColor;
        } else if (isPositioning()) {
            return core.entityBusyColor;
        } else if (inTransfer()) {
            return core.entityBusyColor;
        } else {
            return core.entityIdleColor;
        }
    }

    /**
     * Draws the footprint polygon and then a marker one sixth of its size near corner 2: green
     * while accelerating, red while braking. The code reads corners 0 to 3, so the polygon needs
     * at least four points.
     */
    public void onDraw(Graphics g, Viewport viewport) {
        getViewportPolygon(viewport, xpointsi, ypointsi);
        if (!transparent) {
            g.setColor(getBackgroundColor());
            g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
        }
        g.setColor(getForegroundColor());
        g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
        if (viewport.showDetails(core)) {
            g.drawString(getId(), xpointsi[3], ypointsi[3] + 14);
        }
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

    /**
     * Adds the runtime state to the tooltip, one HTML line per value.
     */
    public String getToolTip() {
        return super.getToolTip() + "<br>from=" + getFrom() + "<br>to=" + getTo() + "<br>item=" + getFirstItem() + "<br>currentSpeed=" + getCurrentSpeed() + "<br>accelerating=" + isAccelerating() + "<br>deaccelerating=" + isDeaccelerating();
    }

    /**
     * Depends on onReset having resolved `to`. It reports a start waypoint id that is unknown, and
     * adds one message for each other vehicle configured with the same start id.
     */
    public void onValidate(List<ValidationMessage> results) {
        super.onValidate(results);
        if (to == null) {
            results.add(new ValidationMessage(this, "initialWaypoint", "initial waypoint '" + getInitialWaypoint() + "' not found"));
        } else {
            for (Entity entity : core.getEntities()) {
                if (entity instanceof VirtualEMSVehicle) {
                    if (entity != this) {
                        VirtualEMSVehicle vehicle = (VirtualEMSVehicle) entity;
                        if (vehicle.getInitialWaypoint().equals(initialWaypoint)) {
                            results.add(new ValidationMessage(this, "initialWaypoint", "initial waypoint '" + getInitialWaypoint() + "' is already used by " + vehicle));
                        }
                    }
                }
            }
        }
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

    public VirtualEMSWaypoint getFrom() {
        return from;
    }

    public void setFrom(VirtualEMSWaypoint from) {
        this.from = from;
    }

    public VirtualEMSWaypoint getTo() {
        return to;
    }

    /**
     * Setting `to` directly skips the occupancy list updates that passWaypoint makes.
     */
    public void setTo(VirtualEMSWaypoint to) {
        this.to = to;
    }
}
