/*
 * Converts a legacy bin rack into a BinRack2 that has no fields and one "default" coordinate
 * block. The block copies the old aisle, side and x/y ranges and spans depth 1 to the old depth.
 * The overall size is the old per-cell size multiplied by the cell counts, laid out along the axis
 * chosen from the old orientation.
 */
package com.dalmelix.simulation.converters;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityConverter;
import com.dalmelix.simulation.entities.AbstractRack;
import com.dalmelix.simulation.entities.AbstractRack2;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.entities.BinRack;
import com.dalmelix.simulation.entities.BinRack2;
import com.dalmelix.simulation.utils.CoreUtils;

public class BinRackConverter implements EntityConverter {
    @Override
    public Entity convert(Core core, Entity oldEntity) {
        if (oldEntity instanceof BinRack) {
            BinRack oldRack = (BinRack) oldEntity;
            BinRack2 newRack = (BinRack2) CoreUtils.switchImplementation(
                    core,
                    oldRack,
                    BinRack2.class,
                    new StringBuilder());

            convert(newRack, oldRack);

            return newRack;
        }
        
        return null;
    }
    
    public void convert(AbstractRack2 newRack, AbstractRack oldRack) {
        // Both lists are cleared first, so only the single coordinate built below remains.
        newRack.getFields().clear();
        newRack.getCoordinates().clear();
        
        AbstractRack2Coordinates coordinates = new AbstractRack2Coordinates();
        coordinates.setSpace("default");

        coordinates.setAisle(oldRack.getAisle());
        coordinates.setSide(oldRack.getSide());
        
        coordinates.setFirstx(oldRack.getFirstx());
        coordinates.setLastx(oldRack.getLastx());
        coordinates.setFirsty(oldRack.getFirsty());
        coordinates.setLasty(oldRack.getLasty());
        // Depth always starts at 1 and runs to the old depth count.
        coordinates.setFirstDepth(1);
        coordinates.setLastDepth(oldRack.getDepth());
        coordinates.setInvertx(oldRack.getOrientation().equals("south") || oldRack.getOrientation().equals("west"));
        coordinates.setInverty(false);
        // The depth flag is the opposite of the old invert flag.
        coordinates.setInvertDepth(!oldRack.isInvert());
        
        newRack.getCoordinates().add(coordinates);
        
        newRack.setShowSpace("default");
        
        // North/south puts depth along x and columns along y. Example: sizex 0.5, depth 4, firstx
        // 1, lastx 10 gives sizex 2.0, and sizey becomes 10 times the old sizey.
        if (oldRack.getOrientation().equals("north") || oldRack.getOrientation().equals("south")) {
            newRack.setOrientation("y");
            newRack.setSizex(oldRack.getSizex() * oldRack.getDepth());
            // The +1 counts both ends of the inclusive range, so columns 3 to 7 give 5.
            newRack.setSizey(oldRack.getSizey() * (oldRack.getLastx() - oldRack.getFirstx() + 1));
            newRack.setSizez(oldRack.getSizez() * (oldRack.getLasty() - oldRack.getFirsty() + 1));            
        }
        
        // East/west swaps the roles: columns along x and depth along y. Any other orientation
        // leaves the size and axis unset here.
        if (oldRack.getOrientation().equals("east") || oldRack.getOrientation().equals("west")) {
            newRack.setOrientation("x");
            newRack.setSizex(oldRack.getSizex() * (oldRack.getLastx() - oldRack.getFirstx() + 1));
            newRack.setSizey(oldRack.getSizey() * oldRack.getDepth());
            newRack.setSizez(oldRack.getSizez() * (oldRack.getLasty() - oldRack.getFirsty() + 1));
        }

        newRack.onAttributesChanged();
    }
}
