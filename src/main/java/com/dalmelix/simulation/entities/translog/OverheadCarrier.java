package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.translog.OverheadCarrierRuntimeDialog;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.DrawUtils;
import com.dalmelix.simulation.utils.MathUtils;
import com.obtedor.ocs.telegram.ThicknessCategory;

import java.awt.Color;
import java.awt.Graphics;
import java.util.LinkedList;
import java.util.Objects;

import javax.swing.JFrame;

/**
 * The OverheadCarrier class represents the carriers (transport units) used in the overhead circulation conveyor.
 * <p>
 * A carrier moves from one overhead entity ("from") towards the next one ("to"). After reaching the "to" entity, the
 * entity is visited and the carrier is passed on to the next entity supplied by it.
 * </p>
 */
public class OverheadCarrier extends Entity {
    private static final long serialVersionUID = 1L;

    static final double DEFAULT_CARRIER_THICKNESS = 0.05;

    /** The carrier ID. */
    protected String carrierId;
    /** The carrier type. */
    protected int tuType;
    /** <code>R(ed)</code> component of customized color, 0..255. */
    protected int colorR = 255;
    /** <code>G(reen)</code> component of customized color, 0..255. */
    protected int colorG = 255;
    /** <code>B(lue)</code> component of customized color, 0..255. */
    protected int colorB = 255;
    /** Transparency of customized color, 0..255. */
    protected int colorT = 255;

    /** The overhead entity the carrier is on or moving away from. */
    @RuntimeState
    protected transient AbstractOverheadEntity from;
    /** The current output port of <code>from</code>. */
    @RuntimeState
    protected transient int fromOutputPort;
    /** The overhead entity the carrier is moving towards. */
    @RuntimeState
    protected transient AbstractOverheadEntity to;
    /** The current input port of <code>to</code>. */
    @RuntimeState
    protected transient int toInputPort;

    /** The carrier rotation angle when leaving the last waypoint. */
    @RuntimeState
    protected transient double oldAngle;
    /** The carrier rotation angle when approaching the next waypoint. */
    @RuntimeState
    protected transient double newAngle;

    /** Custom background color derived from colorR/G/B. */
    protected transient Color customBackgroundColor;
    /** Custom text color derived from colorR/G/B. */
    protected transient Color customTextColor;

    /** The ID for destination determination, assigned by control reader. */
    @RuntimeState
    protected transient int internalId;
    /** The order to which this carrier belongs. */
    @RuntimeState
    protected transient int orderNumber;
    /** The key for multi tu orders, assigned by control reader. */
    @RuntimeState
    protected transient long mfsKey;

    /** Indicates if the last control reader carrier enable was for allowed ingoing carrier. */
    @RuntimeState
    protected transient boolean ingoingAllowed;

    /** Minimum distance between center of two carrier in front of each other. */
    @RuntimeState
    protected transient double carrierMinDistance;

    /** The type of no-read logic this carrier should run through. */
    @RuntimeState
    transient OverheadCarrierNoReadType noReadType;
    /** The ID which will be always read on this carrier. */
    @RuntimeState
    protected transient String noReadId;

    /** The target entity of this carrier. */
    @RuntimeState
    protected transient Entity target;
    /** The speed at which the carrier moves towards the next entity. */
    @RuntimeState
    protected transient double toSpeed;
    /** The direction vector, x component, from the last edge. */
    @RuntimeState
    protected transient double directionX;
    /** The direction vector, y component, from the last edge. */
    @RuntimeState
    protected transient double directionY;
    /** The direction vector, z component, from the last edge. */
    @RuntimeState
    protected transient double directionZ;
    /** The carrier in front of this on one of the following edges. */
    @RuntimeState
    protected transient OverheadCarrier carrierInFront;
    /** The carrier behind this on one of the previous edges. */
    @RuntimeState
    protected transient OverheadCarrier carrierBehind;
    /** The distance to the nearest carrier in front of it on one of the following edges. */
    @RuntimeState
    protected transient double distanceToCarrierInFront;

    /**
     * The distance up to which this carrier searches successor connections for any carriers and obstacles.
     */
    @RuntimeState
    protected transient double safeDistance;

    /** Indicates if the carrier has moved in by an accumulation input. */
    @RuntimeState
    protected transient boolean accumulationInput;

    /// Thickness category of the carrier, used to calculate sizex.
    @RuntimeState
    private ThicknessCategory thicknessCategory = ThicknessCategory.UNKNOWN;

    /// Marks this carrier as stuck. Stuck carriers cannot be moved.
    @RuntimeState
    private boolean stuck;

    @RuntimeState
    private boolean untracked;
    @RuntimeState
    private boolean trackingError;

    /// true if this accumulation carrier has been separated at the current ingoing module
    @RuntimeState
    private boolean separated;

    private transient OverheadMetadata metadata;
    private transient PassEntityVisitor passEntityVisitor;

    /**
     * Visitor that passes this carrier on to the next overhead entity once it has arrived at the visited entity.
     */
    private class PassEntityVisitor implements OverheadEntityVisitor {

