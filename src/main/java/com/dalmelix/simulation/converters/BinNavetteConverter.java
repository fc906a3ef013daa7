/*
 * Turns legacy navette and navette-lift entities into their "2" replacements. The Core-level
 * convert builds the replacement through CoreUtils.switchImplementation, then hands both objects
 * to the matching overload. That overload maps sizes, place counts, inversion flags and
 * orientation, and calls onAttributesChanged last. Entities of any other type give null.
 */
package com.dalmelix.simulation.converters;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityConverter;
import com.dalmelix.simulation.entities.BinNavette;
import com.dalmelix.simulation.entities.BinNavette2;
import com.dalmelix.simulation.entities.BinNavetteLift;
import com.dalmelix.simulation.entities.BinNavetteLift2;
import com.dalmelix.simulation.utils.CoreUtils;

public class BinNavetteConverter implements EntityConverter {
    @Override
    public Entity convert(Core core, Entity oldEntity) {
        // Lift is tested first, so an entity that is an instance of both lift and navette types
        // takes the lift path.
        if (oldEntity instanceof BinNavetteLift) {
            BinNavetteLift oldSrm = (BinNavetteLift) oldEntity;
            // The result is cast to the target class, so a return of any other type throws
            // ClassCastException here.
            BinNavetteLift2 newSrm = (BinNavetteLift2) CoreUtils.switchImplementation(
                    core,
                    oldSrm,
                    BinNavetteLift2.class,
                    new StringBuilder());
    
            convert(newSrm, oldSrm);
    
            return newSrm;

        } else if (oldEntity instanceof BinNavette) {
            BinNavette oldSrm = (BinNavette) oldEntity;
            BinNavette2 newSrm = (BinNavette2) CoreUtils.switchImplementation(
                    core,
                    oldSrm,
                    BinNavette2.class,
                    new StringBuilder());
    
            convert(newSrm, oldSrm);
    
            return newSrm;
        }

        return null;
    }

    public void convert(BinNavette2 newSrm, BinNavette oldSrm) {
        // Precondition: getOrientation must be non-null, because every orientation test below
        // calls equals on it.
        newSrm.setSpace("navette");
        
        newSrm.setSizex(oldSrm.getSizex());
        newSrm.setSizey(oldSrm.getSizey());
        newSrm.setSizez(oldSrm.getSizez());
        
        // One place along x. Forks become places along y and places become places along z.
        // Example: 2 forks and 3 places give a 1 x 2 x 3 grid.
        newSrm.setPlacesx(1);
        newSrm.setPlacesy(oldSrm.getForks());
        newSrm.setPlacesz(oldSrm.getPlaces());
        
        // Only south and west flip x; north, east and any other value leave it false.
        newSrm.setInvertx(oldSrm.getOrientation().equals("south") || oldSrm.getOrientation().equals("west"));
        newSrm.setInverty(false);
        newSrm.setInvertz(false);
        
        newSrm.setMovementOptions(0);
        newSrm.setPositioningTime(0);
        newSrm.setMissingSignalTimeout(0);
        
        newSrm.setTelegramType(1413);
        newSrm.setTelegramVersion(2);
        
        // North/south maps to "y" and east/west to "x". Any other value leaves the orientation the
        // replacement already had.
        if (oldSrm.getOrientation().equals("north") || oldSrm.getOrientation().equals("south")) {
            newSrm.setOrientation("y");
        }
        
        if (oldSrm.getOrientation().equals("east") || oldSrm.getOrientation().equals("west")) {
            newSrm.setOrientation("x");
        }
        
        // Runs once, after every attribute above has been set.
        newSrm.onAttributesChanged();
    }

    public void convert(BinNavetteLift2 newSrm, BinNavetteLift oldSrm) {
        // Same mapping as the navette overload, with "lift" as the space plus the constant x taken
        // from side 1.
        newSrm.setSpace("lift");
        
        newSrm.setSizex(oldSrm.getSizex());
        newSrm.setSizey(oldSrm.getSizey());
        newSrm.setSizez(oldSrm.getSizez());
        
        newSrm.setPlacesx(1);
        newSrm.setPlacesy(oldSrm.getForks());
        newSrm.setPlacesz(oldSrm.getPlaces());
        
        newSrm.setInvertx(oldSrm.getOrientation().equals("south") || oldSrm.getOrientation().equals("west"));
        newSrm.setInverty(false);
        newSrm.setInvertz(false);
        
        newSrm.setMovementOptions(0);
        newSrm.setPositioningTime(0);
        newSrm.setMissingSignalTimeout(0);
        
        // Only the lift conversion copies this value; the plain navette has no counterpart.
        newSrm.setConstantx(oldSrm.getSide1x());
        
        newSrm.setTelegramType(1413);
        newSrm.setTelegramVersion(2);
        
        if (oldSrm.getOrientation().equals("north") || oldSrm.getOrientation().equals("south")) {
            newSrm.setOrientation("y");
        }
        
        if (oldSrm.getOrientation().equals("east") || oldSrm.getOrientation().equals("west")) {
            newSrm.setOrientation("x");
        }
        
        newSrm.onAttributesChanged();
    }
}
