package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.entities.IPositioner;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.LastInputTimeComparator;
import com.dalmelix.simulation.utils.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractCsMoverPlugin extends AbstractCsPlugin implements IPositioner {
	private static final long serialVersionUID = 1L;

	public enum State {
		/** Mover can currently not be used **/
		IDLE,
		/** Mover is moving to input transfer position now **/
		MOVING_TO_INPUT,
		/** Mover is ready for the input transfer **/ 
		READY_FOR_INPUT,
		/** Waiting for writing input transfer to CSM **/
		AFTER_INPUT,
		/** Mover is moving to output transfer position now **/
		MOVING_TO_OUTPUT,
		/** Mover is ready for the output transfer **/ 
		READY_FOR_OUTPUT,
		/** Mover needs to move back **/
		MOVING_BACK
	}

	@RuntimeState
	protected transient State state;
	@RuntimeState
	private transient AbstractSdxpConveyor nextInput;
	@RuntimeState
	protected transient AbstractSdxpConveyor nextOutput;
	/** False if we need to move back after the transfers **/
	@RuntimeState
	protected transient boolean movedBack;

	protected transient List<AbstractSdxpConveyor> inputCandidates;

	@RuntimeState
	protected transient double moveDistance;
	@RuntimeState
	protected transient AbstractSdxpConveyor currentLocation;
	@RuntimeState
	protected transient AbstractSdxpConveyor nextLocation;

	abstract public String getOrientation();

	abstract public double getSpeed();
	
	abstract public double getAcceleration();
	
	/**
	 * @return time needed after positioning finished to have a stable position before transferring items
	 */
	abstract public int getPositioningTime();

	abstract public void onMoved(double x, double y, double z);
	
	public boolean isSequenceGroupControlled() {
		return false;
	}
	
	public int getInitialInputPort() {
		return -1;
	}
	
	@Override
	public String getName() {
		return getClass().getSimpleName();
	}
	
	@Override
	public void onReset(AbstractSdxpConveyor _conveyor) {
		super.onReset(_conveyor);
		
		state = State.IDLE;
		nextInput = null;
		nextOutput = null;
		inputCandidates = new ArrayList<>();
		// True means no move back is pending after reset.
		movedBack = true;
		currentLocation = null;
		nextLocation = null;
	}
	
	@Override
	public void onStarted() {
		super.onStarted();
		registerWithInputs();
	}
	
	@Override
	public void onRestoreState(RuntimeStateMap<Entity> runtimeState) {
		super.onRestoreState(runtimeState);
		// Registration with the inputs is repeated after a state restore, not only on start.
		registerWithInputs();
	}
	
	public void registerWithInputs() {
		conveyor.getInputs().stream()
		.filter(AbstractSdxpConveyor.class::isInstance)
		.map(AbstractSdxpConveyor.class::cast)
		.forEach(input -> input.registerMoverOutput(conveyor));
	}

	@Override
	public Boolean readyForAnyInput(Entity input) {
		// Returns null instead of the base class check readyForInput(input, null).
		return null;
	}

	public void moveConveyor(AbstractSdxpConveyor entity) {
		nextLocation = entity;
		// Releases any mover-output claim on the previously chosen input.
		setNextInput(null);
		conveyor.setLayer(entity.getLayer());
		double startx = conveyor.getInterpolatedPosx();
		double starty = conveyor.getInterpolatedPosy();
		double startz = conveyor.getInterpolatedPosz();
		// Only the axis named by the orientation changes; the other coordinates keep their start
		// values.
		double stopx = getOrientation().equals("x") ? entity.getInterpolatedPosx() : startx;
		double stopy = getOrientation().equals("y") ? entity.getInterpolatedPosy() : starty;
		double stopz = getOrientation().equals("z") ? entity.getInterpolatedPosz() : startz;
		// At most one difference is non-zero, so the sum gives the travel along that axis, e.g.
		// 2.0 to 5.5 gives 3.5. An orientation other than x, y or z gives 0.
		moveDistance = Math.abs(stopx - startx + (stopy - starty) + (stopz - startz));
		// The motion time is scaled by 1000 and truncated, e.g. 1.25 gives 1250.
		long time = (long) (MathUtils.motionTime(moveDistance, getSpeed(), getAcceleration(), getAcceleration()) * 1000);
		conveyor.moveEntity(stopx, stopy, stopz, time);
	}

	@Override
	public Boolean readyForInput(Entity input, Item item) {
		if (!conveyor.isError() && !conveyor.hasItem() && (item == null || !item.isMoving())) {
			// Takes the item only from the chosen input, and only after positioning.
			if (state == State.READY_FOR_INPUT && nextInput == input && !conveyor.inTransfer()) {
				return true;
			}
			// Entities not in this conveyor's input list are accepted while the mover is idle,
			// moving back, or in an output transfer.
			if (!conveyor.getInputs().contains(input)) {
				if (state == State.IDLE || state == State.MOVING_BACK) {
					return true;
				}
				if (conveyor.inOutputTransfer()) {
					return true;
				}
			} else if (state == State.IDLE) {
				// can move now
				if (item != null && conveyor.isReportingPoint(input)) {
					conveyor.triggerEntity();
				}
			}
		}
		return false;
	}

	@Override
	public Boolean readyForOutput(Entity output, Item item) {
		// Hands the item only to the chosen output, once positioned and with the item at rest.
		if (!conveyor.isError() && conveyor.hasItem(item) && !item.isMoving() && !conveyor.inTransfer() && state == State.READY_FOR_OUTPUT && nextOutput == output) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if item on this conveyor is ready for smart direction transfer
	 * 
	 * @param input input that provides item
	 * @param item item to be transferred
	 * @return false if the item must not be transferred in now, otherwise true
	 */
	public boolean isSmartDirectionReadyForInput(Entity input, Item item) {
		if (item == null) {
			// No item known, so nothing to transfer
			return false;
		}
		// A reporting point without a direction mark falls through to true.
		if (conveyor.isReportingPoint()) {
			if (conveyor.isDirectionMark()) {
				if (conveyor.isInReportingPointScope(input)) {
					// Only transfer item in if it is directed to this mover; otherwise leave transfer candidate open to other mover
					if (input.hasItem() && conveyor.getAliasId().equals(item.getTag("direction"))) {
						return !conveyor.hasItem();
					} else {
						return false;
					}
				} else {
					return !conveyor.hasItem();
				}
			}
		} else if (conveyor.getInputs().size() > 1 && conveyor.getOutputs().size() > 1) {
			// If item may be transferred to output controlled by this CSM, then it is also ready for input transfer
			Entity futureNextOutput = conveyor.getOutputEntity(conveyor.nextOutputPort(item));
			if (futureNextOutput instanceof AbstractSdxpConveyor && !futureNextOutput.readyForInput(input, item)) {
				return false;
			}
		}
		return true;
	}

	public void filterInputCandidatesAllowedToEnterArea() {
		for (Iterator<AbstractSdxpConveyor> iterator = inputCandidates.iterator(); iterator.hasNext();) {
			AbstractSdxpConveyor input = iterator.next();
			// Drops candidates whose first item may not enter the area.
			if (!conveyor.checkAllowedToEnterArea(input.getFirstItem(), input)) {
				iterator.remove();
			}
		}
	}
	
	public void sortInputCandidates() {
		Collections.sort(inputCandidates, compareByLastInputTime());
	}
	
	public Comparator<AbstractSdxpConveyor> compareByLastInputTime() {
		return new LastInputTimeComparator<AbstractSdxpConveyor>();
	}

	public boolean isMoving() {
		return conveyor != null && conveyor.isMoving();
	}
	
	@Override
	public boolean isBusy() {
		return isMoving() || state == State.MOVING_TO_INPUT || state == State.MOVING_TO_OUTPUT;
	}

	public double getPositioningTolerance() {
		return 0.01;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public AbstractSdxpConveyor getNextInput() {
		return nextInput;
	}

	public void setNextInput(AbstractSdxpConveyor input) {
		// Clears the claim only if it still points to this conveyor, so another mover's claim is
		// kept.
		if (nextInput != null && nextInput.getMoverOutput() == conveyor) {
			nextInput.setMoverOutput(null);
		}
		nextInput = input;
		if (nextInput != null) {
			nextInput.setMoverOutput(conveyor);
		}
	}

	public AbstractSdxpConveyor getNextOutput() {
		return nextOutput;
	}

	public void setNextOutput(AbstractSdxpConveyor nextOutput) {
		this.nextOutput = nextOutput;
	}

	public double getMoveDistance() {
		return moveDistance;
	}

	public void setMoveDistance(double moveDistance) {
		this.moveDistance = moveDistance;
	}

	public AbstractSdxpConveyor getCurrentLocation() {
		return currentLocation;
	}

	public void setCurrentLocation(AbstractSdxpConveyor currentLocation) {
		this.currentLocation = currentLocation;
	}

	public AbstractSdxpConveyor getNextLocation() {
		return nextLocation;
	}

	public void setNextLocation(AbstractSdxpConveyor nextLocation) {
		this.nextLocation = nextLocation;
	}
}