        @Override
        public void defaultVisit(final AbstractOverheadEntity to) {
            // A null next means the carrier is not yet at the entity, or the entity or its
            // successor cannot take it now. The visit is then retried on a later notify.
            final AbstractOverheadEntity next = next(to);
            if(next == null) {
                return;
            }
            // The disappear check runs only after a next entity is known. A carrier is therefore
            // removed only at a point where it could otherwise have moved on.
            if(to.shallCarrierDisappear(OverheadCarrier.this)) {
                enqueueRemoval();
                return;
            }
            passOverheadEntity(next);
            // Evaluated after passing, so braking is judged against the new "to" entity.
            moving = !mustBrake();
        }

        @Override
        public void visit(final OverheadWaypoint to) {
            final AbstractOverheadEntity next = next(to);
            if(next == null) {
                return;
            }
            // The stuck check comes before the disappear check. A carrier that gets stuck is
            // neither removed nor passed in this visit.
            if(shallGetStuck(to)) {
                getStuck(to);
                return;
            }
            if(to.shallCarrierDisappear(OverheadCarrier.this)) {
                enqueueRemoval();
                return;
            }
            passOverheadEntity(next);
            moving = !mustBrake();
        }

        @Override
        public void visit(final OverheadCarrierControlReader to) {
            final AbstractOverheadEntity next = next(to);
            if(next == null) {
                return;
            }
            // Assigned on every pass, so an earlier untracked flag can also be cleared here.
            untracked = to.shallCarrierBecomeUntracked(OverheadCarrier.this);
            if(to.shallCarrierDisappear(OverheadCarrier.this)) {
                enqueueRemoval();
                return;
            }
            passOverheadEntity(next);
            moving = !mustBrake();
        }

        @Override
        public void visit(final OverheadActiveDynamicBufferSwitch to) {
            final AbstractOverheadEntity next = next(to);
            if(next == null) {
                return;
            }
            untracked = to.shallCarrierBecomeUntracked(OverheadCarrier.this);
            if(to.shallCarrierDisappear(OverheadCarrier.this)) {
                enqueueRemoval();
                return;
            }
            passOverheadEntity(next);
            moving = !mustBrake();
        }

        @Override
        public void visit(final OverheadPassiveDynamicBufferSwitch to) {
            final AbstractOverheadEntity next = next(to);
            if(next == null) {
                return;
            }
            untracked = to.shallCarrierBecomeUntracked(OverheadCarrier.this);
            if(to.shallCarrierDisappear(OverheadCarrier.this)) {
                enqueueRemoval();
                return;
            }
            passOverheadEntity(next);
            moving = !mustBrake();
        }

        @Override
        public void visit(final OverheadCarrierThicknessMeasurement to) {
            final AbstractOverheadEntity next = next(to);
            if(next == null) {
                return;
            }
            untracked = to.shallCarrierBecomeUntracked(OverheadCarrier.this);
            if(to.shallCarrierDisappear(OverheadCarrier.this)) {
                enqueueRemoval();
                return;
            }
            passOverheadEntity(next);
            moving = !mustBrake();
        }

        @Override
        public void visit(final OverheadCarrierIngoingModule to) {
            // Separation is checked at most once per ingoing module. `separated` is reset in
            // passOverheadEntity, so each module starts again with false.
            if(isAccumulationInput() && !separated && to.isWithinInputStopDistance(OverheadCarrier.this)
                    && to.hasOrder(OverheadCarrier.this) && to.isAllowedIngoing(OverheadCarrier.this)) {
                // On a separation error the carrier is not passed on. `separated` stays false, so
                // the whole check runs again on the next visit.
                if(to.shallCarrierCauseSeparationError(OverheadCarrier.this)) {
                    separated = false;
                    to.onSeparationError(OverheadCarrier.this);
                    return;
                }
                separated = true;
            }

            final AbstractOverheadEntity next = next(to);
            if(next == null) {
                return;
            }
            // Non-accumulation carriers always leave this module tracked.
            untracked = isAccumulationInput() && to.shallCarrierBecomeUntracked(OverheadCarrier.this);
            if(to.shallCarrierDisappear(OverheadCarrier.this)) {
                enqueueRemoval();
                return;
            }
            passOverheadEntity(next);
            moving = !mustBrake();
        }

        @Override
        public void visit(final OverheadCarrierOutgoingModule to) {
            AbstractOverheadEntity next = next(to);
            if(next == null) {
                return;
            }
            if(to.shallCarrierDisappear(OverheadCarrier.this)) {
                enqueueRemoval();
                return;
            }
            // A lane-full error can only redirect a carrier headed for the accumulation output,
            // and only without forced exit. It is sent to the default output instead.
            if(!to.isForcedExit() && next == to.getAccumulationOutput()
                    && to.shallCarrierHaveLaneFullError(OverheadCarrier.this)) {
                next = to.getDefaultOutput();
            } else if(to.shallCarrierHaveTrackingError(OverheadCarrier.this)) {
                trackingError = true;
                // a tracking error sends the carrier to the other output
                next = otherOutput(to, next);
            }
            passOverheadEntity(next);
            moving = !mustBrake();
        }

