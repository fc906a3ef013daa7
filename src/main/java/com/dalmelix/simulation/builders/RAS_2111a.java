/*
 * Builds a four-entity layout in which scanners 21 and 31 feed conveyor 12, which continues to
 * conveyor 13. Scanner 21 has its scanner flag set and uses 21 as its standard exception
 * direction. Scanner 31 has the flag cleared and gets only a forced direction of 13. Conveyor 12
 * gets a fresh two-entry routing list. The returned list starts with scanner 31 rather than with
 * the first entity created.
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
 * RAS typical: scanners 21 and 31 feed conveyor 12, which routes to 13;
 * scanner 31 forces direction 13.
 */
public class RAS_2111a extends BinTypical {

    @Override
    protected List<Entity> buildSpecificProperties(final Core core, final double x, final double y, final int system, final int functionPoint, final String fpName) {

        BinConveyor place12;
        BinConveyor place13;

        BinScanner place21;
        BinScanner place31;

        place12 = new BinConveyor();
        place13 = new BinConveyor();
        place21 = new BinScanner();
        place31 = new BinScanner();

        place21.setScanner(true);
        place21.setVirtual(false);
        place21.setScannerNumber(2);
        setStandardDirectionsForAllExceptionCases(place21, 21);

        place31.setScanner(false);
        place31.setVirtual(false);
        place31.setScannerNumber(3);
        // Scanner 31 gets no standard exception directions call, only this forced direction.
        place31.setForceDirection(13);

        place12.setDirectionNumber(12);
        place13.setDirectionNumber(13);
        place21.setDirectionNumber(21);
        place31.setDirectionNumber(31);

        place12.setDefaultOutputPort(-1);
        // The list is emptied before adding, so only the "13" and "*" entries, both paired with 0,
        // remain.
        place12.getRoutingStrategies().clear();
        place12.getRoutingStrategies().add(new BinRoutingStrategy("13", 0));
        place12.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));

        connect(place21, place12, place13);
        connect(place31, place12);

        // Place the conveyors
        positionConveyor(x, y, place12, 0, 0);
        positionConveyor(x, y, place13, 1, 0);
        positionConveyor(x, y, place21, 0, -1);
        positionConveyor(x, y, place31, 0, 1);

        List<Entity> res = new ArrayList<>();
        res.add(place31);
        res.add(place12);
        res.add(place13);
        res.add(place21);

        return res;
    }
}
