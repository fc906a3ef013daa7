/*
 * Builds a six-entity layout: virtual scanners 11 and 21 feed conveyor 12, and conveyor 13 merges
 * 12 with plain conveyor 31 before passing on to 14. Links are made with addInput, each call
 * naming the receiver and then its feeder, and no routing lists are set. Entities are created,
 * numbered and returned starting from the downstream end, 14, and working back toward 11.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * RAS typical: virtual scanners 11 and 21 feed conveyor 12; conveyor 13 merges
 * 12 and 31 and leads on to 14.
 */
public class RAS_3120 extends BinTypical {

    @Override
    protected List<Entity> buildSpecificProperties(final Core core, double x, double y, int system, int functionPoint, String fpName) {

        BinConveyor place14;
        BinConveyor place13;
        BinConveyor place12;
        BinConveyor place31;
        BinScanner place11;
        BinScanner place21;

        place14 = new BinConveyor();
        place13 = new BinConveyor();
        place12 = new BinConveyor();
        place11 = new BinScanner();
        place31 = new BinConveyor();
        place21 = new BinScanner();

        place11.setScanner(true);
        place11.setVirtual(true);
        place11.setScannerNumber(1);
        setStandardDirectionsForAllExceptionCases(place11, 11);

        place21.setScanner(true);
        place21.setVirtual(true);
        place21.setScannerNumber(1);
        setStandardDirectionsForAllExceptionCases(place21, 21);

        place14.setDirectionNumber(14);
        place13.setDirectionNumber(13);
        place12.setDirectionNumber(12);
        place11.setDirectionNumber(11);
        place31.setDirectionNumber(31);
        place21.setDirectionNumber(21);

        place14.addInput(place13);
        place13.addInput(place12);
        // 13 has two inputs, 12 and 31, and is the only input of 14, so every path, 11-12-13-14,
        // 21-12-13-14 and 31-13-14, ends at 14.
        place13.addInput(place31);
        place12.addInput(place21);
        place12.addInput(place11);

        // Place the conveyors
        positionConveyor(x, y, place14, 0, 0);
        // The main line runs with a first offset from 0 for 14 to 3 for 11, and 31 and 21 sit one
        // step off beside 13 and 12.
        positionConveyor(x, y, place13, 1, 0);
        positionConveyor(x, y, place31, 1, 1);
        positionConveyor(x, y, place12, 2, 0);
        positionConveyor(x, y, place21, 2, 1);
        positionConveyor(x, y, place11, 3, 0);

        ArrayList<Entity> result = new ArrayList<>();
        result.add(place14);
        result.add(place13);
        result.add(place31);

        result.add(place12);
        result.add(place21);
        result.add(place11);

        return result;
    }
}