        /**
         * Any output other than the default one maps to the default output. The default output
         * maps to the non-default output.
         */
        private AbstractOverheadEntity otherOutput(final OverheadCarrierOutgoingModule outgoing,
                final AbstractOverheadEntity currentOutput) {
            if(currentOutput == outgoing.getDefaultOutput()) {
                return outgoing.getNonDefaultOutput();
            } else {
                return outgoing.getDefaultOutput();
            }
        }

        /**
         * Returns {@code true} iff an accumulation carrier tries to pass a waypoint that makes it stuck
         *
         * @param entity
         *        the waypoint
         * @return {@code true} iff this carrier gets stuck in front of the waypoint
         */
        private boolean shallGetStuck(OverheadWaypoint entity) {
            if(!isAccumulationInput()) {
                return false;
            }
            // Requires a positive stuck duration, so a carrier never gets stuck without a release
            // event being scheduled.
            return entity.getStuckDuration() > 0 && entity.shallCarrierGetStuck(OverheadCarrier.this);
        }

        /**
         * Let this carrier get stuck for the specified duration
         *
         * @param entity
         *        the blocking waypoint the carrier gets stuck in front of
         */
        private void getStuck(OverheadWaypoint entity) {
            // Carrier gets stuck
            stuck = true;
            // If the stuck duration is positive a new event is created to give the carrier free
            if(entity.getStuckDuration() > 0) {
                // The release event clears `stuck` unconditionally. It also ends a stuck state set
                // meanwhile through setStuck.
                core.addEvent(new Event(core.getTime() + entity.getStuckDuration()) {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void onEvent() {
                        // Carrier is no longer stuck but can wait in front of a blocking waypoint
                        stuck = false;
                    }
                });
            }
        }

        /**
         * Returns the next entity or {@code null} iff the carrier cannot move.
         * @param to
         *        the entity
         * @return the next entity or {@code null}
         */
        private AbstractOverheadEntity next(AbstractOverheadEntity to) {
            // The carrier must be within 0.01 of the entity on every axis before any successor is
            // asked.
            if(!isAtEntity(to)) {
                return null;
            }
            final AbstractOverheadEntity next = to.nextOverheadEntity(OverheadCarrier.this, from);
            if(next == null || !to.readyForCarrierOutput(OverheadCarrier.this, next)
                    || !next.readyForCarrierInput(OverheadCarrier.this, to)) {
                return null;
            }
            return next;
        }

        /**
         * Enqueues a removal event for this carrier
         */
        private void enqueueRemoval() {
            // Removal is deferred to an event at the current time instead of being done inside the
            // visit. The destroy call therefore runs after the current visit has returned.
            core.addEvent(new Event(core.now()) {
                private static final long serialVersionUID = 1L;

                @Override
                public void onEvent() {
                    // The carrier is dropped from the editor selection before it is destroyed.
                    Animation.getCurrentInstance().getSelectedEntities().remove(OverheadCarrier.this);
                    OverheadUtils.destroyOverheadCarrier(OverheadCarrier.this);
                }
            });
        }
    }

    /**
     * Creates a carrier with default size.
     */
    public OverheadCarrier() {
        // sizex is the thickness along the track. setThicknessCategory later replaces it with the
        // value for the category.
        sizex = DEFAULT_CARRIER_THICKNESS;
        sizey = 0.5;
        sizez = 1.0;
        passEntityVisitor = new PassEntityVisitor();
    }

    @Override
    public String getCategory() {
        return "Overhead";
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();
        setStringProperty("carrierId", carrierId, "Overhead");
        setIntegerProperty("tuType", tuType, 0, "Overhead");
    }

    @Override
    public void onPropertiesChanged() {
        carrierId = getStringProperty("carrierId");
        tuType = getIntegerProperty("tuType");

        super.onPropertiesChanged();
    }

    @Override
    public void onReset() {
        super.onReset();
        from = null;
        to = null;
        fromOutputPort = -1;
        toInputPort = -1;
        oldAngle = 0;
        newAngle = 0;

        // With the default sizes this gives min(0.05, 0.5) = 0.05. The 0.15 fallback applies only
        // when a size is negative.
        carrierMinDistance = Math.min(sizex, sizey);
        if(carrierMinDistance < 0.0) {
            carrierMinDistance = 0.15;
        }

        resetControlReaderData();
        initializeCustomColors();

        // Registration at the core happens on every reset, after the runtime state above has been
        // cleared.
        core.addNotifier(this);
        carrierInFront = null;
        distanceToCarrierInFront = -1.0;
        noReadType = OverheadCarrierNoReadType.NORMAL;
        noReadId = "";

        // The first OverheadMetadata entity wins, with OverheadMetadata.DEFAULT if there is none.
        // metadata is only set here, and setThicknessCategory depends on it.
        metadata = getCore().getEntitiesByClass(OverheadMetadata.class).stream()
                .findFirst().orElse(OverheadMetadata.DEFAULT);

        stuck = false;
        separated = false;
    }

