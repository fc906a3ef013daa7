/*
 * Converts a legacy SCS lift into a BinSCS2Lift. It copies numbering, orientation, motion settings
 * and both fork offsets, and doubles the size along the orientation's axis. Communication settings
 * are taken from the lift's SCS when one is attached. onAttributesChanged runs last.
 */
package com.dalmelix.simulation.converters;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityConverter;
import com.dalmelix.simulation.entities.BinSCS2Lift;
import com.dalmelix.simulation.entities.BinSCSLift;
import com.dalmelix.simulation.utils.CoreUtils;

public class BinSCSLiftConverter implements EntityConverter {
    @Override
    public Entity convert(Core core, Entity oldEntity) {
        if (oldEntity instanceof BinSCSLift) {
            BinSCSLift oldLift = (BinSCSLift) oldEntity;
            BinSCS2Lift newLift = (BinSCS2Lift) CoreUtils.switchImplementation(
                    core,
                    oldEntity,
                    BinSCS2Lift.class,
                    new StringBuilder());

            convert(newLift, oldLift);

            return newLift;
        }
        return null;
    }

    public void convert(BinSCS2Lift newLift, BinSCSLift oldLift) {
        newLift.setScsNumber(oldLift.getScsNumber());
        newLift.setAisleNumber(oldLift.getAisleNumber());
        // Orientation is copied as a compass name, not reduced to "x" or "y".
        newLift.setOrientation(oldLift.getOrientation());
        newLift.setTravelSpeed(oldLift.getTravelSpeed());
        newLift.setTravelAcceleration(oldLift.getTravelAcceleration());
        newLift.setLiftSpeed(oldLift.getLiftSpeed());
        newLift.setLiftAcceleration(oldLift.getLiftAcceleration());
        
        newLift.setStorageForkX(oldLift.getStorageForkX());
        newLift.setStorageForkY(oldLift.getStorageForkY());
        newLift.setStorageForkZ(oldLift.getStorageForkZ());
        
        newLift.setRetrievalForkX(oldLift.getRetrievalForkX());
        newLift.setRetrievalForkY(oldLift.getRetrievalForkY());
        newLift.setRetrievalForkZ(oldLift.getRetrievalForkZ());

        // The size doubles along y for north/south and along x for east/west. Example: sizey 1.5
        // facing north becomes 3.0. Any other orientation leaves the size unchanged.
        if (oldLift.getOrientation().equals("north") || oldLift.getOrientation().equals("south")) {
            newLift.setSize(oldLift.getSizex(), 2 * oldLift.getSizey(), oldLift.getSizez());
        } else if (oldLift.getOrientation().equals("east") || oldLift.getOrientation().equals("west")) {
            newLift.setSize(2 * oldLift.getSizex(), oldLift.getSizey(), oldLift.getSizez());
        }

        // Without an attached SCS these six settings keep whatever the new lift already had.
        if (oldLift.getSCS() != null) {
            newLift.setSendInfoAfterFollowUp(oldLift.getSCS().isSendInfoAfterFollowUp());
            newLift.setStatusInterval(oldLift.getSCS().getStatusInterval());
            newLift.setSenderId(oldLift.getSCS().getSenderId());
            newLift.setReceiverId(oldLift.getSCS().getReceiverId());
            newLift.setSenderPort(oldLift.getSCS().getSenderPort());
            newLift.setReceiverPort(oldLift.getSCS().getReceiverPort());
        }

        newLift.onAttributesChanged();
    }
}
