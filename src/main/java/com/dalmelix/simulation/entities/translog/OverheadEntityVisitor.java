package com.dalmelix.simulation.entities.translog;

/**
 * Method quasi-overloading visitor implementation that allows other classes to correctly handle different type of entities.
 *
 * To use, call entity.onVisited with an implementation of this interface.
 * onVisited implementations should just call visitor.visit(this).
 *
 * When implementing this interface, make sure that the implementing class overrides the visit method for every entity
 * specified here to avoid breaking other parts of the code that may now no longer handle an entity correctly.*/
public interface OverheadEntityVisitor {
    /**
     * Java picks the overload at compile time from the static type of the argument, so each
     * entity's onVisited must pass this itself. A subclass that does not override onVisited
     * reaches its parent's overload instead.
     */
    default void visit(OverheadCarrierControlReader entity) { defaultVisit(entity); }

    default void visit(OverheadLoadingStation entity) {
        defaultVisit(entity);
    }

    default void visit(OverheadActiveDynamicBufferSwitch entity) {
        defaultVisit(entity);
    }

    default void visit(OverheadPassiveDynamicBufferSwitch entity) {
        defaultVisit(entity);
    }

    default void visit(OverheadCarrierIngoingModule entity) {
        defaultVisit(entity);
    }

    default void visit(OverheadCarrierOutgoingModule entity) {
        defaultVisit(entity);
    }

    default void visit(OverheadWaypoint entity) {
        defaultVisit(entity);
    }
    default void visit(OverheadPouchFillingPoint entity) {
        defaultVisit(entity);
    }

    default void visit(OverheadCirculationConveyor entity) {
        defaultVisit(entity);
    }

    default void visit(OverheadCarrierStop entity) {
        defaultVisit(entity);
    }

    default void visit(OverheadUnloadingUnitV1 entity) {
        defaultVisit(entity);
    }

    default void visit(OverheadUnloadingUnitV2 entity) {
        defaultVisit(entity);
    }

    default void visit(OverheadMotorUnit entity) {
        defaultVisit(entity);
    }

    default void visit(OverheadUnLoadingBuffer entity) {
        defaultVisit(entity);
    }

    default void visit(OverheadCreator entity) {
        defaultVisit(entity);
    }

    default void visit(OverheadDestroyer entity) {
        defaultVisit(entity);
    }

    default void visit(OverheadLoadingBuffer entity) {
        defaultVisit(entity);
    }

    default void visit(OverheadCarrierThicknessMeasurement entity) {
        defaultVisit(entity);
    }

    /**
     * Does nothing, so a visitor that overrides none of the visit methods silently ignores every
     * entity.
     */
    default void defaultVisit(AbstractOverheadEntity entity) {

    }
}
