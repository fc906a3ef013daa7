/*
 * Builds a seven-place fan-out: the scanner place11 feeds place12, which splits into three
 * two-place lines ending at place13, place23 and place33. Each place's direction number is the two
 * digits of its name, and the scanner's exception cases are sent back to 11. Three connect calls
 * build the lines, and the places are laid out in a 3×3 block around (x, y) before being returned
 * together. No routing rules are set on place12 here.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * RUS_1331
 * 
 * <pre>
 * Topology:
 * - place11 -> place12 -> place13
 * - place12 -> place22 -> place23
 * - place12 -> place32 -> place33
 * </pre>
 */
public class RUS_1331 extends BinTypical {

    /**
     * Overrides the BinTypical hook and returns the seven places in declaration order, with
     * place11 first.
     */
    @Override
    protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint,
            String fpName) {

        // 1. PLACES
        BinScanner place11 = new BinScanner();
        BinConveyor place12 = new BinConveyor();
        BinConveyor place13 = new BinConveyor();
        BinConveyor place22 = new BinConveyor();
        BinConveyor place23 = new BinConveyor();
        BinConveyor place32 = new BinConveyor();
        BinConveyor place33 = new BinConveyor();

        // Directions
        place11.setDirectionNumber(11);
        place12.setDirectionNumber(12);
        place13.setDirectionNumber(13);
        place22.setDirectionNumber(22);
        place23.setDirectionNumber(23);
        place32.setDirectionNumber(32);
        place33.setDirectionNumber(33);

        // Scanner Logic
        place11.setScanner(true);
        place11.setVirtual(false);
        place11.setScannerNumber(1);

        // Exception cases go to direction 11
        setStandardDirectionsForAllExceptionCases(place11, 11);

        // Main line: 11 -> 12 -> 13
        connect(place11, place12, place13);

        // Branches from 12: 12 -> 22 -> 23 and 12 -> 32 -> 33
        connect(place12, place22, place23);
        connect(place12, place32, place33);

        // X/Y Positioning: place11 at (0,1)
        positionConveyor(x, y, place11, 0, 1);
        positionConveyor(x, y, place12, 1, 1);
        positionConveyor(x, y, place13, 2, 1);
        positionConveyor(x, y, place22, 1, 0);
        positionConveyor(x, y, place23, 2, 0);
        positionConveyor(x, y, place32, 1, 2);
        positionConveyor(x, y, place33, 2, 2);

        // Return collection
        ArrayList<Entity> result = new ArrayList<>();
        result.add(place11);
        result.add(place12);
        result.add(place13);
        result.add(place22);
        result.add(place23);
        result.add(place32);
        result.add(place33);

        return result;
    }
}
