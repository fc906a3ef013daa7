/*
 * Pallet place that destacks delivered pallets into a count of empty pallets and hands them out
 * one new empty pallet at a time. When a pallet arrives with a destack order (auto mode, or a TT10
 * whose destination is this place's alias), destacking is set and a DestackedEvent is scheduled
 * destackTime later. onDestacked removes the delivered pallet, adds stackSize for a stacked pallet
 * or 1 otherwise to currentSize, and creates one new empty pallet; each later output creates
 * another while currentSize stays above 0. While destacking, input and output are both refused.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.DestackedEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.telegrams.ngkp.TT10;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Destack pallet.
 */
public class TT10PalletDestacker extends TT10PalletConveyor implements IDestacker {
    private static final long serialVersionUID = 1L;

    /**
     * Time it takes to destack pallet.
     */
    protected int destackTime;

    /**
     * Indicates if destacker destacks pallets automatically.
     */
    protected boolean autoDestack;

    /**
     * Initial stack size
     */
    protected int stackSize;

    /**
     * Current size of stack.
     */
    protected transient int currentSize;

    /**
     * Indicates if destack action is in progress.
     */
    protected transient boolean destacking;

    public TT10PalletDestacker() {
        // Defaults: destacking takes 2500 time units, every pallet is destacked automatically and
        // a stacked pallet counts as 10.
        destackTime = 2500;
        autoDestack = true;
        stackSize = 10;
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();
        setIntegerProperty("destackTime", destackTime, 0, "Stacker");
        setBooleanProperty("autoDestack", autoDestack, "Stacker");
        setIntegerProperty("stackSize", stackSize, 1, "Stacker");
    }

    @Override
    public void onPropertiesChanged() {
        destackTime = getIntegerProperty("destackTime");
        autoDestack = getBooleanProperty("autoDestack");
        stackSize = getIntegerProperty("stackSize");
        super.onPropertiesChanged();
    }

