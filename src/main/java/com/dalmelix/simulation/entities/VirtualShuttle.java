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

/**
 * A shuttle entity. Can be flexibly linked to inputs and outputs and moves for
 * each product along the inputs and outputs. The shuttle-movement works like
 * this: A shuttle has a base (its initial position on an input) For each
 * input-product one traveling + positioning time for entering the product This
 * is repeated for all outstanding input products that are ready One traveling +
 * positioning time for the output products This is repeated for all
 * outstanding output products One traveling time for re-positioning the
 * shuttle back to the inputs
 */
public class VirtualShuttle extends VirtualConveyor implements IPositioner {

	private static final long serialVersionUID = 1L;

	/**
	 * orientation (x or y)
	 */
	protected String orientation = "x";

	/**
	 * travel speed
	 */
	protected double travelSpeed = 1.0;

	/**
	 * travel acceleration
	 */
	protected double travelAcceleration = 1.0;

	/**
	 * time for positioning the shuttle for input or output
	 */
	protected int positioningTime = 1000;

	/**
	 * initial input port
	 */
	protected int initialInputPort = -1;

	/**
	 * current state of the shuttle
	 */
	protected transient VirtualShuttleState shuttleState;

	/**
	 * next input
	 */
	protected transient Entity nextInput;

	/**
	 * next output
	 */
	protected transient Entity nextOutput;

	/**
	 * flag for whether shuttle has moved back
	 */
	protected transient boolean movedBack;

	/**
	 * list of candidates (input entities)
	 */
	protected transient List<Entity> candidates;

