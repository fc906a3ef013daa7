/*
 * Builds a five-entity layout: virtual scanners 11 and 21 feed conveyor 12, which outputs to
 * conveyors 32 and 13. Unlike most builders here, it links entities with addInput directly instead
 * of connect; place12.addInput(place11) records 11 as an input of 12. Conveyor 12 then gets a
 * three-entry routing list keyed by direction number. The positions form a cross around 12 at
 * offset (1, 1), and the returned list puts 12 last.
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
 * RAS typical: virtual scanners 11 and 21 feed conveyor 12, which routes to 32 or 13.
 */
public class RAS_2212 extends BinTypical {

    @Override
    protected List<Entity> buildSpecificProperties(final Core core, double x, double y, int system, int functionPoint, String fpName) {

        BinScanner place11, place21;

        BinConveyor place12;
        BinConveyor place13;
        BinConveyor place32;

        place11 = new BinScanner();
        place21 = new BinScanner();

        place12 = new BinConveyor();
        place32 = new BinConveyor();
        place13 = new BinConveyor();

        place21.setScanner(true);
        place21.setVirtual(true);
        // Scanners 21 and 11 are both given scanner number 1 in this builder.
        place21.setScannerNumber(1);
        setStandardDirectionsForAllExceptionCases(place21, 21);

        place11.setScanner(true);
        place11.setVirtual(true);
        place11.setScannerNumber(1);
        setStandardDirectionsForAllExceptionCases(place11, 11);

        place11.setDirectionNumber(11);
        place21.setDirectionNumber(21);

        place12.setDirectionNumber(12);
        place32.setDirectionNumber(32);
        place13.setDirectionNumber(13);

        place12.addInput(place11);
        place12.addInput(place21);

        place32.addInput(place12);

        place13.addInput(place12);

        place12.setDefaultOutputPort(- 1);
        place12.getRoutingStrategies().clear();
        // 32 is paired with 0 and 13 with 1, the same order in which 32 and then 13 were given 12
        // as input above; keep the two in step when reordering either.
        place12.getRoutingStrategies().add(new BinRoutingStrategy("32", 0));
        place12.getRoutingStrategies().add(new BinRoutingStrategy("13", 1));
        place12.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));

        // Place the conveyors
        positionConveyor(x, y, place11, 1, 0);
        positionConveyor(x, y, place32, 0, 1);
        positionConveyor(x, y, place12, 1, 1);
        positionConveyor(x, y, place21, 2, 1);
        positionConveyor(x, y, place13, 1, 2);

        ArrayList<Entity> result = new ArrayList<>();
        result.add(place11);
        result.add(place21);
        result.add(place32);
        result.add(place13);
        result.add(place12);
        return result;
    }
}
