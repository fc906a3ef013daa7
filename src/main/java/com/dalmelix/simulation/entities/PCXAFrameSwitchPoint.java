/*
 * Routes pile items to an output port by the station of their original order, using the conveyor's
 * routing strategies; its trigger only delegates to the parent.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.items.PileItem;

public class PCXAFrameSwitchPoint extends PCXBinConveyor {
    private static final long serialVersionUID = 1L;




    @Override
    public void onTrigger(Entity from) {
        super.onTrigger(from);
    }

    /**
     * The first strategy whose match accepts the station decides the port. A port outside 0 to
     * outputs.size() - 1 is logged and yields -1, as do no match and a null item; with two
     * outputs, a match on port 2 gives -1. Items without an original order go to the default port.
     * A non-PileItem throws ClassCastException.
     */
    @Override
    public int nextOutputPort(Item item) {
        PileItem pile = (PileItem)item;
        if (pile != null) {
            if (pile.getOriginalOrder() != null) {
                String node = pile.getOriginalOrder().getStation();

                for (PCXBinRoutingStrategy strategy : this.routingStrategies) {
                    if (strategy.match(node)) {
                        if ((strategy.getPort() >= 0) && (strategy.getPort() < this.outputs.size())) {
                            return strategy.getPort();
                        } else {
                            this.core.logError(this, "invalid output (" + strategy.getPort() + ") port for bin " + pile);
                            return -1;
                        }
                    }
                }

                this.core.logError(this, "unable to find a valid output port for bin " + pile + " with node " + node);
                return -1;
            } else {
                return this.defaultOutputPort;
            }
        }
        return -1;
    }
}
