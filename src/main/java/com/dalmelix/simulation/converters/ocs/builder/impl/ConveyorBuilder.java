/*
 * Turns loose waypoint and motor entities into closed overhead circulation conveyors. Collection
 * takes ungrabbed waypoints and motors whose ids fit fixed patterns, grabs them and groups the
 * waypoints by the conveyor name in their id; evaluate then drops names that have no waypoints.
 * build orders each conveyor's waypoints into a loop by a greedy directional nearest-neighbour
 * search, optionally prunes or refines the loop, links consecutive waypoints and records segments,
 * creates one conveyor entity per loop and attaches each motor to the conveyor of its nearest
 * segment. The steps share the context's conveyorDataAlignment map and segments list, so build
 * must run them in the order given because later steps read what earlier ones fill.
 */
package com.dalmelix.simulation.converters.ocs.builder.impl;

import com.dalmelix.simulation.converters.ocs.AntSimOcsAlignment;
import com.dalmelix.simulation.converters.ocs.AntSimOcsContext;
import com.dalmelix.simulation.converters.ocs.AntSimOcsEntitySearch;
import com.dalmelix.simulation.converters.ocs.IntermediateAntSimEntity;
import com.dalmelix.simulation.converters.ocs.builder.AntSimOcsBuilder;
import com.dalmelix.simulation.converters.ocs.builder.AntSimOcsEntityFactory;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.translog.OverheadCirculationConveyor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Builder state moves from raw waypoint groups in conveyorToWaypoints to ordered loops in
 * conveyorToChain, with conveyorNames as the live set of conveyors still being built.
 */
public class ConveyorBuilder implements AntSimOcsBuilder {
    private final AntSimOcsContext context;
    /**
     * Unordered waypoints per conveyor name, kept in LinkedLists that buildChains drains while it
     * orders them.
     */
    private final Map<String, List<IntermediateAntSimEntity>> conveyorToWaypoints = new HashMap<>();
    /**
     * Ordered closed polyline per conveyor; the last element is joined back to the first in
     * connectEntities.
     */
    private final Map<String, List<IntermediateAntSimEntity>> conveyorToChain = new HashMap<>();
    /**
     * Narrowed by evaluate and then replaced by the keys of conveyorToChain in buildChains, so
     * every later step iterates only conveyors that have a chain.
     */
    private final Set<String> conveyorNames = new HashSet<>();
    /**
     * Replaced, not appended to, on each copyNeededEntities call.
     */
    private List<IntermediateAntSimEntity> motors = new ArrayList<>();


    private boolean performRefinement = false;
    /**
     * Passed as the step angle to getInterpolatedWaypoints when refinement is on.
     */
    private int refinementAngle = AntSimOcsAlignment.REFINEMENT_ANGLE;
    private boolean performPruneWaypoints = false;


    /**
     * Passes the context's candidates to grabMatchingEntities and then runs evaluate, so the
     * conveyor set is already checked when the object is returned; the prune and refine setters
     * can therefore only influence build.
     */
    public ConveyorBuilder(AntSimOcsContext context) {
        this.context = context;
        this.grabMatchingEntities(context.getCandidateEntities());
        evaluate();
    }

    @Override
    public void copyNeededEntities(List<IntermediateAntSimEntity> entities) {
        // Skipping entities that already have a grabber keeps one entity from being claimed by two
        // builders.
        List<IntermediateAntSimEntity> notGrabbedCandidates = entities.stream().filter(e -> e.grabber == null).collect(Collectors.toList());
        // String.matches needs the whole id to fit: "CO-A1_12" is taken as a waypoint, while
        // "CO-A1_x" or an id without the "CO-" prefix is not.
        List<IntermediateAntSimEntity> waypoints = notGrabbedCandidates.stream().filter(e -> e.ocsElementType == OcsElementType.Waypoint && e.createdEntity.getId().matches("CO-[^_]*_\\d*")).collect(Collectors.toList());
        // A motor id is any text without an underscore followed by "-M" and digits, e.g. "L2-M3";
        // "L_2-M3" is rejected.
        motors = notGrabbedCandidates.stream().filter(e -> e.ocsElementType == OcsElementType.MotorUnit && e.createdEntity.getId().matches("[^_]*-M\\d*")).collect(Collectors.toList());

        waypoints.forEach(e -> {
            // The id already fits the waypoint pattern, so this strips the trailing underscore and
            // digits: "CO-A1_12" gives the conveyor name "CO-A1".
            String conveyorName = e.createdEntity.getId().replaceFirst(".*(CO-[^_]*)_\\d*", "$1");
            if (!this.conveyorToWaypoints.containsKey(conveyorName)) {
                this.conveyorToWaypoints.put(conveyorName, new LinkedList<>());
            }
            this.conveyorToWaypoints.get(conveyorName).add(e);
        });

        // Every key here comes from at least one waypoint, so conveyorNames starts with only
        // non-empty groups.
        this.conveyorNames.addAll(this.conveyorToWaypoints.keySet());

        // Grabbing happens only after grouping, which relies on the grabber == null filter having
        // run on the same list.
        waypoints.forEach(this::grab);
        motors.forEach(this::grab);
    }

