/*
 * Builds a seven-entity layout around a main line that runs from scanner 11 through conveyors 12
 * and 13 to conveyor 14. Conveyor 12 also branches to 22, and scanner 31 joins at 13, which can
 * also lead to 42. Both 12 and 13 have their routing lists replaced with entries keyed by
 * direction number, each paired with 0 or 1. The main line sits on one row, with 14 at offset -2
 * and scanner 11 at 2; no entity is placed at column 0 of that row.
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
 * RAS typical: scanner 11 feeds the line 12-13-14; conveyor 12 branches off to 22,
 * scanner 31 joins at 13, which can also route to 42.
 */
public class RAS_2322b extends BinTypical {

    @Override
    protected List<Entity> buildSpecificProperties(final Core core, double x, double y, int system, int functionPoint, String fpName) {

        BinScanner place11;
        BinScanner place31;

        BinConveyor place12;
        BinConveyor place13;
        BinConveyor place14;
        BinConveyor place22;
        BinConveyor place42;

        place11 = new BinScanner();
        place12 = new BinConveyor();
        place13 = new BinConveyor();
        place14 = new BinConveyor();
        place22 = new BinConveyor();
        place31 = new BinScanner();
        place42 = new BinConveyor();

        place11.setDirectionNumber(11);
        place12.setDirectionNumber(12);
        place13.setDirectionNumber(13);
        place14.setDirectionNumber(14);
        place22.setDirectionNumber(22);
        place31.setDirectionNumber(31);
        place42.setDirectionNumber(42);

        place11.setScanner(true);
        place11.setVirtual(false);
        place11.setScannerNumber(1);

        place31.setScanner(true);
        place31.setVirtual(false);
        place31.setScannerNumber(3);

        // Scanner 11's exception direction is 42, which is reached from 13 through the second
        // connect call, rather than 14 at the end of the first chain.
        setStandardDirectionsForAllExceptionCases(place11, 42);
        setStandardDirectionsForAllExceptionCases(place31, 31);

        connect(place11, place12, place13, place14);
        // This chain runs 31, 13, 42, so 13 leads both to 14, from the call above, and to 42.
        connect(place31, place13, place42);
        connect(place12, place22);

        place12.setDefaultOutputPort(- 1);
        place12.getRoutingStrategies().clear();
        place12.getRoutingStrategies().add(new BinRoutingStrategy("14", 0));
        place12.getRoutingStrategies().add(new BinRoutingStrategy("22", 1));
        // 42 shares 0 with 14, and both are reached only through 13, while 22, which is fed
        // straight from 12, alone gets 1.
        place12.getRoutingStrategies().add(new BinRoutingStrategy("42", 0));

        place13.setDefaultOutputPort(- 1);
        place13.getRoutingStrategies().clear();
        place13.getRoutingStrategies().add(new BinRoutingStrategy("14", 0));
        place13.getRoutingStrategies().add(new BinRoutingStrategy("42", 1));

        // Place the conveyors
        positionConveyor(x, y, place11, 2, 0);
        positionConveyor(x, y, place12, 1, 0);
        positionConveyor(x, y, place13, -1, 0);
        positionConveyor(x, y, place14, -2, 0);
        positionConveyor(x, y, place22, 1, 1);
        positionConveyor(x, y, place31, -1, 1);
        positionConveyor(x, y, place42, -1, -1);

        List<Entity> result = new ArrayList<>();
        result.add(place11);
        result.add(place12);
        result.add(place13);
        result.add(place14);
        result.add(place22);
        result.add(place31);
        result.add(place42);
        return result;
    }
}
