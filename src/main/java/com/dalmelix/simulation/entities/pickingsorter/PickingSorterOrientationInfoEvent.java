/*
 * Self-repeating event that, while the sorter is not stopped, sends the sorter orientation
 * telegram and then reschedules itself after the sorter's orientation info delay. Once it fires
 * while the sorter is stopped, it does not re-add itself, so the chain ends until a new event is
 * added.
 */
package com.dalmelix.simulation.entities.pickingsorter;

public class PickingSorterOrientationInfoEvent extends PickingSorterEvent {

    private static final long serialVersionUID = 1L;

    private boolean valid;

    public PickingSorterOrientationInfoEvent() {
        this.valid = true;
    }

    public PickingSorterOrientationInfoEvent(PickingSorter entity, long time) {
        super(entity, time);
        this.valid = true;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public void onEvent() {
        if (entity.getStatus() != PickingSorterStatus.STOPPED) {
            entity.sendTT13SorterOrientation();
            // Reuses this same event object, moving its time forward by the delay before adding it
            // again.
            setTime(core.now() + entity.getPickingSorterOrientationInfoDelay());
            core.addEvent(this);
        }
    }

}