    @Override
    public void evaluate() {
        Set<String> incompleteConveyor = new HashSet<>();
        // A name is kept only if its waypoint list exists and is non-empty; every other name is
        // reported as an issue and collected for removal.
        for (String conveyorName : this.conveyorNames) {
            if (this.conveyorToWaypoints.containsKey(conveyorName) && !this.conveyorToWaypoints.get(conveyorName).isEmpty()) {
                continue;
            }
            this.context.summary.addIssue(getClass().getSimpleName(), "", conveyorName, "Conveyor without Waypoints detected");
            incompleteConveyor.add(conveyorName);
        }
        //Cleanup Grabbing of each Waypoint from a Conveyor with no actual Entry
        this.conveyorToWaypoints.entrySet().stream().filter(e -> incompleteConveyor.contains(e.getKey())).forEach(e -> e.getValue().forEach(this::ungrab));

        //Delete "empty" conveyors
        this.conveyorNames.removeAll(incompleteConveyor);
    }

    @Override
    public void build() {
        // buildChains must come first: it fills conveyorToChain and shrinks conveyorNames, and
        // each step below reads both.
        buildChains();
        createConveyorDataAlignments();
        //Cleanup
        if (performPruneWaypoints) {
            pruneChain();
        }

        if (performRefinement) {
            refineChains();
        }

        // connectEntities fills context.segments, which alignMotors searches, so the two must stay
        // in this order.
        connectEntities();

        createConveyorEntities();

        alignMotors();
    }

    @Override
    public List<IntermediateAntSimEntity> getWayPoints() {
        // The waypoint lists are drained by buildChains, so the result depends on whether build
        // has already run.
        return conveyorToWaypoints.entrySet().stream().filter(e -> conveyorNames.contains(e.getKey())).flatMap(e -> e.getValue().stream()).collect(Collectors.toList());
    }


    private void createConveyorDataAlignments() {
        for (String conveyor : conveyorNames) {
            // Runs before pruning and refinement, so each alignment is built from the chain list
            // as it stands right after ordering.
            this.context.conveyorDataAlignment.put(conveyor, new AntSimOcsAlignment.ConveyorDataAlignment(this.conveyorToChain.get(conveyor)));
        }
    }

    private void createConveyorEntities() {
        for (String conveyor : this.conveyorNames) {
            List<IntermediateAntSimEntity> chain = conveyorToChain.get(conveyor);
            // Each surviving conveyor gets one circulation conveyor entity, named by the conveyor
            // id and placed at the chain's first waypoint.
            IntermediateAntSimEntity circulationConveyor = createNewEntity();
            OverheadCirculationConveyor conveyorEntity = AntSimOcsEntityFactory.createCirculationConveyor();
            circulationConveyor.createdEntity = conveyorEntity;
            circulationConveyor.ocsElementType = OcsElementType.CirculationConveyor;
            circulationConveyor.conveyor = conveyor;
            conveyorEntity.setId(conveyor);
            conveyorEntity.setMfsName(conveyor);
            // chain.get(0) is safe because buildChains stores only non-empty chains and pruning
            // stops at two elements.
            conveyorEntity.setLayer(chain.get(0).createdEntity.getLayer());
            //put the Conveyor at the same position as the first Waypoint
            conveyorEntity.setPosx(chain.get(0).createdEntity.getPosx());
            conveyorEntity.setPosy(chain.get(0).createdEntity.getPosy());
            // The alignment entry for this conveyor was created earlier in
            // createConveyorDataAlignments; this adds the conveyor entity next to the chain's
            // waypoints.
            this.context.conveyorDataAlignment.get(conveyor).entitiesToAlign.add(circulationConveyor);
        }
    }

