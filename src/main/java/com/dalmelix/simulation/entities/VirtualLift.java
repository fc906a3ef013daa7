/*
 * Moves items vertically between connected entities as a state machine over VirtualLiftState.
 * onTrigger starts a move to an input with an item ready, and onMoved then schedules a positioning
 * event. The positioning callbacks set a ready state and retrigger, onInput and onOutput advance
 * the state, and the conveyor base performs the hand-over to the chosen output. The targets, the
 * candidate list and the moved-back flag are transient state that onReset clears. When idle with
 * no work, the lift returns once to the initial input port.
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

public class VirtualLift extends VirtualConveyor implements IPositioner
{
	private static final long serialVersionUID = 1L;

	protected double liftSpeed;
	
	protected double liftAcceleration;

	protected int positioningTime;

	protected int initialInputPort;
	
	// transient
	
	protected transient VirtualLiftState liftState;
	
	/**
	 * Only this entity may hand an item in; readyForInput compares it by identity.
	 */
	protected transient Entity nextInput;

	protected transient Entity nextOutput;
	
	/**
	 * Starts true so a freshly reset lift does not move back before it has moved anywhere; it is
	 * cleared on arrival at an input or output.
	 */
	protected transient boolean movedBack;

	/**
	 * Reused buffer for nextInputPort, cleared on every call.
	 */
	protected transient List<Entity> candidates;
	
	public VirtualLift()
	{
		super();
		
		liftSpeed = 1.0;

		liftAcceleration = 1.0;

		positioningTime = 1000;

		initialInputPort = -1;
	}
	
	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();
		setDoubleProperty("liftSpeed", liftSpeed, 0.01, "Lift");
		setDoubleProperty("liftAcceleration", liftAcceleration, 0.0, "Lift");
		setIntegerProperty("positioningTime", positioningTime, 0, "Lift");
		setIntegerProperty("initialInputPort", initialInputPort, -1, "Lift");
	}

	@Override
	public void onPropertiesChanged()
	{
		liftSpeed = getDoubleProperty("liftSpeed");
		liftAcceleration = getDoubleProperty("liftAcceleration");
		positioningTime = getIntegerProperty("positioningTime");
		initialInputPort = getIntegerProperty("initialInputPort");
		super.onPropertiesChanged();
	}
	
	@Override
	public Object clone()
	{
		try
		{
			return (VirtualLift) super.clone();
		}
		catch (Exception e)
		{
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}
	
	@Override
	public void onReset()
	{
		super.onReset();
		
		liftState = VirtualLiftState.IDLE;
		nextInput = null;
		nextOutput = null;
		candidates = new ArrayList<Entity>();
		movedBack = true;
	}

	@Override
	public void onInput(Entity input, Item item)
	{
		// Reaching this point means the pick-up is done, so the input target is dropped and the
		// lift goes on to choose an output.
		nextInput = null;
		liftState = VirtualLiftState.AFTER_INPUT;
		super.onInput(input, item);
	}

	@Override
	public void onOutput(Entity output, Item item)
	{
		// After the hand-over the lift is free for the next pick-up.
		nextOutput = null;
		liftState = VirtualLiftState.IDLE;
		super.onOutput(output, item);
	}

	@Override
	public void onTrigger(Entity from)
	{
		// The state checks are separate ifs, so a state set by an earlier block in the same call
		// is evaluated by the later blocks.
		if (liftState == VirtualLiftState.IDLE)
		{
			int nextInputPort = nextInputPort();
			if (inputPortExists(nextInputPort))
			{
				nextInput = getInputEntity(nextInputPort);
				core.logInfo(this, "moving to input entity " + nextInput);
				liftState = VirtualLiftState.MOVING_TO_INPUT;
				moveLift(nextInput);
			}
			else if (!movedBack)
			{
				// The lift goes back only if it has moved since the last return; if getInputEntity
				// yields null for the initial port, the lift stays idle where it is.
				Entity initialInput = getInputEntity(initialInputPort);
				if (initialInput != null)
				{
					core.logInfo(this, "moving back to initial input entity " + initialInput);
					liftState = VirtualLiftState.MOVING_BACK;
					moveLift(initialInput);
				}
			}
		}
		
		if (liftState == VirtualLiftState.READY_FOR_INPUT)
		{
			// The lift is positioned, so inputs are prompted to push their item; readyForInput
			// admits only nextInput.
			triggerInputs();
		}

		if (liftState == VirtualLiftState.AFTER_INPUT)
		{
			int nextOutputPort = nextOutputPort();
			if (outputPortExists(nextOutputPort))
			{
				nextOutput = getOutputEntity(nextOutputPort);
				core.logInfo(this, "moving to output entity " + nextOutput);
				liftState = VirtualLiftState.MOVING_TO_OUTPUT;
				moveLift(nextOutput);
			}
		}

		if (liftState == VirtualLiftState.READY_FOR_OUTPUT)
		{
			// Only in this state does the conveyor base logic run, passing the item on to
			// nextOutput.
			super.onTrigger(from);
		}
	}
	
	private final static Comparator<Entity> INPUTTIME_COMPARATOR = new LastInputTimeComparator<Entity>();

	/**
	 * Returns the port of an input whose first item is ready to go to this lift, taking the first
	 * candidate after sorting with LastInputTimeComparator, or -1 when none qualifies.
	 */
	public int nextInputPort()
	{
		candidates.clear();
		for (Entity input : inputs)
		{
			if (input.hasItem())
			{
				if (input.readyForOutput(this, input.getFirstItem()))
					candidates.add(input);
			}
		}
		
		if (!candidates.isEmpty())
		{
			Collections.sort(candidates, INPUTTIME_COMPARATOR);
			return getInputPort(candidates.get(0));
		}
		else
		{
			return -1;
		}
	}
	
	public void moveLift(Entity entity)
	{
		// Only the height changes: x and y stay at the current interpolated position, z takes the
		// target's interpolated z, and the layer is taken from the target.
		layer = entity.getLayer();
		double startx = getInterpolatedPosx();
		double starty = getInterpolatedPosy();
		double startz = getInterpolatedPosz();
		double stopx = startx;
		double stopy = starty;
		double stopz = entity.getInterpolatedPosz();
		
		// motionTime's result is scaled by 1000 and truncated, so 2.5 becomes 2500; the same
		// acceleration is used for speeding up and braking.
		long time = (long)(MathUtils.motionTime(
				Math.abs(stopz - startz),
				liftSpeed,
				liftAcceleration,
				liftAcceleration
				)*1000.0);

		// start moving to lift position
		moveEntity(stopx, stopy, stopz, time);
	}

	@Override
	public void onMoved(double x, double y, double z)
	{
		super.onMoved(x, y, z);
		
		if (liftState == VirtualLiftState.MOVING_BACK)
		{
			movedBack = true;
			liftState = VirtualLiftState.IDLE;
		}
		else if (liftState == VirtualLiftState.MOVING_TO_INPUT)
		{
			movedBack = false;
			core.logInfo(this, "start positioning for input");
			InputPositioningFinishedEvent event = new InputPositioningFinishedEvent();
			// Positioning adds a fixed delay after arrival before the lift is ready; the event's
			// callback sets READY_FOR_INPUT.
			event.setTime(core.now() + positioningTime);
			event.setPositioner(this);
			core.addEvent(event);
		}
		else if (liftState == VirtualLiftState.MOVING_TO_OUTPUT)
		{
			movedBack = false;
			core.logInfo(this, "start positioning for output");
			OutputPositioningFinishedEvent event = new OutputPositioningFinishedEvent();
			event.setTime(core.now() + positioningTime);
			event.setPositioner(this);
			core.addEvent(event);
		}
		
		// Retriggering after every arrival lets an idle lift, for example after moving back, look
		// for new work at once.
		triggerEntity();
	}
	
	@Override
	public void onInputPositioningFinished(Entity entity, Item item)
	{
		liftState = VirtualLiftState.READY_FOR_INPUT;
		
		triggerEntity();
	}

	@Override
	public void onOutputPositioningFinished(Entity entity, Item item)
	{
		liftState = VirtualLiftState.READY_FOR_OUTPUT;
		
		triggerEntity();
	}

	// overridden

	@Override
	public boolean isUtilized()
	{
		// Any state other than IDLE, including moving back, counts as utilized.
		return super.isUtilized() || liftState != VirtualLiftState.IDLE; 
	}

	@Override
	public boolean readyForInput(Entity input, Item item)
	{
		if (!isError()
			&&
			!hasItem()
			&&
			!item.isMoving()
			&&
			!inTransfer()
			&&
			liftState == VirtualLiftState.READY_FOR_INPUT
			&&
			nextInput == input
			)
			return true;
		else
			return false;
	}

	@Override
	public boolean readyForOutput(Entity output, Item item)
	{
		if (!isError()
			&&
			hasItem(item)
			&&
			!item.isMoving()
			&&
			!inTransfer()
			&&
			liftState == VirtualLiftState.READY_FOR_OUTPUT
			&&
			nextOutput == output
			)
				return true;
			else
				return false;
	}
	
	@Override
	public boolean readyForExternalInput(Item item)
	{
		// The lift never accepts or releases items outside its input and output connections.
		return false;
	}

	@Override
	public boolean readyForExternalOutput(Item item)
	{
		return false;
	}

	@Override
	public Color getBackgroundColor()
	{
		// The moving states keep the busy color during positioning after arrival, because the
		// state changes only when positioning ends.
		if (isMoving())
		{
			return core.entityBusyColor;
		}
		else if (liftState == VirtualLiftState.MOVING_TO_INPUT)
		{
			return core.entityBusyColor;
		}
		else if (liftState == VirtualLiftState.MOVING_TO_OUTPUT)
		{
			return core.entityBusyColor;
		}
		else
		{
			return super.getBackgroundColor();
		}
	}
	
	@Override
	public String getToolTip()
	{
		return super.getToolTip() + "<br>liftState=" + getLiftState();
	}

	public double getLiftSpeed()
	{
		return liftSpeed;
	}

	public void setLiftSpeed(double liftSpeed)
	{
		this.liftSpeed = liftSpeed;
	}

	public double getLiftAcceleration()
	{
		return liftAcceleration;
	}

	public void setLiftAcceleration(double liftAcceleration)
	{
		this.liftAcceleration = liftAcceleration;
	}

	public int getPositioningTime()
	{
		return positioningTime;
	}

	public void setPositioningTime(int positioningTime)
	{
		this.positioningTime = positioningTime;
	}

	public int getInitialInputPort()
	{
		return initialInputPort;
	}

	public void setInitialInputPort(int initialInputPort)
	{
		this.initialInputPort = initialInputPort;
	}

	public VirtualLiftState getLiftState()
	{
		return liftState;
	}

	public void setLiftState(VirtualLiftState liftState)
	{
		this.liftState = liftState;
	}

	public Entity getNextInput()
	{
		return nextInput;
	}

	public void setNextInput(Entity nextInput)
	{
		this.nextInput = nextInput;
	}

	public Entity getNextOutput()
	{
		return nextOutput;
	}

	public void setNextOutput(Entity nextOutput)
	{
		this.nextOutput = nextOutput;
	}

	public boolean isMovedBack()
	{
		return movedBack;
	}

	public void setMovedBack(boolean movedBack)
	{
		this.movedBack = movedBack;
	}

	public List<Entity> getCandidates()
	{
		return candidates;
	}

	public void setCandidates(List<Entity> candidates)
	{
		this.candidates = candidates;
	}
	
}
