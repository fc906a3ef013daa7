/*
 * Lays out the same kind of typical as BHF_1321 with a third branch. Scanner 11 is linked with
 * conveyors 21, 31, 41 and 13, and each of 21, 31 and 41 has a side conveyor (22, 32, 42) linked
 * to it. The scanner's exception cases go to 13 and its no-data case to 11. Each branch-point
 * conveyor gets a cleared routing table: its own branch number uses port 1 and "*" uses port 0.
 * The pieces are placed on a grid around (x, y) and returned, and core, system, functionPoint and
 * fpName are unused.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class BHF_1431 extends BinTypical
{
    @Override
    protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName)
    {
        BinScanner place11 = new BinScanner();
        BinConveyor place21 = new BinConveyor();
        BinConveyor place31 = new BinConveyor();
        BinConveyor place41 = new BinConveyor();
        BinConveyor place22 = new BinConveyor();
        BinConveyor place32 = new BinConveyor();
        BinConveyor place42 = new BinConveyor();
        BinConveyor place13 = new BinConveyor();

        place11.setDirectionNumber(11);
        place21.setDirectionNumber(21);
        place31.setDirectionNumber(31);
        place41.setDirectionNumber(41);
        place22.setDirectionNumber(22);
        place32.setDirectionNumber(32);
        place42.setDirectionNumber(42);
        place13.setDirectionNumber(13);

        place11.setScanner(true);
        place11.setVirtual(false);
        place11.setScannerNumber(1);

        setStandardDirectionsForAllExceptionCases(place11, 13);
        // Placed after the helper so that 11 is the last no-data value set on the scanner.
        place11.setNodataDirection(11);

        connect(place11, place21, place31, place41, place13);
        connect(place21, place22);
        connect(place31, place32);
        connect(place41, place42);

        // Each of the three branch points repeats this pattern with its own side conveyor's
        // number; here it is 22, the conveyor linked to 21.
        place21.setDefaultOutputPort(-1);
        place21.getRoutingStrategies().clear();
        place21.getRoutingStrategies().add(new BinRoutingStrategy("22", 1));
        place21.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));


        place31.setDefaultOutputPort(-1);
        place31.getRoutingStrategies().clear();
        place31.getRoutingStrategies().add(new BinRoutingStrategy("32", 1));
        place31.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));

        place41.setDefaultOutputPort(-1);
        place41.getRoutingStrategies().clear();
        place41.getRoutingStrategies().add(new BinRoutingStrategy("42", 1));
        place41.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));

        // The main line runs on row 0 from col 2 for the scanner to col -2 for 13, with col -1
        // taken by 41. Each side conveyor sits on row -1 in its feeder's column.
        positionConveyor(x, y, place11, 2, 0);
        positionConveyor(x, y, place21, 1, 0);
        positionConveyor(x, y, place31, 0, 0);
        positionConveyor(x, y, place41, -1, 0);
        positionConveyor(x, y, place13, -2, 0);
        positionConveyor(x, y, place22, 1, -1);
        positionConveyor(x, y, place32, 0, -1);
        positionConveyor(x, y, place42, -1, -1);



        List<Entity> entities = new ArrayList<>();

        entities.add(place11);
        entities.add(place21);
        entities.add(place31);
        entities.add(place41);
        entities.add(place22);
        entities.add(place32);
        entities.add(place42);
        entities.add(place13);
        return entities;
    }
}