    @Override
    public boolean isWireFrameDrawAsItem() {
        return true;
    }

    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        drawPolygon(g, viewport);
        if(viewport.showDetails(core)) {
            drawDetails(g, viewport);
        }
    }

    public void drawPolygon(Graphics g, Viewport viewport) {
        getViewportPolygon(viewport, xpointsi, ypointsi);

        if(!transparent) {
            // The fill is drawn only at scales of 25 and above. The outline is always drawn.
            if(viewport.getScale() >= 25.0) {
                g.setColor(getBackgroundColor());
                g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
            }
        }

        g.setColor(getForegroundColor());
        g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
    }

    public void drawDetails(Graphics g, Viewport viewport) {
        drawRotatedString(g, carrierId, 0, 4, 14);
        if(internalId > 0) {
            drawRotatedString(g, "[" + internalId + "]", 0, 4, 28);
        }
        String ffo = (String)tags.get("FFO");
        if(ffo != null) {
            drawRotatedString(g, ffo, 0, 4, internalId > 0 ? 42 : 28);
        }
    }

    @Override
    public Color getBackgroundColor() {
        // Color priority: error or no-read first, then an order at the "to" entity, then the
        // custom color, then idle.
        if(error || isNoRead()) {
            return core.entityErrorColor;
        } else if(to != null && to.hasOrder(this)) {
            return core.entityOccupiedColor2;
        } else if(customBackgroundColor != null) {
            return customBackgroundColor;
        } else {
            return core.entityIdleColor;
        }
    }

    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new OverheadCarrierRuntimeDialog(parent);
    }

    @Override
    public void onNotify() {
        // Carrier will only move if there is a to entity and the carrier is not stuck
        if(to == null || stuck) {
            return;
        }

        // A carrier that has stopped behind a stopped carrier stays idle until that carrier moves
        // again.
        if(moving || carrierInFront == null || carrierInFront.isMoving()) {
            // Snaps to the end of the previous step, so the visit below sees the position actually
            // reached.
            posx = moveStopx;
            posy = moveStopy;
            posz = moveStopz;

            // The visit comes before the new step. When the entity is passed, moveCarrier already
            // aims at the new "to".
            to.onVisited(passEntityVisitor);

            moveCarrier();
        }
    }

    @Override
    public boolean isMoving() {
        // A stuck carrier counts as not moving, so carriers behind it treat it as stopped.
        return super.isMoving() && !stuck;
    }

    /**
     * Passes the overhead entity: deregisters the carrier from the "from" and "to" entities, registers it at the output
     * port of "to" and the input port of "next", and updates layer and rotation.
     *
     * @param next
     *        the next overhead entity in the path
     */
    public void passOverheadEntity(final AbstractOverheadEntity next) {
        // Order matters. The carrier is deregistered first, and onCarrierPassed still sees the old
        // "from" before the fields shift below.
        if(from != null) {
            from.removeOutputCarrier(this);
        }

        to.removeInputCarrier(this);
        if(core.isDebugLog()) {
            core.logDebug(this, "passOverheadEntity " + to.getId() + " next is " + next.getId());
        }
        to.onCarrierPassed(this, next, from);

        // Register this carrier at the output port of the passed entity
        fromOutputPort = to.getOutputPort(next);
        // Whether the output port is an accumulation output is read at the passed entity and
        // handed to the next entity's input registration.
        final boolean accumulation = to.isAccumulationOutput(fromOutputPort);
        to.addOutputCarrier(this, fromOutputPort);

        // Register this carrier at the input port of the next entity
        toInputPort = next.getInputPort(to);
        next.addInputCarrier(this, toInputPort, accumulation);
        setLayer(next.getLayer());

        from = to;
        to = next;

        oldAngle = newAngle;
        // The carrier and its item turn by the angle difference. From 90 to 180 adds 90 to both
        // rotations.
        newAngle = (double)from.getOutputAngles().get(fromOutputPort);
        if(hasItem()) {
            // Rotate item
            final Item item = getFirstItem();
            item.setRotation(item.getRotation() + (newAngle - oldAngle));
        }
        rotation += (newAngle - oldAngle);

        // Clears the separation mark, so the next ingoing module checks this carrier afresh.
        separated = false;
    }

    /**
     * Returns the current output port of the "from" waypoint, if the carrier was registered there. Otherwise return
     * <code>-1</code>.
     *
     * @param entity
     *        the entity to test
     * @return the current output port of the "from" waypoint, or <code>-1</code>
     */
    public int getFromOutputPort(AbstractOverheadEntity entity) {
        // -1 whenever the given entity is not the current "from", even if the carrier was
        // registered there earlier.
        return (from == entity ? fromOutputPort : -1);
    }

    /**
     * Returns the current input port of the "to" waypoint, if the carrier was registered there. Otherwise return <code>
     * -1</code>.
     *
     * @param entity
     *        the entity to test
     * @return the current input port of the "to" waypoint, or <code>-1</code>
     */
    public int getToInputPort(AbstractOverheadEntity entity) {
        return (to == entity ? toInputPort : -1);
    }

    /**
     * Sets the current input port of the "to" waypoint.
     *
     * @param toInputPort
     *        the new current input port of the "to" waypoint
     */
    public void setToInputPort(final int toInputPort) {
        this.toInputPort = toInputPort;
    }

    /**
     * Determines the speed at which the circulation conveyor will run when this carrier enters it.
     *
     * @param toEntity
     *        the entity through which we enter the circulation conveyor
     *
     * @return the designated speed when entering from the specified waypoint
     */
    public double determineSpeed(final AbstractOverheadEntity toEntity) {
        // The circulation conveyor speed is used only when the conveyor exists and has a positive
        // path length.
        if(toEntity.getCirculationConveyor() != null
                && toEntity.getCirculationConveyor().getTotalConveyorPathLength() > 0) {
            return toEntity.getCirculationConveyor().getAdjustedCarrierSpeed();
        } else {
            return toEntity.getInputCarrierSpeed();
        }
    }

    @Override
    public double getInterpolatedPosx() {
        // Once the step time has elapsed, the step target is reported even before onNotify has
        // copied it into posx.
        if(moving && core.getTime() >= moveStopTime) {
            return moveStopx;
        }
        return posx;
    }

    @Override
    public double getInterpolatedPosy() {
        if(moving && core.getTime() >= moveStopTime) {
            return moveStopy;
        }
        return posy;
    }

    @Override
    public double getInterpolatedPosz() {
        if(moving && core.getTime() >= moveStopTime) {
            return moveStopz;
        }
        return posz;
    }

    /**
     * Performs carrier-specific attempt to start carrier moving.
     */
    public void moveCarrier() {
        // The distance to the carrier in front is refreshed only in the three cases below.
        // Otherwise `moving` and the stored distance keep their previous values.
        if(carrierInFront == null) {
            moving = !mustBrake();
        }
        // The carrier in front is the first in line: update the distance to it
        else if(carrierInFront.carrierInFront == null) {
            distanceToCarrierInFront = distanceTo(carrierInFront);
            moving = !mustBrake();
        }
        // The distance is only necessary when one of the two carriers stops or starts moving again
        else if(carrierInFront.isMoving() != moving) {
            distanceToCarrierInFront = distanceTo(carrierInFront);
            moving = !mustBrake();
        }

        if(moving) {
            moveStartx = posx;
            moveStarty = posy;
            moveStartz = posz;

            // Calculates the x,y,z coordinates of the next step
            moveStopx = to.getPosx();
            moveStopy = to.getPosy();
            moveStopz = to.getPosz();
            final double distanceToWaypoint = MathUtils.distance(posx, posy, posz, moveStopx, moveStopy, moveStopz);
            // With toSpeed 0.5 and a reaction delay of 100, one step covers at most 0.5 * 100 *
            // 0.001 = 0.05.
            final double maxDistance = toSpeed * core.getReactionDelay() * 0.001;

            // If the distance to the next waypoint is larger than can be passed within this reaction step then it adjusts
            // to the maximum distance
            if(maxDistance < distanceToWaypoint) {
                // With a waypoint 0.2 away and a step limit of 0.05, the ratio is 0.25. The step
                // then stops a quarter of the way along the straight line.
                final double ratio = (maxDistance / distanceToWaypoint);
                moveStopx = posx - ratio * (posx - moveStopx);
                moveStopy = posy - ratio * (posy - moveStopy);
                moveStopz = posz - ratio * (posz - moveStopz);
            }

            // May replace the step target computed above when the carrier in front is closer than
            // the minimum center distance.
            followBehindPredecessor();

            moveStartTime = core.getTime();
            // Every step lasts exactly one reaction delay, however short the distance.
            moveStopTime = moveStartTime + core.getReactionDelay();
        }
    }

    /**
     * Maintains safe distance behind predecessor based on the previous position of the predecessor.
     */
    private void stopBehindPredecessor() {

        // If this carrier is too close to the one in front we adjust the position so they do not intersect
        if(getCarrierInFront() != null && from != null && to != null) {
            // Half of each thickness. Two default carriers give 0.5 * (0.05 + 0.05) = 0.05.
            final double minDistanceToPredecessor = 0.5 * (getCarrierInFront().getSizex() + this.getSizex());

            if(distanceToCarrierInFront < minDistanceToPredecessor) {
                final double fromX = carrierInFront.getPosx();
                final double fromY = carrierInFront.getPosy();
                final double fromZ = carrierInFront.getPosz();

                posx = fromX - minDistanceToPredecessor * directionX;
                posy = fromY - minDistanceToPredecessor * directionY;
                posz = fromZ - minDistanceToPredecessor * directionZ;
            }
        }
    }

    /**
     * Adjusts the target of the current move step based on the position of the predecessor.
     */
    private void followBehindPredecessor() {

        // If this carrier is too close to the one in front we adjust the move target
        if(getCarrierInFront() != null && from != null && to != null) {
            // Same minimum as in stopBehindPredecessor. Here the step target is moved instead of
            // the current position.
            final double minDistanceToPredecessor = 0.5 * (getCarrierInFront().getSizex() + this.getSizex());
            if(distanceToCarrierInFront < minDistanceToPredecessor) {
                final double fromX = carrierInFront.getPosx();
                final double fromY = carrierInFront.getPosy();
                final double fromZ = carrierInFront.getPosz();

                moveStopx = fromX - minDistanceToPredecessor * directionX;
                moveStopy = fromY - minDistanceToPredecessor * directionY;
                moveStopz = fromZ - minDistanceToPredecessor * directionZ;
            }
        }
    }

    /**
     * Returns the current distance from the carrier to the edge start.
     */
    public double getEdgeDistance() {
        return MathUtils.distance(posx, posy, posz, from.getPosx(), from.getPosy(), from.getPosz());
    }

    /**
     * Returns the current remaining distance from the carrier to the edge end.
     */
    public double getRemainingEdgeDistance() {
        return MathUtils.distance(to.getPosx(), to.getPosy(), to.getPosz(), posx, posy, posz);
    }

    /**
     * Returns <code>true</code> if this carrier has to brake, e.g. because the next carrier is too close or an entity
     * ahead cannot be passed.
     */
    public boolean mustBrake() {
        // Only non-accumulation carriers heading into a circulation conveyor unit wait for the
        // conveyor. Accumulation carriers skip this.
        if(!accumulationInput && to.getCirculationConveyorUnitNumber() > 0) {
            // Circulation conveyor might not be established yet at start up
            if(to.getCirculationConveyor() == null) {
                return true;
            }

            // do not approach stopped circulation conveyor
            if(to.getCirculationConveyor().isStopped()) {
                return true;
            }
        }

        double distanceToNextCarrier = Double.POSITIVE_INFINITY;
        double distanceToNextEntity = Double.POSITIVE_INFINITY;
        // The search starts on the current edge. Without a "from" entity, "to" also serves as the
        // previous entity.
        AbstractOverheadEntity next = to, curr = (from == null ? to : from);
        OverheadCarrier nextCarrier = carrierInFront;
        // A known carrier in front uses the stored distance, and no successor search takes place.
        if(nextCarrier != null) {
            distanceToNextCarrier = distanceToCarrierInFront;
        } else {
            double nextDistance = distanceTo(to);
            // The search runs only when "to" is within the safe distance or the input stop
            // distance. The negated comparison also triggers the search when a distance is NaN.
            if(!(nextDistance > safeDistance) || !(nextDistance > to.getInputStopDistance(this))) {
                // Search the following entities within the safe distance for carriers and obstacles
                double totalDistance = nextDistance;
                Entity last = this;
                AbstractOverheadEntity nextNext = null;
                // Walks successors while the summed edge length stays within the safe distance. It
                // stops at the first input port holding carriers.
                while(totalDistance <= safeDistance) {
                    // Check for a carrier in front, on later edges
                    nextNext = next.nextOverheadEntity(this, curr);
                    // Only the first blocking point is recorded: no successor, no output capacity,
                    // or no input capacity.
                    if(distanceToNextEntity == Double.POSITIVE_INFINITY) {
                        // No further entity
                        if(nextNext == null)
                            distanceToNextEntity = totalDistance;
                        // No output capacity towards that entity
                        else if(!next.hasOutputCapacity(nextNext))
                            distanceToNextEntity = totalDistance;
                        // No input capacity at that entity
                        else if(!nextNext.hasInputCapacity(next))
                            distanceToNextEntity = totalDistance;
                    }
                    curr = next;
                    last = next;
                    next = nextNext;
                    if(next == null)
                        break;
                    nextDistance = last.distanceTo(next);
                    int inputPort = next.getInputPort(curr);
                    if(inputPort >= 0) {
                        LinkedList<OverheadCarrier> inputCarriers = next.getInputCarriers(inputPort);
                        if(!inputCarriers.isEmpty()) {
                            // Summed edge length so far plus the distance from the last entity to
                            // the last carrier in that input list.
                            distanceToNextCarrier = totalDistance + last.distanceTo(inputCarriers.getLast());
                            nextCarrier = inputCarriers.getLast();
                            break;
                        }
                    }
                    totalDistance += nextDistance;
                }
            } else {
                // next entity is beyond the safe distance and the input stop distance
                distanceToNextEntity = nextDistance;
            }
        }

        // Minimum distance between the centers of this carrier and the next carrier
        double minDistOfCenters = 0.0;
        // 0.0 when no carrier was found, so the carrier check below cannot trigger on the infinite
        // default distance.
        if(nextCarrier != null) {
            minDistOfCenters += 0.5 * (nextCarrier.getSizex() + this.getSizex());
        }

        // brake if a carrier is in front
        if(distanceToNextCarrier <= minDistOfCenters) {
            // If some carrier is in an invalid place, try to maintain at least safe distance behind its predecessor
            stopBehindPredecessor();
            return true;
        }

        // brake if there is a carrier in front and the end of the edge is within the input carrier distance
        if(carrierInFront != null && getRemainingEdgeDistance() <= to.getInputCarrierDistance()) {
            return true;
        }

        // brake if the carrier in front is the first in line and within reach
        double reactionDistance = toSpeed * core.getReactionDelay() * 0.001;
        // Adds one reaction step as margin. With a minimum of 0.05, an input carrier distance of
        // 0.1 and a step of 0.05, it brakes at 0.2 or less.
        if(carrierInFront != null && carrierInFront.carrierInFront == null
                && distanceToNextCarrier <= minDistOfCenters + to.getInputCarrierDistance() + reactionDistance) {
            return true;
        }

        // brake if there is an entity we cannot leave
        if(carrierInFront == null && next == null && distanceToNextEntity <= curr.getInputStopDistance(this)) {
            return true;
        }

        return false;
    }

    /**
     * Returns <code>true</code> if the carrier has reached the specified waypoint and not yet left it.
     *
     * @param waypoint
     *        the waypoint
     * @return <code>true</code> if the carrier has reached the <code>waypoint</code>.
     */
    public boolean isAtEntity(AbstractOverheadEntity waypoint) {
        return isInEntityRange(waypoint, 0.01);
    }

    /**
     * Returns {@code true} if this carrier has reached the specified waypoint or comes to a stop in maximum <code>
     * tolerance</code> in front of it.
     *
     * @param waypoint
     *        the waypoint
     * @param tolerance
     *        the maximum coordinate deviation from the waypoint
     * @return {@code true} if the carrier has reached the <code>waypoint</code>.
     */
    public boolean isInEntityRange(AbstractOverheadEntity waypoint, final double tolerance) {
        // While the carrier in front is more than the tolerance away, the carrier never counts as
        // arrived.
        if(carrierInFront != null && distanceToCarrierInFront > tolerance) {
            return false;
        }

        // After the step has ended, the step target is compared. Before that, the current position
        // is used. Each axis must differ by strictly less than the tolerance.
        if(core.now() >= moveStopTime) {
            if(Math.abs(moveStopx - waypoint.getPosx()) < tolerance && Math.abs(moveStopy - waypoint.getPosy()) < tolerance
                    && Math.abs(moveStopz - waypoint.getPosz()) < tolerance) {
                return true;
            }
        } else {
            if(Math.abs(posx - waypoint.getPosx()) < tolerance && Math.abs(posy - waypoint.getPosy()) < tolerance
                    && Math.abs(posz - waypoint.getPosz()) < tolerance) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the overhead entity the carrier is on or moving away from.
     *
     * @return the overhead entity the carrier is on or moving away from
     */
    public AbstractOverheadEntity getFrom() {
        return from;
    }

    /**
     * Sets the overhead entity the carrier is on or moving away from.
     *
     * @param from
     *        the overhead entity the carrier is on or moving away from
     */
    public void setFrom(AbstractOverheadEntity from) {
        this.from = from;
    }

    /**
     * Returns the overhead entity the carrier is moving towards.
     *
     * @return the overhead entity the carrier is moving towards
     */
    public AbstractOverheadEntity getTo() {
        return to;
    }

    /**
     * Sets the overhead entity the carrier is moving towards.
     *
     * @param to
     *        the overhead entity the carrier is moving towards
     */
    public void setTo(AbstractOverheadEntity to) {
        this.to = to;
    }

    public void initializeCustomColors() {
        if(isCustomColor()) {
            customBackgroundColor = new Color(getColorR(), colorG, colorB, colorT);
            customTextColor = DrawUtils.calcTextColor(customBackgroundColor);
        } else {
            customBackgroundColor = null;
        }
    }

    public String getCarrierId() {
        return carrierId;
    }

    public void setCarrierId(String carrierId) {
        this.carrierId = carrierId;
    }

    public OverheadCarrierType getTuType() {
        return OverheadCarrierType.of(tuType);
    }

    public void setTuType(final OverheadCarrierType type) {
        this.tuType = type.getValue();
    }

    public int getColorR() {
        return colorR;
    }

    public void setColorR(int colorR) {
        this.colorR = colorR;
    }

    public int getColorG() {
        return colorG;
    }

    public void setColorG(int colorG) {
        this.colorG = colorG;
    }

    public int getColorB() {
        return colorB;
    }

    public void setColorB(int colorB) {
        this.colorB = colorB;
    }

    public int getColorT() {
        return colorT;
    }

    public void setColorT(int colorT) {
        this.colorT = colorT;
    }

    public Color getCustomBackgroundColor() {
        return customBackgroundColor;
    }

    public Color getCustomTextColor() {
        return customTextColor;
    }

    public boolean isCustomColor() {
        // Opaque white (255 on all four components) counts as no custom color.
        return colorR != 255 || colorG != 255 || colorB != 255 || colorT != 255;
    }

    public void setCustomBackgroundColor(Color customBackgroundColor) {
        this.customBackgroundColor = customBackgroundColor;
        colorR = customBackgroundColor.getRed();
        colorG = customBackgroundColor.getGreen();
        colorB = customBackgroundColor.getBlue();
        colorT = customBackgroundColor.getAlpha();
    }

    public void setCustomTextColor(Color customTextColor) {
        this.customTextColor = customTextColor;
    }

    public int getInternalId() {
        return internalId;
    }

    public void setInternalId(int internalId) {
        this.internalId = internalId;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public long getMfsKey() {
        return mfsKey;
    }

    public void setMfsKey(long mfsId) {
        this.mfsKey = mfsId;
    }

    public void resetControlReaderData() {
        logDebug("resetControlReaderData");
        internalId = 0;
        orderNumber = 0;
        mfsKey = 0;
    }

    public boolean isIngoingAllowed() {
        return ingoingAllowed;
    }

    public void setIngoingAllowed(boolean ingoingAllowed) {
        this.ingoingAllowed = ingoingAllowed;
    }

    /**
     * Sets the carrier's speed and direction vector.
     *
     * @param toSpeed
     *        the speed magnitude to set
     * @param x
     *        the x component of the unit direction vector
     * @param y
     *        the y component of the unit direction vector
     * @param z
     *        the z component of the unit direction vector
     */
    public void setToSpeed(double toSpeed, double x, double y, double z) {
        this.toSpeed = toSpeed;
        directionX = x;
        directionY = y;
        directionZ = z;
    }

    public void enable(OverheadCarrierNoReadType type) {
        // Once broken, only a switch back to NORMAL is accepted. All other types are ignored.
        if(noReadType == OverheadCarrierNoReadType.BROKEN_CARRIER && type != OverheadCarrierNoReadType.NORMAL) {
            // Broken carriers can be enabled for normal reads only
            return;
        }
        noReadType = type;
    }

    public void setNoReadId(final String noReadId) {
        this.noReadId = noReadId;
    }

    public void resetNoReadId() {
        if(noReadId.isEmpty()) {
            return;
        }
        noReadId = "";
    }

    public boolean isNoRead() {
        return noReadType != null && noReadType.isNoRead();
    }

    public OverheadCarrierNoReadType getNoReadType() {
        return noReadType;
    }

    public String getNoReadId() {
        if(noReadId != null && !noReadId.isEmpty()) {
            return noReadId;
        }
        // A null or empty no-read ID reads as "NOREAD".
        return "NOREAD";
    }

    public Entity getTarget() {
        return target;
    }

    public void setTarget(Entity target) {
        this.target = target;
    }

    public OverheadCarrier getCarrierInFront() {
        return carrierInFront;
    }

    public void setCarrierInFront(OverheadCarrier carrierInFront) {
        this.carrierInFront = carrierInFront;
    }

    public OverheadCarrier getCarrierBehind() {
        return carrierBehind;
    }

    public void setCarrierBehind(OverheadCarrier carrierBehind) {
        this.carrierBehind = carrierBehind;
    }

    public double getDistanceToCarrierInFront() {
        return distanceToCarrierInFront;
    }

    public void setDistanceToCarrierInFront(double distanceToCarrierInFront) {
        this.distanceToCarrierInFront = distanceToCarrierInFront;
    }

    public double getCarrierMinDistance() {
        return carrierMinDistance;
    }

    public double getSafeDistance() {
        return safeDistance;
    }

    public void setSafeDistance(final double safeDistance) {
        this.safeDistance = safeDistance;
    }

    public boolean isAccumulationInput() {
        return accumulationInput;
    }

    public void setAccumulationInput(boolean accumulationInput) {
        this.accumulationInput = accumulationInput;
    }

    public void setThicknessCategory(ThicknessCategory category) {
        this.thicknessCategory = category;
        // Changing the thickness changes sizex, and with it every minimum center distance to
        // neighbouring carriers.
        setSizex(metadata.getCarrierThicknessForCategory(category));
    }

    public ThicknessCategory getThicknessCategory() {
        return thicknessCategory;
    }

    @Override
    public boolean equals(final Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        OverheadCarrier that = (OverheadCarrier)o;
        // Identity is carrierId and tuType only. Two carriers with equal ID and type are equal,
        // wherever they are.
        return tuType == that.tuType &&
               carrierId.equals(that.carrierId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(carrierId, tuType);
    }

    @Override
    public int compareTo(final Entity entity) {
        // Non-carrier entities fall back to the base ordering. Carriers sort by tuType, then by
        // carrierId, which agrees with equals.
        if(!(entity instanceof OverheadCarrier)) {
            return super.compareTo(entity);
        }
        final OverheadCarrier o = (OverheadCarrier)entity;
        int result = Integer.compare(tuType, o.tuType);
        if(result == 0) {
            result = carrierId.compareTo(o.carrierId);
        }
        return result;
    }

    /**
     * Returns {@code true} iff the carrier is stuck
     *
     * @return {@code true} iff the carrier is stuck, {@code false} otherwise
     */
    public boolean isStuck() {
        return stuck;
    }

    /**
     * Explicitly (de-)activate the carrier stuck state
     *
     * @param stuck
     *        whether the carrier gets stuck. When removing the stuck property, the stuck timer is not discarded
     */
    public void setStuck(boolean stuck) {
        // Clearing the flag here leaves a pending release event in place, and that event clears
        // the flag again when it fires.
        this.stuck = stuck;
    }

    public boolean isUntracked() {
        return untracked;
    }

    public void setUntracked(boolean untracked) {
        this.untracked = untracked;
    }

    public boolean isTrackingError() {
        return trackingError;
    }

    public void setTrackingError(boolean trackingError) {
        this.trackingError = trackingError;
    }
}
