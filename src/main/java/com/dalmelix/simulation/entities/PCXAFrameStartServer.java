package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.events.PematAnnounceEvent;

/**
 * This station is responsible for checking the startingpoints to find an available Item and start an order by
 * releasing a bin.
 */
public class PCXAFrameStartServer extends PCXAFrame {
    private static final long serialVersionUID = 1L;

    /**
     * Delay in core time between starting an order and releasing its bin. The default is 0.
     */
    protected int sendDelay;

    //should not be serialized
    protected transient PCXAFrameStartingPointController startController;

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();

        this.setIntegerProperty("sendDelay", sendDelay, 0, "StartServer");
    }

    @Override
    public void onPropertiesChanged() {
        super.onPropertiesChanged();
        this.sendDelay = this.getIntegerProperty("sendDelay");
    }

    @Override
    public void onReset() {
        // The last controller found wins. If none exists the field keeps its previous value.
        for(PCXAFrameStartingPointController e:this.core.getEntitiesByClass(PCXAFrameStartingPointController.class)) {
            this.startController = e;
        }
        super.onReset();
    }

    @Override
    public void handlePileOrder(final PCXAFramePileOrder pileOrder) {

        if(startController == null) {
            this.core.logError(this,"no startController found - check your model.");
            return;
        }
        // Try to find a matching starting point.
        PCXAFrameStartingPoint startingPoint = startController.checkProperItemAvailable(pileOrder.getType());

        // Only with a reserved bin does the order become STARTED, then it is released and
        // distributed. Otherwise it stays unchanged for a later retry from a starting point.
        if (startingPoint != null) {
            // Item available, start order.
            startOrder(pileOrder);

            // Send out bin to currently available starting point.
            releaseProperBin(startingPoint);

            // Distribute pile order.
            super.handlePileOrder(pileOrder);
        } else {
            // Keep order waiting, it will be handled later if any items come online.
            this.core.logDebug(this, "Could not start the order: " + pileOrder.getOrder());
        }
    }

    /**
     * Sets the order state to started.
     */
    private void startOrder(final PCXAFramePileOrder pileOrder) {
        this.core.logDebug(this, "Start the order: " + pileOrder.getOrder());
        pileOrder.setState(PCXAFramePileOrder.OrderState.STARTED);
    }

    /**
     * Schedules the release of the bin at the given startingPoint after the send delay.
     */
    private void releaseProperBin(final PCXAFrameStartingPoint startingPoint) {
        if(startController == null) {
            this.core.logError(this,"no startController found - check your model.");
            return;
        }
        // Released at current time plus sendDelay, e.g. 100 + 20 fires at 120. Carries the
        // starting point that checkProperItemAvailable reserved.
        PematAnnounceEvent pematAnnounceEvent = new PematAnnounceEvent(this.core.getTime() + sendDelay, startController, startingPoint);
        this.core.addEvent(pematAnnounceEvent);
    }
}
