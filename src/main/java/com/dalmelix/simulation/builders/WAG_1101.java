/*
 * Builds three bin places, a scanner with direction number 11 and two conveyors with 12 and 13,
 * linked through the inherited connect, placed through positionConveyor with offsets 1, 0 and -1,
 * and returned in that order.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class WAG_1101 extends BinTypical {

    @Override
    protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {
        BinScanner place11 = new BinScanner();
        BinConveyor place12 = new BinConveyor();
        BinConveyor place13 = new BinConveyor();

        place11.setDirectionNumber(11);
        place12.setDirectionNumber(12);
        place13.setDirectionNumber(13);

        // The scanner gets default output port -1 and a single routing strategy sending "13" to
        // port 0, replacing any it had.
        place11.setDefaultOutputPort(-1);
        place11.getRoutingStrategies().clear();
        place11.getRoutingStrategies().add(new BinRoutingStrategy("13", 0));

        setStandardDirectionsForAllExceptionCases(place11, 13);

        connect(place11, place12, place13);

        positionConveyor(x, y, place11, 1, 0);
        positionConveyor(x, y, place12, 0, 0);
        positionConveyor(x, y, place13, -1, 0);

        List<Entity> res = new ArrayList<>();

        res.add(place11);
        res.add(place12);
        res.add(place13);

        return res;
    }

}
