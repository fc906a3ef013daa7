/*
 * Converts a legacy bin SRM into a BinSRM2. Forks and places become a place grid, and the old
 * invert flag is negated onto z. A fixed telegram type and version are set. The per-place size is
 * multiplied out by the counts, along the axis the old orientation selects.
 */
package com.dalmelix.simulation.converters;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityConverter;
import com.dalmelix.simulation.entities.AbstractSRM;
import com.dalmelix.simulation.entities.AbstractSRM2;
import com.dalmelix.simulation.entities.BinSRM;
import com.dalmelix.simulation.entities.BinSRM2;
import com.dalmelix.simulation.utils.CoreUtils;

public class BinSRMConverter implements EntityConverter {
    @Override
    public Entity convert(Core core, Entity oldEntity) {
        if (oldEntity instanceof BinSRM) {
            BinSRM oldSrm = (BinSRM) oldEntity;
            BinSRM2 newSrm = (BinSRM2) CoreUtils.switchImplementation(
                    core,
                    oldSrm,
                    BinSRM2.class,
                    new StringBuilder());
    
            convert(newSrm, oldSrm);
    
            return newSrm;
        }
        return null;
    }

    /**
     * Typed on the abstract bases, so any AbstractSRM/AbstractSRM2 pair can reuse this mapping.
     */
    public void convert(AbstractSRM2 newSrm, AbstractSRM oldSrm) {
        newSrm.setSpace(AbstractSRM.SPACE);
        
        // Forks go to x here, whereas the navette converter puts them on y.
        newSrm.setPlacesx(oldSrm.getForks());
        newSrm.setPlacesy(1);
        newSrm.setPlacesz(oldSrm.getPlaces());
        
        newSrm.setInvertx(oldSrm.getOrientation().equals("south") || oldSrm.getOrientation().equals("west"));
        newSrm.setInverty(false);
        // z is inverted exactly when the old unit was not.
        newSrm.setInvertz(!oldSrm.isInvert());
        
        newSrm.setTelegramType(1411);
        newSrm.setTelegramVersion(1);
        
        // Example: sizex 1, sizey 0.8, 2 forks, 3 places facing north gives sizex 3 and sizey 1.6.
        // East/west swaps which count scales x and y. Other orientations leave the size unset.
        if (oldSrm.getOrientation().equals("north") || oldSrm.getOrientation().equals("south")) {
            newSrm.setOrientation("y");
            newSrm.setSizex(oldSrm.getSizex() * oldSrm.getPlaces());
            newSrm.setSizey(oldSrm.getSizey() * oldSrm.getForks());
            newSrm.setSizez(oldSrm.getSizez());
        }
        
        if (oldSrm.getOrientation().equals("east") || oldSrm.getOrientation().equals("west")) {
            newSrm.setOrientation("x");
            newSrm.setSizex(oldSrm.getSizex() * oldSrm.getForks());
            newSrm.setSizey(oldSrm.getSizey() * oldSrm.getPlaces());
            newSrm.setSizez(oldSrm.getSizez());
        }
        
        newSrm.onAttributesChanged();
    }
}
