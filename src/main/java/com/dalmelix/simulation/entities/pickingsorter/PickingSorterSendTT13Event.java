/*
 * Event that, when fired, makes its sorter send a list of stripes on a given port. The list is
 * stored by reference, so entries added to it before the event fires are included.
 */
package com.dalmelix.simulation.entities.pickingsorter;

import com.dalmelix.simulation.telegrams.ngkp.TT13Stripe;

import java.util.List;

public class PickingSorterSendTT13Event extends PickingSorterEvent {

    private List<TT13Stripe> queue;
    private int port;

    private static final long serialVersionUID = 1L;

    public PickingSorterSendTT13Event() {

    }

    public PickingSorterSendTT13Event(PickingSorter entity, List<TT13Stripe> queue, int port, long time) {
        super(entity, time);
        this.queue = queue;
        this.port = port;
    }

    @Override
    public void onEvent() {
        entity.sendStripes(queue, port);
    }

}
