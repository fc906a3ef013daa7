/*
 * Builds a five-element bin layout in two rows. Entry place 11 is a BinScanner with scanning off;
 * it is connected to 12 and 13, and 12 is connected to 22 and 23. No routing strategies are set
 * here.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class RUS_1220 extends BinTypical {
    @Override
    protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {

        BinScanner place11 = new BinScanner();
        BinConveyor place12 = new BinConveyor();
        BinConveyor place13 = new BinConveyor();
        BinConveyor place22 = new BinConveyor();
        BinConveyor place23 = new BinConveyor();

        place11.setDirectionNumber(11);
        place12.setDirectionNumber(12);
        place13.setDirectionNumber(13);
        place22.setDirectionNumber(22);
        place23.setDirectionNumber(23);

        place11.setScanner(false);
        place11.setVirtual(false);
        place11.setScannerNumber(1);
        // The exception-case direction is the scanner's own number, 11.
        setStandardDirectionsForAllExceptionCases(place11, 11);


        // Place 12 appears in both connect calls: after 11 ahead of 13, and ahead of 22 and 23.
        connect(place11, place12, place13);
        connect(place12, place22, place23);

        // Second offset 1 holds 11, 12 and 13 at first offsets 0 to 2. Second offset 0 holds 22
        // and 23, at the same first offsets as 12 and 13.
        positionConveyor(x,y,place11,0, 1);
        positionConveyor(x,y,place12,1, 1);
        positionConveyor(x,y,place13,2, 1);
        positionConveyor(x,y,place22,1, 0);
        positionConveyor(x,y,place23,2, 0);

        ArrayList<Entity> result = new ArrayList<>();
        result.add(place11);
        result.add(place12);
        result.add(place13);
        result.add(place22);
        result.add(place23);
        return result;
    }
}
