/*
 * Pallet conveyor place that has to "convert up" before passing on a pallet whose path bends, and
 * "convert down" again once it is empty. onInput records the input port of each arriving pallet
 * and resets the flags to down and idle; onTrigger then schedules a ConvertedUpEvent or
 * ConvertedDownEvent convertTime later. The event callbacks clear converting, set the reached
 * position and trigger the outputs (after going up) or the inputs (after going down). While
 * converting is set, input and output are both refused and the place counts as utilized.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.events.ConvertedDownEvent;
import com.dalmelix.simulation.events.ConvertedUpEvent;

import java.awt.Color;

/**
 * Pallet conveyor that converts up or down when a pallet changes direction.
 */
public class TT10PalletConverter extends TT10PalletConveyor implements IConverter {
    private static final long serialVersionUID = 1L;

    /**
     * Time it takes to convert.
     */
    protected int convertTime;

    /**
     * Indicates if converter is converting.
     */
    protected boolean converting;

    /**
     * Indicates if converter is converted up.
     */
    protected boolean convertedUp;

    /**
     * Indicates if converter is converted down.
     */
    protected boolean convertedDown;

    /**
     * Last input port.
     */
    protected int lastInputPort;

    /**
     * Default constructor.
     */
    public TT10PalletConverter() {
        // Default conversion duration in simulation time units; it is added to core.now() when an
        // event is scheduled.
        convertTime = 2500;
    }

    @Override
    public Object clone() {
        try {
            return (TT10PalletConverter) super.clone();
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();
        setIntegerProperty("convertTime", convertTime, 0, "Converter");
    }

    @Override
    public void onPropertiesChanged() {
        convertTime = getIntegerProperty("convertTime");
        super.onPropertiesChanged();
    }

    @Override
    public void onReset() {
        super.onReset();

        // After reset the converter is idle and down, and -1 marks that no pallet has arrived yet.
        converting = false;
        convertedUp = false;
        convertedDown = true;
        lastInputPort = -1;
    }

    /**
     * Adds item delivered by given input and remembers its input port.
     * @param input input entity
     * @param item pallet
     */
    @Override
    public void onInput(Entity input, Item item) {
        super.onInput(input, item);

        // Every arriving pallet finds the converter down and idle, whatever the previous pallet
        // did.
        converting = false;
        convertedUp = false;
        convertedDown = true;
        // The input port is kept so requireConverting can compare where the pallet came from with
        // where it goes.
        lastInputPort = getInputPort(input);
    }

    /**
     * Called by ConvertedUpEvent.
     */
    @Override
    public void onConvertedUp() {
        converting = false;
        convertedUp = true;

        // Going up re-triggers the outputs so the waiting pallet can now leave.
        triggerEntity();
        triggerOutputs();
        triggerObservers();
    }

    /**
     * Called by ConvertedDownEvent.
     */
    @Override
    public void onConvertedDown() {
        converting = false;
        convertedDown = true;

        // Going down re-triggers the inputs so the next pallet can be accepted.
        triggerEntity();
        triggerInputs();
        triggerObservers();
    }

    /**
     * Starts converting up or down if required.
     */
    @Override
    public void onTrigger(Entity from) {
        // Converting up starts only for a held, idle, non-transferring pallet whose route bends;
        // convertedDown is cleared at once, so the converter is neither up nor down until the
        // event fires.
        if (!isError() && hasItem() &&
            !inTransfer() && !isConverting() && !isConvertedUp() &&
            requireConverting(getFirstItem())) {
            setConverting(true);
            setConvertedDown(false);

            ConvertedUpEvent event = new ConvertedUpEvent();
            event.setTime(core.now() + convertTime);
            event.setConverter(this);
            core.addEvent(event);
        }

        // Converting down starts once the place is empty and not already down; the first block's
        // converting flag keeps both from starting in one call.
        if (!isError() && !hasItem() &&
            !inTransfer() && !isConverting() && !isConvertedDown()) {
            setConverting(true);

            ConvertedDownEvent event = new ConvertedDownEvent();
            event.setTime(core.now() + convertTime);
            event.setConverter(this);
            core.addEvent(event);
        }

        // The base trigger runs last, so it sees the converting flag and output is already
        // refused.
        super.onTrigger(from);
    }

    /**
     * Returns if converting is necessary when given item is outloaded.
     */
    public boolean requireConverting(Item item) {
        int outputPort = nextOutputPort(item);
        Entity output = getOutputEntity(outputPort);
        Entity input = getInputEntity(lastInputPort);
        if ((input != null) && (output != null)) {
            // A route counts as bent when input and output differ by more than half the size on
            // both axes; e.g. size 1x1, input at (0,1), output at (1,0) gives dx=1 and dy=1, both
            // above 0.5, so true, while input (0,0) and output (2,0) give dy=0, so false.
            double thresholdx = getSizex() / 2.0;
            double thresholdy = getSizey() / 2.0;
            double dx = Math.abs(input.getPosx() - output.getPosx());
            double dy = Math.abs(input.getPosy() - output.getPosy());
            return ((dx > thresholdx) && (dy > thresholdy));
        } else {
            // With no known input or no output entity, no conversion is needed.
            return false;
        }
    }

    @Override
    public boolean isUtilized() {
        return super.isUtilized() || isConverting();
    }

    @Override
    public boolean readyForInput(Entity input, Item item) {
        // Refusing during conversion keeps pallets from arriving or leaving mid-movement.
        if (converting) {
            return false;
        }
        return super.readyForInput(input, item);
    }

    @Override
    public boolean readyForOutput(Entity output, Item item) {
        if (converting) {
            return false;
        }
        return super.readyForOutput(output, item);
    }

    /**
     * Returns backgroundcolor.
     */
    @Override
    public Color getBackgroundColor() {
        // A converting place is drawn in the busy colour ahead of any base colouring.
        if (converting) {
            return core.entityBusyColor;
        }
        return super.getBackgroundColor();
    }

    public int getConvertTime() {
        return convertTime;
    }

    public void setConvertTime(int convertTime) {
        this.convertTime = convertTime;
    }

    public boolean isConverting() {
        return converting;
    }

    public void setConverting(boolean converting) {
        this.converting = converting;
    }

    public boolean isConvertedUp() {
        return convertedUp;
    }

    public void setConvertedUp(boolean convertedUp) {
        this.convertedUp = convertedUp;
    }

    public boolean isConvertedDown() {
        return convertedDown;
    }

    public void setConvertedDown(boolean convertedDown) {
        this.convertedDown = convertedDown;
    }

    public int getLastInputPort() {
        return lastInputPort;
    }

    public void setLastInputPort(int lastInputPort) {
        this.lastInputPort = lastInputPort;
    }
}
