/*
 * Models a pallet conveyor that travels along one axis between its linked neighbours and holds at
 * most one pallet, since input is refused while it has an item. The shuttleState field drives a
 * cycle. onTrigger picks an input port and moveShuttle starts a timed travel. onMoved schedules a
 * positioning event, and the positioning-finished callbacks open the shuttle for transfer. A later
 * trigger then moves it to the chosen output. After output the state returns to IDLE, and if no
 * input is waiting the shuttle travels back to the configured initial input port. readyForInput
 * and readyForOutput admit a transfer only with the neighbour stored in nextInput or nextOutput.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.events.InputPositioningFinishedEvent;
import com.dalmelix.simulation.events.OutputPositioningFinishedEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.LastInputTimeComparator;
import com.dalmelix.simulation.utils.MathUtils;
import com.dalmelix.simulation.utils.TT08xxUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Runtime progress of the state machine is left out of JSON serialization.
 */
@JsonIgnoreProperties({ "shuttleState", "movedBack" })
public class TT08xxPalletShuttle extends TT08xxPalletConveyor implements IPositioner {

	private static final long serialVersionUID = 1L;

	// Travel axis, restricted to "x" or "y"; it also keys the position mapping built in onReset.
	protected String orientation = "x";

	protected double travelSpeed = 2; // m/s

	// Used for both acceleration and deceleration when moveShuttle computes travel time.
	protected double travelAcceleration = 1; // m/s^2

	// Dwell after each arrival at an input or output before a transfer is allowed.
	protected int positioningTime = 1000; // ms

	// Port the shuttle returns to when nothing is waiting; the default is -1.
	protected int initialInputPort = -1;

	@RuntimeState
	protected transient PalletShuttleState shuttleState;

	@RuntimeState
	protected transient Entity nextInput;

	@RuntimeState
	protected transient Entity nextOutput;

	@RuntimeState
	protected transient boolean movedBack;

	// Scratch list, cleared and refilled on every nextInputPort call.
	protected transient List<Entity> candidates;

	// Built on reset from the linked entities along the travel axis; getPosition reads it for the
	// OPC UA position value.
	protected transient Map<Entity, Integer> positions;

	// Set only when a move completes, by copying nextPosition in onMoved.
	@RuntimeState
	protected transient Entity currentPosition;

	@RuntimeState
	protected transient Entity nextPosition;

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();

