/*
 * Lays out a fixed bin-conveyor typical through the BinTypical hook. A scanner numbered 11 is
 * linked with conveyors 21, 31 and 13, and conveyor 22 is linked off 21 and 32 off 31. The scanner
 * sends its exception cases to 13 and its no-data case to 11. Conveyors 21 and 31 each get a
 * two-entry routing table. The pieces are placed on a grid around (x, y) and returned, and core,
 * system, functionPoint and fpName are not read here.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class BHF_1321 extends BinTypical
{
    @Override
    protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName)
    {
        BinScanner place11 = new BinScanner();
        BinConveyor place21 = new BinConveyor();
        BinConveyor place31 = new BinConveyor();
        BinConveyor place22 = new BinConveyor();
        BinConveyor place32 = new BinConveyor();
        BinConveyor place13 = new BinConveyor();

        place11.setDirectionNumber(11);
        place21.setDirectionNumber(21);
        place31.setDirectionNumber(31);
        place22.setDirectionNumber(22);
        place32.setDirectionNumber(32);
        place13.setDirectionNumber(13);

        place11.setScanner(true);
        place11.setVirtual(false);
        place11.setScannerNumber(1);

        setStandardDirectionsForAllExceptionCases(place11, 13);
        // Set after the shared helper so that 11 is the last no-data value assigned, even if the
        // helper also sets it.
        place11.setNodataDirection(11);

        connect(place11, place21, place31, place13);
        connect(place21, place22);
        connect(place31, place32);

        place21.setDefaultOutputPort(-1);
        // Clearing leaves only the two entries added below; "22" is the direction number of the
        // conveyor linked off 21.
        place21.getRoutingStrategies().clear();
        place21.getRoutingStrategies().add(new BinRoutingStrategy("22", 1));
        place21.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));


        place31.setDefaultOutputPort(-1);
        place31.getRoutingStrategies().clear();
        place31.getRoutingStrategies().add(new BinRoutingStrategy("32", 1));
        place31.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));

        positionConveyor(x, y, place11, 2, 0);
        positionConveyor(x, y, place21, 1, 0);
        positionConveyor(x, y, place31, 0, 0);
        positionConveyor(x, y, place13, -1, 0);
        positionConveyor(x, y, place22, 1, -1);
        positionConveyor(x, y, place32, 0, -1);



        List<Entity> entities = new ArrayList<>();

        entities.add(place11);
        entities.add(place21);
        entities.add(place31);
        entities.add(place22);
        entities.add(place32);
        entities.add(place13);
        return entities;
    }
}