	/**
	 * {@inheritDoc}
	 */
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setStringProperty("orientation", orientation, new String[] { "x", "y" }, "Shuttle");
		setDoubleProperty("travelSpeed", travelSpeed, 0.01, "Shuttle");
		setDoubleProperty("travelAcceleration", travelAcceleration, 0.0, "Shuttle");
		setIntegerProperty("positioningTime", positioningTime, 0, "Shuttle");
		setIntegerProperty("initialInputPort", initialInputPort, -1, "Shuttle");
	}

	/**
	 * {@inheritDoc}
	 */
	public void onPropertiesChanged() {
		orientation = getStringProperty("orientation");
		travelSpeed = getDoubleProperty("travelSpeed");
		travelAcceleration = getDoubleProperty("travelAcceleration");
		positioningTime = getIntegerProperty("positioningTime");
		initialInputPort = getIntegerProperty("initialInputPort");
		// Own fields are read before the superclass handles its properties.
		super.onPropertiesChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	public Object clone() {
		try {
			// This is a shallow copy. On failure the error is logged and null is returned.
			return (VirtualShuttle) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void onReset() {
		super.onReset();
		shuttleState = VirtualShuttleState.IDLE;
		nextInput = null;
		nextOutput = null;
		candidates = new ArrayList<Entity>();
		// The shuttle starts at its base, so no return trip is needed until it has served a port.
		movedBack = true;
	}

	/**
	 * {@inheritDoc}
	 */
	public void onInput(Entity input, Item item) {
		// readyForInput accepts only the input equal to nextInput. Clearing it here means no
		// second item is taken before the shuttle reaches an output.
		nextInput = null;
		shuttleState = VirtualShuttleState.AFTER_INPUT;
		super.onInput(input, item);
	}

	/**
	 * {@inheritDoc}
	 */
	public void onOutput(Entity output, Item item) {
		// Returning to IDLE lets the next trigger pick another input or start the move back.
		nextOutput = null;
		shuttleState = VirtualShuttleState.IDLE;
		super.onOutput(output, item);
	}

	/**
	 * {@inheritDoc}
	 */
	public void onTrigger(Entity from) {
		// shuttle is idle, check for input entries
		if (shuttleState == VirtualShuttleState.IDLE) {
			int nextInputPort = nextInputPort();
			if (nextInputPort != -1) {
				nextInput = getInputEntity(nextInputPort);
				core.logInfo(this, "moving to input entity " + nextInput);
				shuttleState = VirtualShuttleState.MOVING_TO_INPUT;
				moveShuttle(nextInput);
			}
			// no input entries, check if we have to re-position to our initial input
			// entity
			else {
				// If getInputEntity gives no entity for initialInputPort, the shuttle stays put
				// and movedBack stays false. The check then repeats on every idle trigger.
				if (!movedBack) {
					Entity initialInput = getInputEntity(initialInputPort);
					if (initialInput != null) {
						core.logInfo(this, "moving back to initial input entity " + initialInput);
						shuttleState = VirtualShuttleState.MOVING_BACK;
						moveShuttle(initialInput);
					}
				}
			}
		}

		// ready for input
		if (shuttleState == VirtualShuttleState.READY_FOR_INPUT) {
			triggerInputs();
		}

		// input finished => move to output (if exists)
		if (shuttleState == VirtualShuttleState.AFTER_INPUT) {
			// With no output port available, the state stays AFTER_INPUT and the item waits on the
			// shuttle until a later trigger finds one.
			int nextOutputPort = nextOutputPort();
			if (nextOutputPort != -1) {
				nextOutput = getOutputEntity(nextOutputPort);
				core.logInfo(this, "moving to output entity " + nextOutput);
				shuttleState = VirtualShuttleState.MOVING_TO_OUTPUT;
				moveShuttle(nextOutput);
			}
		}

		// ready for output...
		if (shuttleState == VirtualShuttleState.READY_FOR_OUTPUT) {
			// The conveyor hands the item out here, but readyForOutput accepts only nextOutput.
			super.onTrigger(from);
		}
	}

	/**
	 * move the shuttle to the specified entity (i.e. input / output port)
	 * 
	 * @param entity
	 *            the entity (input / output)
	 */
	public void moveShuttle(Entity entity) {
		// The shuttle takes the target's layer before moving, so it sits on the same layer as the
		// port it serves.
		layer = entity.getLayer();
		double startx = getInterpolatedPosx();
		double starty = getInterpolatedPosy();
		double startz = getInterpolatedPosz();
		// Only the orientation axis follows the target; the other axis and z keep the current
		// position. Any orientation other than "x" or "y" leaves x and y unchanged.
		double stopx = orientation.equals("x") ? entity.getInterpolatedPosx() : startx;
		double stopy = orientation.equals("y") ? entity.getInterpolatedPosy() : starty;
		double stopz = startz;
		// Only the axis named by orientation differs between start and stop, so this sum is the
		// signed travel along that axis. Example: orientation "x", start x 2.0, target x 7.0 gives
		// 5.0. The sign is dropped below.
		double distance = (stopx - startx) + (stopy - starty);
		// The motion time is scaled to milliseconds and truncated by the cast. The same
		// acceleration value serves for speeding up and for slowing down.
		long time = (long) (MathUtils.motionTime(Math.abs(distance), travelSpeed, travelAcceleration,
				travelAcceleration) * 1000.0);
		moveEntity(stopx, stopy, stopz, time);
	}

	/**
	 * {@inheritDoc}
	 */
	public void onMoved(double x, double y, double z) {
		super.onMoved(x, y, z);

		// shuttle moved back
		if (shuttleState == VirtualShuttleState.MOVING_BACK) {
			movedBack = true;
			shuttleState = VirtualShuttleState.IDLE;
			triggerEntity();
		}
		// shuttle moved to input position
		else if (shuttleState == VirtualShuttleState.MOVING_TO_INPUT) {
			// setup positioning finished event
			movedBack = false;
			core.logInfo(this, "start positioning for input");
			InputPositioningFinishedEvent event = new InputPositioningFinishedEvent();
			event.setTime(core.now() + positioningTime);
			event.setPositioner(this);
			core.addEvent(event);
		}
		// shuttle moved to output position
		else if (shuttleState == VirtualShuttleState.MOVING_TO_OUTPUT) {
			// setup positioning finished event
			movedBack = false;
			core.logInfo(this, "start positioning for output");
			OutputPositioningFinishedEvent event = new OutputPositioningFinishedEvent();
			event.setTime(core.now() + positioningTime);
			event.setPositioner(this);
			core.addEvent(event);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void onInputPositioningFinished(Entity entity, Item item) {
		// The trigger lets onTrigger reach the READY_FOR_INPUT block and call triggerInputs.
		shuttleState = VirtualShuttleState.READY_FOR_INPUT;
		triggerEntity();
	}

	/**
	 * {@inheritDoc}
	 */
	public void onOutputPositioningFinished(Entity entity, Item item) {
		shuttleState = VirtualShuttleState.READY_FOR_OUTPUT;
		triggerEntity();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isUtilized() {
		// Every state other than IDLE counts as utilized, including MOVING_BACK and the
		// positioning waits.
		return super.isUtilized() || (shuttleState != VirtualShuttleState.IDLE);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean readyForInput(Entity input, Item item) {
		// The input is compared by reference with nextInput, so only the input that was chosen can
		// hand over an item.
		if ((!isError()) && (!hasItem()) && (!item.isMoving()) && (!inTransfer())
				&& (shuttleState == VirtualShuttleState.READY_FOR_INPUT) && (nextInput == input)) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean readyForOutput(Entity output, Item item) {
		if ((!isError()) && (hasItem(item)) && (!item.isMoving()) && (!inTransfer())
				&& (shuttleState == VirtualShuttleState.READY_FOR_OUTPUT) && (nextOutput == output)) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean readyForExternalInput(Item item) {
		// Items reach the shuttle only through its linked ports, never from outside.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean readyForExternalOutput(Item item) {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public Color getBackgroundColor() {
		if (isMoving()) {
			return core.entityBusyColor;
		}
		if (shuttleState == VirtualShuttleState.MOVING_TO_INPUT) {
			return core.entityBusyColor;
		}
		if (shuttleState == VirtualShuttleState.MOVING_TO_OUTPUT) {
			return core.entityBusyColor;
		}
		return super.getBackgroundColor();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getToolTip() {
		return super.getToolTip() + "<br>shuttleState=" + getShuttleState();
	}

	/**
	 * determine the input port we should select the next input from
	 * 
	 * @return the input port or -1 if no input is ready
	 */
	public int nextInputPort() {
		// find eligible candidates
		candidates.clear();
		for (Entity input : inputs) {
			if ((input.hasItem()) && (input.readyForOutput(this, input.getFirstItem()))) {
				candidates.add(input);
			}
		}

		// if we have any candidates return the first one ordered by last input time
		if (!candidates.isEmpty()) {
			// The ready input that comes first under LastInputTimeComparator is served next.
			Collections.sort(candidates, INPUTTIME_COMPARATOR);
			return getInputPort(candidates.get(0));
		}
		return -1;
	}

	/**
	 * @return the orientation
	 */
	public String getOrientation() {
		return orientation;
	}

	/**
	 * @param orientation
	 *            the orientation to set
	 */
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	/**
	 * @return the travelSpeed
	 */
	public double getTravelSpeed() {
		return travelSpeed;
	}

	/**
	 * @param travelSpeed
	 *            the travelSpeed to set
	 */
	public void setTravelSpeed(double travelSpeed) {
		this.travelSpeed = travelSpeed;
	}

	/**
	 * @return the travelAcceleration
	 */
	public double getTravelAcceleration() {
		return travelAcceleration;
	}

	/**
	 * @param travelAcceleration
	 *            the travelAcceleration to set
	 */
	public void setTravelAcceleration(double travelAcceleration) {
		this.travelAcceleration = travelAcceleration;
	}

	/**
	 * @return the positioningTime
	 */
	public int getPositioningTime() {
		return positioningTime;
	}

	/**
	 * @param positioningTime
	 *            the positioningTime to set
	 */
	public void setPositioningTime(int positioningTime) {
		this.positioningTime = positioningTime;
	}

	/**
	 * @return the initialInputPort
	 */
	public int getInitialInputPort() {
		return initialInputPort;
	}

	/**
	 * @param initialInputPort
	 *            the initialInputPort to set
	 */
	public void setInitialInputPort(int initialInputPort) {
		this.initialInputPort = initialInputPort;
	}

	/**
	 * @return the shuttleState
	 */
	public VirtualShuttleState getShuttleState() {
		return shuttleState;
	}

	/**
	 * @param shuttleState
	 *            the shuttleState to set
	 */
	public void setShuttleState(VirtualShuttleState shuttleState) {
		this.shuttleState = shuttleState;
	}

	/**
	 * @return the nextInput
	 */
	public Entity getNextInput() {
		return nextInput;
	}

	/**
	 * @param nextInput
	 *            the nextInput to set
	 */
	public void setNextInput(Entity nextInput) {
		this.nextInput = nextInput;
	}

	/**
	 * @return the nextOutput
	 */
	public Entity getNextOutput() {
		return nextOutput;
	}

	/**
	 * @param nextOutput
	 *            the nextOutput to set
	 */
	public void setNextOutput(Entity nextOutput) {
		this.nextOutput = nextOutput;
	}

	/**
	 * @return the movedBack
	 */
	public boolean isMovedBack() {
		return movedBack;
	}

	/**
	 * @param movedBack
	 *            the movedBack to set
	 */
	public void setMovedBack(boolean movedBack) {
		this.movedBack = movedBack;
	}

	/**
	 * @return the candidates
	 */
	public List<Entity> getCandidates() {
		return candidates;
	}

	/**
	 * @param candidates
	 *            the candidates to set
	 */
	public void setCandidates(List<Entity> candidates) {
		this.candidates = candidates;
	}

	/**
	 * orders the input candidates by their last input time
	 */
	private static final Comparator<Entity> INPUTTIME_COMPARATOR = new LastInputTimeComparator<Entity>();

}
