/*
 * Builds a bin layout of three non-virtual scanners and four conveyors. Flow from scanners 21 and
 * 11 merges at 12, meets the flow from scanner 41 at 13, and then splits toward 52 and 14. Each
 * element gets a direction number, a grid offset from the (x, y) anchor, and a place in the
 * returned list.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class RAS_3223b extends BinTypical {
    @Override
    protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {
        BinScanner place21 = new BinScanner();
        BinScanner place41 = new BinScanner();
        BinScanner place11 = new BinScanner();

        BinConveyor place12 = new BinConveyor();
        BinConveyor place13 = new BinConveyor();
        BinConveyor place14 = new BinConveyor();
        BinConveyor place52 = new BinConveyor();

        place21.setScanner(true);
        place21.setVirtual(false);
        place21.setScannerNumber(1);
        // All three scanners share scanner number 1. Each one is given its own number as its
        // exception-case direction.
        setStandardDirectionsForAllExceptionCases(place21, 21);

        place11.setScanner(true);
        place11.setVirtual(false);
        place11.setScannerNumber(1);
        setStandardDirectionsForAllExceptionCases(place11, 11);
        place41.setScanner(true);
        place41.setVirtual(false);
        place41.setScannerNumber(1);
        setStandardDirectionsForAllExceptionCases(place41, 41);

        // Direction numbers are set after the exception setup. Each equals the suffix of its
        // variable, and the routing strategy strings on place13 refer to these numbers.
        place11.setDirectionNumber(11);
        place21.setDirectionNumber(21);
        place41.setDirectionNumber(41);
        place12.setDirectionNumber(12);
        place14.setDirectionNumber(14);
        place13.setDirectionNumber(13);
        place52.setDirectionNumber(52);

        place12.addInput(place21);
        place12.addInput(place11);
        place13.addInput(place12);
        place13.addInput(place41);

        place52.addInput(place13);
        place14.addInput(place13);

        positionConveyor(x, y, place14, 1, 0);
        positionConveyor(x, y, place52, 0, 1);
        positionConveyor(x, y, place13, 1, 1);
        positionConveyor(x, y, place41, 2, 1);
        positionConveyor(x, y, place12, 1, 2);
        positionConveyor(x, y, place21, 2, 2);
        positionConveyor(x, y, place11, 1, 3);
        // Clearing first leaves exactly two strategies on place13. Their indices 0 and 1 follow
        // the order in which place52, then place14, took place13 as input.
        place13.getRoutingStrategies().clear();
        place13.getRoutingStrategies().add(new BinRoutingStrategy("52", 0));
        place13.getRoutingStrategies().add(new BinRoutingStrategy("14", 1));

        // List order differs from creation order: scanner 11 comes first, then 21, 12, 52, 14, 13
        // and 41.
        ArrayList<Entity> result = new ArrayList<>();
        result.add(place11);
        result.add(place21);
        result.add(place12);
        result.add(place52);
        result.add(place14);
        result.add(place13);
        result.add(place41);
        return result;
    }

}
