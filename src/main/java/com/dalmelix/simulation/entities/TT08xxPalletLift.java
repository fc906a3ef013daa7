/*
 * Models a single-place pallet lift that moves only vertically between its input and output
 * conveyors, built on the pallet conveyor. onTrigger drives a state machine held in liftState. An
 * idle lift picks the input holding a waiting pallet, moves there, waits positioningTime and
 * accepts the pallet only from that input. It then picks an output, moves and positions again, and
 * hands the pallet over before going idle. onMoved and the two positioning callbacks advance the
 * state and re-trigger the entity, and when no input waits the idle lift returns once to
 * initialInputPort, tracked by movedBack.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.events.InputPositioningFinishedEvent;
import com.dalmelix.simulation.events.OutputPositioningFinishedEvent;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.LastInputTimeComparator;
import com.dalmelix.simulation.utils.MathUtils;
import com.dalmelix.simulation.utils.TT08xxUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This entity represents a single-place pallet lift in the NGKP communication model.
 */
public class TT08xxPalletLift extends TT08xxPalletConveyor implements IPositioner {

    private static final long serialVersionUID = 1L;

    /** The lift speed in meters per second. */
    protected double liftSpeed = 3.0;
    /** The lift acceleration in meters per square second. */
    protected double liftAcceleration = 1.5;
    /** Number of simulation ticks it takes to position the lift. */
    protected int positioningTime = 1000;
    /** The input port the lift moves back to when it is idle. */
    protected int initialInputPort = -1;
    
    /** The current lift state. */
    @RuntimeState
    protected transient PalletLiftState liftState;
    /** The next input where the lift has to move to. */
    @RuntimeState
    protected transient Entity nextInput;
    /** The next output where the lift has to move to. */
    @RuntimeState
    protected transient Entity nextOutput;
    /** Flag indicating that the lift has moved back. */
    @RuntimeState
    protected transient boolean movedBack;
    /** List of input candidates for the next input. */
    protected transient List<Entity> candidates;

