/*
 * An aisle builder with a different layout on each side. Side 2 has racks in segment 3 and lifts
 * in segments 1 and 2. Side 1 has a single-compartment rack in segment 1, racks in segment 3 and a
 * lift in segment 2. It replaces the parent's compartment types and divisions and sets four fixed
 * charging ranges over the rack levels. It places transfer conveyors only where a side and segment
 * hold a lift division, taking their rows and place counts from a fixed table.
 */
package com.dalmelix.simulation.builders.flexiShuttle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class ComplexFlexiAisleBuilderThreeLifts extends FlexiShuttleAisleBuilder {

    @Override
    public String getName() {
        return "ThreeLiftFlexiAisleBuilder(CUSTOMER_B)";
    }

    @Override
    protected void initializeDefaults() {
        super.initializeDefaults();
        List<String> segmentRackSideTwo = Arrays.asList("1");
        List<String> segmentsRacks = Arrays.asList("3");
        List<String> segmentsLiftsSideOne = Arrays.asList("1", "2");
        List<String> segmentsLiftsSideTwo = Arrays.asList("2");
        this.compartmentTypes = new ArrayList<>();
        // Rack compartments L, M and S share depth 1440, height 500, support offset 195 and
        // interval 205 and differ only in width; their group distance of 205 equals the interval.
        this.compartmentTypes.add(new CompartmentType(2820, 1440, 500, 195, 205, 205, DEFAULT_MAX_TU_WEIGHT, DEFAULT_MAX_LOAD, DEFAULT_MAX_FIELD_LOAD, "L"));
        this.compartmentTypes.add(new CompartmentType(2370, 1440, 500, 195, 205, 205, DEFAULT_MAX_TU_WEIGHT, DEFAULT_MAX_LOAD, DEFAULT_MAX_FIELD_LOAD, "M"));
        this.compartmentTypes.add(new CompartmentType(970, 1440, 500, 195, 205, 205, DEFAULT_MAX_TU_WEIGHT, DEFAULT_MAX_LOAD, DEFAULT_MAX_FIELD_LOAD, "S"));
        // Lift-section types get -1 offset and interval, and the six-argument constructor also
        // sets their group distance and three limits to -1. Every name used in the divisions below
        // has a type in this list.
        this.compartmentTypes.add(new CompartmentType(1000, 1440, 500, -1, -1, LiftSegmentType.STORAGE.getName()));
        this.compartmentTypes.add(new CompartmentType(1400, 1440, 500, -1, -1, LiftSegmentType.LIFT.getName()));
        this.compartmentTypes.add(new CompartmentType(1000, 1440, 500, -1, -1, LiftSegmentType.RETRIEVAL.getName()));
        List<String> singleCompartmentRack = Arrays.asList("M");
        // Five L compartments followed by five S compartments, kept in the order given.
        List<String> divisionRacks = Arrays.asList("L", "L", "L", "L", "L", "S", "S", "S", "S", "S");
        List<String> divisionLift = Arrays.asList(LiftSegmentType.RETRIEVAL.getName(), LiftSegmentType.LIFT.getName(), LiftSegmentType.STORAGE.getName());
        this.flexiSegmentDivisions = new ArrayList<>();
        // Order matters: initializeStorageRetrievalPositionsPreset uses the first division that
        // matches a side and segment.
        this.flexiSegmentDivisions.add(new FlexiSegmentDivision(2, segmentsRacks, divisionRacks));
        this.flexiSegmentDivisions.add(new FlexiSegmentDivision(2, segmentsLiftsSideOne, divisionLift));
        this.flexiSegmentDivisions.add(new FlexiSegmentDivision(1, segmentRackSideTwo, singleCompartmentRack));
        this.flexiSegmentDivisions.add(new FlexiSegmentDivision(1, segmentsRacks, divisionRacks));
        this.flexiSegmentDivisions.add(new FlexiSegmentDivision(1, segmentsLiftsSideTwo, divisionLift));
    }

    @Override
    protected void initializeChargingPositions() {
        // Each range spans 5500 between its two values, for example 23100 to 28600, and covers
        // minLevelRack to maxLevelRack as they stand at call time. Arrays.asList returns a
        // fixed-size list, so a later add to chargingPositions throws
        // UnsupportedOperationException.
        this.chargingPositions = Arrays.asList(
                new ChargingPosition(23100, 28600, this.minLevelRack, this.maxLevelRack),
                new ChargingPosition(48100, 53600, this.minLevelRack, this.maxLevelRack),
                new ChargingPosition(85600, 91100, this.minLevelRack, this.maxLevelRack),
                new ChargingPosition(110600, 116100, this.minLevelRack, this.maxLevelRack));
    }

    @Override
    public void initializeStorageRetrievalPositionsPreset() {
        // Local holder for one table row: side, row y, segment, number of places and whether the
        // row stores or retrieves.
        class SpecificTransferPosition{
            int side, y, segment, places;
            TransferConveyorType type;
            public SpecificTransferPosition(int side, int y, int segment, int places, TransferConveyorType type){
                this.side = side;
                this.y = y;
                this.segment = segment;
                this.places = places;
                this.type = type;
            }
        }
        List<SpecificTransferPosition> specifficPositions = Arrays.asList(
                new SpecificTransferPosition(1, 26, 2, 4, TransferConveyorType.STORAGE),
                new SpecificTransferPosition(1, 25, 2, 2, TransferConveyorType.RETRIEVAL),
                new SpecificTransferPosition(1, 19, 2, 2, TransferConveyorType.STORAGE),
                new SpecificTransferPosition(1, 18, 2, 2, TransferConveyorType.RETRIEVAL),
                new SpecificTransferPosition(2, 21, 1, 2, TransferConveyorType.STORAGE),
                new SpecificTransferPosition(2, 20, 1, 2, TransferConveyorType.RETRIEVAL),
                new SpecificTransferPosition(2, 19, 1, 4, TransferConveyorType.STORAGE),
                new SpecificTransferPosition(2, 18, 1, 2, TransferConveyorType.RETRIEVAL),
                new SpecificTransferPosition(2, 26, 2, 4, TransferConveyorType.STORAGE),
                new SpecificTransferPosition(2, 25, 2, 2, TransferConveyorType.RETRIEVAL),
                new SpecificTransferPosition(2, 24, 2, 4, TransferConveyorType.STORAGE),
                new SpecificTransferPosition(2, 23, 2, 2, TransferConveyorType.RETRIEVAL)
        );
        // For each segment and side, only a division on that side that lists the segment and
        // contains the LIFT section counts. Segments are matched as Integer.toString text, so "2"
        // matches but "02" would not. Example: side 1, segment 1 finds only the single M rack,
        // which has no LIFT, so nothing is added. Side 2, segment 1 matches the lift division, so
        // it adds storage rows 21 and 19, then retrieval rows 20 and 18.
        for (int segment = 1; segment <= segments; segment++) {
            for (int aisleSide = 1; aisleSide <= SIDES; aisleSide++) {
                int finalSegment = segment;
                int finalAisleSide = aisleSide;
                Optional<FlexiSegmentDivision> optDivision = this.flexiSegmentDivisions.stream().filter(rackSegmentDivision -> rackSegmentDivision.getSide() == finalAisleSide && rackSegmentDivision.getSegments().contains(Integer.toString(finalSegment)) && rackSegmentDivision.getSegmentDivision().contains(LiftSegmentType.LIFT.getName())).findFirst();
                if (optDivision.isPresent()) {
                    // Storage rows for a side and segment are added before its retrieval rows,
                    // each in table order and with the table's place count.
                    specifficPositions.stream().filter(pos -> pos.side == finalAisleSide && pos.segment == finalSegment && pos.type.equals(TransferConveyorType.STORAGE)).collect(Collectors.toList()).forEach(position -> this.transferPositionsList.add(new TransferConveyor(finalSegment
                            , position.y
                            , this.getSideByDivision(optDivision.get().getSegmentDivision(), LiftSegmentType.RETRIEVAL.getName())
                            , finalAisleSide
                            , TransferConveyorType.STORAGE.toString()
                            , position.places)));

                    specifficPositions.stream().filter(pos -> pos.side == finalAisleSide && pos.segment == finalSegment && pos.type.equals(TransferConveyorType.RETRIEVAL)).collect(Collectors.toList()).forEach(position -> this.transferPositionsList.add(new TransferConveyor(finalSegment
                            , position.y
                            , this.getSideByDivision(optDivision.get().getSegmentDivision(), LiftSegmentType.RETRIEVAL.getName())
                            , finalAisleSide
                            , TransferConveyorType.RETRIEVAL.toString()
                            , position.places)));

                }
            }
        }
    }

}
