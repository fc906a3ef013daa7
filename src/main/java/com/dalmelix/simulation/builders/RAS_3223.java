/*
 * Builds a seven-entity layout: scanners 11 and 21 feed conveyor 12, which can go on to 13 or
 * branch to 32; scanner 41 joins at 13, and 13 leads to 14. All three scanners get the scanner
 * flag set and the virtual flag cleared in one loop, and 12 gets a fresh three-entry routing list
 * keyed by direction number. Entities are linked with addInput rather than connect and returned in
 * creation order.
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
 * RAS typical: scanners 11 and 21 feed conveyor 12, which routes to 13 or 32;
 * scanner 41 joins at 13, which leads on to 14.
 */
public class RAS_3223 extends BinTypical {

    @Override
    protected List<Entity> buildSpecificProperties(final Core core, double x, double y, int system, int functionPoint, String fpName) {

        BinConveyor place12, place13, place14, place32;
        BinScanner place11, place21, place41;

        place11 = new BinScanner();
        place12 = new BinConveyor();
        place13 = new BinConveyor();
        place14 = new BinConveyor();
        place21 = new BinScanner();
        place32 = new BinConveyor();
        place41 = new BinScanner();

        place11.setScannerNumber(1);
        place21.setScannerNumber(2);
        place41.setScannerNumber(3);

        // The loop applies the same two flags to each of the three scanners, whose distinct
        // scanner numbers 1 to 3 are set individually above.
        for (BinScanner bs : new BinScanner[]{place11, place21, place41}) {
            bs.setScanner(true);
            bs.setVirtual(false);
        }

        place11.setDirectionNumber(11);
        place12.setDirectionNumber(12);
        place13.setDirectionNumber(13);
        place14.setDirectionNumber(14);
        place21.setDirectionNumber(21);
        place32.setDirectionNumber(32);
        place41.setDirectionNumber(41);

        // Scanners 11 and 21 use 14, the end of the line, as their exception direction, while 41
        // uses its own number.
        setStandardDirectionsForAllExceptionCases(place11, 14);
        setStandardDirectionsForAllExceptionCases(place21, 14);
        setStandardDirectionsForAllExceptionCases(place41, 41);

        place12.addInput(place11);
        place12.addInput(place21);

        place13.addInput(place12);
        place13.addInput(place41);

        place14.addInput(place13);

        place32.addInput(place12);

        place12.setDefaultOutputPort(- 1);
        place12.getRoutingStrategies().clear();
        // 14 is not a direct output of 12 but is reached through 13; it gets 0 and 32 gets 1,
        // matching the order in which 13 and then 32 were given 12 as input.
        place12.getRoutingStrategies().add(new BinRoutingStrategy("14", 0));
        place12.getRoutingStrategies().add(new BinRoutingStrategy("32", 1));
        place12.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));

        // Place the conveyors
        positionConveyor(x, y, place11, -1, 0);
        positionConveyor(x, y, place12, 0, 0);
        positionConveyor(x, y, place13, 1, 0);
        positionConveyor(x, y, place14, 2, 0);
        positionConveyor(x, y, place21, 0, 1);
        positionConveyor(x, y, place32, 0, -1);
        positionConveyor(x, y, place41, 1, -1);

        List<Entity> resultList = new ArrayList<>();
        resultList.add(place11);
        resultList.add(place12);
        resultList.add(place13);
        resultList.add(place14);
        resultList.add(place21);
        resultList.add(place32);
        resultList.add(place41);

        return resultList;
    }
}
