/*
 * Builds a four-entity layout where scanner 21 and plain conveyor 31 both feed conveyor 12, which
 * continues to conveyor 13. Only the scanner gets scanner settings: scanner number 1, scanner flag
 * cleared, and 13 as both its forced and its standard exception direction. The returned list holds
 * the four entities with the scanner first; core, system, functionPoint and fpName are not used.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * RAS typical: scanner 21 and conveyor 31 feed conveyor 12, which leads on to 13;
 * the scanner forces direction 13.
 */
public class RAS_2110c extends BinTypical {

    @Override
    protected List<Entity> buildSpecificProperties(final Core core, double x, double y, int system, int functionPoint, String fpName) {

        BinScanner place21;

        BinConveyor place31;
        BinConveyor place13;
        BinConveyor place12;

        place21 = new BinScanner();

        place12 = new BinConveyor();
        place13 = new BinConveyor();
        place31 = new BinConveyor();


        place12.setDirectionNumber(12);
        place13.setDirectionNumber(13);
        place21.setDirectionNumber(21);
        place31.setDirectionNumber(31);

        place21.setScanner(false);
        place21.setScanner(false);

        place21.setScannerNumber(1);

        place21.setForceDirection(13);
        setStandardDirectionsForAllExceptionCases(place21, 13);

        connect(place21, place12, place13);
        // Conveyor 31 is connected only to 12, so its loads reach 13 through the link made by the
        // previous call.
        connect(place31, place12);

        // Place the conveyors
        positionConveyor(x, y, place21, 0, -1);
        positionConveyor(x, y, place12, 0, 0);
        positionConveyor(x, y, place13, 1, 0);
        positionConveyor(x, y, place31, 0, 1);

        List<Entity> res = new ArrayList<>();
        res.add(place21);
        res.add(place12);
        res.add(place13);
        res.add(place31);

        return res;
    }
}
