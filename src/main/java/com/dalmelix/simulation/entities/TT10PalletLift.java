/*
 * Moves pallets vertically between conveyors with a state machine kept in liftState. While IDLE it
 * picks one input conveyor holding a pallet that is ready to leave, moves to that conveyor's
 * height, and waits positioningTime. It then accepts a pallet from that conveyor only, picks an
 * output, moves and waits again, and finally lets the superclass hand the pallet over. onTrigger,
 * onMoved, the two positioning callbacks and onInput/onOutput drive the states forward, sharing
 * nextInput, nextOutput and movedBack. When nothing is waiting, the lift returns once to the
 * height of initialInputPort.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.events.InputPositioningFinishedEvent;
import com.dalmelix.simulation.events.OutputPositioningFinishedEvent;
import com.dalmelix.simulation.utils.LastInputTimeComparator;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TT10PalletLift extends TT10PalletConveyor implements IPositioner {

    private static final long serialVersionUID = 1L;

    /**
     * Used by moveLift as the speed, and liftAcceleration as both acceleration and deceleration,
     * when computing travel time.
     */
    protected double liftSpeed = 3;
    protected double liftAcceleration = 1.5;
    /**
     * Delay in milliseconds between reaching a height and being ready to transfer; for example, an
     * arrival at time 5000 with the default 1000 schedules the positioning event at 6000.
     */
    protected int positioningTime = 1000;
    /**
     * Input port the lift returns to when idle; the lift only returns if getInputEntity yields an
     * entity for it.
     */
    protected int initialInputPort = -1;
    
    protected transient PalletLiftState liftState;
    protected transient Entity nextInput;
    protected transient Entity nextOutput;
    /**
     * True once the lift has returned to its home height, or has not moved since reset, so the
     * move back happens at most once per idle period.
     */
    protected transient boolean movedBack;
    /**
     * Reused scratch list for nextInputPort, rebuilt on reset.
     */
    protected transient List<Entity> candidates;
    
    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();
        setDoubleProperty("liftSpeed", liftSpeed, 0.01, "Lift");
        setDoubleProperty("liftAcceleration", liftAcceleration, 0.0, "Lift");
        setIntegerProperty("positioningTime", positioningTime, 0, "Lift");
        setIntegerProperty("initialInputPort", initialInputPort, -1, "Lift");
    }
    
    @Override
    public void onPropertiesChanged() {
        // The fields are read back before super.onPropertiesChanged so the superclass handling
        // sees the new values.
        liftSpeed = getDoubleProperty("liftSpeed");
        liftAcceleration = getDoubleProperty("liftAcceleration");
        positioningTime = getIntegerProperty("positioningTime");
        initialInputPort = getIntegerProperty("initialInputPort");
        super.onPropertiesChanged();
    }
    
    @Override
    public Object clone() {
        try {
            return (TT10PalletLift) super.clone();
        } catch (Exception e) {
            // On failure the error is logged and null is returned instead of a copy.
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }
    
    @Override
    public void onReset() {
        // The transient runtime state is rebuilt here rather than restored from saved state;
        // movedBack starts true so a fresh lift does not travel home first.
        super.onReset();
        liftState = PalletLiftState.IDLE;
        nextInput = null;
        nextOutput = null;
        candidates = new ArrayList<>();
        movedBack = true;
    }

    @Override
    public void onInput(Entity input, Item item) {
        // The pallet has arrived, so the input target is cleared and the state set before
        // delegating, and the superclass handling already runs in AFTER_INPUT.
        nextInput = null;
        liftState = PalletLiftState.AFTER_INPUT;
        super.onInput(input, item);
    }

    @Override
    public void onOutput(Entity output, Item item) {
        // After handing a pallet over, the lift becomes IDLE and can choose its next input on the
        // following trigger.
        nextOutput = null;
        liftState = PalletLiftState.IDLE;
        super.onOutput(output, item);
    }

    @Override
    public void onTrigger(Entity from) {
        
        if (liftState == PalletLiftState.IDLE) {
            int nextInputPort = nextInputPort();
            if (nextInputPort != -1) {
                nextInput = getInputEntity(nextInputPort);
                core.logInfo(this, "moving to input entity " + nextInput);
                liftState = PalletLiftState.MOVING_TO_INPUT;
                moveLift(nextInput);
            } else if (!movedBack) {
                Entity initialInput = getInputEntity(initialInputPort);
                if (initialInput != null) {
                    core.logInfo(this, "moving back to initial input entity " + initialInput);
                    liftState = PalletLiftState.MOVING_BACK;
                    moveLift(initialInput);
                }
            }
        }
        
        // The lift is positioned at nextInput, so the inputs are asked to push; readyForInput
        // accepts only nextInput.
        if (liftState == PalletLiftState.READY_FOR_INPUT) {
            triggerInputs();
        }

        if (liftState == PalletLiftState.AFTER_INPUT) {
            int nextOutputPort = nextOutputPort();
            if (nextOutputPort != -1) {
                nextOutput = getOutputEntity(nextOutputPort);
                core.logInfo(this, "moving to output entity " + nextOutput);
                liftState = PalletLiftState.MOVING_TO_OUTPUT;
                moveLift(nextOutput);
            }
        }

        // Only after output positioning does the superclass transfer logic run, and readyForOutput
        // limits it to nextOutput.
        if (liftState == PalletLiftState.READY_FOR_OUTPUT) {
            super.onTrigger(from);
        }
    }

    /**
     * Collects every input conveyor that holds a pallet it would release to this lift, sorts them
     * with the last-input-time comparator and returns the port of the first one, or -1 when none
     * qualifies.
     */
    public int nextInputPort() {
        candidates.clear();
        for (Entity input : inputs) {
            if (input instanceof TT10PalletConveyor) {
                TT10PalletConveyor conveyor = (TT10PalletConveyor) input;
                if (conveyor.hasItem() && conveyor.readyForOutput(this, conveyor.getFirstItem()))
                    candidates.add(conveyor);
            }
        }
        if (!candidates.isEmpty()) {
            Collections.sort(candidates, INPUTTIME_COMPARATOR);
            return getInputPort(candidates.get(0));
        }
        return -1;
    }

    /**
     * Only the vertical position changes: x and y stay where they are, z becomes the target's z,
     * and the layer is taken from the target.
     */
    public void moveLift(Entity entity) {
        layer = entity.getLayer();
        double startx = getInterpolatedPosx();
        double starty = getInterpolatedPosy();
        double startz = getInterpolatedPosz();
        double stopx = startx;
        double stopy = starty;
        double stopz = entity.getInterpolatedPosz();
        // motionTime works in seconds and the result is multiplied by 1000 for the millisecond
        // duration passed to moveEntity.
        long time = (long) (1000 * MathUtils.motionTime(Math.abs(stopz - startz),
                liftSpeed, liftAcceleration, liftAcceleration));
        moveEntity(stopx, stopy, stopz, time);
    }

    @Override
    public void onMoved(double x, double y, double z) {
        super.onMoved(x, y, z);
        if (liftState == PalletLiftState.MOVING_BACK) {
            movedBack = true;
            liftState = PalletLiftState.IDLE;
        } else if (liftState == PalletLiftState.MOVING_TO_INPUT) {
            movedBack = false;
            core.logInfo(this, "start positioning for input");
            InputPositioningFinishedEvent event = new InputPositioningFinishedEvent();
            event.setTime(core.now() + positioningTime);
            event.setPositioner(this);
            core.addEvent(event);
        } else if (liftState == PalletLiftState.MOVING_TO_OUTPUT) {
            movedBack = false;
            core.logInfo(this, "start positioning for output");
            OutputPositioningFinishedEvent event = new OutputPositioningFinishedEvent();
            event.setTime(core.now() + positioningTime);
            event.setPositioner(this);
            core.addEvent(event);
        }
        // Re-triggers so a lift that has just returned home, now IDLE, can look for waiting inputs
        // straight away.
        triggerEntity();
    }

    @Override
    public void onInputPositioningFinished(Entity entity, Item item) {
        liftState = PalletLiftState.READY_FOR_INPUT;
        triggerEntity();
    }

    @Override
    public void onOutputPositioningFinished(Entity entity, Item item) {
        liftState = PalletLiftState.READY_FOR_OUTPUT;
        triggerEntity();
    }

    @Override
    public boolean isUtilized() {
        // Any non-IDLE state counts as busy, including moving back home with no pallet on board.
        return super.isUtilized() || liftState != PalletLiftState.IDLE;
    }
    
    @Override
    public boolean readyForInput(Entity input, Item item) {
        // Accepts a pallet only when empty, positioned for input and offered by the conveyor
        // chosen as nextInput.
        if (isError())
            return false;
        if (hasItem())
            return false;
        if (item.isMoving())
            return false;
        if (inTransfer())
            return false;
        if (liftState != PalletLiftState.READY_FOR_INPUT)
            return false;
        if (nextInput != input)
            return false;
        return true;
    }

    @Override
    public boolean readyForOutput(Entity output, Item item) {
        if (isError())
            return false;
        if (!hasItem(item))
            return false;
        if (item.isMoving())
            return false;
        if (inTransfer())
            return false;
        if (liftState != PalletLiftState.READY_FOR_OUTPUT)
            return false;
        if (nextOutput != output)
            return false;
        return true;
    }

    @Override
    public boolean readyForExternalInput(Item item) {
        return false;
    }
    
    @Override
    public boolean readyForExternalOutput(Item item) {
        return false;
    }

    @Override
    public Color getBackgroundColor() {
        if (isMoving())
            return core.entityBusyColor;
        // Shows the busy colour for the whole movement phase, not just while isMoving reports
        // true.
        if (liftState == PalletLiftState.MOVING_TO_INPUT)
            return core.entityBusyColor;
        if (liftState == PalletLiftState.MOVING_TO_OUTPUT)
            return core.entityBusyColor;
        return super.getBackgroundColor();
    }

    @Override
    public String getToolTip() {
        return super.getToolTip() + "<br>" +
               "liftState=" + getLiftState();
    }

    public double getLiftSpeed() {
        return liftSpeed;
    }

    public void setLiftSpeed(double liftSpeed) {
        this.liftSpeed = liftSpeed;
    }

    public double getLiftAcceleration() {
        return liftAcceleration;
    }

    public void setLiftAcceleration(double liftAcceleration) {
        this.liftAcceleration = liftAcceleration;
    }

    public int getPositioningTime() {
        return positioningTime;
    }

    public void setPositioningTime(int positioningTime) {
        this.positioningTime = positioningTime;
    }

    public int getInitialInputPort() {
        return initialInputPort;
    }

    public void setInitialInputPort(int initialInputPort) {
        this.initialInputPort = initialInputPort;
    }

    public PalletLiftState getLiftState() {
        return liftState;
    }

    public void setLiftState(PalletLiftState liftState) {
        this.liftState = liftState;
    }

    public Entity getNextInput() {
        return nextInput;
    }

    public void setNextInput(Entity nextInput) {
        this.nextInput = nextInput;
    }

    public Entity getNextOutput() {
        return nextOutput;
    }

    public void setNextOutput(Entity nextOutput) {
        this.nextOutput = nextOutput;
    }
    
    public boolean isMovedBack() {
        return movedBack;
    }

    public void setMovedBack(boolean movedBack) {
        this.movedBack = movedBack;
    }

    public List<Entity> getCandidates() {
        return candidates;
    }

    public void setCandidates(List<Entity> candidates) {
        this.candidates = candidates;
    }


    @SuppressWarnings("unchecked")
    private final static Comparator<Entity> INPUTTIME_COMPARATOR = new LastInputTimeComparator();
}