    @Override
    public Object clone() {
        try {
            return (TT10PalletDestacker) super.clone();
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        // After reset no pallets are held in the stack and no destack is running.
        currentSize = 0;
        destacking = false;
    }

    /**
     * Called when pallet is delivered at input.
     */
    @Override
    public void onInput(Entity input, Item item) {
        // The delivered item is cast to Pallet, so any other item type fails with a
        // ClassCastException.
        addItem(input, item);
        Pallet pallet = (Pallet) item;
        if (infoPointInput) {
            handleInfo(pallet);
        }

        // A pallet without a destack order stays on the place as a normal item.
        if (hasDestackOrder(pallet)) {
            destacking = true;

            DestackedEvent event = new DestackedEvent();
            event.setTime(core.now() + destackTime);
            event.setDestacker(this);
            // The event carries the delivered pallet so onDestacked removes exactly that one.
            event.setItem(pallet);
            core.addEvent(event);
        }

        if (destinationPointInput) {
            handleCompletion(pallet);
        }

        triggerEntity();
        triggerOutputs();
        triggerObservers(item, null);
    }

    /**
     * Called by DestackedEvent.
     */
    @Override
    public void onDestacked(Item item) {
        Pallet pallet = (Pallet) item;
        destacking = false;
        if (pallet.isStack()) {
            // Example: stackSize 10 and a stacked pallet raise currentSize from 0 to 10;
            // createNextPallet then lowers it to 9.
            this.currentSize += stackSize;
        } else {
            this.currentSize += 1;
        }
        // The delivered pallet is removed without an output entity, since it is consumed rather
        // than passed on.
        delItem(null, pallet);
        createNextPallet();

        triggerEntity();
        // Inputs are triggered because destacking no longer blocks input.
        triggerInputs();
        triggerOutputs();
        triggerObservers();
    }

    @Override
    public void onOutput(Entity output, Item item) {
        super.onOutput(output, item);
        // Continuing the example, the next nine outputs each create a pallet until currentSize
        // reaches 0, so a stack of 10 yields 10 pallets in total.
        if (currentSize > 0) {
            createNextPallet();
        }
    }

    /**
     * Creates next pallet.
     */
    public void createNextPallet() {
        // Each new pallet takes its id, type, sizes, rotation and oneway flag from this conveyor's
        // settings and is always empty, unstacked, uncaged and not underlayed.
        Pallet pallet = new Pallet(core);
        pallet.setId(formatId(palletId));
        pallet.setType(palletType);
        pallet.setSizex(palletSizex);
        pallet.setSizey(palletSizey);
        pallet.setSizez(palletSizez);
        pallet.setRotation(palletRotation);
        pallet.setType(palletType);
        pallet.setEmpty(true);
        pallet.setStack(false);
        pallet.setCage(false);
        pallet.setOneway(palletOneway);
        pallet.setUnderlayed(false);
        pallet.setEntity(this);
        addItem(null, pallet);
        // The count drops by one for every pallet created here.
        this.currentSize -= 1;

        // Announcement is sent only when this place is configured as an announcement point.
        if (announcementPoint) {
            handleAnnouncement(pallet);
        }
    }

    /**
     * Returns formatted id.
     */
    public String formatId(String format) {
        try {
            // The configured id is used as a format string with a freshly drawn number, e.g. "P%s"
            // with 42 gives "P42"; a bad format is logged and yields "FormatError".
            return String.format(format, Item.drawNumber());
        } catch (Exception e) {
            core.logError(this, "unable to format id: " + e.toString());
            return "FormatError";
        }
    }

    @Override
    public boolean isUtilized() {
        return super.isUtilized() || isDestacking();
    }

    @Override
    public boolean readyForInput(Entity input, Item item) {
        // Nothing enters while a destack is running.
        if (destacking) {
            return false;
        } else {
            return super.readyForInput(input, item);
        }
    }

    @Override
    public boolean readyForOutput(Entity output, Item item) {
        if (destacking) {
            return false;
        } else {
            return super.readyForOutput(output, item);
        }
    }

    public boolean hasDestackOrder(Pallet pallet) {
        TT10 tt10 = pallet.getTT10();
        // In auto mode every delivered pallet is destacked; otherwise only a pallet whose TT10
        // names this place's alias as destination.
        return autoDestack || ((tt10 != null) && (tt10.getDestinationConveyerID().equals(this.getAliasId())));
    }

    @Override
    public Color getBackgroundColor() {
        // Colour priority is error, then destacking, then order, then held item, then idle.
        if (this.isError()) {
            return core.entityErrorColor;
        } else if (destacking) {
            return core.entityBusyColor;
        } else if (hasOrder()) {
            return core.entityOccupiedColor2;
        } else if (hasItem()) {
            return core.entityOccupiedColor1;
        } else {
            return getBackgroundColorIdle();
        }
    }

    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        super.onDraw(g, viewport);
        if (viewport.showDetails(core)) {
            // The "[current/stack]" label, e.g. "[3/10]", is centred horizontally on the position;
            // subtracting half the height and adding the ascent centres it vertically.
            int x = viewport.transformXToViewport(this.getInterpolatedPosx());
            int y = viewport.transformYToViewport(this.getInterpolatedPosy());
            String s = "[" + currentSize + "/" + stackSize + "]";
            g.setColor(this.getForegroundColor());
            FontMetrics metrics = g.getFontMetrics();
            x = x - (metrics.stringWidth(s) / 2);
            y = y - (metrics.getHeight() / 2) + (metrics.getAscent());
            g.drawString(s, x, y);
        }
    }

    @Override
    public String getToolTip() {
        return super.getToolTip() + "<br>currentSize=" + this.getCurrentSize();
    }

    public int getDestackTime() {
        return destackTime;
    }

    public void setDestackTime(int destackTime) {
        this.destackTime = destackTime;
    }

    public boolean isAutoDestack() {
        return autoDestack;
    }

    public void setAutoDestack(boolean autoDestack) {
        this.autoDestack = autoDestack;
    }

    public int getStackSize() {
        return stackSize;
    }

    public void setStackSize(int stackSize) {
        this.stackSize = stackSize;
    }

    public int getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(int currentSize) {
        this.currentSize = currentSize;
    }

    public boolean isDestacking() {
        return destacking;
    }

    public void setDestacking(boolean destacking) {
        this.destacking = destacking;
    }
}
