package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * RUS_2211a
 * 
 * <pre>
 * SPECIFICATION:
 * - place11 and place32 are receivers forced to direction 22.
 * - place12 is the merge point.
 * - place22 is the output.
 * </pre>
 */
public class RUS_2211a extends BinTypical {

    /**
     * Builds two non-scanning inputs, 11 and 32, merging at place12, with 22 as the exit. place12
     * is also connected back to place32. Only x and y are read.
     */
    @Override
    protected List<Entity> buildSpecificProperties(
            Core core,
            double x, double y,
            int system,
            int functionPoint,
            String fpName) {

        BinScanner place11 = new BinScanner();
        BinConveyor place12 = new BinConveyor();
        BinConveyor place22 = new BinConveyor();
        BinScanner place32 = new BinScanner();

        place11.setDirectionNumber(11);
        place12.setDirectionNumber(12);
        place22.setDirectionNumber(22);
        place32.setDirectionNumber(32);

        // Both inputs are forced to 22, the same direction their exception cases use.
        place11.setScanner(false);
        place11.setVirtual(false);
        place11.setScannerNumber(1);
        place11.setForceDirection(22);

        place32.setScanner(false);
        place32.setVirtual(false);
        place32.setScannerNumber(2);
        place32.setForceDirection(22);

        // Exception cases go to 22
        setStandardDirectionsForAllExceptionCases(place11, 22);
        setStandardDirectionsForAllExceptionCases(place32, 22);

        // Topology:
        // place32 -> place12 -> place22
        // place11 -> place12
        connect(place32, place12, place22);
        // This second connect gives place12 two inputs: place32 and place11.
        connect(place11, place12);

        // place12 also has an output back to place32
        connect(place12, place32);

        // place11, place12 and place32 in one column, place22 to the side of place12
        positionConveyor(x, y, place11, 0, 1); // place11
        positionConveyor(x, y, place12, 0, 0); // place12 (middle)
        positionConveyor(x, y, place32, 0, -1); // place32
        positionConveyor(x, y, place22, 1, 0); // place22

        // The list is in direction-number order: 11, 12, 22, 32.
        List<Entity> res = new ArrayList<>();
        res.add(place11);
        res.add(place12);
        res.add(place22);
        res.add(place32);

        return res;
    }
}