    private void alignMotors() {
        for (IntermediateAntSimEntity motor : motors) {
            // Searches every segment recorded in the context, so a motor joins whichever conveyor
            // owns its closest segment.
            Optional<AntSimOcsAlignment.Segment> nearestSegment = AntSimOcsEntitySearch.getNearestSegment(getContext().segments, motor);
            // A motor for which no segment is found is attached to no conveyor.
            nearestSegment.ifPresent(segment -> this.context.conveyorDataAlignment.get(segment.conveyor).entitiesToAlign.add(motor));
        }
    }

    private boolean checkCurveEndingIsMissing(IntermediateAntSimEntity origin, IntermediateAntSimEntity found) {
        // Only 180 degree curves can report a gap; any other curve angle returns false.
        int curveAngle = origin.getCurveAngle();
        int directionAngle = origin.getRotation();

        double angleRadians = ((double) directionAngle) / 180.0 * Math.PI;
        double dirX = Math.cos(angleRadians);
        double dirY = Math.sin(angleRadians);

        if (Math.abs(curveAngle) == 180) {
            // The dominant axis of the heading picks the coordinate to compare: at rotation 0,
            // dirX is 1, so origin x 100 and found x 120 differ by 20, which exceeds 15 and
            // reports a missing ending.
            if (Math.abs(dirX) > Math.abs(dirY)) {
                return Math.abs(origin.createdEntity.getPosx() - found.createdEntity.getPosx()) > 15.0;
            } else {
                return Math.abs(origin.createdEntity.getPosy() - found.createdEntity.getPosy()) > 15.0;
            }
        } else {
            return false;
        }
    }

    private IntermediateAntSimEntity createMissingCurveEnding(IntermediateAntSimEntity origin, IntermediateAntSimEntity found) {
        int directionAngle = origin.getRotation();

        double angleRadians = ((double) directionAngle) / 180.0 * Math.PI;
        double dirX = Math.cos(angleRadians);
        double dirY = Math.sin(angleRadians);

        IntermediateAntSimEntity newWayPoint = createNewEntity();
        newWayPoint.createdEntity = AntSimOcsEntityFactory.createWaypoint();
        newWayPoint.createdEntity.setId(origin.createdEntity.getId() + "_missing");
        // The new point takes the origin's coordinate along the heading and the found point's
        // other coordinate, making the corner of the U-turn; at rotation 0 it lands at (origin x,
        // found y).
        if (Math.abs(dirX) > Math.abs(dirY)) {
            newWayPoint.createdEntity.setPos(origin.createdEntity.getPosx(), found.createdEntity.getPosy(), origin.createdEntity.getPosz());
        } else {
            newWayPoint.createdEntity.setPos(found.createdEntity.getPosx(), origin.createdEntity.getPosy(), origin.createdEntity.getPosz());
        }
        newWayPoint.createdEntity.setLayer(origin.createdEntity.getLayer());

        return newWayPoint;
    }

    /**
     * Returns the index into candidates of the best next waypoint after source, or a negative
     * value when none fits, which buildChains treats as a failure.
     */
    private int takeNearestCandidate(IntermediateAntSimEntity source, List<IntermediateAntSimEntity> candidates) {
        int curveSignum = source.getCurveSignum();
        int curveAngle = source.getCurveAngle();
        int directionAngle = source.getRotation();

        double angleRadians = ((double) directionAngle) / 180.0 * Math.PI;
        double dirX = Math.cos(angleRadians);
        double dirY = Math.sin(angleRadians);

        int indexOfNearest;
        if (curveAngle == 0) //no Curve
        {
            // Straight waypoints search along the heading with a lateral tolerance of 15.0; y is
            // passed negated, so the search works with the y axis flipped from entity coordinates.
            indexOfNearest = AntSimOcsAlignment.getIndexOfNearestInDirection(candidates, source.createdEntity.getPosx(), -source.createdEntity.getPosy(), dirX, dirY, 15.0);
        } else {
            //epsilon smaller for very short Curves
            double epsilon = (Math.abs(curveAngle) < 1) ? 0.1 : 5;
            // The search accepts angles between a small overshoot before zero and 110 percent of
            // the curve plus epsilon: with curveAngle 90, signum 1 and epsilon 5 the window is -5
            // to 104; with -90 and signum -1 it is -104 to 5.
            double minAngle = Math.min((0 - epsilon) * curveSignum, (curveAngle * 1.1) + (epsilon * curveSignum));
            double maxAngle = Math.max((0 - epsilon) * curveSignum, (curveAngle * 1.1) + (epsilon * curveSignum));
            //A Curve with 180 Degree is a special Case, for formulas the angle has to be smaller than 180degree for the logic to work
            if (curveAngle == 180 || curveAngle == -180) {
                // For a half turn the far bound shrinks to 90 percent, so 180 with signum 1 gives
                // -5 to 167 rather than the 203 that 110 percent would allow.
                minAngle = Math.min((0 - epsilon) * curveSignum, (curveAngle * 0.9) + (epsilon * curveSignum));
                maxAngle = Math.max((0 - epsilon) * curveSignum, (curveAngle * 0.9) + (epsilon * curveSignum));
            }
            indexOfNearest = AntSimOcsEntitySearch.getNearestInAngleDirection(candidates, source.createdEntity.getPosx(), -source.createdEntity.getPosy(), dirX, dirY, minAngle, maxAngle);
        }
        return indexOfNearest;
    }

