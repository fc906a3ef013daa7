/*
 * Builds a three-element bin layout. Entry place 11 is a BinScanner with its scanning flag off,
 * and it is passed to a single connect call followed by conveyors 12 and 22. No routing strategies
 * are set.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class RUS_1110 extends BinTypical {
    @Override
    protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {

        BinScanner place11 = new BinScanner();
        BinConveyor place12 = new BinConveyor();
        BinConveyor place22 = new BinConveyor();

        place11.setDirectionNumber(11);
        place12.setDirectionNumber(12);
        place22.setDirectionNumber(22);

        // The scanning flag is false even though this is a BinScanner. It still gets scanner
        // number 1 and direction 11 for exception cases.
        place11.setScanner(false);
        place11.setVirtual(false);
        place11.setScannerNumber(1);
        setStandardDirectionsForAllExceptionCases(place11, 11);



        connect(place11, place12, place22);

        // Place 11 sits at (0,1), 12 beside it at (1,1), and 22 at (1,0) next to 12.
        positionConveyor(x,y,place11,0, 1);
        positionConveyor(x,y,place12,1, 1);
        positionConveyor(x,y,place22,1, 0);

        ArrayList<Entity> result = new ArrayList<>();
        result.add(place11);
        result.add(place12);
        result.add(place22);
        return result;
    }
}
