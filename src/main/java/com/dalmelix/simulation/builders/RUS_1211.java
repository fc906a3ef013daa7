/*
 * Builds a four-element bin layout. Scanning place 11 is connected with 12 and 13, and 12 is also
 * connected with 22. Place 12 chooses between 13 and 22 by routing strategy, and the strategy
 * strings are the places' direction numbers.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class RUS_1211 extends BinTypical {
    @Override
    protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {
        BinScanner place11 = new BinScanner();
        BinConveyor place12 = new BinConveyor();
        BinConveyor place13 = new BinConveyor();
        BinConveyor place22 = new BinConveyor();

        place11.setDirectionNumber(11);
        place12.setDirectionNumber(12);
        place13.setDirectionNumber(13);
        place22.setDirectionNumber(22);

        place11.setScanner(true);
        place11.setVirtual(false);
        place11.setScannerNumber(1);
        // Exception cases and overflow both go to direction 13, the last place in the row.
        setStandardDirectionsForAllExceptionCases(place11, 13);
        place11.setOverflowDirection(13);



        connect(place11, place12, place13);
        connect(place12, place22);

        // A default output port of -1 and a cleared list leave 12 with exactly two strategies:
        // "13" with 0 and "22" with 1.
        place12.setDefaultOutputPort(-1);
        place12.getRoutingStrategies().clear();
        place12.getRoutingStrategies().add(new BinRoutingStrategy("13", 0));
        place12.getRoutingStrategies().add(new BinRoutingStrategy("22", 1));

        // The row runs from 11 at (1,0) through 12 at (0,0) to 13 at (-1,0), toward negative first
        // offsets. Place 22 sits at (0,1), beside 12.
        positionConveyor(x,y,place11,1,0);
        positionConveyor(x,y,place12,0,0);
        positionConveyor(x,y,place13,-1,0);
        positionConveyor(x,y,place22,0,1);

        ArrayList<Entity> result = new ArrayList<>();
        result.add(place11);
        result.add(place12);
        result.add(place13);
        result.add(place22);
        return result;
    }

}
