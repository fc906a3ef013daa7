/*
 * Builds a four-entity layout in which scanner entities 11 and 21 both lead into conveyor 12 and
 * on to conveyor 13, and returns them in creation order. Both scanners have their scanner flag
 * cleared and get 13 as standard exception direction, overflow direction and forced direction, so
 * every direction setting on them names the same outlet. Arguments other than x and y are not
 * read.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * RAS typical: scanners 11 and 21 feed conveyor 12, which leads on to 13;
 * both scanners force direction 13.
 */
public class RAS_2110 extends BinTypical {

    @Override
    protected List<Entity> buildSpecificProperties(final Core core, double x, double y, int system, int functionPoint, String fpName) {

        BinScanner place11;
        BinScanner place21;

        BinConveyor place12;
        BinConveyor place13;

        place11 = new BinScanner();
        place12 = new BinConveyor();
        place13 = new BinConveyor();
        place21 = new BinScanner();

        place11.setDirectionNumber(11);
        place12.setDirectionNumber(12);
        place13.setDirectionNumber(13);
        place21.setDirectionNumber(21);

        place11.setScanner(false);
        place21.setScanner(false);

        place11.setScannerNumber(1);
        place21.setScannerNumber(2);

        setStandardDirectionsForAllExceptionCases(place11, 13);
        setStandardDirectionsForAllExceptionCases(place21, 13);

        place11.setOverflowDirection(13);
        place21.setOverflowDirection(13);

        place11.setForceDirection(13);
        place21.setForceDirection(13);

        connect(place11, place12, place13);
        // 21 is joined only to 12; the onward link from 12 to 13 comes from the first connect
        // call.
        connect(place21, place12);

        // Place the conveyors
        positionConveyor(x, y, place11, 1, 0);
        positionConveyor(x, y, place12, 0, 0);
        positionConveyor(x, y, place13, -1, 0);
        // Scanner 21 sits at (0, 1), next to conveyor 12 at the anchor offset (0, 0), while 11 and
        // 13 lie on either side of 12 along the first offset.
        positionConveyor(x, y, place21, 0, 1);

        List<Entity> res = new ArrayList<>();
        res.add(place11);
        res.add(place12);
        res.add(place13);
        res.add(place21);

        return res;
    }
}
