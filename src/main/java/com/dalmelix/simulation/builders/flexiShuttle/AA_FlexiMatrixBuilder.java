/*
 * Configures and builds the "AA_FLEXI" shuttle matrix by overriding the parent builder's defaults
 * and then post-processing what the parent builds. initializeDefaults fills in geometry, speeds,
 * per-level compartment heights, blocked rack windows, charging ranges, compartment types, segment
 * divisions and section-to-workstation ranges, and initializeAccessLevels groups levels into
 * bands. build first removes any earlier "AA_FLEXI" entities from the core and lets the parent
 * build from this configuration. For each lift it then sets layers 1 to 4 and moves the lift's
 * transfer conveyors beside it. Finally it rotates the non-AAC entities left twice and resets
 * every built entity's last update.
 */
package com.dalmelix.simulation.builders.flexiShuttle;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinFlexiShuttleAAC;
import com.dalmelix.simulation.entities.BinFlexiShuttleLift;
import com.dalmelix.simulation.entities.BinFlexiShuttleTransferConveyor;
import com.dalmelix.simulation.entities.BinFlexiShuttleTransferRack;
import com.dalmelix.simulation.entities.mfs.MfsCompartmentHeight;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class AA_FlexiMatrixBuilder extends FlexiShuttleMatrixBuilder {

    @Override
    public String getName() {
        return "AA_FlexiMatrixBuilder(Client Ambient)";
    }

    @Override
    protected void initializeDefaults() {
        // Runs first so every assignment below takes precedence over the parent's defaults for the
        // same fields.
        super.initializeDefaults();

        invertAisleCount = false;

        xReference = DEFAULT_REF_X;

        retrievalLevel = DEFAULT_OUTPUT_LEVEL;
        storageLevel = DEFAULT_INPUT_LEVEL;

        pillarWidth = 100;
        lhdCount = DEFAULT_LHD_COUNT;

        liftAcceleration = DEFAULT_LIFT_ACCELERATION;
        liftForkSpeed = DEFAULT_LIFT_FORK_SPEED;
        liftForkAcceleration = DEFAULT_LIFT_FORK_ACCELERATION;
        liftSpeed = DEFAULT_LIFT_SPEED;

        shuttleSpeed = DEFAULT_SHUTTLE_SPEED;
        shuttleAcceleration = DEFAULT_SHUTTLE_ACCELERATION;
        shuttleForkSpeed = DEFAULT_SHUTTLE_FORK_SPEED;
        shuttleForkAcceleration = DEFAULT_SHUTTLE_FORK_ACCELERATION;

        // Read by the blocked-location loop further down, so it must be set before that loop runs;
        // 8 gives aisles 101 to 108.
        presetAisles = 8;
        // Levels 3 to 49 match the span covered by specialHeights and by the access levels, and
        // they bound every blocked window below.
        presetMinLevelRack = 3;
        presetMaxLevelRack = 49;
        presetMinLevelTransferRack = 1;
        presetMaxLevelTransferRack = 49;
        presetAccessLevelSize = 6;
        presetLHDPlaces = DEFAULT_LHD_PLACES;
        // build deletes existing entities by comparing against the literal "AA_FLEXI", so this
        // value and that literal have to stay equal.
        domain = "AA_FLEXI";
        mfsServiceName = "mfsBinAA";
        startPort = 44000;
        x = -177;
        y = 5.11;
        storageConveyorLayer = 3;
        retrievalConveyorLayer = 1;
        layer = 5;
        aisleLayer = 5;
        sfaLayer = 0;
        physArea = "phAFLX";
        floor = "0";
        stratArea = "sAMATRIX";

        minReachableX = 455;
        maxReachableX = 142960;

        // Level ranges are given as strings and repeat in blocks of six: three levels at 240, two
        // at 320 and one at 500 (for example 3–5, 6–7 and 8). Each block lines up with one band in
        // initializeAccessLevels. The last block, 45–49, has only five levels and is split 45–47,
        // 48 and 49.
        specialHeights = Arrays.asList(
                new MfsCompartmentHeight("3","5",240),
                new MfsCompartmentHeight("6","7",320),
                new MfsCompartmentHeight("8","8",500),
                new MfsCompartmentHeight("9","11",240),
                new MfsCompartmentHeight("12","13",320),
                new MfsCompartmentHeight("14","14",500),
                new MfsCompartmentHeight("15","17",240),
                new MfsCompartmentHeight("18","19",320),
                new MfsCompartmentHeight("20","20",500),
                new MfsCompartmentHeight("21","23",240),
                new MfsCompartmentHeight("24","25",320),
                new MfsCompartmentHeight("26","26",500),
                new MfsCompartmentHeight("27","29",240),
                new MfsCompartmentHeight("30","31",320),
                new MfsCompartmentHeight("32","32",500),
                new MfsCompartmentHeight("33","35",240),
                new MfsCompartmentHeight("36","37",320),
                new MfsCompartmentHeight("38","38",500),
                new MfsCompartmentHeight("39","41",240),
                new MfsCompartmentHeight("42","43",320),
                new MfsCompartmentHeight("44","44",500),
                new MfsCompartmentHeight("45","47",240),
                new MfsCompartmentHeight("48","48",320),
                new MfsCompartmentHeight("49","49",500));

        // For each aisle 101+i this adds 11 permanent windows on side 1 and 11 on side 2, each
        // spanning levels presetMinLevelRack to presetMaxLevelRack. Most windows are 265 wide
        // (3000–3265). Two on side 1 are 900 wide (40500–41400 and 105850–106750). Each side-2
        // window starts 365 before its side-1 counterpart, for example 15135 against 15500.
        blockedLocations = new ArrayList<>();
        for (int i = 0; i < presetAisles; i++) {
            //Side 1
            blockedLocations.add(new BlockedRackLocations(101 + i, 1, BinFlexiShuttleTransferRack.SHUTTLE_SPACE, 3000, 3265, presetMinLevelRack, presetMaxLevelRack, 0, 1440, "PERMANENT"));
            blockedLocations.add(new BlockedRackLocations(101 + i, 1, BinFlexiShuttleTransferRack.SHUTTLE_SPACE, 15500, 15765, presetMinLevelRack, presetMaxLevelRack, 0, 1440, "PERMANENT"));
            blockedLocations.add(new BlockedRackLocations(101 + i, 1, BinFlexiShuttleTransferRack.SHUTTLE_SPACE, 28000, 28265, presetMinLevelRack, presetMaxLevelRack, 0, 1440, "PERMANENT"));
            blockedLocations.add(new BlockedRackLocations(101 + i, 1, BinFlexiShuttleTransferRack.SHUTTLE_SPACE, 40500, 41400, presetMinLevelRack, presetMaxLevelRack, 0, 1440, "PERMANENT"));
            blockedLocations.add(new BlockedRackLocations(101 + i, 1, BinFlexiShuttleTransferRack.SHUTTLE_SPACE, 53000, 53265, presetMinLevelRack, presetMaxLevelRack, 0, 1440, "PERMANENT"));
            blockedLocations.add(new BlockedRackLocations(101 + i, 1, BinFlexiShuttleTransferRack.SHUTTLE_SPACE, 65500, 65765, presetMinLevelRack, presetMaxLevelRack, 0, 1440, "PERMANENT"));
            blockedLocations.add(new BlockedRackLocations(101 + i, 1, BinFlexiShuttleTransferRack.SHUTTLE_SPACE, 80850, 81115, presetMinLevelRack, presetMaxLevelRack, 0, 1440, "PERMANENT"));
            blockedLocations.add(new BlockedRackLocations(101 + i, 1, BinFlexiShuttleTransferRack.SHUTTLE_SPACE, 93350, 93615, presetMinLevelRack, presetMaxLevelRack, 0, 1440, "PERMANENT"));
            blockedLocations.add(new BlockedRackLocations(101 + i, 1, BinFlexiShuttleTransferRack.SHUTTLE_SPACE, 105850, 106750, presetMinLevelRack, presetMaxLevelRack, 0, 1440, "PERMANENT"));
            blockedLocations.add(new BlockedRackLocations(101 + i, 1, BinFlexiShuttleTransferRack.SHUTTLE_SPACE, 118350, 118615, presetMinLevelRack, presetMaxLevelRack, 0, 1440, "PERMANENT"));
            blockedLocations.add(new BlockedRackLocations(101 + i, 1, BinFlexiShuttleTransferRack.SHUTTLE_SPACE, 130850, 131115, presetMinLevelRack, presetMaxLevelRack, 0, 1440, "PERMANENT"));
            //Side 2
            blockedLocations.add(new BlockedRackLocations(101 + i, 2, BinFlexiShuttleTransferRack.SHUTTLE_SPACE, 15135, 15400, presetMinLevelRack, presetMaxLevelRack, 0, 1440, "PERMANENT"));
            blockedLocations.add(new BlockedRackLocations(101 + i, 2, BinFlexiShuttleTransferRack.SHUTTLE_SPACE, 27635, 27900, presetMinLevelRack, presetMaxLevelRack, 0, 1440, "PERMANENT"));
            blockedLocations.add(new BlockedRackLocations(101 + i, 2, BinFlexiShuttleTransferRack.SHUTTLE_SPACE, 40135, 40400, presetMinLevelRack, presetMaxLevelRack, 0, 1440, "PERMANENT"));
            blockedLocations.add(new BlockedRackLocations(101 + i, 2, BinFlexiShuttleTransferRack.SHUTTLE_SPACE, 52635, 52900, presetMinLevelRack, presetMaxLevelRack, 0, 1440, "PERMANENT"));
            blockedLocations.add(new BlockedRackLocations(101 + i, 2, BinFlexiShuttleTransferRack.SHUTTLE_SPACE, 65135, 65400, presetMinLevelRack, presetMaxLevelRack, 0, 1440, "PERMANENT"));
            blockedLocations.add(new BlockedRackLocations(101 + i, 2, BinFlexiShuttleTransferRack.SHUTTLE_SPACE, 80485, 80750, presetMinLevelRack, presetMaxLevelRack, 0, 1440, "PERMANENT"));
            blockedLocations.add(new BlockedRackLocations(101 + i, 2, BinFlexiShuttleTransferRack.SHUTTLE_SPACE, 92985, 93250, presetMinLevelRack, presetMaxLevelRack, 0, 1440, "PERMANENT"));
            blockedLocations.add(new BlockedRackLocations(101 + i, 2, BinFlexiShuttleTransferRack.SHUTTLE_SPACE, 105485, 105750, presetMinLevelRack, presetMaxLevelRack, 0, 1440, "PERMANENT"));
            blockedLocations.add(new BlockedRackLocations(101 + i, 2, BinFlexiShuttleTransferRack.SHUTTLE_SPACE, 117985, 118250, presetMinLevelRack, presetMaxLevelRack, 0, 1440, "PERMANENT"));
            blockedLocations.add(new BlockedRackLocations(101 + i, 2, BinFlexiShuttleTransferRack.SHUTTLE_SPACE, 130485, 130750, presetMinLevelRack, presetMaxLevelRack, 0, 1440, "PERMANENT"));
            blockedLocations.add(new BlockedRackLocations(101 + i, 2, BinFlexiShuttleTransferRack.SHUTTLE_SPACE, 142985, 143250, presetMinLevelRack, presetMaxLevelRack, 0, 1440, "PERMANENT"));
        }

        // Each range is 7200 wide (24476 to 31676). The level bounds use minLevelRack and
        // maxLevelRack as they stand when this line runs, not the preset fields set above.
        chargingPositions = Arrays.asList(
                new ChargingPosition(24476, 31676, minLevelRack, maxLevelRack),
                new ChargingPosition(49376, 56576, minLevelRack, maxLevelRack),
                new ChargingPosition(89726, 96926, minLevelRack, maxLevelRack),
                new ChargingPosition(114726, 121926, minLevelRack, maxLevelRack)
        );

        // The first three entries are the storage types "L", "M" and "S", with first values 2850,
        // 2400 and 1000. The last three are named after the lift segment types and pass -1 for two
        // values. The names given here are what the division lists below refer to.
        compartmentTypes = new ArrayList<>();
        compartmentTypes.add(new CompartmentType(2850, 1440, 500, 152, 265, 265, DEFAULT_MAX_TU_WEIGHT, DEFAULT_MAX_LOAD, DEFAULT_MAX_FIELD_LOAD, "L"));
        compartmentTypes.add(new CompartmentType(2400, 1440, 500, 193, 265, 265, DEFAULT_MAX_TU_WEIGHT, DEFAULT_MAX_LOAD, DEFAULT_MAX_FIELD_LOAD, "M"));
        compartmentTypes.add(new CompartmentType(1000, 1440, 500, 118, 265, 265, DEFAULT_MAX_TU_WEIGHT, DEFAULT_MAX_LOAD, DEFAULT_MAX_FIELD_LOAD, "S"));
        compartmentTypes.add(new CompartmentType(1000, 1440, 500, -1, -1, LiftSegmentType.STORAGE.getName()));
        compartmentTypes.add(new CompartmentType(1400, 1440, 500, -1, -1, LiftSegmentType.LIFT.getName()));
        compartmentTypes.add(new CompartmentType(1000, 1440, 500, -1, -1, LiftSegmentType.RETRIEVAL.getName()));

        // Segment numbering: even numbers 2 to 22 are lift segments on both sides. Segment 1 is
        // the first rack. The middle rack segment is 11 on side 1 and 13 on side 2, so each side's
        // plain rack list includes the other side's middle number.
        List<String> segmentsFirstRackSide1 = Arrays.asList("1");
        List<String> segmentsRacksSide1 = Arrays.asList("3", "5", "7", "9", "13", "15", "17", "19", "21");
        List<String> segmentsRacksSide2 = Arrays.asList("3", "5", "7", "9", "11", "15", "17", "19", "21", "23");
        List<String> segmentsLifts = Arrays.asList("2", "4", "6", "8", "10", "12", "14", "16", "18", "20", "22");
        List<String> segmentMiddleSide1 = Arrays.asList("11");
        List<String> segmentMiddleSide2 = Arrays.asList("13");
        // Each list is the ordered run of compartment type names that makes up one segment. Side
        // 1's first segment is split L, S, M, L, L. The lift segment order is retrieval, lift,
        // storage on side 1 and the reverse on side 2.
        List<String> divisionFirstRackSide1 = Arrays.asList("L", "S", "M", "L", "L");
        List<String> divisionLiftSide1 = Arrays.asList(LiftSegmentType.RETRIEVAL.getName(), LiftSegmentType.LIFT.getName(), LiftSegmentType.STORAGE.getName());
        List<String> divisionLiftSide2 = Arrays.asList(LiftSegmentType.STORAGE.getName(), LiftSegmentType.LIFT.getName(), LiftSegmentType.RETRIEVAL.getName());
        List<String> divisionRacksSide1 = Arrays.asList("L");
        List<String> divisionRacks = Arrays.asList("L", "L", "M", "S");
        List<String> divisionRackMiddleSegment = Arrays.asList("L", "L", "L", "M", "S");

        flexiSegmentDivisions = new ArrayList<>();

        // Entries are grouped by a first argument of 1 or 2. Each group pairs its segment lists
        // with the division that applies to them.
        flexiSegmentDivisions.add(new FlexiSegmentDivision(1, segmentsFirstRackSide1, divisionFirstRackSide1));
        flexiSegmentDivisions.add(new FlexiSegmentDivision(1, segmentsRacksSide1, divisionRacks));
        flexiSegmentDivisions.add(new FlexiSegmentDivision(1, segmentsLifts, divisionLiftSide1));
        flexiSegmentDivisions.add(new FlexiSegmentDivision(1, segmentMiddleSide1, divisionRackMiddleSegment));

        // Under the second group, segment 1 is a single "L" instead of the five-part split used
        // under the first group.
        flexiSegmentDivisions.add(new FlexiSegmentDivision(2, segmentsFirstRackSide1, divisionRacksSide1));
        flexiSegmentDivisions.add(new FlexiSegmentDivision(2, segmentsRacksSide2, divisionRacks));
        flexiSegmentDivisions.add(new FlexiSegmentDivision(2, segmentsLifts, divisionLiftSide2));
        flexiSegmentDivisions.add(new FlexiSegmentDivision(2, segmentMiddleSide2, divisionRackMiddleSegment));

        rackSectionConfiguration = new ArrayList<>();

        // Each workstation name gets one range for each of the two values of the first argument.
        // Within each group the ranges rise in order and do not overlap; for example
        // "A-Flexi-Gtp-02" covers 5–10 under 1 and 4–9 under 2.
        rackSectionConfiguration.add(new MatrixRackSectionConfiguration(1, 1, 4, "A-Flexi-Gtp-01"));
        rackSectionConfiguration.add(new MatrixRackSectionConfiguration(2, 1, 3, "A-Flexi-Gtp-01"));
        rackSectionConfiguration.add(new MatrixRackSectionConfiguration(1, 5, 10, "A-Flexi-Gtp-02"));
        rackSectionConfiguration.add(new MatrixRackSectionConfiguration(2, 4, 9, "A-Flexi-Gtp-02"));
        rackSectionConfiguration.add(new MatrixRackSectionConfiguration(1, 12, 15, "A-Flexi-Gtp-03"));
        rackSectionConfiguration.add(new MatrixRackSectionConfiguration(2, 10, 14, "A-Flexi-Gtp-03"));
        rackSectionConfiguration.add(new MatrixRackSectionConfiguration(1, 17, 20, "A-Flexi-Gtp-04"));
        rackSectionConfiguration.add(new MatrixRackSectionConfiguration(2, 15, 19, "A-Flexi-Gtp-04"));
        rackSectionConfiguration.add(new MatrixRackSectionConfiguration(1, 22, 24, "A-Flexi-Gtp-05"));
        rackSectionConfiguration.add(new MatrixRackSectionConfiguration(2, 20, 24, "A-Flexi-Gtp-05"));
        rackSectionConfiguration.add(new MatrixRackSectionConfiguration(1, 25, 29, "A-Flexi-Gtp-06"));
        rackSectionConfiguration.add(new MatrixRackSectionConfiguration(2, 25, 29, "A-Flexi-Gtp-06"));
        rackSectionConfiguration.add(new MatrixRackSectionConfiguration(1, 30, 35, "A-Flexi-Gtp-07"));
        rackSectionConfiguration.add(new MatrixRackSectionConfiguration(2, 30, 35, "A-Flexi-Gtp-07"));
        rackSectionConfiguration.add(new MatrixRackSectionConfiguration(1, 36, 39, "A-Flexi-Gtp-08"));
        rackSectionConfiguration.add(new MatrixRackSectionConfiguration(2, 36, 39, "A-Flexi-Gtp-08"));
        rackSectionConfiguration.add(new MatrixRackSectionConfiguration(1, 40, 44, "A-Flexi-Gtp-09"));
        rackSectionConfiguration.add(new MatrixRackSectionConfiguration(2, 40, 44, "A-Flexi-Gtp-09"));
        rackSectionConfiguration.add(new MatrixRackSectionConfiguration(1, 45, 49, "A-Flexi-Gtp-10"));
        rackSectionConfiguration.add(new MatrixRackSectionConfiguration(2, 45, 49, "A-Flexi-Gtp-10"));
        rackSectionConfiguration.add(new MatrixRackSectionConfiguration(1, 50, 54, "A-Flexi-Gtp-11"));
        rackSectionConfiguration.add(new MatrixRackSectionConfiguration(2, 50, 54, "A-Flexi-Gtp-11"));
        rackSectionConfiguration.add(new MatrixRackSectionConfiguration(1, 55, 56, "A-Flexi-Gtp-12"));
        rackSectionConfiguration.add(new MatrixRackSectionConfiguration(2, 55, 57, "A-Flexi-Gtp-12"));
    }

    @Override
    protected void initializeAccessLevels() {
        // Bands of six levels start at level 3, matching presetAccessLevelSize and the six-level
        // height blocks. The last band, 45–49, has five levels because 49 is the highest rack
        // level.
        accessLevels = Arrays.asList(
                new AccessLevel(1, 3, 8),
                new AccessLevel(2, 9, 14),
                new AccessLevel(3, 15, 20),
                new AccessLevel(4, 21, 26),
                new AccessLevel(5, 27, 32),
                new AccessLevel(6, 33, 38),
                new AccessLevel(7, 39, 44),
                new AccessLevel(8, 45, 49));
    }

    @Override
    protected void initializeChargingPositions() {
        // the four charging ranges are set in initializeDefaults
    }

    @Override
    public List<Entity> build(Core _core, int _layer, double _x, double _y) {

        // The field must be set before the deletion below, because the filter and delete lambdas
        // read core rather than the parameter.
        core = _core;

        // Matches are collected into a separate list before any deletion, so entities are not
        // removed while the core's own collection is being streamed. This removal also lets build
        // be run again without duplicating the structure.
        List<Entity> toDelete = core.getEntities().stream().filter(e -> e.getDomain().equals("AA_FLEXI")).collect(Collectors.toList());
        toDelete.stream().forEach(e -> core.delEntity(e));

        // The parent builds the whole structure from the configuration fields set in
        // initializeDefaults and initializeAccessLevels.
        var allEntities = super.build(core, _layer, _x, _y);

        // AAC entities are kept out of lift handling and rotation. They stay in allEntities, so
        // they are still returned and still have their last update reset.
        var entities = new ArrayList<Entity>();
        for (var entity : allEntities)
            if (!(entity instanceof BinFlexiShuttleAAC))
                entities.add(entity);

        // Per lift, the order is layers first, then grouping the lift's transfer conveyors by
        // layer, then placing them. Placement needs the lift's side, so a lift without a
        // transfer-rack output stops the build with an exception.
        for (var entity : entities) {
            if (!(entity instanceof BinFlexiShuttleLift))
                continue;

            var lift = (BinFlexiShuttleLift) entity;
            addMultilayers(lift);
            var tcs = findTransferConveyors(lift);
            setTransferConveyorsPosition(lift, tcs);
        }

        // two left rotations turn the structure by 180 degrees
        CoreUtils.rotateEntitiesLeft(entities);
        // Rotation runs after conveyor placement, so conveyors move together with the lift
        // positions they were aligned to.
        CoreUtils.rotateEntitiesLeft(entities);

        // Covers allEntities, including the excluded AAC entities, not only the rotated list.
        for (var entity : allEntities)
            entity.setLastUpdate(0);

        return allEntities;
    }

    private void addMultilayers(BinFlexiShuttleLift lift) {
        List<Integer> multilayers = new ArrayList<>();
        multilayers.add(1);
        multilayers.add(2);
        multilayers.add(3);
        multilayers.add(4);
        lift.setMultiLayers(multilayers);
    }

    /**
     * Groups the lift's transfer-conveyor neighbours by their layer and ignores any other
     * neighbour type. Outputs are added before inputs, so within a layer outputs come first. A
     * conveyor that is both an input and an output appears twice. Because the map is a HashMap,
     * the order in which layers are visited is unspecified.
     */
    private Map<Integer, List<BinFlexiShuttleTransferConveyor>> findTransferConveyors(BinFlexiShuttleLift lift) {
        Map<Integer, List<BinFlexiShuttleTransferConveyor>> tcs = new HashMap<>();

        for (var output : lift.getOutputs()) {
            if (!(output instanceof BinFlexiShuttleTransferConveyor))
                continue;

            tcs.computeIfAbsent(output.getLayer(), k -> new ArrayList<BinFlexiShuttleTransferConveyor>()).add((BinFlexiShuttleTransferConveyor) output);
        }

        for (var input : lift.getInputs()) {
            if (!(input instanceof BinFlexiShuttleTransferConveyor))
                continue;

            tcs.computeIfAbsent(input.getLayer(), k -> new ArrayList<BinFlexiShuttleTransferConveyor>()).add((BinFlexiShuttleTransferConveyor) input);
        }

        return tcs;
    }

    /**
     * Takes the side from the shuttle-space coordinate of the first output that is a transfer
     * rack. If no such output exists, it throws a RuntimeException with no message.
     */
    private int determineRackSide(BinFlexiShuttleLift lift) {
        for (var output : lift.getOutputs()) {
            if (!(output instanceof BinFlexiShuttleTransferRack))
                continue;

            var tr = (BinFlexiShuttleTransferRack) output;
            return tr.getCoordinate(BinFlexiShuttleTransferRack.SHUTTLE_SPACE).getSide();
        }
        throw new RuntimeException();
    }

    /**
     * Every conveyor gets the lift's x. Its y is offset from the lift by half the lift's sizey
     * plus half its own, upward for any side except 2 and downward for side 2. When a conveyor
     * follows another in the same layer list, only the preceding one is pushed further out, so
     * that it sits next to the current one. Example on side 1: with lift posy 5000, lift sizey
     * 1400 and two conveyors of sizey 1000, the first is placed at 6200. The second is then placed
     * at 6200 and the first is moved to 7200.
     */
    private void setTransferConveyorsPosition(BinFlexiShuttleLift lift, Map<Integer, List<BinFlexiShuttleTransferConveyor>> tcs) {

        int side = determineRackSide(lift);

        for (Map.Entry<Integer, List<BinFlexiShuttleTransferConveyor>> mapEntry : tcs.entrySet()) {
            BinFlexiShuttleTransferConveyor prevTc = null;
            for (BinFlexiShuttleTransferConveyor tc : mapEntry.getValue()) {
                tc.setPosx(lift.getPosx());

                int sign = 1;
                if (side == 2) {
                    sign = -1;
                }

                // Dividing by 2.0 keeps the half-sizes fractional; integer division would cut off
                // odd sizes.
                tc.setPosy(lift.getPosy() + sign * ((lift.getSizey() + tc.getSizey()) / 2.0));
                if (prevTc != null)
                    prevTc.setPosy(tc.getPosy() + sign * ((tc.getSizey() + prevTc.getSizey()) / 2.0));
                prevTc = tc;
            }
        }
    }

    /**
     * Adds doubles[index] down to doubles[0] inclusive. For example, {1, 2, 3} with index 1 gives
     * 3.0. A negative index returns 0.0, and an index at or past the array length throws
     * ArrayIndexOutOfBoundsException.
     */
    double sumFromIndexDown(double[] doubles, int index) {
        double sum = 0.0;
        while (index >= 0) {
            sum += doubles[index];
            index--;
        }
        return sum;
    }
}
