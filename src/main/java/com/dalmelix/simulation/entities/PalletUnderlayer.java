/*
 * Models a conveyor place that can lift a pallet off the line and later drop it back down. A
 * pallet arriving with a matching order starts a timed lift if the buffer is empty, or otherwise a
 * timed drop of the buffered pallet. The scheduled LiftedUpEvent or DroppedDownEvent then calls
 * back onLiftedUp or onDroppedDown. The lifting and dropping flags close both ports until that
 * callback runs, and reset clears them together with the buffer.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.DroppedDownEvent;
import com.dalmelix.simulation.events.LiftedUpEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT1510;

import java.awt.Color;
import java.awt.Graphics;

/*******************************************************************************
 * Simulation of a pallet underlayer with lift.
 ******************************************************************************/
public class PalletUnderlayer extends PalletConveyor implements ILifter {
    private static final long serialVersionUID = 1L;

    /**
     * Lift up time [ms]
     */
    protected int liftTime;

    /**
     * Drop down time [ms]
     */
    protected int dropTime;

    /**
     * Buffer for pallet
     */
    @RuntimeState
    protected transient Pallet buffer;

    /**
     * Pallet is being lifted up
     */
    @RuntimeState
    protected transient boolean lifting;

    /**
     * Pallet is being dropped down
     */
    @RuntimeState
    protected transient boolean dropping;

    /**
     * Defaults are 12000 ms (12 s) each for lift and drop. Because destinationPointInput starts
     * true, onDroppedDown runs handleCompletion for each dropped pallet.
     */
    public PalletUnderlayer() {
        sourcePoint = true;
        destinationPointInput = true;
        defaultOutputPort = -1;
        liftTime = 12000;
        dropTime = 12000;
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();

        // Both times are published as editable properties in the Underlayer group, and
        // onPropertiesChanged reads them back by the same keys, so the key strings must match.
        setIntegerProperty("liftTime", liftTime, 0, "Underlayer");
        setIntegerProperty("dropTime", dropTime, 0, "Underlayer");
    }

    @Override
    public void onPropertiesChanged() {
        // Edited values are copied into the fields before the superclass processes its own
        // properties.
        liftTime = getIntegerProperty("liftTime");
        dropTime = getIntegerProperty("dropTime");

        super.onPropertiesChanged();
    }

    @Override
    public Object clone() {
        try {
            // If the superclass clone fails, the error is logged and null is returned.
            return (PalletUnderlayer) super.clone();
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public void onReset() {
        super.onReset();

        // Clearing the transient run state means a reset leaves no pallet held up and no pending
        // lift or drop blocking the ports.
        buffer = null;
        lifting = false;
        dropping = false;
    }

    @Override
    public void onInput(Entity input, Item item) {
        addItem(input, item);

        Pallet pallet = (Pallet) item;

        if (announcementPoint) {
            handleAnnouncement(pallet);
        }

        if (infoPointInput) {
            handleInfo(pallet);
        }

        // With an empty buffer the arriving pallet is lifted; with a pallet already held, the held
        // one is dropped instead. For example, liftTime 12000 at time 5000 schedules the
        // LiftedUpEvent for 17000. Pallets without a matching order just pass through.
        if (hasUnderlayerOrder(pallet)) {
            if (buffer == null) {
                core.logInfo(this, "lifting up pallet " + pallet);

                lifting = true;

                LiftedUpEvent event = new LiftedUpEvent();
                event.setTime(core.now() + liftTime);
                event.setLifter(this);
                event.setItem(pallet);
                core.addEvent(event);
            } else {
                core.logInfo(this, "dropping down pallet " + buffer);

                dropping = true;

                DroppedDownEvent event = new DroppedDownEvent();
                event.setTime(core.now() + dropTime);
                event.setLifter(this);
                event.setItem(buffer);
                core.addEvent(event);
            }
        }

        triggerEntity();
        triggerOutputs();

        triggerObservers(item, null);
    }

    @Override
    public void onLiftedUp(Item item) {
        lifting = false;

        // The lifted pallet leaves items, so the conveyor counts as empty and triggerInputs can
        // pull the next pallet in; the buffer keeps it for drawing and for the later drop.
        buffer = (Pallet) item;
        items.remove(item);

        triggerEntity();
        triggerInputs();

        triggerObservers();
    }

    @Override
    public void onDroppedDown(Item item) {
        dropping = false;

        buffer = null;
        // items is replaced, so the dropped pallet is the only item the conveyor holds and passes
        // on.
        items.clear();
        items.add(item);

        if (destinationPointInput) {
            handleCompletion((Pallet) item);
        }

        triggerEntity();
        triggerOutputs();

        triggerObservers();
    }

    public boolean hasUnderlayerOrder(Pallet pallet) {
        TT1510 tt1510 = pallet.getTT1510();
        // A pallet with no TT1510 always counts as an order for this place; otherwise its
        // destination must equal this entity's alias id.
        return tt1510 == null || tt1510.getDestinationID().equals(getAliasId());
    }

    @Override
    public boolean readyForInput(Entity input, Item item) {
        // Ports stay closed during the timed step, so no pallet enters before the event callback
        // clears the flag.
        if (lifting || dropping) {
            return false;
        }

        return super.readyForInput(input, item);
    }

    @Override
    public boolean readyForOutput(Entity output, Item item) {
        // The same gate on the output side keeps the pallet on the place until lifting or dropping
        // ends.
        if (lifting || dropping) {
            return false;
        }

        return super.readyForOutput(output, item);
    }

    @Override
    public Color getBackgroundColor() {
        // Checks run in priority order: an error wins over busy, busy over an order, and an order
        // over a plain item.
        if (isError()) {
            return core.entityErrorColor;
        } else if (lifting || dropping) {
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
    public void onItemsDraw(Graphics g, Viewport viewport, boolean randomColors, double minx, double miny, double maxx, double maxy) {
        super.onItemsDraw(g, viewport, randomColors, minx, miny, maxx, maxy);

        // The buffered pallet is outside items, so the superclass does not draw it; it is drawn
        // here when it lies inside the visible bounds.
        if (buffer != null && buffer.visible(minx, miny, maxx, maxy)) {
            buffer.onDraw(g, viewport, randomColors);
        }
    }

    public int getLiftTime() {
        return liftTime;
    }

    public void setLiftTime(int liftTime) {
        this.liftTime = liftTime;
    }

    public int getDropTime() {
        return dropTime;
    }

    public void setDropTime(int dropTime) {
        this.dropTime = dropTime;
    }

    public Pallet getBuffer() {
        return buffer;
    }

    public void setBuffer(Pallet buffer) {
        // Replaces the held pallet directly, so the next matching arrival lifts if this is null
        // and drops this pallet otherwise.
        this.buffer = buffer;
    }

    public boolean isLifting() {
        return lifting;
    }

    public void setLifting(boolean lifting) {
        this.lifting = lifting;
    }

    public boolean isDropping() {
        return dropping;
    }

    public void setDropping(boolean dropping) {
        this.dropping = dropping;
    }
}
