package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;

import java.util.ArrayList;
import java.util.List;

/**
 * Minimal typical: two conveyors, 11 feeding 12, with no scanner and no routing entries.
 */
public class UEA_1100 extends BinTypical {

    /**
     * Builds the UEA-1100.
     *
     * @param core
     *            The core of the model to add the new objects to it.
     * @param x
     *            The x-coordinate of the object in the model diagram.
     * @param y
     *            The y-coordinate of the object in the model diagram.
     * @param system
     *            Number of Bin Conveyor System.
     * @param functionPoint
     *            Function Point Number.
     * @param fpName
     *            Name of Function Point.
     */
    @Override
    protected List<Entity> buildSpecificProperties(final Core core, final double x, final double y, final int system, final int functionPoint, final String fpName) {
        final BinConveyor place11 = new BinConveyor(); // GEN BinConveyorEntity
        final BinConveyor place12 = new BinConveyor(); // GEN BinConveyorEntity
        place11.setDirectionNumber(11); // GEN Standard.DirectionNumber
        place12.setDirectionNumber(12); // GEN Standard.DirectionNumber
        connect(place11, place12); // GEN Standard.Direction.Output

        // Place 11 is at the origin and 12 is one step along the second axis.
        positionConveyor(x, y, place11, 0, 0); // GEN Standard.Position
        positionConveyor(x, y, place12, 0, 1); // GEN Standard.Position
        // !-- BinIndexModelEnd
        final List<Entity> result = new ArrayList<>();
        // Both places must be listed, or one is left out of the returned result.
        result.add(place11);
        result.add(place12);
        return result;
    }
}
