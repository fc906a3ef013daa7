/*
 * Models a pallet shuttle that travels along one axis between its input and output conveyors,
 * carrying one pallet at a time through a state cycle held in shuttleState. A trigger while idle
 * picks a waiting input conveyor, ranked by the last-input-time comparator, and moves there.
 * onMoved then schedules a positioning event, and its callback makes the shuttle ready so the next
 * trigger pulls the pallet in. onInput leads to a move to the chosen output, another positioning
 * delay and a hand-off through the conveyor's own trigger, after which onOutput returns to IDLE.
 * With no work waiting and initialInputPort set, the shuttle first returns to that input.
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

public class TT10PalletShuttle extends TT10PalletConveyor implements IPositioner
{
    private static final long serialVersionUID = 1L;



    /**
     * Axis of travel, "x" or "y" (the property editor offers only these); moveShuttle copies the
     * target's coordinate on this axis only and keeps the other one.
     */
    protected String orientation = "x";
    protected double travelSpeed = 2; // m/s
    protected double travelAcceleration = 1; // m/s^2
    protected int positioningTime = 1000; // ms to position for input/output
    /**
     * Port index passed to getInputEntity for the return trip; the trip is skipped whenever that
     * lookup yields null.
     */
    protected int initialInputPort = -1; // position to move back to / -1 means none

    protected PalletShuttleState shuttleState;
    /**
     * Entities chosen for the current job; readyForInput and readyForOutput accept only these, and
     * onInput and onOutput clear them.
     */
    protected Entity nextInput;
    protected Entity nextOutput;
    /**
     * True once the shuttle is back at the initial input, so an idle trigger asks for the return
     * trip only once after each job.
     */
    protected boolean movedBack;

    /**
     * Scratch list reused by nextInputPort; because it is transient, onReset must recreate it
     * before the first trigger.
     */
    protected transient List<Entity> candidates;



    @Override
    public void onAttributesChanged ()
    {
        super.onAttributesChanged ();

        setStringProperty ("orientation", orientation, new String [] { "x", "y" }, "Shuttle");
        setDoubleProperty ("travelSpeed", travelSpeed, 0.01, "Shuttle");
        setDoubleProperty ("travelAcceleration", travelAcceleration, 0, "Shuttle");
        setIntegerProperty ("positioningTime", positioningTime, 0, "Shuttle");
        setIntegerProperty ("initialInputPort", initialInputPort, -1, "Shuttle");
    }

    @Override
    public void onPropertiesChanged ()
    {
        orientation = getStringProperty ("orientation");
        travelSpeed = getDoubleProperty ("travelSpeed");
        travelAcceleration = getDoubleProperty ("travelAcceleration");
        positioningTime = getIntegerProperty ("positioningTime");
        initialInputPort = getIntegerProperty ("initialInputPort");

        super.onPropertiesChanged ();
    }



    @Override
    public Object clone ()
    {
        try
        {
            return (TT10PalletShuttle)super.clone ();
        }
        catch (Exception e)
        {
            // If the superclass copy fails, the error is logged and the caller receives null.
            core.logError (this, "unable to clone entity: " + e.toString (), e);
            return null;
        }
    }



    @Override
    public void onReset ()
    {
        super.onReset ();

        shuttleState = PalletShuttleState.IDLE;
        nextInput = null;
        nextOutput = null;
        candidates = new ArrayList<Entity> ();
        // Starting with true means no return trip is made before a first job has moved the
        // shuttle.
        movedBack = true;
    }



    @Override
    public void onInput (Entity input, Item item)
    {
        // The pallet has arrived from nextInput, so the job continues from AFTER_INPUT, where the
        // next trigger picks an output.
        nextInput = null;
        shuttleState = PalletShuttleState.AFTER_INPUT;

        super.onInput (input, item);
    }

    @Override
    public void onOutput (Entity output, Item item)
    {
        // The hand-off is done; IDLE lets the next trigger look for a new input.
        nextOutput = null;
        shuttleState = PalletShuttleState.IDLE;

        super.onOutput (output, item);
    }

    @Override
    public void onTrigger (Entity from)
    {
        // The checks are separate ifs rather than else-ifs, so if a step moves shuttleState on
        // within this call (for example triggerInputs leading to onInput), the following block
        // acts on the new state immediately.
        if (shuttleState == PalletShuttleState.IDLE)
        {
            int nextInputPort = nextInputPort ();

            if (nextInputPort != -1)
            {
                nextInput = getInputEntity (nextInputPort);

                core.logInfo (this, "moving to input entity " + nextInput);

                shuttleState = PalletShuttleState.MOVING_TO_INPUT;
                moveShuttle (nextInput);
            }
            else if (!movedBack)
            {
                // Reached only when no input is waiting and the shuttle is away from its start; if
                // the lookup yields null, the state stays IDLE and movedBack stays false, so every
                // later idle trigger tries again.
                Entity initialInput = getInputEntity (initialInputPort);

                if (initialInput != null)
                {
                    core.logInfo (this, "moving back to initial input entity " + initialInput);

                    shuttleState = PalletShuttleState.MOVING_BACK;
                    moveShuttle (initialInput); // move back to starting position
                }
            }
        }

        if (shuttleState == PalletShuttleState.READY_FOR_INPUT)
        {
            // Asks the inputs to push; readyForInput admits only the entity chosen as nextInput.
            triggerInputs ();
        }

        if (shuttleState == PalletShuttleState.AFTER_INPUT)
        {
            int nextOutputPort = nextOutputPort ();

            // With no output available the shuttle keeps the pallet and waits in AFTER_INPUT until
            // a later trigger finds one.
            if (nextOutputPort != -1)
            {
                nextOutput = getOutputEntity (nextOutputPort);

                core.logInfo (this, "moving to output entity " + nextOutput);

                shuttleState = PalletShuttleState.MOVING_TO_OUTPUT;
                moveShuttle (nextOutput);
            }
        }

        if (shuttleState == PalletShuttleState.READY_FOR_OUTPUT)
        {
            // The conveyor's own trigger performs the transfer, and readyForOutput limits it to
            // nextOutput.
            super.onTrigger (from);
        }
    }

    public void moveShuttle (Entity entity)
    {
        // The target's layer is adopted at once, before the travel starts.
        layer = entity.getLayer ();

        double startx = getInterpolatedPosx ();
        double starty = getInterpolatedPosy ();
        double startz = getInterpolatedPosz ();

        // Only the coordinate on the travel axis changes; the other axis and z keep their current
        // values.
        double stopx = orientation.equals ("x") ? entity.getInterpolatedPosx () : startx;
        double stopy = orientation.equals ("y") ? entity.getInterpolatedPosy () : starty;
        double stopz = startz;

        // With orientation x or y, one of the two differences is zero, so the sum is the signed
        // travel on the active axis; e.g. orientation x, start x=2, target x=5 gives 3, and
        // Math.abs turns a move from 5 back to 2 into 3 as well.
        double distance = stopx - startx + (stopy - starty);
        // The same acceleration is used for speeding up and braking; the result is multiplied by
        // 1000 to match the millisecond scale of positioningTime.
        long time = (long)(MathUtils.motionTime (Math.abs (distance), travelSpeed, travelAcceleration, travelAcceleration)*1000);

        moveEntity (stopx, stopy, stopz, time);
    }

    @Override
    public void onMoved (double x, double y, double z)
    {
        super.onMoved(x, y, z);

        if (shuttleState == PalletShuttleState.MOVING_BACK)
        {
            movedBack = true;

            shuttleState = PalletShuttleState.IDLE;
            // The return trip ends directly in IDLE, and the retrigger lets a pallet that became
            // ready during the trip be picked up.
            triggerEntity ();
        }
        else if (shuttleState == PalletShuttleState.MOVING_TO_INPUT)
        {
            movedBack = false;

            core.logInfo (this, "start positioning for input");

            // The positioning delay runs as a separate event; its callback,
            // onInputPositioningFinished, moves the state on to READY_FOR_INPUT.
            InputPositioningFinishedEvent event = new InputPositioningFinishedEvent ();
            event.setTime (core.now () + positioningTime);
            event.setPositioner (this);
            core.addEvent (event);
        }
        else if (shuttleState == PalletShuttleState.MOVING_TO_OUTPUT)
        {
            movedBack = false;

            core.logInfo (this, "start positioning for output");

            OutputPositioningFinishedEvent event = new OutputPositioningFinishedEvent ();
            event.setTime (core.now () + positioningTime);
            event.setPositioner (this);
            core.addEvent (event);
        }
    }



    @Override
    public void onInputPositioningFinished (Entity entity, Item item)
    {
        shuttleState = PalletShuttleState.READY_FOR_INPUT;
        triggerEntity ();
    }

    @Override
    public void onOutputPositioningFinished (Entity entity, Item item)
    {
        shuttleState = PalletShuttleState.READY_FOR_OUTPUT;
        triggerEntity ();
    }



    @Override
    public boolean isUtilized ()
    {
        // Counts as utilized in every state except IDLE, including the return trip and the
        // positioning delays.
        return super.isUtilized () || shuttleState != PalletShuttleState.IDLE;
    }

    @Override
    public boolean readyForInput (Entity input, Item item)
    {
        // Accepts a pallet only when empty, at READY_FOR_INPUT and from the very entity chosen as
        // nextInput, compared by identity.
        if (!isError () && !hasItem () && !item.isMoving () && !inTransfer ())
        {
            if (shuttleState == PalletShuttleState.READY_FOR_INPUT && nextInput == input)
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean readyForOutput (Entity output, Item item)
    {
        if (!isError () && hasItem (item) && !item.isMoving () && !inTransfer ())
        {
            if (shuttleState == PalletShuttleState.READY_FOR_OUTPUT && nextOutput == output)
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean readyForExternalInput (Item item)
    {
        return false; // cannot input anything from outside
    }

    @Override
    public boolean readyForExternalOutput (Item item)
    {
        return false; // cannot output anything to outside
    }



    @Override
    public Color getBackgroundColor ()
    {
        // The move-to states also cover the positioning delay after arrival, because the state
        // changes only when the positioning event fires.
        if (isMoving ())
        {
            return core.entityBusyColor;
        }

        if (shuttleState == PalletShuttleState.MOVING_TO_INPUT)
        {
            return core.entityBusyColor;
        }

        if (shuttleState == PalletShuttleState.MOVING_TO_OUTPUT)
        {
            return core.entityBusyColor;
        }

        return super.getBackgroundColor ();
    }

    @Override
    public String getToolTip ()
    {
        return super.getToolTip () + "<br>shuttleState=" + getShuttleState ();
    }



    public int nextInputPort ()
    {
        // Collects input conveyors that hold a pallet and would release it to this shuttle; inputs
        // of other types are ignored.
        candidates.clear ();

        for (Entity input : inputs)
        {
            if (input instanceof TT10PalletConveyor)
            {
                TT10PalletConveyor conveyor = (TT10PalletConveyor)input;

                if (conveyor.hasItem () && conveyor.readyForOutput (this, conveyor.getFirstItem ()))
                {
                    candidates.add (conveyor);
                }
            }
        }

        if (!candidates.isEmpty ())
        {
            // After sorting by the last-input-time comparator, the first element is the chosen
            // source; -1 means nothing is waiting.
            Collections.sort (candidates, INPUTTIME_COMPARATOR);

            return getInputPort (candidates.get (0));
        }

        return -1;
    }



    public String getOrientation ()
    {
        return orientation;
    }

    public void setOrientation (String orientation)
    {
        this.orientation = orientation;
    }

    public double getTravelSpeed ()
    {
        return travelSpeed;
    }

    public void setTravelSpeed (double travelSpeed)
    {
        this.travelSpeed = travelSpeed;
    }

    public double getTravelAcceleration ()
    {
        return travelAcceleration;
    }

    public void setTravelAcceleration (double travelAcceleration)
    {
        this.travelAcceleration = travelAcceleration;
    }

    public int getPositioningTime ()
    {
        return positioningTime;
    }

    public void setPositioningTime (int positioningTime)
    {
        this.positioningTime = positioningTime;
    }

    public int getInitialInputPort ()
    {
        return initialInputPort;
    }

    public void setInitialInputPort (int initialInputPort)
    {
        this.initialInputPort = initialInputPort;
    }

    public PalletShuttleState getShuttleState ()
    {
        return shuttleState;
    }

    public void setShuttleState (PalletShuttleState shuttleState)
    {
        this.shuttleState = shuttleState;
    }

    public Entity getNextInput ()
    {
        return nextInput;
    }

    public void setNextInput (Entity nextInput)
    {
        this.nextInput = nextInput;
    }

    public Entity getNextOutput ()
    {
        return nextOutput;
    }

    public void setNextOutput (Entity nextOutput)
    {
        this.nextOutput = nextOutput;
    }

    public boolean isMovedBack ()
    {
        return movedBack;
    }

    public void setMovedBack (boolean movedBack)
    {
        this.movedBack = movedBack;
    }

    public List<Entity> getCandidates ()
    {
        return candidates;
    }

    public void setCandidates (List<Entity> candidates)
    {
        this.candidates = candidates;
    }



    /**
     * Ranking used by nextInputPort to choose among several waiting conveyors.
     */
    private static final Comparator<Entity> INPUTTIME_COMPARATOR = new LastInputTimeComparator<Entity> ();
}
