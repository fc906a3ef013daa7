/*
 * Builds a four-entity layout: scanner 11, with its scanner flag cleared, and virtual scanner 21
 * feed conveyor 12, which continues to conveyor 13. Conveyor 12's routing list is replaced with
 * two entries, and scanner 11 is forced toward 13. Setup runs in a fixed order: scanner flags,
 * direction numbers, routing, connections, then positions. The list is returned in creation order.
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
 * RAS typical: scanner 11 and virtual scanner 21 feed conveyor 12, which routes to 13.
 */
public class RAS_2111 extends BinTypical {
    @Override
    protected List<Entity> buildSpecificProperties(final Core core, double x, double y, int system, int functionPoint, String fpName) {

        BinScanner place11, place21;

        BinConveyor place12;
        BinConveyor place13;

        place11 = new BinScanner();
        place12 = new BinConveyor();
        place13 = new BinConveyor();
        place21 = new BinScanner();

        place11.setScanner(false);
        place11.setVirtual(false);
        place11.setScannerNumber(1);
        setStandardDirectionsForAllExceptionCases(place11, 13);

        place21.setScanner(true);
        place21.setVirtual(true);
        // Scanner 21 uses its own number, 21, as its standard exception direction, unlike scanner
        // 11, which uses 13.
        setStandardDirectionsForAllExceptionCases(place21, 21);
        place21.setScannerNumber(2);

        place11.setDirectionNumber(11);
        place12.setDirectionNumber(12);
        place13.setDirectionNumber(13);
        place21.setDirectionNumber(21);

        place12.setDefaultOutputPort(-1);
        // The list is cleared first, so only the two entries added next remain in it; the default
        // output port was set to -1 just before.
        place12.getRoutingStrategies().clear();
        place12.getRoutingStrategies().add(new BinRoutingStrategy("13", 0));
        place12.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));
        place11.setForceDirection(13);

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
