/*
 * Configures a flexi-shuttle aisle layout on top of AbstractFlexiShuttleBuilder.
 * initializeDefaults lets the superclass set its values first, then overwrites the retrieval and
 * storage levels, the lift and shuttle motion values and the preset rack dimensions. It ends by
 * calling initializeRackDivision, which registers four compartment types and four segment
 * divisions; each division refers to the compartment types by their name strings.
 */
package com.dalmelix.simulation.builders.flexiShuttle;

import java.util.Arrays;
import java.util.List;

public class FlexiShuttleAisleBuilder extends AbstractFlexiShuttleBuilder{

    /**
     * These statics are mutable and are read only when initializeDefaults runs, so changing one
     * affects instances initialized afterwards, not ones already set up.
     */
    protected static int DEFAULT_AISLES = 3;
    protected static int DEFAULT_MIN_LEVEL = 1;
    protected static int DEFAULT_MAX_LEVEL = 36;
    protected static int DEFAULT_ACCESS_LEVEL_SIZE = 6;
    protected static int DEFAULT_LHD_PLACES = 2;
    /**
     * Retrieval sits on level 15 and storage on level 16, adjacent levels inside the 1 to 36 rack
     * range.
     */
    protected static int DEFAULT_OUTPUT_LEVEL = 15;
    protected static int DEFAULT_INPUT_LEVEL = 16;
    protected static int DEFAULT_LHD_COUNT = 2;
    protected static int DEFAULT_LIFT_SPEED = 5;
    protected static double DEFAULT_LIFT_ACCELERATION = 7.;
    protected static double DEFAULT_LIFT_FORK_SPEED = 0.6;
    protected static double DEFAULT_LIFT_FORK_ACCELERATION = 2.;
    protected static int DEFAULT_SHUTTLE_SPEED = 4;
    protected static double DEFAULT_SHUTTLE_ACCELERATION = 1.5;
    protected static double DEFAULT_SHUTTLE_FORK_SPEED = 1.5;
    protected static double DEFAULT_SHUTTLE_FORK_ACCELERATION = 1.2;

    @Override
    public String getName() {
        return "FlexiShuttleAisleBuilder";
    }

    @Override
    protected void initializeDefaults() {
        // Called first so that the assignments below replace the superclass values rather than
        // being replaced by them.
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
        presetLHDPlaces = DEFAULT_LHD_PLACES;
        presetMinLevelRack = DEFAULT_MIN_LEVEL;
        presetMaxLevelRack = DEFAULT_MAX_LEVEL;
        presetMinLevelTransferRack = DEFAULT_MIN_LEVEL;
        presetMaxLevelTransferRack = DEFAULT_MAX_LEVEL;

        // Runs last, after the presets are set, and appends to compartmentTypes and
        // flexiSegmentDivisions instead of replacing them.
        initializeRackDivision();
    }

    protected void initializeRackDivision(){
        // The last constructor argument is the type's name, and the division lists below refer to
        // compartment types only through such strings, so the names must stay in step with them.
        compartmentTypes.add(new CompartmentType(DEFAULT_COMPARTMENT_WIDTH,DEFAULT_COMPARTMENT_DEPTH,DEFAULT_COMPARTMENT_HEIGHT,195,205,
                205, DEFAULT_MAX_TU_WEIGHT, DEFAULT_MAX_LOAD,
                DEFAULT_MAX_FIELD_LOAD,"DEFAULT"));
        // The lift compartment is 1400 wide and the storage and retrieval compartments are 1000
        // wide; all three are 1440 deep and 500 high.
        compartmentTypes.add(new CompartmentType(1000,1440,500,-1,-1,LiftSegmentType.STORAGE.getName()));
        compartmentTypes.add(new CompartmentType(1400,1440,500,-1,-1,LiftSegmentType.LIFT.getName()));
        compartmentTypes.add(new CompartmentType(1000,1440,500,-1,-1,LiftSegmentType.RETRIEVAL.getName()));

        // Racks take segment 2 and the lift takes segment 1, in both division 1 and division 2
        // below.
        List<String> segmentsRacks = Arrays.asList("2");
        List<String> segmentsLifts = Arrays.asList("1");
        List<String> divisionRacks = Arrays.asList("DEFAULT",
                "DEFAULT",
                "DEFAULT",
                "DEFAULT",
                "DEFAULT",
                "DEFAULT",
                "DEFAULT",
                "DEFAULT",
                "DEFAULT",
                "DEFAULT"
        );
        // Orders the lift side as retrieval, lift, storage, putting the lift entry between the two
        // others; both divisions share this one order.
        List<String> divisionLiftSide = Arrays.asList(LiftSegmentType.RETRIEVAL.getName(),
                LiftSegmentType.LIFT.getName(),
                LiftSegmentType.STORAGE.getName()
        );
        this.flexiSegmentDivisions.add(new FlexiSegmentDivision(1,segmentsRacks,divisionRacks));
        this.flexiSegmentDivisions.add(new FlexiSegmentDivision(1,segmentsLifts,divisionLiftSide));
        this.flexiSegmentDivisions.add(new FlexiSegmentDivision(2,segmentsRacks,divisionRacks));
        this.flexiSegmentDivisions.add(new FlexiSegmentDivision(2,segmentsLifts,divisionLiftSide));
    }
}
