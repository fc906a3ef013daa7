/*
 * Models a lift conveyor that carries one pallet at a time between linked inputs and outputs at
 * different heights, driven by a PalletLiftState machine. onTrigger picks an input through
 * nextInputPort and calls moveLift, which moves the lift along z only. When the move ends, onMoved
 * schedules a positioning-finished event, and the positioning callbacks then set READY_FOR_INPUT
 * or READY_FOR_OUTPUT and trigger the chosen neighbour. readyForInput and readyForOutput accept a
 * transfer only with that neighbour, and onInput and onOutput move the state on to AFTER_INPUT and
 * then back to IDLE. onReset must run first, because it builds the candidate list and the z-level
 * map that later calls use, and every move writes the lift's current and target levels to OPC-UA
 * shuttle nodes.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.events.InputPositioningFinishedEvent;
import com.dalmelix.simulation.events.OutputPositioningFinishedEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.LastInputTimeComparator;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Conveyor supporting pallet transportation using a lift to change layers.
 */
public class PalletLift extends PalletConveyor implements IPositioner {

	private static final long serialVersionUID = 1L;

	/**
	 * Lift identifier used for OPC-UA communication.
	 */
	protected int liftNumber = 0;

	/**
	 * Lift movement speed.
	 */
	protected double liftSpeed = 3.0;

	/**
	 * Lift movement acceleration.
	 */
	protected double liftAcceleration = 1.5;

	/**
	 * Positioning time on item transfer.
	 */
	protected int positioningTime = 1000;

	/**
	 * The initial input port for returning to stored entity after idle.
	 */
	protected int initialInputPort = -1;

	// runtime attributes

	/**
	 * State of lift.
	 */
	@RuntimeState
	protected transient PalletLiftState liftState;

	/**
	 * Next input entity to move lift to.
	 */
	@RuntimeState
	protected transient Entity nextInput;

	/**
	 * Next output entity to move lift to.
	 */
	@RuntimeState
	protected transient Entity nextOutput;

	/**
	 * Indicates the lift is positioned at initial input port. This is used to
	 * avoid moving back again while no input is available.
	 */
	@RuntimeState
	protected transient boolean movedBack;

	/**
	 * List of candidates for transfer. This is all inputs with items ready for
	 * output, sorted by last input time; the first one is served.
	 */
	protected transient List<Entity> candidates;

	/**
	 * OPC-UA prefix to read/write shuttle status.
	 */
	protected transient String opcuaShuttlePrefix;

	/**
	 * Mapping of connected inputs and outputs with their z-levels.
	 */
	protected transient Map<Entity, Integer> positions;

	/**
	 * Current position for OPC-UA.
	 */
	@RuntimeState
	protected transient Entity currentPosition;

	/**
	 * Next position for OPC-UA.
	 */
	@RuntimeState
	protected transient Entity nextPosition;

	/**
	 * Current lift move distance used for processing valid positioning.
	 */
	@RuntimeState
	protected transient double moveDistance;