    /**
     * Takes an arbitrarily sorted List of Waypoints and sorts them into a PolyLine that represents an actual Conveyor.
     * The resulting chains are stored in 'conveyorToChain'; conveyors whose chain could not be built are dropped from 'conveyorNames'.
     */
    private void buildChains() {
        // Each conveyor is ordered greedily: starting from its first waypoint, the next element is
        // always the best candidate seen from the current chain end, and each chosen waypoint is
        // removed from the candidate list.
        for (String conveyor : conveyorNames) {
            List<IntermediateAntSimEntity> conveyorEntities = this.conveyorToWaypoints.get(conveyor);
            if (conveyorEntities.isEmpty()) {
                break;
            }

            List<IntermediateAntSimEntity> chain = new ArrayList<>();

            //Start with first Entity remaining
            chain.add(conveyorEntities.get(0));
            conveyorEntities.remove(0);

            while (!conveyorEntities.isEmpty()) {
                IntermediateAntSimEntity e = chain.get(chain.size() - 1);
                int indexOfNearest = takeNearestCandidate(e, conveyorEntities);

                //No nearest WayPoint available? -> Stop Polyline Construction, discard the chain and report the issue.
                if (indexOfNearest <= -1) {
                    chain.forEach(this::ungrab);
                    conveyorEntities.forEach(this::ungrab);
                    chain.clear();
                    this.context.summary.addIssue(this.getClass().getSimpleName(), e.createdEntity.getId(), conveyor, "Conveyor build failure.");
                    break;
                }

                //Additional Waypoint: if the Type is a 180 degree Curve, and the start and end are not close enough, a new Waypoint besides the others must be created
                if (checkCurveEndingIsMissing(e, conveyorEntities.get(indexOfNearest))) {
                    IntermediateAntSimEntity missingWayPoint = createMissingCurveEnding(e, conveyorEntities.get(indexOfNearest));
                    chain.add(missingWayPoint);
                }

                chain.add(conveyorEntities.get(indexOfNearest));
                conveyorEntities.remove(indexOfNearest);

                // Closing the Loop? this is the case when no candidates are left
                if (conveyorEntities.isEmpty()) {
                    IntermediateAntSimEntity last = chain.get(chain.size() - 1);
                    IntermediateAntSimEntity first = chain.get(0);

                    //Additional Waypoint for gap over the closing Loop
                    if (checkCurveEndingIsMissing(last, first)) {
                        IntermediateAntSimEntity missingWayPoint = createMissingCurveEnding(last, first);
                        chain.add(missingWayPoint);
                    }

                }
            }
            if (!chain.isEmpty()) {
                this.conveyorToChain.put(conveyor, chain);
            }
        }
        // Conveyors whose chain failed drop out here, so all following build steps see only
        // successfully ordered conveyors.
        this.conveyorNames.clear();
        this.conveyorNames.addAll(this.conveyorToChain.keySet());
    }

