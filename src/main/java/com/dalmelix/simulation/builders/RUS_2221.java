/*
 * Builds a six-place section of two parallel lines, place11 → place12 → place13 and place21 →
 * place22 → place23, plus a cross link from place12 to place22. Only place11 scans, and its
 * exception cases go to 23. place12 gets a routing list that maps code "13" to port 0 and "23" to
 * port 1. The places are then positioned around (x, y) and returned together.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * RUS_2221: place11 → place12 → place13, place21 → place22 → place23, place12 → place22.
 * place12 routes 13 → port 0, 23 → port 1.
 */
public class RUS_2221 extends BinTypical {

    /**
     * Returns the places in the order place11, place12, place13, place21, place22, place23, which
     * differs from the declaration order.
     */
    @Override
    protected List<Entity> buildSpecificProperties(
            Core core,
            double x, double y,
            int system,
            int functionPoint,
            String fpName) {

        BinScanner place11 = new BinScanner();
        BinScanner place21 = new BinScanner();
        BinConveyor place12 = new BinConveyor();
        BinConveyor place22 = new BinConveyor();
        BinConveyor place13 = new BinConveyor();
        BinConveyor place23 = new BinConveyor();

        place11.setDirectionNumber(11);
        place12.setDirectionNumber(12);
        place13.setDirectionNumber(13);
        place21.setDirectionNumber(21);
        place22.setDirectionNumber(22);
        place23.setDirectionNumber(23);

        place11.setScanner(true);
        place11.setVirtual(false);
        place11.setScannerNumber(1);
        // Unlike place11, place21 has scanning off and gets neither exception directions nor a
        // forced direction in this method.
        place21.setScanner(false);
        place21.setVirtual(false);
        place21.setScannerNumber(2);

        // Exception cases go to 23
        setStandardDirectionsForAllExceptionCases(place11, 23);

        // place11 gets default port -1, but its routing list is not cleared; only place12's list
        // is replaced here.
        place11.setDefaultOutputPort(-1);
        place12.setDefaultOutputPort(-1);
        place12.getRoutingStrategies().clear();
        place12.getRoutingStrategies().add(new BinRoutingStrategy("13", 0));
        place12.getRoutingStrategies().add(new BinRoutingStrategy("23", 1));

        // Connections
        connect(place11, place12, place13);
        connect(place21, place22, place23);
        connect(place12, place22);

        // Layout (2x3):
        // place11 (0,-1) -> place12 (0,0) -> place13 (0,1)
        // place22 (-1,0) <- place21 (-1,1)
        // place23 (-1,-1)

        positionConveyor(x, y, place11, 0, -1);
        positionConveyor(x, y, place12, 0, 0);
        positionConveyor(x, y, place13, 0, 1);
        positionConveyor(x, y, place21, -1, 1);
        positionConveyor(x, y, place22, -1, 0);
        positionConveyor(x, y, place23, -1, -1);

        List<Entity> res = new ArrayList<>();
        res.add(place11);
        res.add(place12);
        res.add(place13);
        res.add(place21);
        res.add(place22);
        res.add(place23);
        return res;
    }
}
