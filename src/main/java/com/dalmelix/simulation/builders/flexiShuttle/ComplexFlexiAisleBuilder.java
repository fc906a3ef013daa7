/*
 * An aisle builder that keeps the parent's defaults except the segment divisions. It replaces them
 * with the same layout on sides 1 and 2: segment 3 holds ten DEFAULT compartments, and segments 1
 * and 2 hold a retrieval, a lift and a storage section in that order.
 */
package com.dalmelix.simulation.builders.flexiShuttle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ComplexFlexiAisleBuilder extends FlexiShuttleAisleBuilder {

    @Override
    public String getName() {
        return "ComplexFlexiAisleBuilder(CUSTOMER_A Consolidation)";
    }

    @Override
    protected void initializeDefaults() {
        // super runs first, so the list assigned below replaces any divisions it set up, while
        // other parent defaults stay as it left them.
        super.initializeDefaults();
        List<String> segmentsRacks = Arrays.asList("3");
        List<String> segmentsLifts = Arrays.asList("1", "2");
        List<String> divisionRacks = Arrays.asList("DEFAULT", "DEFAULT", "DEFAULT", "DEFAULT", "DEFAULT", "DEFAULT", "DEFAULT", "DEFAULT", "DEFAULT", "DEFAULT");
        List<String> divisionLiftSide = Arrays.asList(LiftSegmentType.RETRIEVAL.getName(), LiftSegmentType.LIFT.getName(), LiftSegmentType.STORAGE.getName());
        this.flexiSegmentDivisions = new ArrayList<>();
        this.flexiSegmentDivisions.add(new FlexiSegmentDivision(1, segmentsRacks, divisionRacks));
        this.flexiSegmentDivisions.add(new FlexiSegmentDivision(1, segmentsLifts, divisionLiftSide));
        this.flexiSegmentDivisions.add(new FlexiSegmentDivision(2, segmentsRacks, divisionRacks));
        this.flexiSegmentDivisions.add(new FlexiSegmentDivision(2, segmentsLifts, divisionLiftSide));
    }

}
