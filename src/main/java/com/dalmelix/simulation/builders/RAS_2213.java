/*
 * Builds a five-entity layout on the same cross of positions as the 2212 builder, with conveyor 23
 * in place of 32. Virtual scanner 21 feeds conveyor 12, and conveyors 23 and 13 and virtual
 * scanner 11 are each given 12 as input, so 12 fans out three ways. No routing list is set on 12
 * here, and the entities are returned with 12 last.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * RAS typical: virtual scanner 21 feeds conveyor 12, which outputs to 11, 23 and 13.
 */
public class RAS_2213 extends BinTypical {

    @Override
    protected List<Entity> buildSpecificProperties(final Core core, double x, double y, int system, int functionPoint, String fpName) {

        BinScanner place11, place21;

        BinConveyor place12;
        BinConveyor place13;
        BinConveyor place23;

        place11 = new BinScanner();
        place21 = new BinScanner();

        place12 = new BinConveyor();
        place23 = new BinConveyor();
        place13 = new BinConveyor();

        place21.setScanner(true);
        place21.setVirtual(true);
        place21.setScannerNumber(1);
        setStandardDirectionsForAllExceptionCases(place21, 21);

        place11.setScanner(true);
        place11.setVirtual(true);
        place11.setScannerNumber(1);
        setStandardDirectionsForAllExceptionCases(place11, 11);

        place11.setDirectionNumber(11);
        place21.setDirectionNumber(21);

        place12.setDirectionNumber(12);
        place23.setDirectionNumber(23);
        place13.setDirectionNumber(13);

        // Scanner 11 receives 12 as an input here, which makes 11 one of 12's three outlets along
        // with 23 and 13.
        place11.addInput(place12);
        place12.addInput(place21);

        place23.addInput(place12);

        place13.addInput(place12);

        // Place the conveyors
        positionConveyor(x, y, place11, 1, 0);
        positionConveyor(x, y, place23, 0, 1);
        positionConveyor(x, y, place12, 1, 1);
        positionConveyor(x, y, place21, 2, 1);
        // 13 at (1, 2) lies opposite 11 at (1, 0) across 12, and 23 at (0, 1) lies opposite 21 at
        // (2, 1).
        positionConveyor(x, y, place13, 1, 2);

        ArrayList<Entity> result = new ArrayList<>();
        result.add(place11);
        result.add(place21);
        result.add(place23);
        result.add(place13);
        result.add(place12);
        return result;
    }
}
