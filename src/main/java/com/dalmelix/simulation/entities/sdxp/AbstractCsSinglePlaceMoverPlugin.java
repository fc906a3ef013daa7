package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.events.InputPositioningFinishedEvent;
import com.dalmelix.simulation.events.OutputPositioningFinishedEvent;

/**
 * Single-place mover: it carries one item at a time and cycles IDLE, MOVING_TO_INPUT,
 * READY_FOR_INPUT, AFTER_INPUT, MOVING_TO_OUTPUT, READY_FOR_OUTPUT and back to IDLE.
 */
public abstract class AbstractCsSinglePlaceMoverPlugin extends AbstractCsMoverPlugin {

	private static final long serialVersionUID = 1L;

	@Override
	public void onInput(Entity input, Item item) 
	{
		// give back the input
		setNextInput(null);
		state = State.AFTER_INPUT;
	}

	@Override
	public void onOutput(Entity output, Item item) 
	{
		// give back the output
		nextOutput = null;
		state = State.IDLE;
	}

	@Override
	public boolean onTrigger(Entity from) 
	{
		// These checks are not chained with else, so a state set by an earlier block in this call
		// is seen by the later ones.
		if (state == State.IDLE)
		{			
			// trigger input if possible
			int nextInputPort = nextInputPort();
			if (nextInputPort != -1)
			{
				AbstractSdxpConveyor next = (AbstractSdxpConveyor) conveyor.getInputEntity(nextInputPort);
				conveyor.logInfo("moving to input " + next);
				state = State.MOVING_TO_INPUT;		
				
				moveConveyor(next);				
			}
			else if (!movedBack)
			{				
				// move back to trigger an entity to come in
				AbstractSdxpConveyor initialInput = (AbstractSdxpConveyor)conveyor.getInputEntity(getInitialInputPort());
				if (initialInput != null)
				{
					conveyor.logInfo("moving back to initial input " + initialInput);
					state = State.MOVING_BACK;
					moveConveyor(initialInput);
				}
			}	
		}
		if (state == State.READY_FOR_INPUT)
		{
			// simply pass this trigger through the plugin
			conveyor.triggerInputs(from);
		}
		if (state == State.AFTER_INPUT)
		{
			// trigger output when possible
			int nextOutputPort = conveyor.nextOutputPort();
			if (nextOutputPort != -1)
			{
				nextOutput = (AbstractSdxpConveyor) conveyor.getOutputEntity(nextOutputPort);
				conveyor.logInfo("moving to output " + nextOutput);
				state = State.MOVING_TO_OUTPUT;
		
				moveConveyor(nextOutput);
			}
		}
		if (state == State.READY_FOR_OUTPUT)
		{
			int nextOutputPort = conveyor.nextOutputPort();
			if (nextOutputPort != -1)
			{
				// check if we can output directly to the conveyor we are already positioned for (conveyor to conveyor)
				Entity previousOutput = nextOutput;
				nextOutput = (AbstractSdxpConveyor) conveyor.getOutputEntity(nextOutputPort);			
				// A null previous output also accepts directly, without moving.
				if (previousOutput != null && !previousOutput.equals(nextOutput))
				{
					conveyor.logInfo("moving to output " + nextOutput);
					state = State.MOVING_TO_OUTPUT;
					moveConveyor(nextOutput);
				}
				else
				{
					// accept the output
					return true;
				}
			}
		}
			
		// deny all other trigger events
		return false;
	}

	@Override
	public void onMoved(double x, double y, double z)
	{			
		// positioning is done
		currentLocation = nextLocation;
		nextLocation = null;				

		if (state == State.MOVING_BACK)
		{
			movedBack = true;
			state = State.IDLE;
			conveyor.triggerEntity();
		}
		else if (state == State.MOVING_TO_INPUT)
		{		
			setNextInput(currentLocation);
			movedBack = false;
								
			// Positioning is only delayed when a time is set and the moved distance is at least
			// the tolerance.
			if (getPositioningTime() > 0 && !(moveDistance < getPositioningTolerance()))
			{
				conveyor.logInfo("start positioning for input");
				InputPositioningFinishedEvent event = new InputPositioningFinishedEvent();
				// For example, with now at 10 and a positioning time of 2, the event fires at 12.
				event.setTime(getCore().now() + getPositioningTime());
				event.setPositioner(this); 
				getCore().addEvent(event);
			}
			else
			{
				// no positioning time needed, so finish positioning directly
				conveyor.logInfo("no positioning required for input");
				onInputPositioningFinished(conveyor, null);
			}
		}
		else if (state == State.MOVING_TO_OUTPUT)
		{
			movedBack = false;
									
			if (getPositioningTime() > 0 && !(moveDistance < getPositioningTolerance()))
			{
				conveyor.logInfo("start positioning for output");							
				OutputPositioningFinishedEvent event = new OutputPositioningFinishedEvent();
				event.setTime(getCore().now() + getPositioningTime());
				event.setPositioner(this);
				getCore().addEvent(event);					
			}
			else
			{
				// no positioning time needed, so finish positioning directly
				conveyor.logInfo("no positioning required for output");
				onOutputPositioningFinished(conveyor, null);
			}
		}
	}

	@Override
	public void onInputPositioningFinished(Entity entity, Item item) 
	{
		// The state is set before the triggers below so that they see READY_FOR_INPUT.
		state = AbstractCsMoverPlugin.State.READY_FOR_INPUT;
		
		// immediate trigger to the input conveyor
		conveyor.triggerEntity(getNextInput(), 0L);

		// also trigger conveyor to get the trigger to leave the mover
		conveyor.triggerEntity();
	}

	@Override
	public void onOutputPositioningFinished(Entity entity, Item item) 
	{
		// The state is set before the triggers below so that they see READY_FOR_OUTPUT.
		state = AbstractCsMoverPlugin.State.READY_FOR_OUTPUT;
		
		// immediate trigger to the output conveyor
		conveyor.triggerEntity(nextOutput, 0L);

		// also trigger conveyor to get the trigger to leave the mover
		conveyor.triggerEntity();
	}
	
	public void updateInputCandidates()
	{
		// then search for an entity that wants to output
		inputCandidates.clear();
		for (Entity input : conveyor.getInputs())
		{
			// ignore all inputs that are not AbstractSdxpConveyors
			if (input instanceof AbstractSdxpConveyor)
			{
				// ignore inputs that not ready for output
				Item inputItem = input.getFirstItem();				
				if (isSmartDirectionReadyForInput(input, inputItem))
				{
					AbstractSdxpConveyor inputConveyor = (AbstractSdxpConveyor)input;
					if (input.readyForOutput(conveyor, inputItem))
					{						
						inputCandidates.add(inputConveyor);					
					}
					else
					{
						// also accept inputs whose mover is already heading to this conveyor
						if (inputConveyor.getMoverPlugin() != null && conveyor.equals(inputConveyor.getMoverPlugin().getNextOutput()))
						{
							inputCandidates.add(inputConveyor);
						}
					}
				}
			}
		}

		// sort and keep only entities that may enter the area
		if (!inputCandidates.isEmpty())
		{
			sortInputCandidates();

			filterInputCandidatesAllowedToEnterArea();
		}
	}

	public int nextInputPort()
	{
		updateInputCandidates();
		
		if (!inputCandidates.isEmpty())
		{
			// The first candidate after sorting and filtering wins. The result is -1 when none
			// remain.
			return conveyor.getInputPort(inputCandidates.get(0));
		}
		else
		{
			return -1;
		}
	}
}
