/*
 * Builds a four-entity layout in which scanners 11 and 21, both with the scanner flag set and the
 * virtual flag cleared, feed conveyor 12, which continues to conveyor 13. It uses the same
 * positions and connections as the 2111 builder. It differs in that it leaves conveyor 12's
 * routing list untouched and forces no direction. The entities are returned in creation order, and
 * only x and y among the arguments are read.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * RAS typical: scanners 11 and 21 feed conveyor 12, which leads on to 13.
 */
public class RAS_2112 extends BinTypical {

    @Override
    protected List<Entity> buildSpecificProperties(final Core core, double x, double y, int system, int functionPoint, String fpName) {

        BinScanner place11, place21;

        BinConveyor place12;
        BinConveyor place13;

        place11 = new BinScanner();
        place12 = new BinConveyor();
        place13 = new BinConveyor();
        place21 = new BinScanner();

        place11.setDirectionNumber(11);
        place12.setDirectionNumber(12);
        place13.setDirectionNumber(13);
        place21.setDirectionNumber(21);

        place11.setScanner(true);
        place11.setVirtual(false);
        setStandardDirectionsForAllExceptionCases(place11, 13);

        place21.setScanner(true);
        place21.setVirtual(false);
        // Scanner 21 takes its own number as its exception direction, while scanner 11 above takes
        // 13.
        setStandardDirectionsForAllExceptionCases(place21, 21);

        place11.setScannerNumber(1);
        place21.setScannerNumber(2);

        connect(place11, place12, place13);
        connect(place21, place12);

        // Place the conveyors
        positionConveyor(x, y, place11, 0, 1);
        positionConveyor(x, y, place12, 0, 0);
        positionConveyor(x, y, place13, 0, -1);
        positionConveyor(x, y, place21, -1, 0);

        List<Entity> res = new ArrayList<>();
        res.add(place11);
        res.add(place12);
        res.add(place13);
        res.add(place21);

        return res;
    }
}
