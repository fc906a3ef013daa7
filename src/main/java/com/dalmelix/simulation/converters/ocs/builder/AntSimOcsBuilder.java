/*
 * Defines a converter step that claims intermediate entities, evaluates them and builds simulation
 * elements from them, against a shared context holding the conveyor segment set and an issue
 * summary. Callers pass a list to grabMatchingEntities, which copies what the implementation needs
 * and then evaluates it; build is a separate call. Claiming writes the builder into each entity's
 * grabber field, so an entity has at most one grabber at a time. The connect helpers splice an
 * entity into a conveyor by replacing a segment in the context with the pieces the connection
 * creator returns.
 */
package com.dalmelix.simulation.converters.ocs.builder;

import com.dalmelix.simulation.converters.ocs.AntSimOcsAlignment;
import com.dalmelix.simulation.converters.ocs.AntSimOcsConnectionCreator;
import com.dalmelix.simulation.converters.ocs.AntSimOcsContext;
import com.dalmelix.simulation.converters.ocs.AntSimOcsEntitySearch;
import com.dalmelix.simulation.converters.ocs.IntermediateAntSimEntity;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public interface AntSimOcsBuilder {
    void copyNeededEntities(List<IntermediateAntSimEntity> entities);
    /**
     * Runs copyNeededEntities before evaluate, so an implementation can evaluate what it copied;
     * both run even for an empty list.
     */
    default void grabMatchingEntities(final List<IntermediateAntSimEntity> entities) {
        copyNeededEntities(entities);
        evaluate();
    }
    /**
     * Grabbing overwrites any earlier grabber, so the last builder to grab an entity owns it;
     * ungrab clears the field to null.
     */
    default void grab(final IntermediateAntSimEntity entity) {
        entity.grabber = this;
    }
    default void ungrab(final IntermediateAntSimEntity entity) {
        entity.grabber = null;
    }
    /**
     * New entities come from the shared context and are claimed by this builder before being
     * returned.
     */
    default IntermediateAntSimEntity createNewEntity() {
        IntermediateAntSimEntity entity = getContext().createNewEntity();
        grab(entity);
        return entity;
    }
    void evaluate();
    void build();
    /**
     * Each role getter returns an immutable empty list unless overridden, so callers can query any
     * builder for any role.
     */
    default List<IntermediateAntSimEntity> getCims() {
        return Collections.emptyList();
    }
    default List<IntermediateAntSimEntity> getComs() {
        return Collections.emptyList();
    }
    default List<IntermediateAntSimEntity> getWayPoints() {
        return Collections.emptyList();
    }
    default List<IntermediateAntSimEntity> getCdis() {
        return Collections.emptyList();
    }
    default List<IntermediateAntSimEntity> getCdos() {
        return Collections.emptyList();
    }

    AntSimOcsContext getContext();
    /**
     * Returns false when the context has no segments or the nearest one is too far; only on
     * success does the segment set change.
     */
    default boolean connectToConveyor(final IntermediateAntSimEntity entity) {
        Optional<AntSimOcsAlignment.Segment> nearestSegment = AntSimOcsEntitySearch.getNearestSegment(
                getContext().segments, entity
        );
        if (nearestSegment.isPresent()) {
            double distanceSquared = AntSimOcsEntitySearch.distanceSquaredToSegment(
                    nearestSegment.get().a,
                    nearestSegment.get().b,
                    entity
            );
            // The test is on the squared distance, so 1e+6 rejects segments farther than 1000
            // units; a distance of 999 gives 998001 and connects.
            if (distanceSquared > 1e+6) {
                // Segment too far
                return false;
            }

            // The old segment is removed before its replacement pieces are added, so the set never
            // holds both the whole segment and its parts.
            getContext().segments.remove(nearestSegment.get());

            getContext().segments.addAll(AntSimOcsConnectionCreator.connect(
                    nearestSegment.get(),
                    entity
            ));
            return true;
        }
        return false;
    }

    default boolean connectToConveyorInDirection(
            final IntermediateAntSimEntity entity,
            final AntSimOcsAlignment.Point direction
    ) {
        // The dominant axis picks the filter, and ties, including a zero vector, count as
        // y-directed. For direction (1, 0) only segments whose y span contains the entity's y are
        // kept; for (0, 1) or (1, 1) the x span is tested instead.
        boolean xDirected = Math.abs(direction.x) > Math.abs(direction.y);
        Set<AntSimOcsAlignment.Segment> candidateSegments = getContext().segments.stream()
                .filter(s -> {
                    if (xDirected) {
                        double minY = Math.min(s.a.createdEntity.getPosy(), s.b.createdEntity.getPosy());
                        double maxY = Math.max(s.a.createdEntity.getPosy(), s.b.createdEntity.getPosy());
                        return entity.createdEntity.getPosy() >= minY && entity.createdEntity.getPosy() <= maxY;
                    }
                    double minX = Math.min(s.a.createdEntity.getPosx(), s.b.createdEntity.getPosx());
                    double maxX = Math.max(s.a.createdEntity.getPosx(), s.b.createdEntity.getPosx());
                    return entity.createdEntity.getPosx() >= minX && entity.createdEntity.getPosx() <= maxX;
                })
                .collect(Collectors.toSet());
        Optional<AntSimOcsAlignment.Segment> nearestSegment = AntSimOcsEntitySearch.getNearestSegment(
                candidateSegments, entity
        );
        if (nearestSegment.isPresent()) {
            double distanceSquared = AntSimOcsEntitySearch.distanceSquaredToSegment(
                    nearestSegment.get().a,
                    nearestSegment.get().b,
                    entity
            );
            // The distance is measured from the entity's position before it is moved onto the
            // segment.
            if (distanceSquared > 1e+6) {
                // Segment too far
                return false;
            }

            getContext().segments.remove(nearestSegment.get());

            // Move the entity onto the segment along the given direction
            AntSimOcsAlignment.adjustPositionToSegment(nearestSegment.get(), entity, direction.x, direction.y);

            // connect receives the entity at its adjusted position, not where it started.
            getContext().segments.addAll(AntSimOcsConnectionCreator.connect(
                    nearestSegment.get(),
                    entity
            ));
            return true;
        }
        return false;
    }

    default void appendSwitchToConveyor(
            final IntermediateAntSimEntity entity,
            final AntSimOcsAlignment.Point direction,
            final String subtopic
    ) {
        // A failed connection is recorded in the context summary under this builder's simple class
        // name, the entity id and the given subtopic; nothing is thrown, so conversion continues.
        if (!connectToConveyorInDirection(entity, direction)) {
            getContext().summary.addIssue(
                    getClass().getSimpleName(),
                    entity.createdEntity.getId(),
                    subtopic,
                    "Failed to connect to Conveyor"
            );
        }
    }

    String getName();
}