		setStringProperty("orientation", orientation, new String[] { "x", "y" }, "Shuttle");
		setDoubleProperty("travelSpeed", travelSpeed, 0.01, "Shuttle");
		setDoubleProperty("travelAcceleration", travelAcceleration, 0.0, "Shuttle");
		setIntegerProperty("positioningTime", positioningTime, 0, "Shuttle");
		setIntegerProperty("initialInputPort", initialInputPort, -1, "Shuttle");
	}

	@Override
	public void onPropertiesChanged() {
		orientation = getStringProperty("orientation");
		travelSpeed = getDoubleProperty("travelSpeed");
		travelAcceleration = getDoubleProperty("travelAcceleration");
		positioningTime = getIntegerProperty("positioningTime");
		initialInputPort = getIntegerProperty("initialInputPort");

		super.onPropertiesChanged();
	}

	@Override
	public Object clone() {
		try {
			return (TT08xxPalletShuttle) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}

		return null;
	}

	@Override
	public void onRotateLeft() {
		double oldSizex = sizex;
		double oldSizey = sizey;

		sizex = oldSizey;
		sizey = oldSizex;

		// A quarter turn in either direction swaps the footprint and the travel axis, so both
		// rotate handlers do the same thing.
		if (orientation.equals("x")) {
			orientation = "y";
		} else if (orientation.equals("y")) {
			orientation = "x";
		}

		// Republishes the attributes so the property values reflect the swapped sizes and
		// orientation.
		onAttributesChanged();
	}

	@Override
	public void onRotateRight() {
		double oldSizex = sizex;
		double oldSizey = sizey;

		sizex = oldSizey;
		sizey = oldSizex;

		if (orientation.equals("x")) {
			orientation = "y";
		} else if (orientation.equals("y")) {
			orientation = "x";
		}

		onAttributesChanged();
	}

	@Override
	public void onReset() {
		super.onReset();

		shuttleState = PalletShuttleState.IDLE;
		nextInput = null;
		nextOutput = null;
		candidates = new ArrayList<>();
		// Computed from the links present at reset time, so a relinked layout only changes the
		// position values after the next reset.
		positions = CoreUtils.getMappedEntitiesByPos(getLinked(), orientation);
		currentPosition = null;
		nextPosition = null;
		// Starting as true keeps an idle shuttle from travelling to the initial port before it has
		// ever moved.
		movedBack = true;
	}

	@Override
	public void onInput(Entity input, Item item) {
		nextInput = null;
		// The next onTrigger sees AFTER_INPUT and plans the move to an output.
		shuttleState = PalletShuttleState.AFTER_INPUT;

		super.onInput(input, item);
	}

	@Override
	public void onOutput(Entity output, Item item) {
		nextOutput = null;
		// Back to IDLE, so the next trigger looks for a new input or the way home.
		shuttleState = PalletShuttleState.IDLE;

		super.onOutput(output, item);
	}

	@Override
	public void startTransportMovementTimeout(Pallet pallet) {
		// only start transport movement timeout for first output
		if (shuttleState == PalletShuttleState.READY_FOR_OUTPUT) {
			super.startTransportMovementTimeout(pallet);
		}
	}

	@Override
	public void onDeviatingCompletion(Item item) {
		// only set deviating completion for first output
		if (shuttleState == PalletShuttleState.READY_FOR_OUTPUT) {
			super.onDeviatingCompletion(item);
		} else {
			logDebug("onDeviatingCompletion for " + item.getId() + " but shuttle not READY_FOR_OUTPU");
		}
	}

	@Override
	public void onTrigger(Entity from) {
		// The state blocks are separate ifs, not else-ifs, so a state set in one block can be
		// handled by a later block in the same call.
		if (shuttleState == PalletShuttleState.IDLE) {
			int nextInputPort = nextInputPort();

			// A return of -1 means no neighbour currently has a pallet ready for this shuttle.
			if (nextInputPort != -1) {
				nextInput = getInputEntity(nextInputPort);

				core.logInfo(this, "moving to input entity " + nextInput);

				shuttleState = PalletShuttleState.MOVING_TO_INPUT;
				moveShuttle(nextInput);
			} else if (!movedBack) {
				// no further inputs waiting, return to initial entity

				Entity initialInput = getInputEntity(initialInputPort);
				// If no entity is found, movedBack stays false and each later idle trigger with no
				// waiting input tries the return again.
				if (initialInput != null) {
					core.logInfo(this, "moving back to initial input entity " + initialInput);

					shuttleState = PalletShuttleState.MOVING_BACK;
					moveShuttle(initialInput);
				}
			}
		}

		if (shuttleState == PalletShuttleState.READY_FOR_INPUT) {
			// Only nextInput can deliver, because readyForInput compares against it.
			triggerInputs(); // passthrough to actual input
		}

		if (shuttleState == PalletShuttleState.AFTER_INPUT) {
			int nextOutputPort = nextOutputPort();

			if (nextOutputPort != -1) {
				nextOutput = getOutputEntity(nextOutputPort);

				core.logInfo(this, "moving to output entity " + nextOutput);

				shuttleState = PalletShuttleState.MOVING_TO_OUTPUT;
				moveShuttle(nextOutput);
			}
		}

		if (shuttleState == PalletShuttleState.READY_FOR_OUTPUT) {
			// The output is re-evaluated on every trigger while the shuttle is waiting at an
			// output.
			int nextOutputPort = nextOutputPort();

			if (nextOutputPort != -1) {
				Entity previousOutput = nextOutput;
				nextOutput = getOutputEntity(nextOutputPort);

				// Same target, or none recorded: hand over to the conveyor's trigger logic. A
				// changed target, for example A switching to B, sends the shuttle travelling
				// again, followed by a new positioning dwell.
				if (previousOutput == null || previousOutput.equals(nextOutput)) {
					// we can continue here for direct ready signal
					super.onTrigger(from);
				} else {
					// need to move before ready for other output
					core.logInfo(this, "moving to output entity " + nextOutput);

					shuttleState = PalletShuttleState.MOVING_TO_OUTPUT;
					moveShuttle(nextOutput);
				}
			}
		}
	}

	public void moveShuttle(Entity entity) {
		nextPosition = entity;

		// The shuttle takes the target's layer as soon as the move starts, not when it arrives.
		layer = entity.getLayer();

		double startx = getInterpolatedPosx();
		double starty = getInterpolatedPosy();
		double startz = getInterpolatedPosz();

		// Only the coordinate on the travel axis changes; the other axis and z stay where they
		// are.
		double stopx = orientation.equals("x") ? entity.getInterpolatedPosx() : startx;
		double stopy = orientation.equals("y") ? entity.getInterpolatedPosy() : starty;
		double stopz = startz;

		// One of the two differences is always zero, so the sum is the signed travel distance. For
		// example, on axis x, moving from 2.0 to 5.5 gives 3.5.
		double distance = (stopx - startx) + (stopy - starty);

		// The motion time in seconds is scaled to milliseconds and truncated. For 3.5 with speed 2
		// and acceleration 1, this is motionTime(3.5, 2, 1, 1) × 1000.
		long time = (long) (MathUtils.motionTime(Math.abs(distance), travelSpeed, travelAcceleration, travelAcceleration)
				* 1000.0);

		moveEntity(stopx, stopy, stopz, time);
	}

	@Override
	public void onMoved(double x, double y, double z) {
		super.onMoved(x, y, z);

		// The arrival position becomes current, and nextPosition is cleared until the next move.
		currentPosition = nextPosition;
		nextPosition = null;

		if (shuttleState == PalletShuttleState.MOVING_BACK) {
			// Homing is finished, so the shuttle goes idle and re-triggers itself to look for
			// waiting inputs.
			movedBack = true;
			shuttleState = PalletShuttleState.IDLE;

			triggerEntity(); // check for new inputs
		} else if (shuttleState == PalletShuttleState.MOVING_TO_INPUT) {
			// Clearing movedBack makes the next idle period with no input send the shuttle home.
			movedBack = false;

			// do some positioning at input
			core.logInfo(this, "start positioning for input");

			InputPositioningFinishedEvent event = new InputPositioningFinishedEvent();
			// The event, bound to this positioner, ends the dwell positioningTime ms later. Its
			// callback moves the shuttle to READY_FOR_INPUT.
			event.setTime(core.now() + positioningTime);
			event.setPositioner(this);
			core.addEvent(event);
		} else if (shuttleState == PalletShuttleState.MOVING_TO_OUTPUT) {
			movedBack = false;

			// do some positioning at output
			core.logInfo(this, "start positioning for output");

			OutputPositioningFinishedEvent event = new OutputPositioningFinishedEvent();
			// Same dwell at the output; its callback moves the shuttle to READY_FOR_OUTPUT.
			event.setTime(core.now() + positioningTime);
			event.setPositioner(this);
			core.addEvent(event);
		}

		// Runs after every arrival, including homing, so the published position follows each move.
		handleOpcuaStatusUpdate(); // initiate OPCUA updates after moving
	}

	@Override
	public void onInputPositioningFinished(Entity entity, Item item) {
		shuttleState = PalletShuttleState.READY_FOR_INPUT;

		triggerEntity();
	}

	@Override
	public void onOutputPositioningFinished(Entity entity, Item item) {
		shuttleState = PalletShuttleState.READY_FOR_OUTPUT;

		// The state is set first, so the READY_FOR_OUTPUT gate in startTransportMovementTimeout
		// passes. The pallet held on the shuttle is the one timed.
		startTransportMovementTimeout((Pallet) getFirstItem());

		triggerEntity();
	}

	@Override
	public void handleOpcuaStatusUpdate() {
		super.handleOpcuaStatusUpdate();

		if (canHandleOpcuaUpdates()) {
			ConnectorOPCUA opcua = controller.getOpcua();
			// The position is written only when OPC UA updates are enabled and the server reports
			// at least LIGHTHOUSE2_1.
			if (opcua.isLighthouseVersionOrAbove(ConnectorOPCUA.LIGHTHOUSE2_1)) {
				String systemNode = controller.getOpcuaSystemPrefix();

				// The unit number is zero-padded to four digits; unit 42 gives
				// "CvStore.0042.CurrentPosition".
				String currentPositionNode = systemNode
						+ String.format("CvStore.%04d.CurrentPosition", conveyorUnit);
				opcua.writeUnsignedByte(currentPositionNode, getPosition(currentPosition));
			}
		}
	}

	// Returns the 1-based mapped index, so index 0 yields 1. Returns 0 for an entity the map does
	// not contain.
	public int getPosition(Entity entity) {
		Integer result = positions.get(entity);
		if (result != null) {
			return result + 1;
		}

		return 0;
	}

	@Override
	public boolean isUtilized() {
		// Counts as busy in every non-idle state, including an empty trip back to the initial
		// port.
		return super.isUtilized() || shuttleState != PalletShuttleState.IDLE;
	}

	@Override
	public boolean readyForInput(Entity input, Item item) {
		if (!isError() && !hasItem() && !item.isMoving() && !inTransfer()
				&& shuttleState == PalletShuttleState.READY_FOR_INPUT && nextInput == input) {
			return true;
		}

		return false;
	}

	@Override
	public boolean readyForOutput(Entity output, Item item) {
		if (!isError() && hasItem(item) && !item.isMoving() && !inTransfer()
				&& shuttleState == PalletShuttleState.READY_FOR_OUTPUT && nextOutput == output) {
			return true;
		}

		return false;
	}

	@Override
	public boolean readyForExternalInput(Item item) {
		// External transfers are always refused; pallets enter and leave only through the
		// shuttle's own neighbour selection.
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

	@Override
	public Color getBackgroundColor() {
		if (isMoving()) {
			return core.entityBusyColor;
		}

		// Travelling shows as busy through the state as well as through isMoving.
		if (shuttleState == PalletShuttleState.MOVING_TO_INPUT || shuttleState == PalletShuttleState.MOVING_TO_OUTPUT) {
			return core.entityBusyColor;
		}

		return super.getBackgroundColor();
	}

	@Override
	public String getToolTip() {
		return super.getToolTip() + "<br>shuttleState=" + getShuttleState();
	}

	// Collects inputs that are single- or multi-place conveyors holding a pallet. An input
	// qualifies if it is ready to hand its pallet to this shuttle, or if it is a turntable or lift
	// whose next output is this shuttle. The candidates are sorted by last input time, and the
	// port of the first is returned, or -1 when none qualify.
	public int nextInputPort() {
		candidates.clear();

		for (Entity input : inputs) {
			if (TT08xxUtils.isSingleOrMultiPlaceConveyor(input) && input.hasItem()) {
				if (input.readyForOutput(this, input.getFirstItem())) {
					// regular conveyors don't have a next check or it's already checked with
					// readyForOutput()
					candidates.add(input);
				} else if (input instanceof TT08xxPalletTurnTable) {
					// turntables add a next check
					TT08xxPalletTurnTable turntable = (TT08xxPalletTurnTable) input;
					// Uses this shuttle's equals against the turntable's chosen output.
					if (equals(turntable.getNextOutput())) {
						candidates.add(input);
					}
				} else if (input instanceof TT08xxPalletLift) {
					// lifts add a next check
					TT08xxPalletLift lift = (TT08xxPalletLift) input;
					if (equals(lift.getNextOutput())) {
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

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public double getTravelSpeed() {
		return travelSpeed;
	}

	public void setTravelSpeed(double travelSpeed) {
		this.travelSpeed = travelSpeed;
	}

	public double getTravelAcceleration() {
		return travelAcceleration;
	}

	public void setTravelAcceleration(double travelAcceleration) {
		this.travelAcceleration = travelAcceleration;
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

	public PalletShuttleState getShuttleState() {
		return shuttleState;
	}

	public void setShuttleState(PalletShuttleState shuttleState) {
		this.shuttleState = shuttleState;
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

	// Ordering used to choose among several waiting inputs.
	private static final Comparator<Entity> INPUTTIME_COMPARATOR = new LastInputTimeComparator<>();

}
