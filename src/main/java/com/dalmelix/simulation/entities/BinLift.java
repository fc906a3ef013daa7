/*
 * Vertical lift that carries one bin at a time between input and output levels, driven by the
 * BinLiftState cycle. When idle, onTrigger picks the input whose ready item has waited longest,
 * and moveLift drives the lift to that entity's height. onMoved then starts a positioning delay,
 * and its finish sets READY_FOR_INPUT and triggers the inputs. onInput switches to AFTER_INPUT,
 * the lift moves to the output port chosen by nextOutputPort, and at READY_FOR_OUTPUT the transfer
 * is handed to BinConveyor. onOutput returns to IDLE. With nothing waiting, the idle lift returns
 * to initialInputPort. nextInput and nextOutput limit the handovers to the chosen neighbour.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.events.InputPositioningFinishedEvent;
import com.dalmelix.simulation.events.OutputPositioningFinishedEvent;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;

public class BinLift extends BinConveyor implements IPositioner {

	private static final long serialVersionUID = 1L;

	protected double liftSpeed; // m/s
	protected double liftAcceleration; // m/s²
	/**
	 * Delay added to core.now() for the positioning event after a move of at least 0.01.
	 */
	protected int positioningTime;
	/**
	 * Port the idle lift returns to; the return only happens when getInputEntity yields a non-null
	 * entity for it.
	 */
	protected int initialInputPort;

	@RuntimeState
	protected transient BinLiftState liftState;

	/**
	 * Only this entity is accepted by readyForInput; cleared once the bin has entered.
	 */
	@RuntimeState
	protected transient Entity nextInput;

	@RuntimeState
	protected transient Entity nextOutput;

	@RuntimeState
	protected transient boolean movedBack; // lift is at initial position ?

	/**
	 * Absolute z distance of the last move; below 0.01, onMoved skips the positioning delay.
	 */
	@RuntimeState
	protected transient double moveDistance;

	public BinLift() {
		liftSpeed = 3d;
		liftAcceleration = 1.5d;
		positioningTime = 1000;
		initialInputPort = -1;
	}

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
			return (BinLift) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onReset() {
		super.onReset();
		liftState = BinLiftState.IDLE;
		nextInput = null;
		nextOutput = null;
		// Starting as already home keeps the first idle trigger from sending the lift back to
		// initialInputPort.
		movedBack = true;
	}

	@Override
	public void onInput(Entity input, Item item) {
		nextInput = null;
		// Set before the superclass handles the input so that the next trigger chooses an output.
		liftState = BinLiftState.AFTER_INPUT;
		super.onInput(input, item);
	}

	@Override
	public void onOutput(Entity output, Item item) {
		nextOutput = null;
		// Back to IDLE so the next trigger looks for a new input.
		liftState = BinLiftState.IDLE;
		super.onOutput(output, item);
	}

	@Override
	public void onTrigger(Entity from) {
		// The checks are separate ifs, so a state set by an earlier step in this call is seen by
		// the later ones.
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
					core.logInfo(this, "moving back to initial input entity "
							+ initialInput);
					liftState = BinLiftState.MOVING_BACK;
					moveLift(initialInput);
				}
			}
		}
		if (liftState == BinLiftState.READY_FOR_INPUT) {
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
			super.onTrigger(from);
		}
	}

	/**
	 * Scans every item of every input and keeps the port whose ready item has the smallest
	 * lastInputTime; the strict comparison keeps the lower port on ties. Port 0 with time 500 and
	 * port 1 with time 300 give 1; no ready item gives -1.
	 */
	public int nextInputPort() {
		long minTime = Long.MAX_VALUE;
		int minPort = -1;
		for (int i = 0; i < getInputs().size(); i++) {
			Entity input = getInputEntity(i);
			for (Item item : input.getItems()) {
				if (input.readyForOutput(this, item)
						&& item.getLastInputTime() < minTime) {
					minTime = item.getLastInputTime();
					minPort = i;
				}
			}
		}
		return minPort;
	}

	/**
	 * Only z changes. The layer is copied from the target, and the motion time in seconds is
	 * converted by multiplying by 1000 for moveEntity.
	 */
	public void moveLift(Entity entity) {
		layer = entity.getLayer();
		double startx = getInterpolatedPosx();
		double starty = getInterpolatedPosy();
		double startz = getInterpolatedPosz();
		double stopx = startx;
		double stopy = starty;
		double stopz = entity.getInterpolatedPosz();
		moveDistance = Math.abs(stopz - startz);
		long time = (long) (MathUtils.motionTime(Math.abs(stopz - startz),
				liftSpeed, liftAcceleration, liftAcceleration) * 1000d);
		moveEntity(stopx, stopy, stopz, time);
	}

	@Override
	public void onMoved(double x, double y, double z) {
		super.onMoved(x, y, z);
		if (liftState == BinLiftState.MOVING_BACK) {
			movedBack = true;
			liftState = BinLiftState.IDLE;
		} else if (liftState == BinLiftState.MOVING_TO_INPUT) {
			movedBack = false;
			// The lift is already level with the target, so positioning finishes at once instead
			// of waiting positioningTime.
			if (Math.abs(moveDistance) < 0.01) {
				core.logInfo(this, "no positioning required for input");
				onInputPositioningFinished(this, null);
			} else {
				core.logInfo(this, "start positioning for input");
				InputPositioningFinishedEvent event = new InputPositioningFinishedEvent();
				event.setTime(core.now() + positioningTime);
				event.setPositioner(this);
				core.addEvent(event);
			}
		} else if (liftState == BinLiftState.MOVING_TO_OUTPUT) {
			movedBack = false;
			if (Math.abs(moveDistance) < 0.01) {
				core.logInfo(this, "no positioning required for output");
				onOutputPositioningFinished(this, null);
			} else {
				core.logInfo(this, "start positioning for output");
				OutputPositioningFinishedEvent event = new OutputPositioningFinishedEvent();
				event.setTime(core.now() + positioningTime);
				event.setPositioner(this);
				core.addEvent(event);
			}
		}
		// Triggers after every arrival, so a lift that just reached home re-evaluates from IDLE.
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

	@Override
	public boolean isUtilized() {
		// Counts as utilized in any state other than IDLE, even while empty and travelling.
		return super.isUtilized() || liftState != BinLiftState.IDLE;
	}

	@Override
	public boolean readyForInput(Entity input, Item item) {
		if (!isError() && !hasItem() && !item.isMoving() && !inTransfer()
				&& liftState == BinLiftState.READY_FOR_INPUT
				&& nextInput == input) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean readyForOutput(Entity output, Item item) {
		if (!isError() && hasItem(item) && !item.isMoving() && !inTransfer()
				&& liftState == BinLiftState.READY_FOR_OUTPUT
				&& nextOutput == output) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean readyForExternalInput(Item item) {
		// Bins can neither be put on nor taken off the lift from outside; it only exchanges with
		// its ports.
		return false;
	}

	@Override
	public boolean readyForExternalOutput(Item item) {
		return false;
	}

	@Override
	public Color getBackgroundColor() {
		// Shows busy while travelling, and also during the positioning wait that follows a move.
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

}