    /**
     * Uses the shoelace Formula the remove very very tiny corners.
     */
    private void pruneChain() {
        for (String conveyor : conveyorNames) {
            List<IntermediateAntSimEntity> chain = conveyorToChain.get(conveyor);
            // The size check keeps at least two waypoints; i only advances when nothing is
            // removed, so the element that slides into position i is tested against its new
            // neighbours.
            for (int i = 0; i < chain.size() && chain.size() > 2; ) {
                // Adding chain.size() before the modulo wraps the index, so at i = 0 the previous
                // point is the last element of the closed loop.
                Entity entity_pre = chain.get(((i - 1) + chain.size()) % chain.size()).createdEntity;
                Entity entity = chain.get((i + chain.size()) % chain.size()).createdEntity;
                Entity entity_post = chain.get(((i + 1) + chain.size()) % chain.size()).createdEntity;

                double x_pre = entity_pre.getPosx();
                double y_pre = entity_pre.getPosy();
                double x = entity.getPosx();
                double y = entity.getPosy();
                double x_post = entity_post.getPosx();
                double y_post = entity_post.getPosy();

                // Triangle area of the three points: for (0,0), (10,1), (20,0) it gives 0.5 * |0 -
                // 20| = 10, below 500, so the middle point is removed as a near-straight corner.
                double area = 0.5 * Math.abs(x_pre * y + x * y_post + x_post * y_pre - x_pre * y_post - x * y_pre - x_post * y);

                if (area < 500.0) {
                    ungrab(chain.get(i));
                    chain.remove(i);
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * Creates additional Waypoints to limit the angle in narrow Curves. The new Waypoints are patched right into the Chain and the Candidates List.
     */
    private void refineChains() {
        //Optionally insert Waypoints depending on an angle threshold
        for (String conveyor : conveyorNames) {
            List<IntermediateAntSimEntity> chain = conveyorToChain.get(conveyor);
            // chain.size() is read on every pass, so the loop also visits inserted waypoints, and
            // the modulo wraps the last element's interpolation back to the first.
            for (int i = 0; i < chain.size(); i++) {
                int curveAngle = chain.get(i).getCurveAngle();
                if (Math.abs(curveAngle) >= 90) {
                    // Only curves of 90 degrees or more in either direction are split; the points
                    // returned are inserted between chain element i and its successor.
                    List<IntermediateAntSimEntity> newWaypoints = AntSimOcsAlignment.getInterpolatedWaypoints(curveAngle, refinementAngle, chain.get(i), chain.get((i + 1) % chain.size()));
                    for (int j = 0; j < newWaypoints.size(); j++) {
                        IntermediateAntSimEntity entity = newWaypoints.get(j);
                        entity.ocsElementType = OcsElementType.Waypoint;
                        entity.conveyor = conveyor;
                        grab(entity);
                        // Inserted points become candidates of the context as well, marked as
                        // waypoints of this conveyor and grabbed by this builder.
                        getContext().getCandidateEntities().add(entity);
                        // Inserting at i + j + 1 keeps the new points in order directly after
                        // element i.
                        chain.add(i + j + 1, entity);
                    }
                }
            }
        }
    }

    private void connectEntities() {
        for (String conveyor : conveyorNames) {
            List<IntermediateAntSimEntity> chain = conveyorToChain.get(conveyor);
            // Each waypoint becomes the input of the next one and the last feeds the first, so a
            // chain A, B, C gives inputs A to B, B to C and C to A, plus one segment per edge.
            for (int i = 0; i < chain.size(); i++) {
                chain.get(i).conveyor = conveyor;
                chain.get((i + 1) % chain.size()).createdEntity.addInput(chain.get(i).createdEntity);
                this.context.segments.add(new AntSimOcsAlignment.Segment(chain.get(i), chain.get((i + 1) % chain.size()), conveyor));
            }
        }
    }

    @Override
    public AntSimOcsContext getContext() {
        return context;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Refinement is off by default and is read only during build.
     */
    public boolean isPerformRefinement() {
        return performRefinement;
    }

    public void setPerformRefinement(boolean performRefinement) {
        this.performRefinement = performRefinement;
    }

    public int getRefinementAngle() {
        return refinementAngle;
    }

    public void setRefinementAngle(int refinementAngle) {
        this.refinementAngle = refinementAngle;
    }

    /**
     * Pruning is off by default and is read only during build.
     */
    public boolean isPerformPruneWaypoints() {
        return performPruneWaypoints;
    }

    public void setPerformPruneWaypoints(boolean performPruneWaypoints) {
        this.performPruneWaypoints = performPruneWaypoints;
    }


}
