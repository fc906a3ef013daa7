package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Scanner 11 with exit 13 and up to two virtual buffer scanners, 22 and 32, that loop back to 11.
 * The constructor flags choose which buffers exist.
 */
public class SST_3311 extends BinTypical {

    private final boolean withBufferPlace22;
    private final boolean withBufferPlace32;

    /**
     * The suffix tells the variants apart, for example (true, false) gives the base name plus "
     * with 22".
     */
    @Override
    public String getName() {
        if (withBufferPlace22 && withBufferPlace32) {
            return super.getName() + " with 22/32";
        } else if (withBufferPlace22) {
            return super.getName() + " with 22";
        } else if (withBufferPlace32) {
            return super.getName() + " with 32";
        } else {
            return super.getName();
        }
    }

    /**
     * The no-argument constructor builds the variant with both buffers.
     */
    public SST_3311() {
        this(true, true);
    }

    public SST_3311(final boolean withBufferPlace22, final boolean withBufferPlace32) {
        this.withBufferPlace22 = withBufferPlace22;
        this.withBufferPlace32 = withBufferPlace32;
    }

    /**
     * Builds the SST-3311.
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
        final BinConveyor place13 = new BinConveyor(); // GEN BinConveyorEntity
        // Stays null when the flag is false. Every later use is guarded by the same flag, and any
        // new use must be too.
        BinScanner place22 = null;
        if (withBufferPlace22) {
            place22 = new BinScanner(); // GEN BinScannerEntity
            place22.setScanner(true); // GEN Scanner.Scanner
            place22.setVirtual(true); // GEN Scanner.Virtual
            place22.setDirectionNumber(22); // GEN Standard.DirectionNumber
            // Scanner numbers 2 and 3 are fixed per buffer, so with only 32 present, number 2 is
            // not used.
            place22.setScannerNumber(2); // GEN Scanner.ScannerNumber
            setStandardDirectionsForAllExceptionCases(place22, 22); // GEN Scanner.Direction.Nodata
        }
        BinScanner place32 = null;
        if (withBufferPlace32) {
            place32 = new BinScanner(); // GEN BinScannerEntity
            place32.setScanner(true); // GEN Scanner.Scanner
            place32.setVirtual(true); // GEN Scanner.Virtual
            place32.setDirectionNumber(32); // GEN Standard.DirectionNumber
            place32.setScannerNumber(3); // GEN Scanner.ScannerNumber
            setStandardDirectionsForAllExceptionCases(place32, 32); // GEN Scanner.Direction.Nodata
        }
        place11.setDirectionNumber(11); // GEN Standard.DirectionNumber
        place13.setDirectionNumber(13); // GEN Standard.DirectionNumber
        place11.setScanner(true); // GEN Scanner.Scanner
        place11.setVirtual(false); // GEN Scanner.Virtual
        place11.setScannerNumber(1); // GEN Scanner.ScannerNumber
        // The overflow direction and the exception directions both point to exit 13.
        place11.setOverflowDirection(13); // GEN Scanner.OverflowDirection.HigherLogic
        setStandardDirectionsForAllExceptionCases(place11, 13); // GEN Scanner.Direction.Nodata
        connect(place11, place13); // GEN Standard.Direction.Output
        place11.setDefaultOutputPort(-1); // GEN Scanner.DefaultOutputPort
        // Cleared so the list starts with 13 alone before the optional buffers are added.
        place11.getRoutingStrategies().clear();
        place11.getRoutingStrategies().add(new BinRoutingStrategy("13", 0)); // GEN Scanner.1stRoutePort
        if (withBufferPlace22) {
            // Each buffer is connected both ways, so bins can leave 11 for the buffer and come
            // back to it.
            connect(place11, place22); // GEN Standard.Direction.Output
            connect(place22, place11); // GEN Standard.Direction.Output
            place11.getRoutingStrategies().add(new BinRoutingStrategy("22", 1)); // GEN Scanner.NthRoutePort
        }
        if (withBufferPlace32) {
            connect(place11, place32); // GEN Standard.Direction.Output
            connect(place32, place11); // GEN Standard.Direction.Output
            // The port number counts the outputs connected to 11 before this one. With both
            // buffers: 13→0, 22→1, 32→2. Without 22, 32 takes 1. Keep this in step with the
            // connect order.
            place11.getRoutingStrategies().add(new BinRoutingStrategy("32", (withBufferPlace22) ? 2 : 1)); // GEN Scanner.NthRoutePort
        }
        // "*" is appended last and uses port 0, like 13.
        place11.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));

        positionConveyor(x, y, place11, 0, 0); // GEN Standard.Position
        positionConveyor(x, y, place13, 1, 0); // GEN Standard.Position
        if (withBufferPlace22) {
            // The two buffers sit on opposite sides of 11 on the second axis.
            positionConveyor(x, y, place22, 0, -1); // GEN Standard.Position
        }
        if (withBufferPlace32) {
            positionConveyor(x, y, place32, 0, 1); // GEN Standard.Position
        }
        final List<Entity> result = new ArrayList<>();
        result.add(place11);
        result.add(place13);
        if (withBufferPlace22) {
            result.add(place22);
        }
        if (withBufferPlace32) {
            result.add(place32);
        }
        return result;
    }
}