	/**
	 * Publishes the lift settings as editable properties in the "Lift" group after the inherited
	 * ones; onPropertiesChanged reads them back under the same keys, so a renamed key must change
	 * in both places.
	 */
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("liftNumber", liftNumber, -1, "Lift");
		setDoubleProperty("liftSpeed", liftSpeed, 0.01, "Lift");
		setDoubleProperty("liftAcceleration", liftAcceleration, 0.0, "Lift");
		setIntegerProperty("positioningTime", positioningTime, 0, "Lift");
		setIntegerProperty("initialInputPort", initialInputPort, -1, "Lift");
	}

	/**
	 * Copies the edited values back into the fields before the superclass handles its own
	 * properties.
	 */
	public void onPropertiesChanged() {
		liftNumber = getIntegerProperty("liftNumber");
		liftSpeed = getDoubleProperty("liftSpeed");
		liftAcceleration = getDoubleProperty("liftAcceleration");
		positioningTime = getIntegerProperty("positioningTime");
		initialInputPort = getIntegerProperty("initialInputPort");
		super.onPropertiesChanged();
	}

	/**
	 * Relies on the superclass copy; on failure the error is logged and null is returned instead
	 * of an exception being thrown.
	 */
	public Object clone() {
		try {
			return (PalletLift) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	/**
	 * Starts the lift IDLE with no target. movedBack starts true, so an idle lift does not first
	 * travel to the initial input port. positions maps linked entities by their z value for
	 * getPosition. The shuttle prefix pads the lift number to two digits, e.g. lift 3 gives
	 * "Shuttles.03.Shuttle.".
	 */
	public void onReset() {
		super.onReset();
		liftState = PalletLiftState.IDLE;
		nextInput = null;
		nextOutput = null;
		candidates = new ArrayList<>();
		movedBack = true;
		positions = CoreUtils.getMappedEntitiesByPos(getLinked(), "z");
		currentPosition = null;
		nextPosition = null;
		opcuaShuttlePrefix = String.format("Shuttles.%02d.Shuttle.", liftNumber);
	}

	/**
	 * Clearing nextInput and switching to AFTER_INPUT before the superclass call makes
	 * readyForInput refuse further pallets, and makes the next onTrigger look for an output.
	 */
	public void onInput(Entity input, Item item) {
		nextInput = null;
		liftState = PalletLiftState.AFTER_INPUT;
		super.onInput(input, item);
	}

	/**
	 * After the pallet is handed on, the lift is IDLE again, so the next onTrigger can choose
	 * another input.
	 */
	public void onOutput(Entity output, Item item) {
		nextOutput = null;
		liftState = PalletLiftState.IDLE;
		super.onOutput(output, item);
	}

	/**
	 * The timeout is started only while the lift waits at an output; in every other state this
	 * call does nothing.
	 */
	public void startDeviatingCompletionTimeout() {
		if (liftState == PalletLiftState.READY_FOR_OUTPUT) {
			super.startDeviatingCompletionTimeout();
		}
	}

	/**
	 * Each state is checked in turn. IDLE chooses an input or returns to the initial port,
	 * READY_FOR_INPUT asks the inputs to push, AFTER_INPUT chooses an output, and READY_FOR_OUTPUT
	 * lets the superclass transfer the pallet. In the MOVING states nothing happens.
	 */
	public void onTrigger(Entity from) {
		if (liftState == PalletLiftState.IDLE) {
			// -1 means no input currently holds a pallet that it would release to this lift.
			int nextInputPort = nextInputPort();
			if (nextInputPort != -1) {
				nextInput = getInputEntity(nextInputPort);
				core.logInfo(this, "moving to input entity " + nextInput);
				liftState = PalletLiftState.MOVING_TO_INPUT;
				moveLift(nextInput);
			} else {
				// With nothing to fetch, the lift returns to initialInputPort once. movedBack is
				// set on arrival in onMoved and cleared by any input or output move, which stops
				// repeated returns. If no entity exists for that port, the lift stays IDLE where
				// it is.
				if (!movedBack) {
					Entity initialInput = getInputEntity(initialInputPort);
					if (initialInput != null) {
						core.logInfo(this, "moving back to initial input entity " + initialInput);
						liftState = PalletLiftState.MOVING_BACK;
						moveLift(initialInput);
					}
				}
			}
		}
		// readyForInput accepts only nextInput, so only the chosen input can push its pallet.
		if (liftState == PalletLiftState.READY_FOR_INPUT) {
			triggerInputs();
		}
		// If no output port is available, the state stays AFTER_INPUT and the lift tries again on
		// a later trigger.
		if (liftState == PalletLiftState.AFTER_INPUT) {
			int nextOutputPort = nextOutputPort();
			if (nextOutputPort != -1) {
				nextOutput = getOutputEntity(nextOutputPort);
				core.logInfo(this, "moving to output entity " + nextOutput);
				liftState = PalletLiftState.MOVING_TO_OUTPUT;
				moveLift(nextOutput);
			}
		}
		// The superclass performs the actual hand-over; a deviating completion point then also
		// starts its timeout.
		if (liftState == PalletLiftState.READY_FOR_OUTPUT) {
			super.onTrigger(from);
			if (devCompletionPoint) {
				startDeviatingCompletionTimeout();
			}
		}
	}

	/**
	 * Handled only while the lift waits at an output. The state then falls back to AFTER_INPUT, so
	 * the next trigger chooses an output again.
	 */
	public void handleDeviatingCompletion(Pallet pallet) {
		if (liftState == PalletLiftState.READY_FOR_OUTPUT) {
			super.handleDeviatingCompletion(pallet);
			liftState = PalletLiftState.AFTER_INPUT;
		}
	}

	/**
	 * Rebuilds candidates on each call from every input whose first item it would release to this
	 * lift. The list is sorted with LastInputTimeComparator and the port of the first entry is
	 * returned, or -1 when the list is empty.
	 */
	public int nextInputPort() {
		candidates.clear();
		for (Entity input : inputs) {
			if (input.hasItem() && input.readyForOutput(this, input.getFirstItem())) {
				candidates.add(input);
			}
		}
		if (!candidates.isEmpty()) {
			Collections.sort(candidates, INPUTTIME_COMPARATOR);
			return getInputPort(candidates.get(0));
		}
		return -1;
	}

	/**
	 * Only z changes, since x and y keep the current interpolated position. The travel time in
	 * milliseconds comes from MathUtils.motionTime over the vertical distance, using
	 * liftAcceleration for both speeding up and slowing down. moveDistance is kept so that onMoved
	 * can skip positioning after a move of almost zero.
	 */
	public void moveLift(Entity entity) {
		nextPosition = entity;
		layer = entity.getLayer();
		double startx = getInterpolatedPosx();
		double starty = getInterpolatedPosy();
		double startz = getInterpolatedPosz();
		double stopx = startx;
		double stopy = starty;
		double stopz = entity.getInterpolatedPosz();
		moveDistance = Math.abs(stopz - startz);
		long time = (long) (MathUtils.motionTime(
				Math.abs(stopz - startz), liftSpeed, liftAcceleration, liftAcceleration) * 1000);
		moveEntity(stopx, stopy, stopz, time);
		handleOpcuaStatusUpdate();
	}

	/**
	 * Runs when a move ends, and the target becomes the current position. Arriving after
	 * MOVING_BACK makes the lift IDLE. Arriving at an input or output schedules a
	 * positioning-finished event positioningTime ms later. If the lift moved less than 0.01, for
	 * example because it already stood at the target's height, the handler is called at once
	 * instead.
	 */
	public void onMoved(double x, double y, double z) {
		super.onMoved(x, y, z);
		currentPosition = nextPosition;
		nextPosition = null;
		if (liftState == PalletLiftState.MOVING_BACK) {
			movedBack = true;
			liftState = PalletLiftState.IDLE;
		} else if (liftState == PalletLiftState.MOVING_TO_INPUT) {
			movedBack = false;
			// Until the event fires, the state stays MOVING_TO_INPUT, so onTrigger ignores the
			// lift during positioning.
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
		} else if (liftState == PalletLiftState.MOVING_TO_OUTPUT) {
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
		// Triggers this lift again so that onTrigger reacts to the new state; an IDLE lift that
		// has just moved back, for example, looks for inputs again.
		triggerEntity();
		handleOpcuaStatusUpdate();
	}

	/**
	 * Triggers the chosen input at once (delay 0) so it can offer its pallet, then triggers this
	 * lift.
	 */
	public void onInputPositioningFinished(Entity entity, Item item) {
		liftState = PalletLiftState.READY_FOR_INPUT;
		triggerEntity(nextInput, 0L);
		triggerEntity();
	}

	/**
	 * Triggers the chosen output at once, then this lift, whose onTrigger in READY_FOR_OUTPUT
	 * hands the pallet over.
	 */
	public void onOutputPositioningFinished(Entity entity, Item item) {
		liftState = PalletLiftState.READY_FOR_OUTPUT;
		triggerEntity(nextOutput, 0L);
		triggerEntity();
	}

	/**
	 * Skipped when canHandleOpcuaUpdates is false. Otherwise it writes the lift number to the
	 * conveyor node, and the current and target positions as getPosition indices to the shuttle
	 * nodes.
	 */
	public void handleOpcuaStatusUpdate() {
		super.handleOpcuaStatusUpdate();
		if (canHandleOpcuaUpdates()) {
			ConnectorOPCUA opcua = controller.getOpcua();
			String systemNode = controller.getOpcuaSystemPrefix();
			String panelNode = systemNode + getOpcuaPanelPrefix();
			String conveyorNode = panelNode + opcuaConveyorPrefix;
			String shuttleNode = systemNode + opcuaShuttlePrefix;
			opcua.writeUnsignedByte(conveyorNode + "ShuttleNumber", liftNumber);
			opcua.writeUnsignedInt16(shuttleNode + "TravelingMechanism.CurrentCoordinate", getPosition(currentPosition));
			opcua.writeUnsignedInt16(shuttleNode + "TravelingMechanism.SpecifiedCoordinate", getPosition(nextPosition));
		}
	}

	/**
	 * Reports a mechanical name that has lift number 0. It also reports, with LOW severity, a
	 * nonzero lift number shared with another PalletLift. Since each lift runs this check, both
	 * lifts of a duplicate pair receive a message.
	 */
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		if (!mechanicalName.isEmpty() && liftNumber == 0) {
			results.add(new ValidationMessage(this, "liftNumber", "mechanical name is configured, but lift number is undefined"));
		}
		if (liftNumber != 0) {
			for (Entity entity : core.getEntities()) {
				if (entity instanceof PalletLift && entity != this) {
					PalletLift lift = (PalletLift) entity;
					if (lift.getLiftNumber() == liftNumber) {
						results.add(new ValidationMessage(this, "liftNumber", "lift number " + liftNumber
								+ " alreay used for " + lift, ValidationMessage.Severity.LOW));
					}
				}
			}
		}
	}

	/**
	 * Converts the entity's mapped z-level index to a 1-based coordinate, so a mapped 2 is written
	 * as 3. Entities missing from the map give 0.
	 */
	public int getPosition(Entity entity) {
		Integer result = positions.get(entity);
		if (result != null) {
			return (result + 1);
		}
		return 0;
	}

	/**
	 * A lift that is not IDLE counts as utilized even while it moves empty.
	 */
	public boolean isUtilized() {
		return super.isUtilized() || liftState != PalletLiftState.IDLE;
	}

	/**
	 * Accepts a pallet only if the lift is empty, has no error, is not transferring, and is in
	 * READY_FOR_INPUT for exactly this input; any other input is refused.
	 */
	public boolean readyForInput(Entity input, Item item) {
		if (!isError() && !hasItem() && !item.isMoving() && !inTransfer() && liftState == PalletLiftState.READY_FOR_INPUT
				&& nextInput == input) {
			return true;
		}
		return false;
	}

	/**
	 * Releases the pallet only in READY_FOR_OUTPUT and only to the output chosen in onTrigger.
	 */
	public boolean readyForOutput(Entity output, Item item) {
		if (!isError() && hasItem(item) && !item.isMoving() && !inTransfer() && liftState == PalletLiftState.READY_FOR_OUTPUT
				&& nextOutput == output) {
			return true;
		}
		return false;
	}

	/**
	 * External input is always refused.
	 */
	public boolean readyForExternalInput(Item item) {
		return false;
	}

	/**
	 * External output is always refused.
	 */
	public boolean readyForExternalOutput(Item item) {
		return false;
	}

	public boolean isFullyAttachedNeighbour() {
		return false;
	}

	/**
	 * Shows the busy colour during the physical move and also while the state is still
	 * MOVING_TO_INPUT or MOVING_TO_OUTPUT. That covers the positioning wait after arrival.
	 */
	public Color getBackgroundColor() {
		if (isMoving()) {
			return core.entityBusyColor;
		} else if (liftState == PalletLiftState.MOVING_TO_INPUT) {
			return core.entityBusyColor;
		} else if (liftState == PalletLiftState.MOVING_TO_OUTPUT) {
			return core.entityBusyColor;
		} else {
			return super.getBackgroundColor();
		}
	}

	public String getToolTip() {
		return super.getToolTip() + "<br>liftState=" + getLiftState();
	}

	/**
	 * Orders the candidates in nextInputPort; the first entry is served.
	 */
	private static final Comparator<Entity> INPUTTIME_COMPARATOR = new LastInputTimeComparator<>();

	public int getLiftNumber() {
		return liftNumber;
	}

	public void setLiftNumber(int liftNumber) {
		this.liftNumber = liftNumber;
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

	/**
	 * Only stores the state; it starts no move and no trigger.
	 */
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

	/**
	 * Replaces the list that nextInputPort clears and refills on each call.
	 */
	public void setCandidates(List<Entity> candidates) {
		this.candidates = candidates;
	}

	public String getOpcuaShuttlePrefix() {
		return opcuaShuttlePrefix;
	}

	public void setOpcuaShuttlePrefix(String opcuaShuttlePrefix) {
		this.opcuaShuttlePrefix = opcuaShuttlePrefix;
	}

	public Map<Entity, Integer> getPositions() {
		return positions;
	}

	public void setPositions(Map<Entity, Integer> positions) {
		this.positions = positions;
	}

	public Entity getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(Entity currentPosition) {
		this.currentPosition = currentPosition;
	}

	public Entity getNextPosition() {
		return nextPosition;
	}

}
