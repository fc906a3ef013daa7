/*
 * Builds a three-element bin layout entered at place 21, a BinScanner with scanning off. Its
 * direction is forced to 13 and its routing is a single wildcard strategy. Places 21, 12 and 13 go
 * to one connect call and are placed around the anchor.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class RUS_1110a extends BinTypical {
    @Override
    protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {

        BinScanner place21 = new BinScanner();
        BinConveyor place12 = new BinConveyor();
        BinConveyor place13 = new BinConveyor();

        place21.setDirectionNumber(21);
        place12.setDirectionNumber(12);
        place13.setDirectionNumber(13);

        place21.setScanner(false);
        place21.setVirtual(false);
        place21.setScannerNumber(1);
        // No exception-case directions are set here. Instead the place gets force direction 13,
        // default output port -1, and a cleared list holding only the "*" strategy with 0.
        place21.setForceDirection(13);
        place21.setDefaultOutputPort(-1);
        place21.getRoutingStrategies().clear();
        place21.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));

        connect(place21, place12, place13);

        // Place 21 sits at (0,1), 12 at (0,0), and 13 at (-1,0), on the negative side of 12.
        positionConveyor(x,y,place21,0, 1);
        positionConveyor(x,y,place12,0, 0);
        positionConveyor(x,y,place13,-1, 0);

        List<Entity> res = new ArrayList<>();
        res.add(place21);
        res.add(place12);
        res.add(place13);
        return res;
    }
}