    /**
     * Publishes the lift settings as editable properties in the "Lift" group, after the conveyor's
     * own properties.
     */
    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();
        setDoubleProperty("liftSpeed", liftSpeed, 0.01, "Lift");
        setDoubleProperty("liftAcceleration", liftAcceleration, 0.0, "Lift");
        setIntegerProperty("positioningTime", positioningTime, 0, "Lift");
        setIntegerProperty("initialInputPort", initialInputPort, -1, "Lift");
    }

    /**
     * Reads the edited values into the fields before super.onPropertiesChanged runs, so the
     * inherited handling sees them.
     */
    @Override
    public void onPropertiesChanged() {
        liftSpeed = getDoubleProperty("liftSpeed");
        liftAcceleration = getDoubleProperty("liftAcceleration");
        positioningTime = getIntegerProperty("positioningTime");
        initialInputPort = getIntegerProperty("initialInputPort");
        
        super.onPropertiesChanged();
    }

    /**
     * Shallow copy through Object.clone; a failure is logged and null is returned.
     */
    @Override
    public Object clone() {
        try {
            return (TT08xxPalletLift)super.clone();
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
        }
        
        return null;
    }

    /**
     * A reset lift starts idle with no chosen neighbours and counts as already moved back, so it
     * travels to initialInputPort only after it has served a move.
     */
    @Override
    public void onReset() {
        super.onReset();

        liftState = PalletLiftState.IDLE;
        nextInput = null;
        nextOutput = null;
        // The candidates list is created here, so nextInputPort depends on onReset having run at
        // least once.
        candidates = new ArrayList<>();
        movedBack = true;
    }

    /**
     * nextInput is cleared and AFTER_INPUT set before the conveyor input handling, so a trigger
     * raised inside super.onInput already sees the loaded state and picks an output.
     */
    @Override
    public void onInput(Entity input, Item item) {
        nextInput = null;
        liftState = PalletLiftState.AFTER_INPUT;

        super.onInput(input, item);
    }
    
    /**
     * The lift goes idle before the inherited output handling, so triggers raised there can start
     * the next input search.
     */
    @Override
    public void onOutput(Entity output, Item item) {
        nextOutput = null;
        liftState = PalletLiftState.IDLE;

        super.onOutput(output, item);
    }

    /**
     * The states are checked in a fixed order, and a state set by an earlier block is seen by the
     * later blocks in the same call.
     */
    @Override
    public void onTrigger(Entity from) {
        // When idle, the lift serves the input chosen by nextInputPort; with no waiting pallet and
        // the lift away from home, it travels back to initialInputPort if that port resolves to an
        // entity.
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

        // Positioned at the input, the lift triggers its inputs so the chosen one can push its
        // pallet; readyForInput accepts it only from nextInput.
        if (liftState == PalletLiftState.READY_FOR_INPUT) {
            triggerInputs();
        }

        // When loaded, the lift moves to the port chosen by nextOutputPort; if that returns -1 it
        // stays in AFTER_INPUT until a later trigger finds an output.
        if (liftState == PalletLiftState.AFTER_INPUT) {
            int nextOutputPort = nextOutputPort();
            
            if (nextOutputPort != -1) {
                nextOutput = getOutputEntity(nextOutputPort);

                core.logInfo(this, "moving to output entity " + nextOutput);

                liftState = PalletLiftState.MOVING_TO_OUTPUT;

                moveLift(nextOutput);
            }
        }

        // Positioned at the output, the lift chooses the output again and repositions if it
        // differs from the one it moved to; otherwise the inherited conveyor trigger performs the
        // handover.
        if (liftState == PalletLiftState.READY_FOR_OUTPUT) {
            int nextOutputPort = nextOutputPort();

            if (nextOutputPort != -1) {
                Entity previousOutput = nextOutput;

                nextOutput = getOutputEntity(nextOutputPort);

                if (previousOutput != null && !previousOutput.equals(nextOutput)) {
                    core.logInfo(this, "moving to output entity " + nextOutput);

                    liftState = PalletLiftState.MOVING_TO_OUTPUT;

                    moveLift(nextOutput);
                } else {
                    super.onTrigger(from);
                }
            }
        }

        // A self-trigger that leaves the lift idle, after no input candidate was found above,
        // still checks for an output to serve and moves there.
        if (from == this && liftState == PalletLiftState.IDLE) {
            int nextOutputPort = nextOutputPort();
            
            if (nextOutputPort != -1) {
                nextOutput = getOutputEntity(nextOutputPort);

                core.logInfo(this, "moving to output entity " + nextOutput);

                liftState = PalletLiftState.MOVING_TO_OUTPUT;

                moveLift(nextOutput);
            }
        }
    }

    /**
     * Rebuilds the candidates list from inputs that are single- or multi-place conveyors holding a
     * pallet. Each candidate must be ready to pass its first item to this lift or, for a turntable
     * or shuttle, already name this lift as its next output. The candidate that sorts first under
     * LastInputTimeComparator wins, and -1 means no input holds a pallet for the lift.
     */
    public int nextInputPort() {
        TT08xxPalletTurnTable turntable;
        
        candidates.clear();

        for (Entity input : inputs) {
            if (TT08xxUtils.isSingleOrMultiPlaceConveyor(input) && input.hasItem()) {
                if (input.readyForOutput(this, input.getFirstItem())) {
                    candidates.add(input);
                } else if (input instanceof TT08xxPalletTurnTable) {
                    turntable = (TT08xxPalletTurnTable)input;
                    
                    if (equals(turntable.getNextOutput())) {
                        candidates.add(input);
                    }
                } else if (input instanceof TT08xxPalletShuttle) {
                    TT08xxPalletShuttle shuttle = (TT08xxPalletShuttle)input;
                    
                    if (equals(shuttle.getNextOutput())) {
                        candidates.add(input);
                    }
                }
            }
        }

        if (!candidates.isEmpty()) {
            Collections.sort(candidates, INPUTTIME_COMPARATOR);

            return getInputPort(candidates.get(0));
        }

        return -1;
    }

    /**
     * Moves only in z to the target's height, keeping x and y, and takes over the target's layer.
     */
    public void moveLift(Entity entity) {
        layer = entity.getLayer();

        double startx = getInterpolatedPosx();
        double starty = getInterpolatedPosy();
        double startz = getInterpolatedPosz();
        double stopx = startx;
        double stopy = starty;
        double stopz = entity.getInterpolatedPosz();
        // The time comes from MathUtils.motionTime for the absolute height difference, with
        // liftAcceleration used for both speeding up and braking; the result is multiplied by 1000
        // and truncated to a long.
        long time = (long)(1000 * MathUtils.motionTime(Math.abs(stopz - startz), liftSpeed, liftAcceleration, liftAcceleration));

        moveEntity(stopx, stopy, stopz, time);
    }

    /**
     * Arriving home sets movedBack and returns the lift to idle. Arriving at an input or output
     * clears movedBack and schedules the matching positioning event. Example: positioningTime 1000
     * at time 5000 schedules the event for 6000.
     */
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

        triggerEntity();
    }

    /**
     * Sets the ready state that readyForInput requires and re-triggers the entity so it acts on
     * it.
     */
    @Override
    public void onInputPositioningFinished(Entity entity, Item item) {
        liftState = PalletLiftState.READY_FOR_INPUT;

        triggerEntity();
    }

    /**
     * Sets the ready state that readyForOutput requires and re-triggers the entity.
     */
    @Override
    public void onOutputPositioningFinished(Entity entity, Item item) {
        liftState = PalletLiftState.READY_FOR_OUTPUT;

        triggerEntity();
    }

    /**
     * Any state other than IDLE, including waiting in a ready state, counts as utilized.
     */
    @Override
    public boolean isUtilized() {
        return super.isUtilized() || liftState != PalletLiftState.IDLE;
    }

    /**
     * The identity check against nextInput lets only the input the lift moved to deliver, even if
     * other inputs hold pallets.
     */
    @Override
    public boolean readyForInput(Entity input, Item item) {
        if (!isError() && !hasItem() && !item.isMoving() && !inTransfer() && liftState == PalletLiftState.READY_FOR_INPUT && nextInput == input) {
            return true;
        }

        return false;
    }

    /**
     * Only the output the lift positioned for can take the pallet, and only while
     * READY_FOR_OUTPUT.
     */
    @Override
    public boolean readyForOutput(Entity output, Item item) {
        if (!isError() && hasItem(item) && !item.isMoving() && !inTransfer() && liftState == PalletLiftState.READY_FOR_OUTPUT && nextOutput == output) {
            return true;
        }

        return false;
    }

    /**
     * Pallets are never taken in from outside the conveyor network; readyForExternalOutput
     * likewise always refuses.
     */
    @Override
    public boolean readyForExternalInput(Item item) {
        return false;
    }

    @Override
    public boolean readyForExternalOutput(Item item) {
        return false;
    }

    @Override
    public boolean isFullyAttachedNeighbour() {
        return false;
    }

    /**
     * The busy colour shows while the lift moves and during the approach to an input or output; a
     * return home shows as busy only through isMoving.
     */
    @Override
    public Color getBackgroundColor() {
        if (isMoving()) {
            return core.entityBusyColor;
        } else if (liftState == PalletLiftState.MOVING_TO_INPUT) {
            return core.entityBusyColor;
        } else if (liftState == PalletLiftState.MOVING_TO_OUTPUT) {
            return core.entityBusyColor;
        }

        return super.getBackgroundColor();
    }

    @Override
    public String getToolTip() {
        return super.getToolTip() + "<br>liftState=" + getLiftState();
    }

    /**
     * Shared comparator that nextInputPort uses to rank candidate inputs by their last input time.
     */
    private static final Comparator<Entity> INPUTTIME_COMPARATOR = new LastInputTimeComparator<Entity>();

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
}
