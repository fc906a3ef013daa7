/*
 * Builds a four-element bin layout. Entry place 11 is a BinScanner with scanning off; it is
 * connected on to 12 and 13, and 12 is also connected to 22. No routing strategies are set here.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class RUS_1210 extends BinTypical {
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

        place11.setScanner(false);
        place11.setVirtual(false);
        place11.setScannerNumber(1);
        // The exception-case direction is the scanner's own number, 11.
        setStandardDirectionsForAllExceptionCases(place11, 11);



        // Place 12 is passed to both connect calls: after 11 together with 13, and ahead of 22.
        connect(place11, place12, place13);
        connect(place12, place22);

        // Places 11, 12 and 13 form a row at second offset 1, with first offsets 0 to 2. Place 22
        // sits at (1,0), next to 12.
        positionConveyor(x,y,place11,0,1);
        positionConveyor(x,y,place12,1,1);
        positionConveyor(x,y,place13,2,1);
        positionConveyor(x,y,place22,1,0);


        ArrayList<Entity> result = new ArrayList<>();
        result.add(place11);
        result.add(place12);
        result.add(place13);
        result.add(place22);
        return result;
    }

}
