package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Six places: a real scanner 11, a virtual scanner 31, and conveyors 12, 13, 14 and 22. Routing
 * strings name direction numbers, so they must change together with them.
 */
public class SST_2221a extends BinTypical {

    /**
     * Builds the SST-2221a.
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
        final BinConveyor place14 = new BinConveyor(); // GEN BinConveyorEntity
        final BinConveyor place22 = new BinConveyor(); // GEN BinConveyorEntity
        final BinScanner place31 = new BinScanner(); // GEN BinScannerEntity
        place11.setDirectionNumber(11); // GEN Standard.DirectionNumber
        place12.setDirectionNumber(12); // GEN Standard.DirectionNumber
        place13.setDirectionNumber(13); // GEN Standard.DirectionNumber
        place14.setDirectionNumber(14); // GEN Standard.DirectionNumber
        place22.setDirectionNumber(22); // GEN Standard.DirectionNumber
        place31.setDirectionNumber(31); // GEN Standard.DirectionNumber
        // Scanner 11 is real and scanner 31 is virtual, numbered 1 and 3.
        place11.setScanner(true); // GEN Scanner.Scanner
        place11.setVirtual(false); // GEN Scanner.Virtual
        place11.setScannerNumber(1); // GEN Scanner.ScannerNumber
        place31.setScanner(true); // GEN Scanner.Scanner
        place31.setVirtual(true); // GEN Scanner.Virtual
        place31.setScannerNumber(3); // GEN Scanner.ScannerNumber
        // In the exception cases 11 goes to 14. Place 31 is given its own number, 31.
        setStandardDirectionsForAllExceptionCases(place11, 14); // GEN Scanner.Direction.Nodata
        setStandardDirectionsForAllExceptionCases(place31, 31); // GEN Scanner.Direction.Nodata
        connect(place11, place12, place13, place14); // GEN Standard.Direction.Output
        connect(place12, place22); // GEN Standard.Direction.Output
        // The virtual scanner 31 outputs only to 13, the same conveyor that 11 also reaches.
        connect(place31, place13); // GEN Standard.Direction.Output
        place12.setDefaultOutputPort(-1); // GEN Conveyor.DefaultOutputPort
        // Cleared so that only the three entries below remain.
        place12.getRoutingStrategies().clear();
        place12.getRoutingStrategies().add(new BinRoutingStrategy("14", 0)); // GEN Conveyor.1stRoutePort
        place12.getRoutingStrategies().add(new BinRoutingStrategy("22", 1)); // GEN Conveyor.2ndRoutePort
        // The "*" entry is appended after destinations 14 and 22 and uses port 0, like 14.
        place12.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));

        // 11, 12, 13 and 14 lie on the first axis at -2, -1, 1 and 2, leaving the origin empty.
        // Places 22 and 31 sit one step off 12 and 13 on the second axis.
        positionConveyor(x, y, place11, -2, 0); // GEN Standard.Position
        positionConveyor(x, y, place12, -1, 0); // GEN Standard.Position
        positionConveyor(x, y, place13, 1, 0); // GEN Standard.Position
        positionConveyor(x, y, place14, 2, 0); // GEN Standard.Position
        positionConveyor(x, y, place22, -1, -1); // GEN Standard.Position
        positionConveyor(x, y, place31, 1, -1); // GEN Standard.Position
        final List<Entity> result = new ArrayList<>();
        result.add(place11);
        result.add(place12);
        result.add(place13);
        result.add(place14);
        result.add(place22);
        result.add(place31);
        return result;
    }
}
