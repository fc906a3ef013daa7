/*
 * Models a single-place pallet combi stacker on top of the pallet conveyor. A pallet arriving with
 * a stack order is stacked over stackTime through a StackedEvent, which raises currentSize. A
 * destack order refills the place with a fresh empty pallet after destackTime through a
 * DestackedEvent. The fields stacking, destacking and currentSize are shared by the input check,
 * the event callbacks and readyForOutput, which together move the destacking counter from 0 to 1
 * to 2 and back to 0. Transport orders aimed at a kombi slaver are answered with a reply telegram
 * and dropped while the stack is empty.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.DestackedEvent;
import com.dalmelix.simulation.events.StackedEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT0810;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Arrays;

/**
 * This entity represents a single-place pallet combi stacker in the
 * NGKP communication model.
 */
public class TT08xxPalletKombiStacker extends TT08xxPalletConveyor implements IStacker, IDestacker {

    private static final long serialVersionUID = 1L;

    /** Number of simulation ticks it takes to stack a pallet. */
    protected int stackTime = 2500;
    /** Flag indicating if the stacker automatically stacks pallets. */
    protected boolean autoStack = true;
    /** Number of simulation ticks it takes to destack a pallet. */
    protected int destackTime = 2500;
    /** Flag indicating if the stacker automatically destacks pallets. */
    protected boolean autoDestack = true;
    /** The maximum number of pallets stacked in the stacker. */
    protected int stackSize = 10;

    /** The current number of pallets stacked in the stacker. */
    @RuntimeState
    protected transient int currentSize;
    /** Flag indicating if the stacker is occupied and cannot stack another pallet. */
    @RuntimeState
    protected transient boolean stacking;
    /** Counter indicating the current destacking state.\n
     * 0 means nothing to do. 1 means preparing destacking. 2 means pallet destacked.
     */
    @RuntimeState
    protected transient int destacking;

