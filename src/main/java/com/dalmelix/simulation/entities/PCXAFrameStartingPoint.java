/*
 * Holds bins waiting to start an order and hands them out when the start server picks them. A
 * trigger from a starting point first retries releasing a bin that is already reserved. It then
 * passes the first NEW pile order of this station to the start server. The controller reserves a
 * bin through hasItemOfRequestedType, which tags it "reserved", and later releases it through
 * releaseBin.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;

import java.util.Map;

public class PCXAFrameStartingPoint extends PCXBinConveyor {
    private static final long serialVersionUID = 1L;

    /**
     * The last PCXAFrameStartServer found on reset. It is transient, so onReset looks it up again.
     */
    protected transient PCXAFrameStartServer aframeStartServer;

    @Override
    public void onReset() {

        for(PCXAFrameStartServer e: this.core.getEntitiesByClass(PCXAFrameStartServer.class)){
            this.aframeStartServer = e;
        }

        super.onReset();
    }

    @Override
    public void onTrigger(final Entity from) {

        if (this.controller == null) {
            core.logError(this, "no controller found for pcx: " + getPcxId());
            return;
        }

        // retry releasing a bin that has already been reserved
        for (Entity inputs: from.getInputs()) {
            // Runs once for each input of the sender that is a starting point, so a bin still here
            // with the reserved tag is released again.
            if (inputs instanceof PCXAFrameStartingPoint && hasItem() && !inTransfer()) {
                if (this.getFirstItem().getTag("reserved") != null) {
                    core.logInfo(this, " try again to release bin: " + this.getFirstItem().getId());
                    releaseBin();
                }
            }
        }

        // Only starting-point senders start orders. At most one NEW order per trigger goes to the
        // start server, the first in the map's iteration order; orders in other states are only
        // logged.
        if (from instanceof PCXAFrameStartingPoint && hasItem() && !inTransfer()) {
            Map<String, PCXAFramePileOrder> aframeOrders = this.controller.getAframeOrders().get(this.stationName);

            if (aframeOrders != null) {

                for(PCXAFramePileOrder aframeOrder:aframeOrders.values()) {
                    core.logInfo(this, " order: " + aframeOrder.getOrder() + " in state " + aframeOrder.getState().toString());
                }

                for (PCXAFramePileOrder aframeOrder : aframeOrders.values()) {
                    if (aframeOrder.getState() == PCXAFramePileOrder.OrderState.NEW) {
                        core.logInfo(this,"trigger start server with order: " + aframeOrder.getOrder());
                        aframeStartServer.handlePileOrder(aframeOrder);
                        break;
                    }
                }

            }
        }
    }

    /**
     * Check if this point has the required bin and reserves it.
     */
    public boolean hasItemOfRequestedType(Integer type) {

        if(type == null) {
            core.logError(this, "type is null.");
            return false;
        }

        // Returns true only when a bin is here, not in transfer and not yet reserved, and its
        // "type" tag equals the requested type. That call also reserves the bin, so a caller that
        // gets true owns it until it is released. A type mismatch falls through to the false
        // return below.
        if(hasItem()) {
            if(inTransfer()) {
                core.logDebug(this, " has bin: " + getFirstItem().getId() + " of type: " + type+", but is currently in transfer.");
                return false;
            }
            // Bin has to be free
            if(this.getFirstItem().getTag("reserved") != null) {
                core.logDebug(this, "bin: " + this.getFirstItem().getId() +  " found, but already reserved.");
                return false;
            }

            // bin here is free to be claimed
            Integer binType = (Integer)this.getFirstItem().getTag("type");

            int compare = Integer.compare(type, binType);

            if(compare == 0) {
                core.logDebug(this, " has bin of type: " + type + " - " + this.getFirstItem().getId());
                core.logDebug(this, "reserving bin: " + this.getFirstItem().getId());
                this.getFirstItem().setTag("reserved",true);
                return true;
            }
        }


        core.logDebug(this, " has no item.");
        return false;
    }

    /**
     * Sends the held bin on through the inherited trigger; the reserved tag is not cleared here.
     */
    public void releaseBin() {
        if (hasItem()) {
            core.logInfo(this, " releasing bin: " + this.getFirstItem().getId());
            super.onTrigger(this);
        } else {
            core.logError(this, " has no item to release.");
        }
    }
}
