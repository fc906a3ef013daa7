/*
 * Converts a legacy navette rack into a BinNavetteRack2. Each old compartment becomes one field in
 * the "navette" space. One coordinate block is then added per linked carrier: one for the first
 * navette found and one for the first lift found, each on the rack side where that carrier sits.
 * The old compass orientation is reduced to an "x" or "y" axis, and onAttributesChanged runs last.
 */
package com.dalmelix.simulation.converters;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityConverter;
import com.dalmelix.simulation.entities.AbstractRack2;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.entities.AbstractRack2Field;
import com.dalmelix.simulation.entities.BinNavette;
import com.dalmelix.simulation.entities.BinNavette2;
import com.dalmelix.simulation.entities.BinNavetteCompartement;
import com.dalmelix.simulation.entities.BinNavetteLift;
import com.dalmelix.simulation.entities.BinNavetteLift2;
import com.dalmelix.simulation.entities.BinNavetteRack;
import com.dalmelix.simulation.entities.BinNavetteRack2;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.Set;

public class BinNavetteRackConverter implements EntityConverter {
    @Override
    public Entity convert(Core core, Entity oldEntity) {
        // Any other entity type gives null, so no replacement is made.
        if (oldEntity instanceof BinNavetteRack) {
            BinNavetteRack oldRack = (BinNavetteRack) oldEntity;
            BinNavetteRack2 newRack = (BinNavetteRack2) CoreUtils.switchImplementation(
                    core,
                    oldRack,
                    BinNavetteRack2.class,
                    new StringBuilder());

            convert(newRack, oldRack);

            return newRack;
        }
        
        return null;
    }
    
    public void convert(AbstractRack2 newRack, BinNavetteRack oldRack) {
        // Fields and coordinates are cleared before rebuilding, so running the conversion again
        // does not pile up duplicates.
        newRack.getFields().clear();
        
        newRack.setShowSpace("navette");
        
        for (BinNavetteCompartement oldComp : oldRack.getCompartements()) {
            AbstractRack2Field newComp = new AbstractRack2Field();
            newComp.setSpace("navette");
            newComp.setStartx(oldComp.getStartx());
            // Only the x range of each compartment is carried over.
            newComp.setStopx(oldComp.getStopx());
            
            newRack.getFields().add(newComp);
        }
        
        newRack.getCoordinates().clear();
        
        // If no navette is linked, no navette coordinate block is added; with neither carrier
        // linked the coordinate list stays empty.
        Entity navette = findNavette(oldRack);
        if (navette != null) {
            // isRight receives the numeric orientation code from convertOrientation. The side it
            // reports picks the right or left aisle values, and depth is inverted only on the
            // right side.
            boolean right = oldRack.isRight(navette, convertOrientation(oldRack.getOrientation()));
            AbstractRack2Coordinates navetteCoordinates = right 
                    ? getRightRackCoordinate(oldRack, "navette") 
                    : getLeftRackCoordinate(oldRack, "navette");
            navetteCoordinates.setInvertDepth(right);
            newRack.getCoordinates().add(navetteCoordinates);
        }
        
        Entity lift = findLift(oldRack);
        if (lift != null) {
            boolean right = oldRack.isRight(lift, convertOrientation(oldRack.getOrientation()));
            AbstractRack2Coordinates liftCoordinates = right
                    ? getRightRackCoordinate(oldRack, "lift")
                    : getLeftRackCoordinate(oldRack, "lift");
            liftCoordinates.setInvertDepth(right);
            newRack.getCoordinates().add(liftCoordinates);
        }
        
        // North/south maps to "y" and east/west to "x"; any other value leaves the orientation
        // unchanged.
        if (oldRack.getOrientation().equals("north") || oldRack.getOrientation().equals("south")) {
            newRack.setOrientation("y");
        }
        
        if (oldRack.getOrientation().equals("east") || oldRack.getOrientation().equals("west")) {
            newRack.setOrientation("x");
        }

        newRack.onAttributesChanged();
    }

    /**
     * Builds a coordinate block from the rack's left aisle, side and y range. The x range and
     * depth range are shared with the right side.
     */
    public AbstractRack2Coordinates getLeftRackCoordinate(BinNavetteRack oldRack, String space) {
        AbstractRack2Coordinates coordinates = new AbstractRack2Coordinates();
        coordinates.setSpace(space);
        
        coordinates.setAisle(oldRack.getLeftAisle());
        coordinates.setSide(oldRack.getLeftSide());
        
        coordinates.setFirstx(oldRack.getFirstx());
        coordinates.setLastx(oldRack.getLastx());
        coordinates.setFirsty(oldRack.getLeftFirsty());
        coordinates.setLasty(oldRack.getLeftLasty());
        coordinates.setFirstDepth(oldRack.getFirstDepth());
        coordinates.setLastDepth(oldRack.getLastDepth());
        // Here north or west inverts x, not south or west as in the other converters.
        coordinates.setInvertx(oldRack.getOrientation().equals("north") || oldRack.getOrientation().equals("west"));
        coordinates.setInverty(false);
        
        return coordinates;
    }
    
    /**
     * Mirror of getLeftRackCoordinate, using the right aisle, side and y range.
     */
    public AbstractRack2Coordinates getRightRackCoordinate(BinNavetteRack oldRack, String space) {
        AbstractRack2Coordinates coordinates = new AbstractRack2Coordinates();
        coordinates.setSpace(space);
        
        coordinates.setAisle(oldRack.getRightAisle());
        coordinates.setSide(oldRack.getRightSide());
        
        coordinates.setFirstx(oldRack.getFirstx());
        coordinates.setLastx(oldRack.getLastx());
        coordinates.setFirsty(oldRack.getRightFirsty());
        coordinates.setLasty(oldRack.getRightLasty());
        coordinates.setFirstDepth(oldRack.getFirstDepth());
        coordinates.setLastDepth(oldRack.getLastDepth());
        coordinates.setInvertx(oldRack.getOrientation().equals("north") || oldRack.getOrientation().equals("west"));
        coordinates.setInverty(false);
        
        return coordinates;
    }

    /**
     * Compass names map clockwise from north to 0 through 3. Any other string gives -1, and a null
     * string throws NullPointerException.
     */
    public int convertOrientation(String orientation) {
        if (orientation.equals("north")) {
            return 0;
        } else if (orientation.equals("east")) {
            return 1;
        } else if (orientation.equals("south")) {
            return 2;
        } else if (orientation.equals("west")) {
            return 3;
        }
        return -1;
    }
    
    /**
     * Returns the first match in the set's iteration order. Lift types are excluded, so a lift
     * that is also a navette type is left to findLift.
     */
    public Entity findNavette(BinNavetteRack rack) {
        Set<Entity> linked = rack.getLinked();
        for (Entity entity : linked) {
            if (((entity instanceof BinNavette) || (entity instanceof BinNavette2))
                    && !(entity instanceof BinNavetteLift) && !(entity instanceof BinNavetteLift2)) {
                return entity;
            }
        }
        return null;
    }
    
    /**
     * Returns the first linked lift of either generation, or null if none is linked.
     */
    public Entity findLift(BinNavetteRack rack) {
        Set<Entity> linked = rack.getLinked();
        for (Entity entity : linked) {
            if ((entity instanceof BinNavetteLift) || (entity instanceof BinNavetteLift2)) {
                return entity;
            }
        }
        return null;
    }
}
