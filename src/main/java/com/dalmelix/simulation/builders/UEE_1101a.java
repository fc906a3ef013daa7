package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Two places: scanner 11 feeding conveyor 12.
 */
public class UEE_1101a extends BinTypical {

    /**
     * Builds the UEE-1101a.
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
        place11.setDirectionNumber(11); // GEN Standard.DirectionNumber
        place12.setDirectionNumber(12); // GEN Standard.DirectionNumber
        // The exception direction is the scanner's own number, 11, not its only output, 12.
        setStandardDirectionsForAllExceptionCases(place11, 11); // GEN Scanner.Direction.Nodata
        connect(place11, place12); // GEN Standard.Direction.Output

        // Place 12 sits one step from 11 on the second axis.
        positionConveyor(x, y, place11, 0, 0); // GEN Standard.Position
        positionConveyor(x, y, place12, 0, -1); // GEN Standard.Position
        // Both places must be listed, or one is left out of the returned result.
        final List<Entity> res = new ArrayList<>();
        res.add(place11);
        res.add(place12);
        return res;
    }
}
