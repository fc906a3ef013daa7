/*
 * Builds a four-element bin layout. Entry place 11 is a BinScanner with scanning off, and it is
 * passed with conveyors 12, 22 and 23 to one connect call. The four places form a 2-by-2 block.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class RUS_1120 extends BinTypical {
    @Override
    protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {
        BinScanner place11 = new BinScanner();
        BinConveyor place12 = new BinConveyor();
        BinConveyor place22 = new BinConveyor();
        BinConveyor place23 = new BinConveyor();

        place11.setDirectionNumber(11);
        place12.setDirectionNumber(12);
        place22.setDirectionNumber(22);
        place23.setDirectionNumber(23);

        place11.setScanner(false);
        place11.setScannerNumber(1);
        place11.setForceDirection(23);
        // Exception cases and overflow both go to direction 13. No place built here has direction
        // number 13.
        setStandardDirectionsForAllExceptionCases(place11, 13);
        place11.setOverflowDirection(13);
        place11.setForceDirection(13);



        connect(place11, place12, place22, place23);

        // The offsets (0,0), (-1,0), (-1,1) and (0,1) put 11, 12, 22 and 23 on the corners of a
        // square, in that order.
        positionConveyor(x,y,place11,0,0);
        positionConveyor(x,y,place12,-1,0);
        positionConveyor(x,y,place22,-1,1);
        positionConveyor(x,y,place23,0,1);

        List<Entity> res = new ArrayList<>();
        res.add(place11);
        res.add(place12);
        res.add(place22);
        res.add(place23);

        return res;
    }
}