    /**
     * Publishes the configurable stacker settings as editable properties in the "Stacker" group,
     * after the conveyor's own properties.
     */
    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();
        setIntegerProperty("stackTime", stackTime, 0, "Stacker");
        setIntegerProperty("destackTime", destackTime, 0, "Stacker");
        setBooleanProperty("autoStack", autoStack, "Stacker");
        setBooleanProperty("autoDestack", autoDestack, "Stacker");
        setIntegerProperty("stackSize", stackSize, 1, "Stacker");
    }

    /**
     * Copies the edited property values into the fields before the superclass reacts, so any logic
     * run from super.onPropertiesChanged already sees the new stack and destack settings.
     */
    @Override
    public void onPropertiesChanged() {
        stackTime = getIntegerProperty("stackTime");
        destackTime = getIntegerProperty("destackTime");
        autoStack = getBooleanProperty("autoStack");
        autoDestack = getBooleanProperty("autoDestack");
        stackSize = getIntegerProperty("stackSize");

        super.onPropertiesChanged();
    }

    /**
     * Relies on the shallow copy of Object.clone; on failure the error is logged and null is
     * returned, so callers must handle a null result.
     */
    @Override
    public Object clone() {
        try {
            return (TT08xxPalletKombiStacker)super.clone();
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
        }
        
        return null;
    }

    /**
     * Clears the runtime counters after the conveyor reset, so a restarted run begins with an
     * empty, idle stacker.
     */
    @Override
    public void onReset() {
        super.onReset();

        currentSize = 0;
        stacking = false;
        destacking = 0;
    }

    /**
     * Accepts a pallet onto the single place and, if it carries a stack order, starts the timed
     * stacking; the usual arrival handling follows either way.
     */
    @Override
    public void onInput(Entity input, Item item) {
        addItem(input, item);

        // Items reaching this entity are treated as pallets; any other Item type fails here with a
        // ClassCastException.
        Pallet pallet = (Pallet)item;

        if (hasStackOrder(pallet)) {
            // Setting stacking blocks input in readyForInput and destacking in readyForOutput
            // until onStacked clears it. Example: with stackTime 2500 at time 10000, the
            // StackedEvent fires at 12500.
            stacking = true;

            StackedEvent event = new StackedEvent();
            event.setTime(core.now() + stackTime);
            event.setStacker(this);
            event.setItem(pallet);
            core.addEvent(event);
        }

        applyLocations(pallet);
        handleTransportArrived(pallet);

        // call recursive
        triggerEntity();

        triggerOutputs();
        triggerObservers(item, null);
    }
    
    @Override
    public void onOutput(Entity output, Item item) {
        super.onOutput(output, item);
    }

    /**
     * Runs when the DestackedEvent scheduled in readyForOutput fires, and marks the pallet as
     * destacked so that the next readyForOutput returns true once.
     */
    @Override
    public void onDestacked(Item item) {
        Pallet pallet = (Pallet)item;
                
        // State 2 is what readyForOutput waits for; it stays set until that method is queried
        // again, and readyForInput stays false meanwhile.
        destacking = 2;

        // While stacked pallets remain, createNextPallet adds a new empty pallet and lowers
        // currentSize; with none left, the destacked pallet is removed from the entity instead.
        if (currentSize > 0) {
            createNextPallet();
        } else {
            delItem(null, pallet);
        }

        // call recursive
        triggerEntity();
        
        triggerInputs();
        triggerOutputs();
        triggerObservers();
    }
    
    /**
     * Runs when the StackedEvent scheduled in onInput fires; it frees the stacker and counts the
     * pallet.
     */
    @Override
    public void onStacked(Item item) {
        Pallet pallet = (Pallet)item;

        stacking = false;

        // A pallet flagged as a stack is not counted. Example: with stackSize 10 and currentSize
        // 9, a single pallet brings the count to 10, and readyForInput then refuses further input.
        if (!pallet.isStack()) {
            currentSize++;
        }

        // call recursive
        triggerEntity();

        triggerInputs();
        triggerOutputs();
        triggerObservers();
    }

    /**
     * Destacking does not count here; only the inherited state and a running stacking phase mark
     * the entity as utilized.
     */
    @Override
    public boolean isUtilized() {
        return super.isUtilized() || stacking;
    }

    /**
     * The offered item is not inspected; only the stacker's own busy and fill state decide.
     */
    @Override
    public boolean readyForInput(Entity input, Item item) {
        // a single place kombi stacker is ready for input, if it is not busy and not full
        if (!stacking && destacking <= 0 && currentSize < stackSize) {
            return true;
        }
        
        return false;
    }

    /**
     * Also starts destacking. The first call that finds a destack order on an idle, non-empty
     * stacker schedules a DestackedEvent and returns false. Only the call after onDestacked has
     * set state 2 returns true, and that call resets the state to 0.
     */
    @Override
    public boolean readyForOutput(Entity output, Item item) {
        Pallet pallet = (Pallet)item;
        
        if (hasDestackOrder(pallet) && destacking == 0 && !stacking && currentSize > 0) {
            destacking = 1;

            DestackedEvent event = new DestackedEvent();
            event.setTime(core.now() + destackTime);
            event.setDestacker(this);
            event.setItem(pallet);
            core.addEvent(event);
        }

        if (destacking == 2) {
            destacking = 0;
            return true;
        }

        return false;
    }

    /**
     * && binds tighter than ||, so autoStack alone is enough; otherwise the pallet needs a TT0810
     * whose current destination in this conveyor system equals this entity's alias id.
     */
    public boolean hasStackOrder(Pallet pallet) {
        TT0810 tt0810 = pallet.getTT0810();
        
        return autoStack || tt0810 != null && tt0810.getCurrentDestination(conveyorSystem).equals(getAliasId());
    }

    /**
     * autoDestack alone is enough here too; otherwise the pallet's TT0810 must name this entity's
     * conveyor unit as its current unit.
     */
    public boolean hasDestackOrder(Pallet pallet) {
        TT0810 tt0810 = pallet.getTT0810();
        
        return autoDestack || tt0810 != null && tt0810.getCurrentUnit() == conveyorUnit;
    }

    /**
     * Builds the pallet that appears after a destack from the pallet attributes configured on the
     * conveyor. The pallet is always empty, non-stacked, non-cage and non-underlayed, and belongs
     * to this entity.
     */
    public void createNextPallet() {
        Pallet pallet = new Pallet(core);
        pallet.setId(palletId);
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
        // There is no lower bound check here; onDestacked calls this only while currentSize is
        // above zero.
        currentSize--;

        // The new pallet is announced only when this entity is configured as an announcement
        // point.
        if (announcementPoint) {
            handleAnnouncement(pallet);
        }
    }

    /**
     * The error colour wins over the busy colour, which shows while stacking or while destacking
     * is in state 1 or 2.
     */
    @Override
    public Color getBackgroundColor() {
        if (isError()) {
            return core.entityErrorColor;
        }

        if (!stacking && destacking <= 0) {
            return super.getBackgroundColor();
        } else {
            return core.entityBusyColor;
        }
    }

    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        super.onDraw(g, viewport);

        // Draws the fill level centred horizontally on the interpolated position and raised by the
        // font ascent. Example: 3 of 10 pallets stacked draws "[3/10]".
        if (viewport.showDetails(core)) {
            int x = viewport.transformXToViewport(getInterpolatedPosx());
            int y = viewport.transformYToViewport(getInterpolatedPosy());
            String s = "[" + currentSize + "/" + stackSize + "]";

            g.setColor(getForegroundColor());

            FontMetrics metrics = g.getFontMetrics();
            x -= (metrics.stringWidth(s) / 2);
            y -= (metrics.getAscent());

            g.drawString(s, x, y);
        }
    }

    /**
     * Before normal handling, scans every kombi slaver entity in the simulation. If any set
     * destination of the order is a slaver's alias while this stacker holds no pallets, a TT0810
     * reply is sent and the order goes no further.
     */
    @Override
    public void handleTransportOrder(TT0810 order, boolean containsTuData) {
        boolean[] destinations;
        String destinationId;
        TT0810 full;
        
        for (Entity entity : core.getEntities()) {
            if (entity instanceof TT08xxPalletKombiSlaver) {
                TT08xxPalletKombiSlaver slaver = (TT08xxPalletKombiSlaver)entity;
                
                for (int i = 0; i < order.getDestinationPosition().length; i++) {
                    if (!order.hasDestination(i)) {
                        continue;
                    }

                    destinationId = order.getDestination(conveyorSystem, i);
                    
                    // an order to a slaver cannot be served while the stacker is empty
                    if (destinationId.equals(slaver.getAliasId()) && getCurrentSize() == 0) {
                        // The reply keeps the order's request id, repetition id, order code and TU
                        // data, sets transport number 0 and reports this conveyor's unit and
                        // position as the current location.
                        full = new TT0810();
                        full.setRequestID(order.getRequestID());
                        full.setTransportNumber(0);
                        full.setTransportRepetitionId(order.getTransportRepetitionId());
                        full.setCurrentUnit(conveyorUnit);
                        full.setCurrentPosition(conveyorPosition);
                        // The destination arrays are copied to exactly five entries; longer arrays
                        // are truncated and shorter ones padded with zeros.
                        full.setDestinationUnit(Arrays.copyOf(order.getDestinationUnit(), 5));
                        full.setDestinationPosition(Arrays.copyOf(order.getDestinationPosition(), 5));
                        full.setOrder(order.getOrder());
                        full.setAcknowledge(8042);
                        // The ack extension array is read, its first element set and written back,
                        // so only that flag changes.
                        destinations = full.getAckExtensions2();
                        destinations[0] = true;
                        full.setAckExtensions2(destinations);

                        full.setTuID(order.getTuID());
                        full.setTuType(order.getTuType());
                        full.setTuWidth(order.getTuWidth());
                        full.setTuLength(order.getTuLength());
                        full.setTuHeight(order.getTuHeight());
                        full.setTuWeight(order.getTuWeight());

                        sendTelegram(full);
                        
                        core.logInfo(this, String.format("DBG: Stacker empty"));
                        
                        // Returning here skips super.handleTransportOrder, so the rejected order
                        // is not processed further.
                        return;
                    }
                }
            }
        }
        
        // Orders not aimed at a slaver, or arriving while pallets are stacked, get the normal
        // conveyor handling.
        super.handleTransportOrder(order, containsTuData);
    }

    @Override
    public String getToolTip() {
        // Appends the stack fill level to the inherited HTML tooltip.
        return super.getToolTip() + "<br>currentSize=" + getCurrentSize();
    }

    public int getStackTime() {
        return stackTime;
    }

    public void setStackTime(int stackTime) {
        this.stackTime = stackTime;
    }

    public boolean isAutoStack() {
        return autoStack;
    }

    public void setAutoStack(boolean autoStack) {
        this.autoStack = autoStack;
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

    public boolean isStacking() {
        return stacking;
    }

    public void setStacking(boolean stacking) {
        this.stacking = stacking;
    }
}
