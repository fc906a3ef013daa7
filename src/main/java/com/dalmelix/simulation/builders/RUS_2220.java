package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * RUS_2220: FP shape 3×2. place12 and place22 are connected to each other
 * in both directions, so bins can change between the two rows.
 * 
 * Layout:
 * (0,0)=place11 → (1,0)=place12 → (2,0)=place13
 * (0,1)=place21 → (1,1)=place22 → (2,1)=place23
 */
public class RUS_2220 extends BinTypical {

    /**
     * Builds a 3×2 grid of six plain conveyors. There are no scanners, so no exception targets or
     * forced directions are set. Only x and y are read.
     */
    @Override
    protected List<Entity> buildSpecificProperties(
            Core core,
            double x, double y,
            int system,
            int functionPoint,
            String fpName) {

        BinConveyor place11 = new BinConveyor();
        BinConveyor place12 = new BinConveyor();
        BinConveyor place13 = new BinConveyor();
        BinConveyor place21 = new BinConveyor();
        BinConveyor place22 = new BinConveyor();
        BinConveyor place23 = new BinConveyor();

        place11.setDirectionNumber(11);
        place12.setDirectionNumber(12);
        place13.setDirectionNumber(13);
        place21.setDirectionNumber(21);
        place22.setDirectionNumber(22);
        place23.setDirectionNumber(23);

        // Layout (2x3):
        // (0,0)=place11 -> (1,0)=place12 -> (2,0)=place13
        // | |
        // (0,1)=place21 -> (1,1)=place22 -> (2,1)=place23
        connect(place11, place12, place13);
        // Together with the connect two lines below, this gives place12 and place22 two outputs
        // each: one along their own row and one across to the other row.
        connect(place12, place22);
        connect(place21, place22, place23);
        connect(place22, place12); // Back up from place22 to place12

        // place12: 13 to port 0, 22 and 23 to port 1
        place12.setDefaultOutputPort(-1);
        // clear() drops any preset strategies. There is no "*" entry, so only codes 13, 22 and 23
        // have a rule here.
        place12.getRoutingStrategies().clear();
        place12.getRoutingStrategies().add(new BinRoutingStrategy("13", 0));
        place12.getRoutingStrategies().add(new BinRoutingStrategy("22", 1));
        place12.getRoutingStrategies().add(new BinRoutingStrategy("23", 1));

        // place22: 23 to port 0, 12 and 13 to port 1
        place22.setDefaultOutputPort(-1);
        // place22 mirrors place12: 23, the end of its own row, goes on port 0, and the other row's
        // 12 and 13 go on port 1. If the connect calls are reordered, recheck these ports.
        place22.getRoutingStrategies().clear();
        place22.getRoutingStrategies().add(new BinRoutingStrategy("23", 0));
        place22.getRoutingStrategies().add(new BinRoutingStrategy("12", 1));
        place22.getRoutingStrategies().add(new BinRoutingStrategy("13", 1));

        // x offsets are columns 0–2 and y offsets are rows 0–1, matching the layout drawn above.
        positionConveyor(x, y, place11, 0, 0);
        positionConveyor(x, y, place12, 1, 0);
        positionConveyor(x, y, place13, 2, 0);
        positionConveyor(x, y, place21, 0, 1);
        positionConveyor(x, y, place22, 1, 1);
        positionConveyor(x, y, place23, 2, 1);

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
