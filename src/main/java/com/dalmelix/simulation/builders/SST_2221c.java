package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Six places with two inputs: place 11, which has scanning off, and scanner 21. Both lead into
 * conveyor 12, which outputs to 13.
 */
public class SST_2221c extends BinTypical {

    /**
     * Builds the SST-2221c.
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
        final BinConveyor place22 = new BinConveyor(); // GEN BinConveyorEntity
        final BinConveyor place32 = new BinConveyor(); // GEN BinConveyorEntity
        place11.setDirectionNumber(11); // GEN Standard.DirectionNumber
        place12.setDirectionNumber(12); // GEN Standard.DirectionNumber
        place13.setDirectionNumber(13); // GEN Standard.DirectionNumber
        place21.setDirectionNumber(21); // GEN Standard.DirectionNumber
        place22.setDirectionNumber(22); // GEN Standard.DirectionNumber
        place32.setDirectionNumber(32); // GEN Standard.DirectionNumber
        place21.setScanner(true); // GEN Scanner.Scanner
        place21.setVirtual(false); // GEN Scanner.Virtual
        place21.setScannerNumber(2); // GEN Scanner.ScannerNumber
        // Unlike 21, place 11 has scanning off and gets forced direction 13 instead of a no-data
        // direction.
        place11.setScanner(false); // GEN Scanner.Scanner
        place11.setVirtual(false); // GEN Scanner.Virtual
        place11.setScannerNumber(1); // GEN Scanner.ScannerNumber
        place11.setForceDirection(13); // GEN Scanner.RoutingMode.(Weak)
        // In the exception cases scanner 21 goes to 32.
        setStandardDirectionsForAllExceptionCases(place21, 32); // GEN Scanner.Direction.Nodata
        connect(place11, place12, place13); // GEN Standard.Direction.Output
        // Scanner 21 outputs to 22 and 32. Place 22 then merges into 12, the conveyor that 11 also
        // feeds.
        connect(place21, place22, place32); // GEN Standard.Direction.Output
        connect(place22, place12); // GEN Standard.Direction.Output
        place22.setDefaultOutputPort(-1); // GEN Conveyor.DefaultOutputPort
        // Cleared so that only the three entries below remain.
        place22.getRoutingStrategies().clear();
        // Destination 32 is on port 0 and 13 on port 1; the "*" entry shares port 0 with 32.
        place22.getRoutingStrategies().add(new BinRoutingStrategy("32", 0)); // GEN Conveyor.1stRoutePort
        place22.getRoutingStrategies().add(new BinRoutingStrategy("13", 1)); // GEN Conveyor.2ndRoutePort
        place22.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));

        // 11, 12 and 13 stack at first-axis -1. Place 22 is at the origin between 12 and 21, and
        // 32 is one step from 22 on the second axis.
        positionConveyor(x, y, place11, -1, 1); // GEN Standard.Position
        positionConveyor(x, y, place12, -1, 0); // GEN Standard.Position
        positionConveyor(x, y, place13, -1, -1); // GEN Standard.Position
        positionConveyor(x, y, place21, 1, 0); // GEN Standard.Position
        positionConveyor(x, y, place22, 0, 0); // GEN Standard.Position
        positionConveyor(x, y, place32, 0, -1); // GEN Standard.Position
        final List<Entity> result = new ArrayList<>();
        result.add(place11);
        result.add(place12);
        result.add(place13);
        result.add(place21);
        result.add(place22);
        result.add(place32);
        return result;
    }
}
