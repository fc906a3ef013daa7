/*
 * Builds a four-element bin layout. Scanner 11 is connected with 13 and 14, 13 is connected with
 * 22, and 13 chooses between 14 and 22 by routing strategy. Direction numbers match the variable
 * suffixes and are the strings the strategies name.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class RSW_1211 extends BinTypical {
    @Override
    protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {
        BinScanner place11 = new BinScanner();
        BinConveyor place13 = new BinConveyor();
        BinConveyor place14 = new BinConveyor();
        BinConveyor place22 = new BinConveyor();

        place11.setDirectionNumber(11);
        place13.setDirectionNumber(13);
        place14.setDirectionNumber(14);
        place22.setDirectionNumber(22);

        place11.setScanner(true);
        place11.setVirtual(false);
        place11.setScannerNumber(1);
        // The exception-case direction given is 14 rather than the scanner's own 11.
        setStandardDirectionsForAllExceptionCases(place11, 14);


        connect(place11, place13, place14);
        connect(place13, place22);

        // A default output port of -1 and a cleared list leave place13 with only the two
        // strategies below: "14" with 0 and "22" with 1.
        place13.setDefaultOutputPort(-1);
        place13.getRoutingStrategies().clear();
        place13.getRoutingStrategies().add(new BinRoutingStrategy("14", 0));
        place13.getRoutingStrategies().add(new BinRoutingStrategy("22", 1));

        // The offsets put 11, 13 and 14 in a line at (0,0), (0,1) and (0,2). Place 22 sits at
        // (1,1), beside 13.
        positionConveyor(x,y,place11,0,0);
        positionConveyor(x,y,place13,0,1);
        positionConveyor(x,y,place14,0,2);
        positionConveyor(x,y,place22,1,1);

        List<Entity> res = new ArrayList<>();
        res.add(place11);
        res.add(place13);
        res.add(place14);
        res.add(place22);

        return res;
    }
}
