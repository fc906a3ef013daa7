/*
 * Models a lifting converter on an SDXP conveyor. When the item on board must leave in another
 * direction than the one it came from, the converter is raised for convertTime milliseconds before
 * output. Once the conveyor is empty, it is lowered again for convertTime. onInput records the
 * entry side and marks the converter lowered; onTrigger runs the raise and lower phases by
 * scheduling triggers of this conveyor and waking neighbours when a phase ends; isBusy,
 * readyForInput and readyForOutput refuse work while a phase runs.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.RuntimeState;

@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class CsConverterPlugin extends AbstractCsPlugin {

    private static final long serialVersionUID = 1L;

    /**
     * Used for each raise and each lowering, 2000 ms by default.
     */
    @IntegerProperty(category = "SDXP Converter", min = 0, tooltip = "time in milliseconds for the converter to raise/lower item")
    protected int convertTime = 2000;

    /** currently in the state of converting? */
    @RuntimeState
    protected transient boolean converting;

    /**
     * Set when a raise finishes and cleared by the next input; while set, no new raise starts for
     * the current item.
     */
    @RuntimeState
    protected transient boolean convertedUp;

    /**
     * Cleared when a raise starts and set again when a lowering finishes or a new item arrives.
     */
    @RuntimeState
    protected transient boolean convertedDown;

    /**
     * Entry side compared with the next output in requireConverting.
     */
    @RuntimeState
    protected transient Entity lastInput;

    /**
     * Set to now + convertTime whenever a phase starts.
     */
    @RuntimeState
    protected transient long convertEndTime;

    public CsConverterPlugin() {
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onReset(AbstractSdxpConveyor _conveyor) {
        super.onReset(_conveyor);
        this.converting = false;
    }

    @Override
    public void onInput(Entity input, Item item) {
        // A new item always finds the converter lowered, so the state starts over.
        converting = false;
        convertedUp = false;
        convertedDown = true;
        lastInput = input;
    }

    @Override
    public boolean isBusy() {
        return converting;
    }

    @Override
    public Boolean readyForInput(Entity input, Item item) {
        if (converting) {
            return false;
        } else {
            return super.readyForInput(input, item);
        }
    }

    @Override
    public Boolean readyForOutput(Entity output, Item item) {
        if (converting) {
            return false;
        } else {
            return super.readyForOutput(output, item);
        }
    }

    @Override
    public boolean onTrigger(Entity from) {
        if (converting) {

            // conversion time finished?
            if (getCore().now() >= convertEndTime) {
                converting = false;

                if (!convertedUp) {
                    convertedUp = true;
                    // consequence: wake up outputs that are waiting for this up converter
                    conveyor.triggerEntities(true, conveyor.getOutputs(), conveyor.getObservers());

                } else {
                    // Reached after a lowering, because convertedUp is still true from the earlier
                    // raise.
                    convertedDown = true;
                    // consequence: wake up inputs that are waiting for the down converter
                    conveyor.triggerEntities(true, conveyor.getInputs(), conveyor.getObservers());
                }
            }

        } else if (!conveyor.isError() && !conveyor.inTransfer()) {

            // Example: with convertTime 2000, an item needing a turn at time 10000 sets
            // convertEndTime to 12000 and triggers this conveyor at 12000, when the outputs are
            // woken.
            if (conveyor.hasItem()) {
                if (!convertedUp && requireConverting(conveyor.getFirstItem())) {
                    converting = true;
                    convertedDown = false;
                    convertEndTime = getCore().now() + convertTime;
                    conveyor.triggerEntity(conveyor, convertTime);
                }

                // conveyor empty but converter not lowered yet => lower it
            } else if (!convertedDown) {
                // convertedUp stays true here, which makes the finishing branch treat this phase
                // as a lowering.
                converting = true;
                convertEndTime = getCore().now() + convertTime;
                conveyor.triggerEntity(conveyor, convertTime);
            }
        }

        // trigger is handled unless a conversion is running
        return !converting;
    }

    /** requires converting if the next output is offset from the last input in both x and y (change of direction) */
    public boolean requireConverting(Item item) {
        // Example: on a 1000 by 800 conveyor the thresholds are 500 and 400; entry at (0,0) and
        // exit at (600,500) give true, while exit at (1200,0) gives false since dy is 0. With no
        // recorded input or no output entity the result is false.
        int outputPort = conveyor.nextOutputPort(item);
        Entity output = conveyor.getOutputEntity(outputPort);

        if (lastInput != null && output != null) {
            double thresholdx = conveyor.getSizex() / 2.0;
            double thresholdy = conveyor.getSizey() / 2.0;
            double dx = Math.abs(lastInput.getPosx() - output.getPosx());
            double dy = Math.abs(lastInput.getPosy() - output.getPosy());

            if (dx > thresholdx && dy > thresholdy) {
                return true;
            }
        }

        return false;
    }

}
