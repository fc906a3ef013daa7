/*
 * Describes a lane as a component of type Lane: its lane type, capacity, usable length with a
 * scaling factor, and the ids of the conveyors pouches leave and rejoin. All of these are plain
 * stored properties with getters and setters. isAutomaticIngoing is derived instead of stored: it
 * finds the entity group that owns this component, then asks the first ingoing module inside that
 * group.
 */
package com.dalmelix.simulation.entities.translog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.properties.DoubleProperty;
import com.dalmelix.simulation.properties.EntityIdReference;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.start.SimulationApplication;

import java.util.Optional;

/**
 * Jackson skips the derived automaticIngoing property, so the value computed from the model is not
 * written to or read from JSON.
 */
@JsonIgnoreProperties(value = {"automaticIngoing"})
public class OverheadLaneComponent extends AbstractOverheadComponent {

    private static final long serialVersionUID = 1L;
    public static final String TYPE = "Lane";

    // The editor limits the lane type to these eight strings.
    @StringProperty(allowed = {"PUFFER", "TRANS", "MASTER", "SLAVE", "LAGER", "TPN", "DOB", "DYN"}, tooltip = "Type of Lane")
    protected String laneType;

    @IntegerProperty(tooltip = "Capacity Of Lane")
    protected int capacity;

    @IntegerProperty(tooltip = "Length in millimeter that can effectively be used by loading units")
    protected int effectiveUsableLength;

    // Per the tooltip, this is the share of effectiveUsableLength that loading units may use; for
    // example, 0.8 of 10000 mm is 8000 mm. No code in this class multiplies the two.
    @DoubleProperty(tooltip = "Relative part of the effectiveUsableLength that can be used for loading units")
    protected double effectiveUsableLengthFactor = 0.8;

    // The editor offers OverheadCirculationConveyor ids, and allowOther and allowOtherEmpty also
    // permit a free-typed or empty value.
    @EntityIdReference
    @StringProperty(
            allowedProvider = "entityIds:OverheadCirculationConveyor",
            allowOtherEmpty = true,
            allowOther = true,
            tooltip = "Conveyor the Pouches will leave when entering this Lane")
    protected String conveyorExit;

    @EntityIdReference
    @StringProperty(
            allowedProvider = "entityIds:OverheadCirculationConveyor",
            allowOtherEmpty = true,
            allowOther = true,
            tooltip = "Conveyor the pouches will enter when leaving this Lane")
    protected String conveyorEntry;

    @Override
    public String getType() {
        return TYPE;
    }


    public String getLaneType() {
        return laneType;
    }

    public void setLaneType(String laneType) {
        this.laneType = laneType;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    @Deprecated
    public boolean isAutomaticIngoing() {
        // The core and all entity groups are looked up again on every call, so the cost grows with
        // the model size.
        Core core = SimulationApplication.getCore(this);
        // Takes the first group whose OCS component equals this one. Groups without a component
        // are skipped to avoid calling equals on null.
        Optional<EntityGroup> entityGroup = core.getEntityGroups().values()
                .stream()
                .filter(x -> x.getOcsComponent() != null && x.getOcsComponent().equals(this))
                .findFirst();

        // A lane not attached to any group reports false.
        if (entityGroup.isEmpty()) {
            return false;
        }

        // Searches the group's entities recursively, and only the first
        // OverheadCarrierIngoingModule found decides the result.
        Optional<OverheadCarrierIngoingModule> cim = entityGroup.get().getEntitiesRecursively()
                .stream()
                .filter(x -> x instanceof OverheadCarrierIngoingModule)
                .map(x -> (OverheadCarrierIngoingModule) x)
                .findFirst();

        if (cim.isEmpty()) {
            return false;
        }

        // With no such module the answer is false, as handled above.
        return cim.get().isAutomaticSeparation();
    }

    public String getConveyorExit() {
        return conveyorExit;
    }

    public void setConveyorExit(String conveyorExit) {
        this.conveyorExit = conveyorExit;
    }

    public String getConveyorEntry() {
        return conveyorEntry;
    }

    public void setConveyorEntry(String conveyorEntry) {
        this.conveyorEntry = conveyorEntry;
    }

    public int getEffectiveUsableLength() {
        return effectiveUsableLength;
    }

    public void setEffectiveUsableLength(int effectiveUsableLength) {
        this.effectiveUsableLength = effectiveUsableLength;
    }

    public double getEffectiveUsableLengthFactor() {
        return effectiveUsableLengthFactor;
    }

    public void setEffectiveUsableLengthFactor(double effectiveUsableLengthFactor) {
        this.effectiveUsableLengthFactor = effectiveUsableLengthFactor;
    }
}
