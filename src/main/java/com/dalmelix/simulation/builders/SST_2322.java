package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Seven places. Scanners 11 and 21 both feed conveyor 12, which outputs to 13. Place 32 splits
 * again to 42.
 */
public class SST_2322 extends BinTypical {

    /**
     * Builds the SST-2322.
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
        final BinScanner place21 = new BinScanner(); // GEN BinScannerEntity
        final BinConveyor place32 = new BinConveyor(); // GEN BinConveyorEntity
        final BinConveyor place33 = new BinConveyor(); // GEN BinConveyorEntity
        final BinConveyor place42 = new BinConveyor(); // GEN BinConveyorEntity
        place11.setDirectionNumber(11); // GEN Standard.DirectionNumber
        place12.setDirectionNumber(12); // GEN Standard.DirectionNumber
        place13.setDirectionNumber(13); // GEN Standard.DirectionNumber
        place21.setDirectionNumber(21); // GEN Standard.DirectionNumber
        place32.setDirectionNumber(32); // GEN Standard.DirectionNumber
        place33.setDirectionNumber(33); // GEN Standard.DirectionNumber
        place42.setDirectionNumber(42); // GEN Standard.DirectionNumber
        place11.setScanner(true); // GEN Scanner.Scanner
        place11.setVirtual(false); // GEN Scanner.Virtual
        place11.setScannerNumber(1); // GEN Scanner.ScannerNumber
        place21.setScanner(true); // GEN Scanner.Scanner
        place21.setVirtual(false); // GEN Scanner.Virtual
        place21.setScannerNumber(2); // GEN Scanner.ScannerNumber
        // In the exception cases scanner 11 goes to 33, while scanner 21 is given its own number,
        // 21.
        setStandardDirectionsForAllExceptionCases(place11, 33); // GEN Scanner.Direction.Nodata
        setStandardDirectionsForAllExceptionCases(place21, 21); // GEN Scanner.Direction.Nodata
        connect(place11, place12, place13); // GEN Standard.Direction.Output
        // Scanner 21 outputs to 12, 32 and 33, so 33 can be reached from 21 directly as well as
        // through 32.
        connect(place21, place12, place32, place33); // GEN Standard.Direction.Output
        connect(place32, place42); // GEN Standard.Direction.Output
        place12.setDefaultOutputPort(-1); // GEN Conveyor.DefaultOutputPort
        // Cleared so that only the four entries below remain.
        place12.getRoutingStrategies().clear();
        // Only destination 13 uses port 0. Destinations 33, 42 and "*" all use port 1.
        place12.getRoutingStrategies().add(new BinRoutingStrategy("13", 0)); // GEN Conveyor.1stRoutePort
        place12.getRoutingStrategies().add(new BinRoutingStrategy("33", 1)); // GEN Conveyor.2ndRoutePort
        place12.getRoutingStrategies().add(new BinRoutingStrategy("42", 1)); // GEN Conveyor.2ndRoutePort
        place12.getRoutingStrategies().add(new BinRoutingStrategy("*", 1)); // GEN Conveyor.2ndRoutePort
        place32.setDefaultOutputPort(-1); // GEN Conveyor.DefaultOutputPort
        // Cleared so that only the three entries below remain.
        place32.getRoutingStrategies().clear();
        // At place 32, destination 33 and "*" use port 0, and 42 uses port 1.
        place32.getRoutingStrategies().add(new BinRoutingStrategy("33", 0)); // GEN Conveyor.1stRoutePort
        place32.getRoutingStrategies().add(new BinRoutingStrategy("42", 1)); // GEN Conveyor.2ndRoutePort
        place32.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));

        // Positions are set in a different order from creation; the result list follows creation
        // order. 21 is at -2; 11, 12 and 13 stack at -1; 32 and 33 are at 1; 42 is at 2.
        positionConveyor(x, y, place21, -2, 0); // GEN Standard.Position
        positionConveyor(x, y, place13, -1, -1); // GEN Standard.Position
        positionConveyor(x, y, place12, -1, 0); // GEN Standard.Position
        positionConveyor(x, y, place11, -1, 1); // GEN Standard.Position
        positionConveyor(x, y, place32, 1, 0); // GEN Standard.Position
        positionConveyor(x, y, place33, 1, 1); // GEN Standard.Position
        positionConveyor(x, y, place42, 2, 0); // GEN Standard.Position
        // Every place must be added, or it is not returned to the caller.
        final List<Entity> result = new ArrayList<>();
        result.add(place11);
        result.add(place12);
        result.add(place13);
        result.add(place21);
        result.add(place32);
        result.add(place33);
        result.add(place42);
        return result;
    }
}
