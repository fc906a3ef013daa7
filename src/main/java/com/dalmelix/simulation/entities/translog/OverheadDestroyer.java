/*
 * Periodically removes the overhead carrier that most recently came within range of this entity,
 * using a timed event loop. nextOverheadEntity records a carrier as currentCarrier while routing
 * continues through the parent class. startDestroyCarrierTimeout schedules an
 * OverheadCarrierDestroyEvent one interval ahead and hands it this destroyer.
 * onDestroyOverheadCarrier frees the recorded carrier and schedules the next event, so each firing
 * starts the following one. The interrupted flag, seeded from autoInterrupt on every reset and
 * toggled by switchInterrupt, pauses destruction, scheduling and input acceptance together.
 */
package com.dalmelix.simulation.entities.translog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.translog.OverheadDestroyerRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.IDestroyer;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Color;

import javax.swing.JFrame;

/**
 * Defines a destroyer module that periodically destroys (frees) the overhead carrier currently at this entity.
 */
@JsonIgnoreProperties(value = {"accumulationOutputPort", "defaultOutputPort"})
public class OverheadDestroyer extends AbstractOverheadEntity implements IDestroyer {
    private static final long serialVersionUID = 1L;
    // Zero or a negative value stops all scheduling, because startDestroyCarrierTimeout only adds
    // an event when the interval is above 0.
    @PropertyTooltip("Determines how often the entity destroys carrier entities, should they be queued up waiting for destruction. The value is in milliseconds.")
    protected int destructionInterval = 5000; // ms
    // Copied into interrupted on each reset, so true makes the destroyer start paused until
    // switchInterrupt is called.
    @PropertyTooltip("Set to true if the entity should not automatically be active when entering runtime mode. Set to false for the entity to immediately begin its work.")
    protected boolean autoInterrupt = true;
    // True only while a destroy event is scheduled and has not fired yet. It shows the busy colour
    // and keeps a second event from being scheduled beside a pending one.
    @RuntimeState
    protected transient boolean destroyTimeoutStarted;
    // While true, no carrier is destroyed, no new event is scheduled and readyForInput refuses
    // items.
    @RuntimeState
    protected transient boolean interrupted;
    // Holds the last carrier found within inputCarrierDistance and is cleared after it is
    // destroyed. A later carrier arriving before the event fires replaces it, so only that later
    // one is freed.
    @RuntimeState
    protected transient OverheadCarrier currentCarrier;

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();
        // Registers both fields as editable properties in the "Destroyer" group, and
        // onPropertiesChanged reads the edited values back.
        setIntegerProperty("destructionInterval", destructionInterval, 0, "Destroyer");
        setBooleanProperty("autoInterrupt", autoInterrupt, "Destroyer");
    }

    @Override
    public void onPropertiesChanged() {
        // The fields are read back before super runs, so the parent class sees the updated values.
        destructionInterval = getIntegerProperty("destructionInterval");
        autoInterrupt = getBooleanProperty("autoInterrupt");
        super.onPropertiesChanged();
    }

    @Override
    public Object clone() {
        try {
            return (OverheadDestroyer) super.clone();
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
        }
        return null;
    }

    @Override
    public AbstractOverheadEntity nextOverheadEntity(OverheadCarrier carrier, AbstractOverheadEntity input) {
        // The carrier is recorded only when in range, but routing is delegated to the parent class
        // in every case.
        if (carrier.isInEntityRange(this, inputCarrierDistance))
            currentCarrier = carrier;
        return super.nextOverheadEntity(carrier, input);
    }

    @Override
    public void onReset() {
        super.onReset();
        // Clearing the pending flag lets a fresh event be scheduled for the new run. When
        // autoInterrupt is true the loop waits for switchInterrupt.
        interrupted = autoInterrupt;
        destroyTimeoutStarted = false;
        if (!interrupted)
            startDestroyCarrierTimeout();
    }

    public void startDestroyCarrierTimeout() {
        // With an interval of 5000 and a current time of 12000, the event is set for 17000. If
        // nothing is scheduled, destroyTimeoutStarted stays false.
        if (destructionInterval > 0 && !interrupted) {
            final OverheadCarrierDestroyEvent event = new OverheadCarrierDestroyEvent();
            event.setTime(core.now() + destructionInterval);
            event.setDestroyer(this);
            core.addEvent(event);
            destroyTimeoutStarted = true;
        }
    }

    public void onDestroyOverheadCarrier() {
        // The flag is cleared before the interrupted check. An event that fires while paused
        // therefore destroys nothing and schedules nothing, ending the loop until switchInterrupt
        // restarts it.
        destroyTimeoutStarted = false;
        if (!interrupted && currentCarrier != null) {
            OverheadUtils.destroyOverheadCarrier(currentCarrier);
            currentCarrier = null;
        }
        // Reschedules after each firing, so with 5000 ms events fire at 5000, 10000, 15000 and so
        // on, each freeing at most one carrier.
        startDestroyCarrierTimeout();
    }

    @Override
    public boolean isInterrupted() {
        return interrupted;
    }

    @Override
    public void switchInterrupt() {
        // If an event is pending when interrupted becomes true, it still fires, but it destroys
        // nothing and does not reschedule.
        interrupted = !interrupted;

        // Switching to interrupted schedules nothing. Switching back on starts a new interval from
        // now, unless an event is still pending, which then continues the loop.
        if (!destroyTimeoutStarted)
            startDestroyCarrierTimeout();
    }

    @Override
    public boolean readyForInput(Entity input, Item item) {
        if (interrupted)
            return false;
        return super.readyForInput(input, item);
    }

    @Override
    public boolean readyForOutput(Entity input, Item item) {
        // Items never leave through the normal output path.
        return false;
    }

    @Override
    public boolean readyForExternalInput(Item item) {
        // External input takes only a Pallet, and only while the entity is empty and no transfer
        // is running.
        return !hasItem() && !inTransfer() && item instanceof Pallet;
    }

    @Override
    public boolean readyForExternalOutput(Item item) {
        return hasItem(item) && !inTransfer();
    }

    @Override
    public Color getBackgroundColor() {
        // Colours are chosen in priority order: error, then interrupted, then a pending event,
        // then occupied, then idle.
        if (isError())
            return core.entityErrorColor;
        if (interrupted)
            return core.entityInterruptColor;
        if (destroyTimeoutStarted)
            return core.entityBusyColor;
        if (hasItem())
            return core.entityOccupiedColor1;
        return getBackgroundColorIdle();
    }

    @Override
    protected boolean isAccumulationOutput(int port) {
        // allow items to accumulate in front of destroyer entity
        return true;
    }

    @Override
    public void onVisited(OverheadEntityVisitor implementation) {
        implementation.visit(this);
    }

    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame frame) {
        return new OverheadDestroyerRuntimeDialog(frame);
    }

    @Override
    public int getDestructionInterval() {
        return destructionInterval;
    }

    @Override
    public void setDestructionInterval(int destroyInterval) {
        // A pending event keeps its time, so a new interval applies from the next scheduling.
        this.destructionInterval = destroyInterval;
    }

    public boolean isAutoInterrupt() {
        return autoInterrupt;
    }

    public void setAutoInterrupt(boolean autoInterrupt) {
        this.autoInterrupt = autoInterrupt;
    }
}
