/*
 * Converts a legacy SCS into a BinSCS2. It copies identifiers and carousel motion settings, turns
 * carrier count and tray size into tray counts, and turns the old per-unit size into the tray
 * size. The aisle width and length become the overall footprint, swapped by orientation. The
 * position is moved along the aisle so it sits half a tray in from one aisle end. The orientation
 * string is copied unchanged rather than reduced to an axis.
 */
package com.dalmelix.simulation.converters;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityConverter;
import com.dalmelix.simulation.entities.BinSCS;
import com.dalmelix.simulation.entities.BinSCS2;
import com.dalmelix.simulation.utils.CoreUtils;

public class BinSCSConverter implements EntityConverter {
    @Override
    public Entity convert(Core core, Entity oldEntity) {
        if (oldEntity instanceof BinSCS) {
            BinSCS oldSCS = (BinSCS) oldEntity;
            BinSCS2 newSCS = (BinSCS2) CoreUtils.switchImplementation(
                    core,
                    oldEntity,
                    BinSCS2.class,
                    new StringBuilder());

            convert(newSCS, oldSCS);

            return newSCS;
        }
        return null;
    }

    public void convert(BinSCS2 newSCS, BinSCS oldSCS) {
        newSCS.setScsNumber(oldSCS.getScsNumber());
        newSCS.setAisleNumber(oldSCS.getAisleNumber());
        newSCS.setCarouselSpeed(oldSCS.getCarouselSpeed());
        newSCS.setCarouselAcceleration(oldSCS.getCarouselAcceleration());
        newSCS.setPositioningTime(oldSCS.getPositioningTime());
        
        // Carriers become trays along x and the old tray size becomes the tray count along y.
        newSCS.setTrayCountx(oldSCS.getCarrierCount());
        newSCS.setTrayCounty(oldSCS.getTraySize());
        
        newSCS.setInvert(oldSCS.isInvert());
        newSCS.setOrientation(oldSCS.getAisleOrientation());
        
        // Tray sizes must be set before the position step, because that step reads them back from
        // newSCS.
        newSCS.setTraySizex(oldSCS.getSizex());
        newSCS.setTraySizey(oldSCS.getSizey());
        newSCS.setTraySizez(oldSCS.getSizez());

        // Only the four compass values are handled. For any other value, size and position keep
        // whatever the replacement already had.
        double newPos = 0.0d;
        if (oldSCS.getAisleOrientation().equals("north")) {
            newSCS.setSizex(oldSCS.getAisleWidth());
            newSCS.setSizey(oldSCS.getAisleLength());
            
            // Example: posy 10, aisle length 8, tray sizey 1 gives 10 - 4 + 0.5 = 6.5, half a tray
            // in from the low-y end of the aisle.
            newPos = oldSCS.getPosy() - (oldSCS.getAisleLength() / 2.0d) + (newSCS.getTraySizey() / 2.0d);
            
            newSCS.setPos(
                    oldSCS.getPosx(),
                    newPos,
                    oldSCS.getPosz());
            
        } else if (oldSCS.getAisleOrientation().equals("south")) {
            newSCS.setSizex(oldSCS.getAisleWidth());
            newSCS.setSizey(oldSCS.getAisleLength());
            
            // South measures from the high-y end: the same numbers give 10 + 4 - 0.5 = 13.5.
            newPos = oldSCS.getPosy() + (oldSCS.getAisleLength() / 2.0d) - (newSCS.getTraySizey() / 2.0d);
            
            newSCS.setPos(
                    oldSCS.getPosx(),
                    newPos,
                    oldSCS.getPosz());
            
        } else if (oldSCS.getAisleOrientation().equals("east")) {
            // East and west lay the aisle length along x, so width and length swap compared with
            // north and south.
            newSCS.setSizex(oldSCS.getAisleLength());
            newSCS.setSizey(oldSCS.getAisleWidth());
            
            // Example: posx 20, aisle length 6, tray sizex 2 gives 20 + 3 - 1 = 22.
            newPos = oldSCS.getPosx() + (oldSCS.getAisleLength() / 2.0d) - (newSCS.getTraySizex() / 2.0d);
            
            newSCS.setPos(
                    newPos,
                    oldSCS.getPosy(),
                    oldSCS.getPosz());
            
        } else if (oldSCS.getAisleOrientation().equals("west")) {
            newSCS.setSizex(oldSCS.getAisleLength());
            newSCS.setSizey(oldSCS.getAisleWidth());
            
            // West mirrors east: the same numbers give 20 - 3 + 1 = 18.
            newPos = oldSCS.getPosx() - (oldSCS.getAisleLength() / 2.0d) + (newSCS.getTraySizex() / 2.0d);
            
            newSCS.setPos(
                    newPos,
                    oldSCS.getPosy(),
                    oldSCS.getPosz());
        }

        newSCS.onAttributesChanged();
    }
}
