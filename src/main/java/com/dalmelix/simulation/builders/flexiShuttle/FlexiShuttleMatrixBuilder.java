/*
 * Configures a flexi-shuttle matrix layout: four aisles, one LHD, retrieval on level 1 and storage
 * on level 2, with storage racks from level 3 and transfer racks from level 1. initializeDefaults
 * overwrites the superclass values and registers compartment types and segment divisions inline,
 * alternating rack and lift segments. initializeAccessLevels cuts the rack levels above the
 * retrieval and storage levels into consecutive blocks, and isMatrix marks the layout as a matrix.
 */
package com.dalmelix.simulation.builders.flexiShuttle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FlexiShuttleMatrixBuilder extends AbstractFlexiShuttleBuilder {

    /**
     * These mutable statics are read only while initializeDefaults runs, so later changes reach
     * only instances initialized afterwards.
     */
    protected static int DEFAULT_AISLES = 4;
    protected static int DEFAULT_MIN_LEVEL_TP = 1;
    protected static int DEFAULT_MIN_LEVEL = 3;
    protected static int DEFAULT_MAX_LEVEL = 36;
    protected static int DEFAULT_ACCESS_LEVEL_SIZE = 6;
    protected static int DEFAULT_LHD_PLACES = 2;
    protected static int DEFAULT_LHD_COUNT = 1;
    protected static int DEFAULT_OUTPUT_LEVEL = 1;
    protected static int DEFAULT_INPUT_LEVEL = 2;
    protected static int DEFAULT_LIFT_SPEED = 5;
    protected static double DEFAULT_LIFT_ACCELERATION = 4.;
    protected static double DEFAULT_LIFT_FORK_SPEED = 1.5;/*Specifically for matrix*/
    protected static double DEFAULT_LIFT_FORK_ACCELERATION = 1.2;/*Specifically for matrix*/
    protected static int DEFAULT_SHUTTLE_SPEED = 4;
    protected static double DEFAULT_SHUTTLE_ACCELERATION = 1.5;
    protected static double DEFAULT_SHUTTLE_FORK_SPEED = 1.5;
    protected static double DEFAULT_SHUTTLE_FORK_ACCELERATION = 1.2;

    @Override
    public String getName() {
        return "FlexiShuttleMatrixBuilder";
    }


    @Override
    protected void initializeDefaults() {
        super.initializeDefaults();

        invertAisleCount = false;

        xReference = DEFAULT_REF_X;

        retrievalLevel = DEFAULT_OUTPUT_LEVEL;
        storageLevel = DEFAULT_INPUT_LEVEL;

        pillarWidth = DEFAULT_PILLAR_WIDTH;

        lhdCount = DEFAULT_LHD_COUNT;

        liftAcceleration = DEFAULT_LIFT_ACCELERATION;

        liftForkSpeed = DEFAULT_LIFT_FORK_SPEED;
        liftForkAcceleration = DEFAULT_LIFT_FORK_ACCELERATION;
        liftSpeed = DEFAULT_LIFT_SPEED;
        shuttleSpeed = DEFAULT_SHUTTLE_SPEED;
        shuttleAcceleration = DEFAULT_SHUTTLE_ACCELERATION;
        shuttleForkSpeed = DEFAULT_SHUTTLE_FORK_SPEED;
        shuttleForkAcceleration = DEFAULT_SHUTTLE_FORK_ACCELERATION;

        presetAisles = DEFAULT_AISLES;
        presetAccessLevelSize = DEFAULT_ACCESS_LEVEL_SIZE;
        presetMinLevelRack = DEFAULT_MIN_LEVEL;
        presetMaxLevelRack = DEFAULT_MAX_LEVEL;
        // Transfer racks start at level 1 and storage racks at level 3, so only transfer racks
        // cover the retrieval and storage levels 1 and 2.
        presetMinLevelTransferRack = DEFAULT_MIN_LEVEL_TP;
        presetMaxLevelTransferRack = DEFAULT_MAX_LEVEL;
        presetLHDPlaces = DEFAULT_LHD_PLACES;

        compartmentTypes.add(new CompartmentType(DEFAULT_COMPARTMENT_WIDTH,DEFAULT_COMPARTMENT_DEPTH,DEFAULT_COMPARTMENT_HEIGHT,195,205,
                205, DEFAULT_MAX_TU_WEIGHT, DEFAULT_MAX_LOAD,
                DEFAULT_MAX_FIELD_LOAD,"DEFAULT"));
        compartmentTypes.add(new CompartmentType(1000,1440,500,-1,-1,LiftSegmentType.STORAGE.getName()));
        compartmentTypes.add(new CompartmentType(1400,1440,500,-1,-1,LiftSegmentType.LIFT.getName()));
        compartmentTypes.add(new CompartmentType(1000,1440,500,-1,-1,LiftSegmentType.RETRIEVAL.getName()));

        // Racks take the odd segments 1 to 11 and lifts the even segments 2 to 10, so each of the
        // five lift segments lies numerically between two rack segments.
        List<String> segmentsRacks1u2 = Arrays.asList("1",
                "3",
                "5",
                "7",
                "9",
                "11"
        );
        List<String> segmentsLifts1u2 = Arrays.asList("2",
                "4",
                "6",
                "8",
                "10"
        );
        List<String> divisionRacks1 = Arrays.asList("DEFAULT");
        List<String> divisionLiftSide1 = Arrays.asList(LiftSegmentType.RETRIEVAL.getName(),
                LiftSegmentType.LIFT.getName(),
                LiftSegmentType.STORAGE.getName()
        );
        // Division 2 reverses division 1's lift-side order, giving storage, lift, retrieval.
        List<String> divisionLiftSide2 = Arrays.asList(LiftSegmentType.STORAGE.getName(),
                LiftSegmentType.LIFT.getName(),
                LiftSegmentType.RETRIEVAL.getName()
        );
        this.flexiSegmentDivisions.add(new FlexiSegmentDivision(1,segmentsRacks1u2,divisionRacks1));
        this.flexiSegmentDivisions.add(new FlexiSegmentDivision(1,segmentsLifts1u2,divisionLiftSide1));
        this.flexiSegmentDivisions.add(new FlexiSegmentDivision(2,segmentsRacks1u2,divisionRacks1));
        this.flexiSegmentDivisions.add(new FlexiSegmentDivision(2,segmentsLifts1u2,divisionLiftSide2));
    }

    @Override
    protected void initializeAccessLevels() {
        // Starts from a fresh list, so a repeated call rebuilds the levels instead of appending to
        // them.
        accessLevels = new ArrayList<>();

        int i=1;
        int start = 1;

        // Blocks begin just above the higher of the storage and retrieval levels; if that level is
        // not below the rack top, start stays at 1.
        if(Integer.max(storageLevel,retrievalLevel)<presetMaxLevelRack){
            start = Integer.max(storageLevel,retrievalLevel)+1;
        }
        // Each step covers presetAccessLevelSize+1 levels. With the defaults (storage 2, retrieval
        // 1, size 6, top 36), start is 3 and the blocks are 3-9, 10-16, 17-23, 24-30 and 31-36; j
        // then reaches 38 and the loop ends with five levels.
        for (int j=start;j<=presetMaxLevelRack;j+=presetAccessLevelSize+1){
            // The upper bound is clamped to presetMaxLevelRack, so 31+6=37 becomes 36 and no block
            // passes the rack top.
            accessLevels.add(new AccessLevel(
                    i,
                    j,
                    j+presetAccessLevelSize>=presetMaxLevelRack?presetMaxLevelRack:j+presetAccessLevelSize)
            );
            // Access level ids run 1, 2, 3 and so on, in the same order as their level ranges.
            i++;
        }


    }

    /**
     * Always true for this builder, whatever its settings.
     */
    @Override
    public boolean isMatrix() {
        return true;
    }
}
