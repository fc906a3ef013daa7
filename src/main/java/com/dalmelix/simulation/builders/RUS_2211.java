/*
 * Builds a five-place merge. The scanner place11 runs through place12 to the output place13, and
 * place21 feeds place12 through place22. place11 scans as number 1 and sends its exception cases
 * to 13. place21 does not scan, is forced to 13 and has its exception cases set to 22. After
 * linking, place12's routing list is replaced with three rules that all map to port 0, and the
 * places are laid out around (x, y) and returned.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * RUS_2211: place11 → place12 → place13, place21 → place22 → place12.
 * place12 routes 13 → port 0, 22 → port 0, everything else → port 0.
 */
public class RUS_2211 extends BinTypical {

    /**
     * Returns the five places in the order place11, place12, place13, place21, place22.
     */
    @Override
    protected List<Entity> buildSpecificProperties(
            Core core,
            double x, double y,
            int system,
            int functionPoint,
            String fpName) {

        BinScanner place11 = new BinScanner();
        BinConveyor place12 = new BinConveyor();
        BinConveyor place13 = new BinConveyor();
        BinScanner place21 = new BinScanner();
        BinConveyor place22 = new BinConveyor();

        place11.setDirectionNumber(11);
        place12.setDirectionNumber(12);
        place13.setDirectionNumber(13);
        place21.setDirectionNumber(21);
        place22.setDirectionNumber(22);

        place11.setScanner(true);
        place11.setVirtual(false);
        place11.setScannerNumber(1);

        place21.setScanner(false);
        place21.setVirtual(false);
        place21.setScannerNumber(2);
        // The forced direction 13 names the main-line output, which place21 reaches only through
        // place22 and place12.
        place21.setForceDirection(13);

        // Exception cases of place11 go to 13
        setStandardDirectionsForAllExceptionCases(place11, 13);
        // Exception cases of place21 go to 22
        setStandardDirectionsForAllExceptionCases(place21, 22);

        // place11 → place12 → place13
        // place21 → place22 → place12
        connect(place11, place12, place13);
        connect(place21, place22, place12);
        // The default port is set to -1 and the list is cleared, leaving place12 with exactly the
        // three rules below. Codes "13" and "22" and the "*" entry all map to port 0, so a bin
        // coded 22 and a bin coded 13 get the same port.
        place12.setDefaultOutputPort(-1);
        place12.getRoutingStrategies().clear();
        place12.getRoutingStrategies().add(new BinRoutingStrategy("13", 0));
        place12.getRoutingStrategies().add(new BinRoutingStrategy("22", 0));
        place12.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));

        // Offsets are (column, row). The main line fills column 0 from row -1 to 1, and the feeder
        // place21, place22 sits two columns over in rows -1 and 0, level with place11 and place12.
        positionConveyor(x, y, place11, 0, -1); // Top scanner
        positionConveyor(x, y, place12, 0, 0); // Join / split
        positionConveyor(x, y, place13, 0, 1); // Output
        positionConveyor(x, y, place21, 2, -1); // Second receiver
        positionConveyor(x, y, place22, 2, 0); // Feeder line to place12

        List<Entity> result = new ArrayList<>();
        result.add(place11);
        result.add(place12);
        result.add(place13);
        result.add(place21);
        result.add(place22);
        return result;
    }
}
