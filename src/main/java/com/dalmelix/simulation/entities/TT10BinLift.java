/*
 * Moves a single bin vertically between connected conveyors, driven by a state machine held in
 * liftState. From IDLE, onTrigger picks an input conveyor that offers a bin and moves there with
 * moveLift. onMoved then schedules a positioning event, and once that event fires the lift accepts
 * the bin only from that input. After input it picks an output, moves and positions again, and
 * super.onTrigger hands the bin over; onOutput returns the lift to IDLE. When no input offers a
 * bin, it drives back once to the initial input port, which movedBack tracks.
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

public class TT10BinLift extends TT10BinConveyor implements IPositioner {

	private static final long serialVersionUID = 1L;
	protected double liftSpeed;
	protected double liftAcceleration;
	protected int positioningTime;
	protected int initialInputPort;
	protected transient BinLiftState liftState;
	/**
	 * Entity the lift is heading for or waiting at; readyForInput accepts a bin only from it, and
	 * it is cleared on input.
	 */
	protected transient Entity nextInput;
	/**
	 * Output the lift is heading for or waiting at; readyForOutput releases the bin only to it,
	 * and it is cleared on output.
	 */
	protected transient Entity nextOutput;
	/**
	 * True while the lift is at the initial input port or has not worked since reset, so an idle
	 * lift drives back at most once after each job.
	 */
	protected transient boolean movedBack;
	/**
	 * Scratch list reused by nextInputPort; it is created in onReset, so onReset must run before
	 * the first trigger.
	 */
	protected transient List<Entity> candidates;
	
	public TT10BinLift() {
		liftSpeed = 3;
		liftAcceleration = 1.5;
		positioningTime = 1000;
		initialInputPort = -1;
	}

	/**
	 * Attributes.
	 */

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
		liftSpeed = getDoubleProperty("liftSpeed");
		liftAcceleration = getDoubleProperty("liftAcceleration");
		positioningTime = getIntegerProperty("positioningTime");
		initialInputPort = getIntegerProperty("initialInputPort");
		super.onPropertiesChanged();
	}

	@Override
	public Object clone() {
		try {
			return (TT10BinLift) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	/**
	 * Reset.
	 */
	
	@Override
	public void onReset() {
		super.onReset();
		liftState = BinLiftState.IDLE;
		nextInput = null;
		nextOutput = null;
		candidates = new ArrayList<Entity>();
		// Starting as true keeps a freshly reset lift from driving to the initial port before it
		// has done any job.
		movedBack = true;
	}

	/**
	 * Behavior.
	 */
	
	@Override
	public void onInput(Entity input, Item item) {
		nextInput = null;
		// AFTER_INPUT is set before super.onInput, so any trigger raised during that call already
		// finds the lift choosing an output.
		liftState = BinLiftState.AFTER_INPUT;
		super.onInput(input, item);
	}

	@Override
	public void onOutput(Entity output, Item item) {
		nextOutput = null;
		// IDLE is set before super.onOutput, so triggers fired from that call can start the next
		// input search.
		liftState = BinLiftState.IDLE;
		super.onOutput(output, item);
	}
	
	@Override
	public void onTrigger(Entity from) {
		// The state checks are separate ifs, so one call can act on a state set by an earlier
		// block; an IDLE lift that starts moving lands in a MOVING state that none of the later
		// checks handle.
		if (liftState == BinLiftState.IDLE) {
			int nextInputPort = nextInputPort();
			if (nextInputPort != -1) {
				nextInput = getInputEntity(nextInputPort);
				core.logInfo(this, "moving to input entity " + nextInput);
				liftState = BinLiftState.MOVING_TO_INPUT;
				moveLift(nextInput);
			} else if (!movedBack) {
				Entity initialInput = getInputEntity(initialInputPort);
				if (initialInput != null) {
					core.logInfo(this, "moving back to initial input entity " + initialInput);
					liftState = BinLiftState.MOVING_BACK;
					moveLift(initialInput);
				}
			}
		}
		if (liftState == BinLiftState.READY_FOR_INPUT) {
			// The lift is positioned at nextInput: it asks the inputs to push, and readyForInput
			// lets only nextInput through.
			triggerInputs();
		}
		if (liftState == BinLiftState.AFTER_INPUT) {
			int nextOutputPort = nextOutputPort();
			if (nextOutputPort != -1) {
				nextOutput = getOutputEntity(nextOutputPort);
				core.logInfo(this, "moving to output entity " + nextOutput);
				liftState = BinLiftState.MOVING_TO_OUTPUT;
				moveLift(nextOutput);
			}
		}
		if (liftState == BinLiftState.READY_FOR_OUTPUT) {
			// The handover is left to the conveyor logic only once output positioning has
			// finished.
			super.onTrigger(from);
		}
	}
	
	/**
	 * Considers only TT10BinConveyor inputs that hold a bin they are ready to hand to this lift.
	 * When several qualify, the list is sorted with the last-input-time comparator and the first
	 * one wins. Returns -1 when none qualifies.
	 */
	public int nextInputPort() {
		candidates.clear();
		for (Entity input : inputs) {
			if (input instanceof TT10BinConveyor) {
				TT10BinConveyor conveyor = (TT10BinConveyor) input;
				if (conveyor.hasItem() && conveyor.readyForOutput(this, conveyor.getFirstItem())) {
					candidates.add(conveyor);
				}
			}
		}
		if (!candidates.isEmpty()) {
			Collections.sort(candidates, INPUTTIME_COMPARATOR);
			return getInputPort(candidates.get(0));
		} else {
			return -1;
		}
	}

	public void moveLift(Entity entity) {
		layer = entity.getLayer(); // take over the layer of the target entity
		double startx = getInterpolatedPosx();
		double starty = getInterpolatedPosy();
		double startz = getInterpolatedPosz();
		// Only the height changes: x and y stay at the current interpolated position, and z
		// becomes the target's z.
		double stopx = startx;
		double stopy = starty;
		double stopz = entity.getInterpolatedPosz();
		// motionTime gets the vertical distance and uses liftAcceleration for both speeding up and
		// slowing down; the result is multiplied by 1000 and truncated to a long for moveEntity.
		long time = (long) (MathUtils.motionTime(Math.abs(stopz - startz), liftSpeed, liftAcceleration, liftAcceleration) * 1000.0);
		moveEntity(stopx, stopy, stopz, time);
	}
	
	@Override
	public void onMoved(double stopx, double stopy, double stopz) {
		super.onMoved(stopx, stopy, stopz);
		// Arriving back ends the cycle at once. Arriving at an input or output first waits
		// positioningTime, and the state stays MOVING_TO_INPUT or MOVING_TO_OUTPUT until the event
		// fires, so the lift still shows busy and refuses transfers.
		if (liftState == BinLiftState.MOVING_BACK) {
			movedBack = true;
			liftState = BinLiftState.IDLE;
		} else if (liftState == BinLiftState.MOVING_TO_INPUT) {
			movedBack = false;
			core.logInfo(this, "start positioning for input");
			InputPositioningFinishedEvent event = new InputPositioningFinishedEvent();
			event.setTime(core.now() + positioningTime);
			event.setPositioner(this);
			core.addEvent(event);
		} else if (liftState == BinLiftState.MOVING_TO_OUTPUT) {
			movedBack = false;
			core.logInfo(this, "start positioning for output");
			OutputPositioningFinishedEvent event = new OutputPositioningFinishedEvent();
			event.setTime(core.now() + positioningTime);
			event.setPositioner(this);
			core.addEvent(event);
		}
		triggerEntity();
	}

	@Override
	public void onInputPositioningFinished(Entity entity, Item item) {
		liftState = BinLiftState.READY_FOR_INPUT;
		triggerEntity();
	}
	
	@Override
	public void onOutputPositioningFinished(Entity entity, Item item) {
		liftState = BinLiftState.READY_FOR_OUTPUT;
		triggerEntity();
	}

	/**
	 * Utilization and availability.
	 */
	
	@Override
	public boolean isUtilized() {
		// Any state other than IDLE, including waiting for positioning, counts as utilized.
		return super.isUtilized() || liftState != BinLiftState.IDLE;
	}
	
	@Override
	public boolean readyForInput(Entity input, Item item) {
		// Input is accepted only when the lift is empty, positioned for input, and the bin is
		// offered by nextInput.
		if (!isError()
				&& !hasItem()
				&& !item.isMoving()
				&& !inTransfer()
				&& liftState == BinLiftState.READY_FOR_INPUT
				&& nextInput == input) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean readyForOutput(Entity output, Item item) {
		// Output needs the given item on board, finished output positioning, and a requesting
		// entity equal to nextOutput.
		if (!isError()
				&& hasItem(item)
				&& !item.isMoving()
				&& !inTransfer()
				&& liftState == BinLiftState.READY_FOR_OUTPUT
				&& nextOutput == output) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean readyForExternalInput(Item item) {
		// External transfers are always refused, in both directions.
		return false;
	}
	
	@Override
	public boolean readyForExternalOutput(Item item) {
		return false;
	}

	/**
	 * Drawing.
	 */
	
	@Override
	public Color getBackgroundColor() {
		// MOVING_BACK shows as busy only while the lift is actually moving; the MOVING_TO states
		// also stay busy through positioning.
		if (isMoving()) {
			return core.entityBusyColor;
		} else if (liftState == BinLiftState.MOVING_TO_INPUT) {
			return core.entityBusyColor;
		} else if (liftState == BinLiftState.MOVING_TO_OUTPUT) {
			return core.entityBusyColor;
		} else {
			return super.getBackgroundColor();
		}
	}
	
	@Override
	public String getToolTip() {
		return super.getToolTip() + "<br>liftState=" + getLiftState();
	}
	
	/**
	 * Getters and setters.
	 */
	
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

	public BinLiftState getLiftState() {
		return liftState;
	}

	public void setLiftState(BinLiftState liftState) {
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
	
	/**
	 * Static stuff.
	 */
	
	private static final Comparator<Entity> INPUTTIME_COMPARATOR = new LastInputTimeComparator<Entity>();

}
