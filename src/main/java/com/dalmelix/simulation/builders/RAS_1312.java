/*
 * Builds a five-entity layout around the anchor point (x, y): one scanner entity numbered 11, with
 * its scanner flag set and its virtual flag cleared, and four conveyors numbered 12, 13, 22 and
 * 32. The inherited buildSpecificProperties hook creates the entities and gives each the direction
 * number in its name. It then passes the chains 11-12-13, 11-12-22 and 11-12-32 to connect,
 * positions each entity and returns all five. The core, system, functionPoint and fpName arguments
 * are not read.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * RAS typical: scanner 11 feeds conveyor 12, which leads on to 13, 22 and 32.
 */
public class RAS_1312 extends BinTypical {

    @Override
    protected List<Entity> buildSpecificProperties(final Core core, double x, double y, int system, int functionPoint, String fpName) {

        BinScanner place11;

        BinConveyor place12, place13, place22, place32;

        place11 = new BinScanner();

        place12 = new BinConveyor();
        place13 = new BinConveyor();
        place22 = new BinConveyor();
        place32 = new BinConveyor();

        place11.setDirectionNumber(11);

        place12.setDirectionNumber(12);
        place13.setDirectionNumber(13);
        place22.setDirectionNumber(22);
        place32.setDirectionNumber(32);

        place11.setScanner(true);
        place11.setVirtual(false);
        place11.setScannerNumber(1);
        // 13 is one of the three branches after 12 on the chains passed to connect below, and it
        // is used as this scanner's standard exception direction.
        setStandardDirectionsForAllExceptionCases(place11, 13);

        connect(place11, place12, place13);
        connect(place11, place12, place22);
        connect(place11, place12, place32);

        // Place the conveyors
        positionConveyor(x, y, place11, -1, -1);
        positionConveyor(x, y, place12, -1, 0);
        positionConveyor(x, y, place13, -1, 1);

        positionConveyor(x, y, place22, 0, 0);
        positionConveyor(x, y, place32, -2, 0);

        List<Entity> resultList = new ArrayList<>();
        resultList.add(place11);

        resultList.add(place12);
        resultList.add(place13);

        resultList.add(place22);
        resultList.add(place32);

        return resultList;

    }
}
