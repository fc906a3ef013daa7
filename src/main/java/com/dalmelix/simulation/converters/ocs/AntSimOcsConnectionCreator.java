/*
 * Edits and searches the input/output graph of simulation entities. The connect overloads wire
 * entities by adding inputs and return Segment records that describe the new links. findNext and
 * findPrevious run a breadth-first search along outputs or inputs and return the first entity that
 * matches a predicate.
 */
package com.dalmelix.simulation.converters.ocs;

import com.dalmelix.simulation.core.Entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class AntSimOcsConnectionCreator {
    enum FindMode {FORWARD, BACKWARDS}

    /**
     * Splices newInterconnector into a link, so a→b becomes a→new→b. The passed segment object is
     * not modified and still names a and b; the two returned segments describe the new links.
     */
    public static Set<AntSimOcsAlignment.Segment> connect(final AntSimOcsAlignment.Segment segment, final IntermediateAntSimEntity newInterconnector) {
        segment.b.createdEntity.delInput(segment.a.createdEntity);
        segment.b.createdEntity.addInput(newInterconnector.createdEntity);

        /* a --> new --> b */
        newInterconnector.createdEntity.addInput(segment.a.createdEntity);
        Set<AntSimOcsAlignment.Segment> newSegments = new HashSet<>();
        newSegments.add(new AntSimOcsAlignment.Segment(segment.a, newInterconnector, segment.conveyor));
        newSegments.add(new AntSimOcsAlignment.Segment(newInterconnector, segment.b, segment.conveyor));

        newInterconnector.conveyor = segment.conveyor;
        return newSegments;
    }

    /**
     * Registers from as an input of to. The two-argument form below does the same with an empty
     * conveyor name.
     */
    public static AntSimOcsAlignment.Segment connect(final IntermediateAntSimEntity from, final IntermediateAntSimEntity to, String conveyor) {
        to.createdEntity.addInput(from.createdEntity);
        return new AntSimOcsAlignment.Segment(from, to, conveyor);
    }

    public static AntSimOcsAlignment.Segment connect(final IntermediateAntSimEntity from, final IntermediateAntSimEntity to) {
        to.createdEntity.addInput(from.createdEntity);
        return new AntSimOcsAlignment.Segment(from, to, "");
    }

    public static Entity findNext(Entity entity, Predicate<Entity> predicate) {
        return find(entity, predicate, FindMode.FORWARD);
    }

    /**
     * Tests the start entity first, then its neighbours in hop order, so the first match has the
     * fewest hops. The seen set visits each entity once, which keeps cycles from looping, and null
     * means no reachable entity matched.
     */
    public static Entity find(Entity entity, Predicate<Entity> predicate, FindMode findMode) {
        List<Entity> queue = new ArrayList<>();
        queue.add(entity);
        Set<Entity> seenEntities = new HashSet<>();
        seenEntities.add(entity);

        while (!queue.isEmpty()) {
            Entity node = queue.remove(0);
            if (predicate.test(node)) {
                return node;
            }

            // visit all neighbors
            List<Entity> outputs;
            if (findMode == FindMode.FORWARD) {
                outputs = node.getOutputs();
            } else {
                outputs = node.getInputs();
            }
            for (Entity output: outputs) {
                if (!seenEntities.contains(output)) {
                    queue.add(output);
                    seenEntities.add(output);
                }
            }
        }
        return null;
    }

    public static Entity findPrevious(Entity entity, Predicate<Entity> predicate) {
        return find(entity, predicate, FindMode.BACKWARDS);
    }
}
