package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.ITurner;
import com.dalmelix.simulation.events.TurnedEvent;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.DoubleProperty;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Graphics;

/**
 * A simple turntable model with up to three input and three output ports. The turntable turns to a configured angle
 * for each input port and for each combination of input and output port.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class CsMoverPluginTurntable extends AbstractCsSinglePlaceMoverPlugin { 
	/**
	 * Changing this value makes streams written with the previous value unreadable by Java
	 * serialization.
	 */
	private static final long serialVersionUID = 1L;
	public static final String TURN_CLOCKWISE = "CLOCKWISE";
	public static final String TURN_ANTICLOCKWISE = "ANTICLOCKWISE";
	public static final String TURN_AUTO = "AUTO";
	@DoubleProperty(category = "SDXP Turntable")
	@PropertyTooltip("rotation speed in degrees per second.<br>Used for computing rotation time")
	protected double speed = 18;

	@BooleanProperty(category = "SDXP Turntable")
	@PropertyTooltip("PLC internal: keep the turntable free if the designated output conveyor is not available.<br>Only relevant for a turntable with several inputs and outputs.\n")
	protected boolean keepTurntableFree;

	/**
	 * A negative value means no turn-back port. onReset also uses this port as the starting angle.
	 */
	@IntegerProperty(category = "SDXP Turntable")
	@PropertyTooltip("optional input port number which the turntable will rotate back to automatically after transport.<br>default: -1 = no turn back")
	protected int initialInputPort = -1;

	/** angle to turn to for an item coming in from the given input port */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@DoubleProperty(category = "SDXP Turntable")
	@PropertyTooltip("angle (degrees) to turn to for an incoming item from input port 0")
	protected double inputRotationTo0;
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@DoubleProperty(category = "SDXP Turntable")
	@PropertyTooltip("angle (degrees) to turn to for an incoming item from input port 1")
	protected double inputRotationTo1;
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@DoubleProperty(category = "SDXP Turntable")
	@PropertyTooltip("angle (degrees) to turn to for an incoming item from input port 2")
	protected double inputRotationTo2;

	/** angle to turn to from the input port (first number in the name) to the output port (second number in the name) */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@DoubleProperty(category = "SDXP Turntable")
	@PropertyTooltip("angle (degrees) to turn for an outgoing item from input port 0 to output port 0")
	protected double outputRotationFrom0to0;
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@DoubleProperty(category = "SDXP Turntable")
	@PropertyTooltip("angle (degrees) to turn for an outgoing item from input port 0 to output port 1")
	protected double outputRotationFrom0to1;
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@DoubleProperty(category = "SDXP Turntable")
	@PropertyTooltip("angle (degrees) to turn for an outgoing item from input port 0 to output port 2")
	protected double outputRotationFrom0to2;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@DoubleProperty(category = "SDXP Turntable")
	@PropertyTooltip("angle (degrees) to turn for an outgoing item from input port 1 to output port 0")
	protected double outputRotationFrom1to0;
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@DoubleProperty(category = "SDXP Turntable")
	@PropertyTooltip("angle (degrees) to turn for an outgoing item from input port 1 to output port 1")
	protected double outputRotationFrom1to1;
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@DoubleProperty(category = "SDXP Turntable")
	@PropertyTooltip("angle (degrees) to turn for an outgoing item from input port 1 to output port 2")
	protected double outputRotationFrom1to2;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@DoubleProperty(category = "SDXP Turntable")
	@PropertyTooltip("angle (degrees) to turn for an outgoing item from input port 2 to output port 0")
	protected double outputRotationFrom2to0;
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@DoubleProperty(category = "SDXP Turntable")
	@PropertyTooltip("angle (degrees) to turn for an outgoing item from input port 2 to output port 1")
	protected double outputRotationFrom2to1;
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@DoubleProperty(category = "SDXP Turntable")
	@PropertyTooltip("angle (degrees) to turn for an outgoing item from input port 2 to output port 2")
	protected double outputRotationFrom2to2;

	// runtime variables
	@RuntimeState
	protected transient boolean clockwise;
	@RuntimeState
	protected transient double currentTurnRotation;
	@RuntimeState
	protected transient double startTurnRotation;
	@RuntimeState
	protected transient double stopTurnRotation;
	@RuntimeState
	protected transient long startTurnTime;
	@RuntimeState
	protected transient long stopTurnTime;
	// rotation of the item at the start and the end of a turn
	@RuntimeState
	protected transient double itemStartTurnRotation;
	@RuntimeState
	protected transient double itemStopTurnRotation;
	@RuntimeState
	protected transient int lastInputPort;

	/**
	 * This defaults to true, so the base readiness check applies unless it is switched off.
	 */
	public CsMoverPluginTurntable() {
		keepTurntableFree = true;
	}

	@Override
	public String getOrientation() {
		return "";
	}

	@Override
	public double getSpeed() {
		return speed;
	}

	/**
	 * Turn time in turn() comes from distance and speed only, so there is no acceleration phase.
	 */
	@Override
	public double getAcceleration() {
		// ignored
		return 0;
	}

	@Override
	public int getPositioningTime() {
		// ignored
		return 0;
	}

	@Override
	public int getInitialInputPort() {
		return initialInputPort;
	}

	public void setInitialInputPort(int initialInputPort) {
		this.initialInputPort = initialInputPort;
	}

	public boolean isKeepTurntableFree() {
		return keepTurntableFree;
	}

	public void setKeepTurntableFree(boolean keepTurntableFree) {
		this.keepTurntableFree = keepTurntableFree;
	}

	@Override
	public void onReset(AbstractSdxpConveyor _conveyor) {
		super.onReset(_conveyor);
		// lastInputPort -1 makes getOutputRotation return 0 until an item has entered.
		startTurnRotation = 0;
		stopTurnRotation = 0;
		startTurnTime = 0;
		stopTurnTime = 0;
		itemStartTurnRotation = 0;
		itemStopTurnRotation = 0;
		lastInputPort = -1;
		// set initial turn rotation
		if (initialInputPort >= 0) {
			currentTurnRotation = getTurnRotation(conveyor.getInputEntity(initialInputPort));
		} else if (!conveyor.getInputs().isEmpty()) {
			currentTurnRotation = getTurnRotation(conveyor.getInputs().get(0));
		}
	}

	@Override
	public boolean isSmartDirectionReadyForInput(Entity input, Item item) {
		// When this is off, input is always accepted, whatever the output side is doing.
		if(keepTurntableFree) {
			return super.isSmartDirectionReadyForInput(input, item);
		} else {
			return true;
		}
	}

	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		// memorize the port, where the item entered
		lastInputPort = conveyor.getInputPort(input);
	}

	/**
	 * Any port other than 0, 1 or 2, including -1, yields 0 degrees.
	 */
	public double getInputRotation(int inputport) {
		switch (inputport) {
		case 0:
			return inputRotationTo0;
		case 1:
			return inputRotationTo1;
		case 2:
			return inputRotationTo2;
		default:
			return 0;
		}
	}

	/**
	 * Get the rotation the turntable need to turn from incoming port to a specified output port.
	 * 
	 * @param inputPort
	 *            the numer of the input port
	 * @param outputPort
	 *            the number of the output port
	 * @return angle of rotation in degrees
	 */
	public double getOutputRotation(int inputPort, int outputPort) {
		// Any pair outside 0..2, such as lastInputPort -1 after a reset, yields 0 degrees.
		if (inputPort == 0 && outputPort == 0)
			return outputRotationFrom0to0;
		if (inputPort == 0 && outputPort == 1)
			return outputRotationFrom0to1;
		if (inputPort == 0 && outputPort == 2)
			return outputRotationFrom0to2;
		if (inputPort == 1 && outputPort == 0)
			return outputRotationFrom1to0;
		if (inputPort == 1 && outputPort == 1)
			return outputRotationFrom1to1;
		if (inputPort == 1 && outputPort == 2)
			return outputRotationFrom1to2;
		if (inputPort == 2 && outputPort == 0)
			return outputRotationFrom2to0;
		if (inputPort == 2 && outputPort == 1)
			return outputRotationFrom2to1;
		if (inputPort == 2 && outputPort == 2)
			return outputRotationFrom2to2;
		return 0;
	}

	public boolean isTurning() {
		return state == State.MOVING_TO_INPUT || state == State.MOVING_TO_OUTPUT || state == State.MOVING_BACK;
	}

	@Override
	public boolean isBusy() {
		// overrides busy interface to signal that a turntable is turning
		return isTurning();
	}

	@Override
	public void moveConveyor(AbstractSdxpConveyor entity) {
		// nextLocation must be set before turn(), because onTurned moves it to currentLocation. No
		// next input is offered while turning.
		nextLocation = entity;
		setNextInput(null);
		turn(entity);
	}

	public double getTurnRotation(Entity entity) {
		// The state must be set before turning. MOVING_TO_OUTPUT uses the input/output pair; every
		// other state uses the input angle.
		if (state == State.MOVING_TO_OUTPUT) {
			int outputPort = conveyor.getOutputPort(entity);
			conveyor.logDebug("turn from input " + lastInputPort + " to output " + outputPort);
			return getOutputRotation(lastInputPort, outputPort);
		} else { // any other state turns to an input
			int inputPort = conveyor.getInputPort(entity);
			conveyor.logDebug("turn to input " + inputPort);
			return getInputRotation(inputPort);
		}
	}

	/**
	 * Decides which way the table will turn.
	 * 
	 * @param turnRotation
	 *            target rotation
	 * @param entity
	 *            input/output entity, where to turn to
	 * @return true = clockwise, false = anti-clockwise
	 */
	public boolean isTurnClockwise(double turnRotation, Entity entity) {
		// base implementation, decided by start and stop rotation only
		return MathUtils.clockwise(startTurnRotation, stopTurnRotation);
	}

	public void turn(Entity entity) {
		startTurnRotation = currentTurnRotation;
		double turnRotation = getTurnRotation(entity);
		// Only the stop angle is normalized. isTurnClockwise still receives the raw configured
		// value.
		stopTurnRotation = MathUtils.normalizeAngle(turnRotation);
		Item item = conveyor.getFirstItem();
		if (item != null) {
			itemStartTurnRotation = item.getRotation();
			// The item turns by the same signed difference as the table, whatever the direction.
			// For example, start 90 and stop 0 turn the item by -90.
			itemStopTurnRotation = item.getRotation() + (stopTurnRotation - startTurnRotation);
		}
		clockwise = isTurnClockwise(turnRotation, entity);

		// The duration is in milliseconds and truncated. For example, 90 degrees at 18 degrees per
		// second gives 5000 ms.
		double distance = MathUtils.angleDistance(startTurnRotation, stopTurnRotation, clockwise);
		startTurnTime = getCore().now();
		long turnDuration = (long) (distance / speed * 1000);
		stopTurnTime = getCore().now() + turnDuration;
		conveyor.logInfo("turn " + turnRotation + " from " + startTurnRotation + " to " + stopTurnRotation + " "
				+ (clockwise ? "clockwise" : "anti-clockwise") + " takes " + turnDuration + "ms");

		// and create a "turned" event
		TurnedEvent event = new TurnedEvent();
		// The TurnedEvent fires exactly when the interpolation reaches its end.
		event.setTime(stopTurnTime);
		event.setTurner((ITurner) conveyor);
		event.setTurnRotation(stopTurnRotation);
		getCore().addEvent(event);
	}

	@Override
	public void onMoved(double x, double y, double z) {
		// The coordinates are ignored, because a turntable only rotates. Completion always uses
		// the planned stop angle.
		onTurned(stopTurnRotation);
	}

	public void onTurned(double turnRotation) {
		// These steps must run in this order: location and rotation first, then state, then the
		// item, and the trigger last, so the triggered conveyor sees the finished turn.
		currentLocation = nextLocation;
		currentTurnRotation = turnRotation;
		nextLocation = null;
		setNextInput(currentLocation);

		// set the state according to the next action
		if (state == State.MOVING_TO_INPUT) {
			movedBack = false;
			state = State.READY_FOR_INPUT;
		} else if (state == State.MOVING_TO_OUTPUT) {
			movedBack = false;
			state = State.READY_FOR_OUTPUT;
		} else if (state == State.MOVING_BACK) {
			movedBack = true;
			state = State.IDLE;
		}

		// finally rotate the item itself
		Item item = conveyor.getFirstItem();
		if (item != null) {
			// This snaps the item to its exact end angle and overrides whatever partial rotation
			// drawing applied.
			item.setRotation(itemStopTurnRotation);
		}

		// We know, that the turntable is turned and can now be moved. So lets trigger the conveyor
		conveyor.triggerEntity();
	}

	public double getInterpolatedTurnRotation() {
		if (!isTurning())
			return currentTurnRotation;
		double r1 = startTurnRotation;
		double r2 = stopTurnRotation;
		double t = getCore().now();
		double t1 = startTurnTime;
		double t2 = stopTurnTime;
		// f is the fraction of the turn time elapsed. With a zero-length turn, f is NaN or
		// infinite, so the comparison fails and r2 is returned.
		double f = (t - t1) / (t2 - t1);
		if (f < 1.f) {
			if (clockwise) {
				// On a clockwise wrap past 0 the angle keeps increasing past 360. For example, 350
				// to 10 runs 350..370 and is not normalized.
				if (r2 < r1)
					return r1 + f * (360 - (r1 - r2));
				return r1 + f * (r2 - r1);
			}
			// On an anticlockwise wrap the angle decreases below 0. For example, 10 to 350 runs
			// 10..-10.
			if (r2 > r1)
				return r1 - f * (360 - (r2 - r1));
			return r1 - f * (r1 - r2);
		}
		return r2;
	}

	/**
	 * Draw the turntable and rotated line to represent the actual position of the turntable.
	 * 
	 * @param g
	 *            the graphics object to draw with
	 * @param viewport
	 *            the viewport to transform the coordinates with
	 */
	public void onDrawTurntable(Graphics g, Viewport viewport) {
		double ox = conveyor.getInterpolatedPosx();
		double oy = conveyor.getInterpolatedPosy();
		int x1 = viewport.transformXToViewport(ox - conveyor.getSizex() / 2);
		int y1 = viewport.transformYToViewport(oy - conveyor.getSizey() / 2);
		int x2 = viewport.transformXToViewport(ox + conveyor.getSizex() / 2);
		int y2 = viewport.transformYToViewport(oy + conveyor.getSizey() / 2);
		// The circle fills the conveyor's footprint.
		g.drawOval(x1, y1, x2 - x1, y2 - y1);
		double turn = getInterpolatedTurnRotation();
		if (isTurning()) {
			Item item = conveyor.getFirstItem();
			if (item != null) {
				// During a turn the item's rotation only advances when the turntable is drawn.
				// onTurned sets the final value.
				item.setRotation(itemStartTurnRotation + (turn - startTurnRotation));
			}
		}
		// The indicator line runs from the centre to the edge of the circle inscribed in the
		// smaller side.
		double ln = Math.min(conveyor.getSizex(), conveyor.getSizey()) * 0.5f;
		// The point (ln, 0) is rotated by the current angle in local coordinates, then converted
		// to global ones.
		double rx = MathUtils.rotateX(ln, 0, 0, 0, turn);
		double ry = MathUtils.rotateY(ln, 0, 0, 0, turn);
		double dx = conveyor.transformToGlobalx(rx, ry, 0);
		double dy = conveyor.transformToGlobaly(rx, ry, 0);

		x1 = viewport.transformXToViewport(ox);
		y1 = viewport.transformYToViewport(oy);
		x2 = viewport.transformXToViewport(dx);
		y2 = viewport.transformYToViewport(dy);
		g.drawLine(x1, y1, x2, y2);
	}

	@Override
	public String toString() {
		// Before a conveyor is attached, this falls back to the plugin's own name.
		return (conveyor == null ? getName() : conveyor.toString()) + " [" + getClass().getSimpleName() + "]";
	}
}
