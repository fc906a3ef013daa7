/*
 * Dropping point that hands a pile to the linked VMaxResponseConveyor once a bin has stopped on
 * it. onReset finds that conveyor among the outputs. onTrigger passes the pile on through
 * receivePileOrder and then removes the pile order for that bin from the controller. Validation
 * reports a missing conveyor, based on the link found at the last reset.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.items.PileItem;

import java.util.List;

public class VMaxPileDroppingPoint extends PCXBinConveyor {

    private static final long serialVersionUID = 1L;

    protected transient VMaxResponseConveyor responseConveyor;


    @Override
    public void onReset() {
        super.onReset();

        responseConveyor = null;

        // If several outputs are response conveyors, the last one in the list is kept.
        for (Entity output : getOutputs()) {
            if (output instanceof VMaxResponseConveyor) {
                responseConveyor = (VMaxResponseConveyor) output;
            }
        }
    }

    @Override
    public void onTrigger(Entity from) {

        core.logInfo(this, "onTrigger()" + from);

        // Without a response conveyor the pile stays here and nothing is dropped.
        if (responseConveyor == null) {
            core.logError(this, "unable to drop pile order because there is no pemat response conveyor linked to the dropping point");
            return;
        }

        if (hasItem()) {
            // get pile item
            PileItem pileItem = (PileItem) getFirstItem();

            // bin waiting on the response conveyor
            Bin bin = (Bin) responseConveyor.getFirstItem();

            // The pile drops only when a bin is on the response conveyor and has stopped, so a bin
            // that is still arriving is not loaded.
            if (bin != null && !bin.isMoving()) {

                // trigger exit
                onOutput(this, pileItem);

                // drop the pile
                core.logInfo(this, "drop pile on box " + bin.getId());
                dropOrderOnBin(pileItem);

                // The pile order is removed under the bin's id after the drop, so the response
                // conveyor still sees the order while it handles the pile.
                controller.removePileOrder(bin.getId());

            }
        }
    }

    public void dropOrderOnBin(PileItem pileItem) {

        if (responseConveyor != null) {
            responseConveyor.receivePileOrder(pileItem);
        } else {
            core.logError(this, "unable to drop pile order because there is no pemat response conveyor linked to the dropping point");
        }
    }

    @Override
    public void onValidate(List<ValidationMessage> results) {
        super.onValidate(results);

        if (responseConveyor == null) {
            results.add(new ValidationMessage(this, "vmax", "no output vmax response conveyor found"));
        }
    }
}
