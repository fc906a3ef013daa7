package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Four places: scanner 11 and conveyors 12, 13 and 22. The direction numbers set below are the
 * same strings used as destinations in the routing entries, so renumbering a place means changing
 * those strings too.
 */
public class SST_2210 extends BinTypical {
    /**
     * Builds the SST-2210.
     *
     * @param core
     *            The core of the model to add the new objects to it.
     * @param x
     *            The x-coordinate of the object in the model diagram.
     * @param y
     *            The y-coordinate of the object in the model diagram.
     * @param system
     *            Number of Bin Conveyor System.
     * @param functionPoint
     *            Function Point Number.
     * @param fpName
     *            Name of Function Point.
     */
    @Override
    protected List<Entity> buildSpecificProperties(final Core core, final double x, final double y, final int system, final int functionPoint, final String fpName) {
        final BinScanner place11 = new BinScanner(); // GEN BinScannerEntity
        final BinConveyor place12 = new BinConveyor(); // GEN BinConveyorEntity
        final BinConveyor place13 = new BinConveyor(); // GEN BinConveyorEntity
        final BinConveyor place22 = new BinConveyor(); // GEN BinConveyorEntity
        place11.setDirectionNumber(11); // GEN Standard.DirectionNumber
        place12.setDirectionNumber(12); // GEN Standard.DirectionNumber
        place13.setDirectionNumber(13); // GEN Standard.DirectionNumber
        place22.setDirectionNumber(22); // GEN Standard.DirectionNumber

        // Place 11 has scanning switched off but still gets scanner number 1 and forced direction
        // 13.
        place11.setScanner(false); // GEN Scanner.Scanner
        place11.setScannerNumber(1); // GEN Scanner.ScannerNumber
        place11.setForceDirection(13); // GEN Scanner.RoutingMode.(Weak)
        setStandardDirectionsForAllExceptionCases(place11, 13); // GEN Scanner.Direction.Nodata
        // With no-data overflow on, 22 is the overflow target, while 13 stays the standard
        // direction set in the line above.
        place11.setNodataOverflow(true); // GEN Scanner.Overflow.Nodata
        place11.setOverflowDirection(22); // GEN Scanner.OverflowDirection.Nodata
        connect(place11, place12, place13); // GEN Standard.Direction.Output
        connect(place12, place22, place12); // GEN Standard.Direction.Output
        place12.setDefaultOutputPort(-1); // GEN Conveyor.DefaultOutputPort
        // Cleared first so the list holds only the entries added here, whatever the conveyor
        // started with.
        place12.getRoutingStrategies().clear();
        place12.getRoutingStrategies().add(new BinRoutingStrategy("13", 0)); // GEN Conveyor.1stRoutePort
        place12.getRoutingStrategies().add(new BinRoutingStrategy("22", 1)); // GEN Conveyor.2ndRoutePort
        place22.setDefaultOutputPort(-1); // GEN Conveyor.DefaultOutputPort
        place22.getRoutingStrategies().clear();
        place22.getRoutingStrategies().add(new BinRoutingStrategy("13", 0)); // GEN Conveyor.1stRoutePort

        // Offsets are grid steps from (x, y). Place 12 is at the origin, 11 and 13 are one step
        // either side on the second axis, and 22 is one step back on the first axis.
        positionConveyor(x, y, place11, 0, 1); // GEN Standard.Position
        positionConveyor(x, y, place12, 0, 0); // GEN Standard.Position
        positionConveyor(x, y, place13, 0, -1); // GEN Standard.Position
        positionConveyor(x, y, place22, -1, 0); // GEN Standard.Position
        // Every place must be added here; a place left out is configured but not returned to the
        // caller.
        final List<Entity> result = new ArrayList<>(); // GEN !-- BinIndexModelEnd
        result.add(place11);
        result.add(place12);
        result.add(place13);
        result.add(place22);
        return result;
    }

}
