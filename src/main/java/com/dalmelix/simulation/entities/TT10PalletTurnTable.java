/*
 * Models a pallet turn table as a conveyor that rotates between ports, driven by a state machine
 * held in turnState. onTrigger walks the stages: it picks the input port whose waiting item
 * arrived earliest and turns to it, accepts the item (onInput), picks an output port and turns by
 * the matching output offset, hands the item off (onOutput), then either turns back to
 * initialTurnRotation or goes straight to IDLE. Each turn() queues a TurnedEvent at the computed
 * finish time, and onTurned moves the TURNING_* state to its settled successor and re-triggers the
 * entity. While a turn runs, drawing and the tooltip use a time-interpolated angle, and the
 * carried item's rotation follows the table.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.TurnedEvent;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Graphics;

public class TT10PalletTurnTable extends TT10PalletConveyor implements ITurner {

	private static final long serialVersionUID = 1L;

	// properties
	protected double initialTurnRotation = 0;
	/**
	 * When false, getOutputRotation returns 0 for every port pair, so the output turn targets the
	 * current angle.
	 */
	protected boolean autoTurn = true;
	/**
	 * When false, after an output the table stays where it is and returns to IDLE instead of
	 * turning to initialTurnRotation.
	 */
	protected boolean autoTurnBack = true;
	/**
	 * Divisor in turn(): the turn duration is angle distance / rotationSpeed * 1000, added to
	 * core.now().
	 */
	protected double rotationSpeed = 18;

	/**
	 * Offsets added to the current angle when turning toward input port 0, 1 or 2;
	 * getInputRotation returns 0 for any other port.
	 */
	protected double inputRotationTo0 = 0;
	protected double inputRotationTo1 = 0;
	protected double inputRotationTo2 = 0;

	/**
	 * Offset table indexed by the last input port (first digit) and the chosen output port (second
	 * digit), read by getOutputRotation and added to the current angle.
	 */
	protected double outputRotationFrom0to0 = 0;
	protected double outputRotationFrom0to1 = 0;
	protected double outputRotationFrom0to2 = 0;

	protected double outputRotationFrom1to0 = 0;
	protected double outputRotationFrom1to1 = 0;
	protected double outputRotationFrom1to2 = 0;

	protected double outputRotationFrom2to0 = 0;
	protected double outputRotationFrom2to1 = 0;
	protected double outputRotationFrom2to2 = 0;

	// variables
	protected transient boolean clockwise;
	/**
	 * Runtime state, transient so it is left out of serialization and rebuilt by onReset;
	 * currentTurnRotation changes only when a turn completes in onTurned.
	 */
	protected transient double currentTurnRotation;
	protected transient double startTurnRotation;
	/**
	 * Target of the active turn, already passed through MathUtils.normalizeAngle.
	 */
	protected transient double stopTurnRotation;
	/**
	 * Turn start and finish times on core.now()'s clock; stopTurnTime is capped at Long.MAX_VALUE.
	 */
	protected transient long startTurnTime;
	protected transient long stopTurnTime;
	/**
	 * Item angle at turn start and its target, shifted by the same delta as the table; set only
	 * when an item is on the table when turn() runs.
	 */
	protected transient double itemStartTurnRotation;
	protected transient double itemStopTurnRotation;
	/**
	 * Port index of the last accepted input, -1 after reset, used to select the output offset.
	 */
	protected transient int lastInputPort;
	protected transient PalletTurnTableState turnState;
	/**
	 * The single upstream and downstream entities allowed to transfer while READY_FOR_INPUT or
	 * READY_FOR_OUTPUT; each is cleared once its transfer happens.
	 */
	protected transient Entity nextInput;
	protected transient Entity nextOutput;

	/* Attributes */

	@Override
	public void onAttributesChanged() {
		// The parent's properties are registered first, then the turn table's, each under the
		// "Turn Table" group with the bounds given.
		super.onAttributesChanged();
		setDoubleProperty("initialTurnRotation", initialTurnRotation, -360, 360, "Turn Table");
		setBooleanProperty("autoTurn", autoTurn, "Turn Table");
		setBooleanProperty("autoTurnBack", autoTurnBack, "Turn Table");
		setDoubleProperty("rotationSpeed", rotationSpeed, 0, "Turn Table");
		setDoubleProperty("inputRotationTo0", inputRotationTo0, -360, 380, "Turn Table");
		setDoubleProperty("inputRotationTo1", inputRotationTo1, -360, 380, "Turn Table");
		setDoubleProperty("inputRotationTo2", inputRotationTo2, -360, 380, "Turn Table");
		setDoubleProperty("outputRotationFrom0to0", outputRotationFrom0to0, -360, 380, "Turn Table");
		setDoubleProperty("outputRotationFrom0to1", outputRotationFrom0to1, -360, 380, "Turn Table");
		setDoubleProperty("outputRotationFrom0to2", outputRotationFrom0to2, -360, 380, "Turn Table");
		setDoubleProperty("outputRotationFrom1to0", outputRotationFrom1to0, -360, 380, "Turn Table");
		setDoubleProperty("outputRotationFrom1to1", outputRotationFrom1to1, -360, 380, "Turn Table");
		setDoubleProperty("outputRotationFrom1to2", outputRotationFrom1to2, -360, 380, "Turn Table");
		setDoubleProperty("outputRotationFrom2to0", outputRotationFrom2to0, -360, 380, "Turn Table");
		setDoubleProperty("outputRotationFrom2to1", outputRotationFrom2to1, -360, 380, "Turn Table");
		setDoubleProperty("outputRotationFrom2to2", outputRotationFrom2to2, -360, 380, "Turn Table");
	}

	@Override
	public void onPropertiesChanged() {
		// Fields are refreshed before super.onPropertiesChanged runs, the reverse order of
		// onAttributesChanged.
		initialTurnRotation = getDoubleProperty("initialTurnRotation");
		autoTurn = getBooleanProperty("autoTurn");
		autoTurnBack = getBooleanProperty("autoTurnBack");
		rotationSpeed = getDoubleProperty("rotationSpeed");
		inputRotationTo0 = getDoubleProperty("inputRotationTo0");
		inputRotationTo1 = getDoubleProperty("inputRotationTo1");
		inputRotationTo2 = getDoubleProperty("inputRotationTo2");
		outputRotationFrom0to0 = getDoubleProperty("outputRotationFrom0to0");
		outputRotationFrom0to1 = getDoubleProperty("outputRotationFrom0to1");
		outputRotationFrom0to2 = getDoubleProperty("outputRotationFrom0to2");
		outputRotationFrom1to0 = getDoubleProperty("outputRotationFrom1to0");
		outputRotationFrom1to1 = getDoubleProperty("outputRotationFrom1to1");
		outputRotationFrom1to2 = getDoubleProperty("outputRotationFrom1to2");
		outputRotationFrom2to0 = getDoubleProperty("outputRotationFrom2to0");
		outputRotationFrom2to1 = getDoubleProperty("outputRotationFrom2to1");
		outputRotationFrom2to2 = getDoubleProperty("outputRotationFrom2to2");
		super.onPropertiesChanged();
	}

	@Override
	public Object clone() {
		try {
			// On failure the error is logged and null is returned, so callers must handle a null
			// copy.
			return (TT10PalletTurnTable) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onReset() {
		super.onReset();

		// The start angle is re-read from the property, so a reset returns the table to the
		// configured angle rather than wherever the last turn left it.
		initialTurnRotation = getDoubleProperty("initialTurnRotation");
		currentTurnRotation = initialTurnRotation;
		startTurnRotation = 0;
		stopTurnRotation = 0;
		startTurnTime = 0;
		stopTurnTime = 0;
		itemStartTurnRotation = 0;
		itemStopTurnRotation = 0;
		lastInputPort = -1;
		turnState = PalletTurnTableState.IDLE;
		nextInput = null;
		nextOutput = null;
	}

	@Override
	public void onInput(Entity input, Item item) {
		// The port is recorded before the parent handles the item, so the AFTER_INPUT stage of
		// onTrigger can pick the output offset for this input.
		lastInputPort = getInputPort(input);
		turnState = PalletTurnTableState.AFTER_INPUT;
		nextInput = null;

		super.onInput(input, item);
	}

	@Override
	public void onOutput(Entity output, Item item) {
		// Setting AFTER_OUTPUT before the parent call lets the next onTrigger start the turn back
		// or return to IDLE.
		turnState = PalletTurnTableState.AFTER_OUTPUT;
		nextOutput = null;

		super.onOutput(output, item);
	}

	/**
	 * The stage checks are separate ifs, not else-ifs, so when one block changes turnState, later
	 * blocks can act on the new state in the same call; a block whose inner condition fails leaves
	 * the state unchanged, e.g. IDLE with no ready input stays IDLE.
	 */
	@Override
	public void onTrigger(Entity from) {
		// IDLE => READY_FOR_INPUT: trigger for the next input
		if (turnState == PalletTurnTableState.IDLE) {
			int nextInputPort = nextInputPort();
			// -1 means no input holds a ready item; the table then stays IDLE until triggered
			// again.
			if (nextInputPort != -1) {
				nextInput = getInputEntity(nextInputPort);
				core.logInfo(this, "turning to input entity " + nextInput);
				turnState = PalletTurnTableState.TURNING_TO_INPUT;
				// Input turns are relative: with currentTurnRotation 90 and inputRotationTo1 = 90,
				// port 1 targets 180 before normalization.
				turn(currentTurnRotation + getInputRotation(nextInputPort));
			}
		}

		// READY_FOR_INPUT => AFTER_INPUT: triggered by the turned event, but we
		// trigger here
		if (turnState == PalletTurnTableState.READY_FOR_INPUT) {
			// Only asks the inputs to deliver; the state becomes AFTER_INPUT in onInput, and
			// readyForInput accepts nothing but nextInput.
			triggerInputs();
		}

		// AFTER_INPUT => READY_FOR_OUTPUT: input caused by the input item, we
		// need to determine the output port
		if (turnState == PalletTurnTableState.AFTER_INPUT) {
			// A -1 result leaves the state at AFTER_INPUT, so the item waits on the table until a
			// later trigger finds an output.
			int nextOutputPort = nextOutputPort();
			if (nextOutputPort != -1) {
				nextOutput = getOutputEntity(nextOutputPort);
				core.logInfo(this, "turning to output entity " + nextOutput);
				turnState = PalletTurnTableState.TURNING_TO_OUTPUT;
				// The output offset comes from the lastInputPort by outputPort table, e.g. input 1
				// to output 2 adds outputRotationFrom1to2.
				turn(currentTurnRotation + getOutputRotation(nextOutputPort));
			}
		}

		// READY_FOR_OUTPUT => AFTER_OUTPUT: triggered by the turned event, we
		// need to trigger output here
		if (turnState == PalletTurnTableState.READY_FOR_OUTPUT) {
			// The parent trigger performs the hand-off; readyForOutput lets it through only to
			// nextOutput.
			super.onTrigger(from);
		}

		// AFTER_OUTPUT => IDLE: output triggered, we need to turn back
		if (turnState == PalletTurnTableState.AFTER_OUTPUT) {
			if (autoTurnBack) {
				core.logInfo(this, "turning back to initial position");
				turnState = PalletTurnTableState.TURNING_BACK;
				// The turn back is absolute, to initialTurnRotation, unlike the relative input and
				// output turns.
				turn(initialTurnRotation);
			} else {
				turnState = PalletTurnTableState.IDLE;
				// Re-triggers so the IDLE block can look for the next input.
				triggerEntity();
			}
		}
	}

	/**
	 * Scans every item of every input and returns the port whose ready item has the smallest
	 * getLastInputTime, i.e. the longest waiting; ties keep the lower port because the comparison
	 * is strict, and -1 is returned when none is ready.
	 */
	public int nextInputPort() {
		long minTime = Long.MAX_VALUE;
		int minPort = -1;
		for (int i = 0; i < getInputs().size(); i++) {
			Entity input = getInputEntity(i);
			for (Item item : input.getItems()) {
				if (input.readyForOutput(this, item) && item.getLastInputTime() < minTime) {
					minTime = item.getLastInputTime();
					minPort = i;
				}
			}
		}
		return minPort;
	}

	public void turn(double turnRotation) {
		// The turn starts from the last settled angle, not the interpolated one.
		startTurnRotation = currentTurnRotation;
		stopTurnRotation = MathUtils.normalizeAngle(turnRotation);
		Item item = getFirstItem();
		if (item != null) {
			itemStartTurnRotation = item.getRotation();
			// The item moves by the raw difference of the two angles; e.g. start 350 and stop 10
			// give -340, the same heading as +20 modulo 360.
			itemStopTurnRotation = item.getRotation() + (stopTurnRotation - startTurnRotation);
		}

		clockwise = MathUtils.clockwise(startTurnRotation, stopTurnRotation);
		// Direction and angular distance come from MathUtils; the duration below is based on this
		// distance.
		double distance = MathUtils.angleDistance(startTurnRotation, stopTurnRotation, clockwise);
		startTurnTime = core.now();
		// E.g. distance 90 and rotationSpeed 18 give 90 / 18 * 1000 = 5000, added to core.now().
		long turnDuration = (long) (distance / rotationSpeed * 1000);
		// Capped instead of added when the sum would pass Long.MAX_VALUE, which keeps the finish
		// time from wrapping to a negative value.
		stopTurnTime = turnDuration > Long.MAX_VALUE - startTurnTime ? Long.MAX_VALUE : startTurnTime + turnDuration;

		// The event carries this turner and the target angle and is queued at stopTurnTime.
		TurnedEvent event = new TurnedEvent();
		event.setTime(stopTurnTime);
		event.setTurner(this);
		event.setTurnRotation(stopTurnRotation);
		core.addEvent(event);
	}

	@Override
	public void onTurned(double turnRotation) {
		// The angle is taken from the event value, which turn() already normalized.
		currentTurnRotation = turnRotation;

		// A TURNING_* state moves to its settled successor; other states are left as they are.
		if (turnState == PalletTurnTableState.TURNING_TO_INPUT)
			turnState = PalletTurnTableState.READY_FOR_INPUT;
		else if (turnState == PalletTurnTableState.TURNING_TO_OUTPUT)
			turnState = PalletTurnTableState.READY_FOR_OUTPUT;
		else if (turnState == PalletTurnTableState.TURNING_BACK)
			turnState = PalletTurnTableState.IDLE;

		// Snaps the item to its target angle, since during the turn onDraw sets it only from
		// interpolated angles.
		Item item = getFirstItem();
		if (item != null)
			item.setRotation(itemStopTurnRotation);

		// call immediately the entity
		triggerEntity();
	}

	@Override
	public boolean isUtilized() {
		// The table counts as busy in every state except IDLE, even when empty.
		return super.isUtilized() || isTurning() || turnState != PalletTurnTableState.IDLE;
	}

	@Override
	public boolean readyForInput(Entity input, Item item) {
		// Only an empty, error-free table waiting in READY_FOR_INPUT accepts, and only from
		// nextInput.
		if (!isError() && !hasItem() && !item.isMoving() && !inTransfer() && turnState == PalletTurnTableState.READY_FOR_INPUT && nextInput == input)
			return true;

		return false;
	}

	@Override
	public boolean readyForOutput(Entity output, Item item) {
		// Releases only the item it holds, only in READY_FOR_OUTPUT, and only to nextOutput.
		if (!isError() && hasItem(item) && !item.isMoving() && !inTransfer() && turnState == PalletTurnTableState.READY_FOR_OUTPUT && nextOutput == output)
			return true;

		return false;
	}

	@Override
	public boolean readyForExternalInput(Item item) {
		// Items never enter or leave from outside the port flow.
		return false;
	}

	@Override
	public boolean readyForExternalOutput(Item item) {
		return false;
	}

	public boolean isTurning() {
		return (turnState == PalletTurnTableState.TURNING_TO_INPUT || turnState == PalletTurnTableState.TURNING_TO_OUTPUT || turnState == PalletTurnTableState.TURNING_BACK);
	}

	/**
	 * Ports outside 0 to 2 get offset 0, so the table does not turn for them.
	 */
	public double getInputRotation(int inputport) {
		switch (inputport) {
		case 0:
			return inputRotationTo0;
		case 1:
			return inputRotationTo1;
		case 2:
			return inputRotationTo2;
		}
		return 0;
	}


	/**
	 * Returns 0 when autoTurn is off, or when lastInputPort or outputPort is outside 0 to 2, e.g.
	 * lastInputPort -1 before any input.
	 */
	public double getOutputRotation(int outputPort) {
		if (autoTurn) {
			int inputPort = lastInputPort;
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
		}
		return 0;
	}

	/**
	 * Interpolates linearly along the chosen direction, with f the elapsed fraction of the turn's
	 * time span.
	 */
	public double getInterpolatedTurnRotation() {
		if (!isTurning())
			return currentTurnRotation;

		double r1 = startTurnRotation;
		double r2 = stopTurnRotation;
		double t = core.now();
		double t1 = startTurnTime;
		double t2 = stopTurnTime;
		double f = (t - t1) / (t2 - t1);

		if (f < 1) {
			if (clockwise) {
				// Clockwise across zero: r1 350, r2 10, f 0.5 gives 350 + 0.5 * 20 = 360, so
				// mid-turn values can lie outside the normalized range.
				if (r2 < r1)
					return r1 + f * (360 - (r1 - r2));
				else
					return r1 + f * (r2 - r1);
			} else {
				// Counter-clockwise across zero: r1 10, r2 350, f 0.5 gives 10 - 0.5 * 20 = 0.
				if (r2 > r1)
					return r1 - f * (360 - (r2 - r1));
				else
					return r1 - f * (r1 - r2);
			}
		}
		// Also reached when start and stop times are equal: f is then NaN or infinite and f < 1 is
		// false, so r2 is returned.
		return r2;
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		super.onDraw(g, viewport);

		// 0,0 of the conveyor
		double ox = getInterpolatedPosx();
		double oy = getInterpolatedPosy();
		// Outline of the table as an oval inscribed in its sizex by sizey footprint.
		int x1 = viewport.transformXToViewport(ox - sizex / 2);
		int y1 = viewport.transformYToViewport(oy - sizey / 2);
		int x2 = viewport.transformXToViewport(ox + sizex / 2);
		int y2 = viewport.transformYToViewport(oy + sizey / 2);
		g.drawOval(x1, y1, x2 - x1, y2 - y1);

		// turn direction
		double turn = getInterpolatedTurnRotation();
		// While a turn runs, the item's rotation is updated here during drawing so it follows the
		// interpolated angle.
		if (isTurning()) {
			Item item = getFirstItem();
			if (item != null)
				item.setRotation(itemStartTurnRotation + (turn - startTurnRotation));
		}
		// A pointer half the smaller side long, rotated to the current angle in local coordinates
		// and then mapped to global coordinates.
		double ln = Math.min(sizex, sizey) * 0.5;
		double rx = MathUtils.rotateX(ln, 0, 0, 0, turn);
		double ry = MathUtils.rotateY(ln, 0, 0, 0, turn);
		double dx = transformToGlobalx(rx, ry, 0);
		double dy = transformToGlobaly(rx, ry, 0);
		x1 = viewport.transformXToViewport(ox);
		y1 = viewport.transformYToViewport(oy);
		x2 = viewport.transformXToViewport(dx);
		y2 = viewport.transformYToViewport(dy);
		g.drawLine(x1, y1, x2, y2);
	}

	@Override
	public String getToolTip() {
		// Appends the interpolated angle and the state, separated by HTML line breaks.
		return super.getToolTip() + "<br>turnRotation=" + getInterpolatedTurnRotation() + "<br>turnState=" + getTurnState();
	}

	// Getter/Setter

	public double getInitialTurnRotation() {
		return initialTurnRotation;
	}

	public void setInitialTurnRotation(double initialTurnRotation) {
		this.initialTurnRotation = initialTurnRotation;
	}

	public boolean isAutoTurn() {
		return autoTurn;
	}

	public void setAutoTurn(boolean autoTurn) {
		this.autoTurn = autoTurn;
	}

	public boolean isAutoTurnBack() {
		return autoTurnBack;
	}

	public void setAutoTurnBack(boolean autoTurnBack) {
		this.autoTurnBack = autoTurnBack;
	}

	public double getRotationSpeed() {
		return rotationSpeed;
	}

	public void setRotationSpeed(double rotationSpeed) {
		this.rotationSpeed = rotationSpeed;
	}

	public double getInputRotationTo0() {
		return inputRotationTo0;
	}

	public void setInputRotationTo0(double inputRotationTo0) {
		this.inputRotationTo0 = inputRotationTo0;
	}

	public double getInputRotationTo1() {
		return inputRotationTo1;
	}

	public void setInputRotationTo1(double inputRotationTo1) {
		this.inputRotationTo1 = inputRotationTo1;
	}

	public double getInputRotationTo2() {
		return inputRotationTo2;
	}

	public void setInputRotationTo2(double inputRotationTo2) {
		this.inputRotationTo2 = inputRotationTo2;
	}

	public double getOutputRotationFrom0to0() {
		return outputRotationFrom0to0;
	}

	public void setOutputRotationFrom0to0(double outputRotationFrom0to0) {
		this.outputRotationFrom0to0 = outputRotationFrom0to0;
	}

	public double getOutputRotationFrom0to1() {
		return outputRotationFrom0to1;
	}

	public void setOutputRotationFrom0to1(double outputRotationFrom0to1) {
		this.outputRotationFrom0to1 = outputRotationFrom0to1;
	}

	public double getOutputRotationFrom0to2() {
		return outputRotationFrom0to2;
	}

	public void setOutputRotationFrom0to2(double outputRotationFrom0to2) {
		this.outputRotationFrom0to2 = outputRotationFrom0to2;
	}

	public double getOutputRotationFrom1to0() {
		return outputRotationFrom1to0;
	}

	public void setOutputRotationFrom1to0(double outputRotationFrom1to0) {
		this.outputRotationFrom1to0 = outputRotationFrom1to0;
	}

	public double getOutputRotationFrom1to1() {
		return outputRotationFrom1to1;
	}

	public void setOutputRotationFrom1to1(double outputRotationFrom1to1) {
		this.outputRotationFrom1to1 = outputRotationFrom1to1;
	}

	public double getOutputRotationFrom1to2() {
		return outputRotationFrom1to2;
	}

	public void setOutputRotationFrom1to2(double outputRotationFrom1to2) {
		this.outputRotationFrom1to2 = outputRotationFrom1to2;
	}

	public double getOutputRotationFrom2to0() {
		return outputRotationFrom2to0;
	}

	public void setOutputRotationFrom2to0(double outputRotationFrom2to0) {
		this.outputRotationFrom2to0 = outputRotationFrom2to0;
	}

	public double getOutputRotationFrom2to1() {
		return outputRotationFrom2to1;
	}

	public void setOutputRotationFrom2to1(double outputRotationFrom2to1) {
		this.outputRotationFrom2to1 = outputRotationFrom2to1;
	}

	public double getOutputRotationFrom2to2() {
		return outputRotationFrom2to2;
	}

	public void setOutputRotationFrom2to2(double outputRotationFrom2to2) {
		this.outputRotationFrom2to2 = outputRotationFrom2to2;
	}

	public boolean isClockwise() {
		return clockwise;
	}

	public void setClockwise(boolean clockwise) {
		this.clockwise = clockwise;
	}

	public double getCurrentTurnRotation() {
		return currentTurnRotation;
	}

	public void setCurrentTurnRotation(double currentTurnRotation) {
		this.currentTurnRotation = currentTurnRotation;
	}

	public double getStartTurnRotation() {
		return startTurnRotation;
	}

	public void setStartTurnRotation(double startTurnRotation) {
		this.startTurnRotation = startTurnRotation;
	}

	public double getStopTurnRotation() {
		return stopTurnRotation;
	}

	public void setStopTurnRotation(double stopTurnRotation) {
		this.stopTurnRotation = stopTurnRotation;
	}

	public long getStartTurnTime() {
		return startTurnTime;
	}

	public void setStartTurnTime(long startTurnTime) {
		this.startTurnTime = startTurnTime;
	}

	public long getStopTurnTime() {
		return stopTurnTime;
	}

	public void setStopTurnTime(long stopTurnTime) {
		this.stopTurnTime = stopTurnTime;
	}

	public double getItemStartTurnRotation() {
		return itemStartTurnRotation;
	}

	public void setItemStartTurnRotation(double itemStartTurnRotation) {
		this.itemStartTurnRotation = itemStartTurnRotation;
	}

	public double getItemStopTurnRotation() {
		return itemStopTurnRotation;
	}

	public void setItemStopTurnRotation(double itemStopTurnRotation) {
		this.itemStopTurnRotation = itemStopTurnRotation;
	}

	public int getLastInputPort() {
		return lastInputPort;
	}

	public void setLastInputPort(int lastInputPort) {
		this.lastInputPort = lastInputPort;
	}

	public PalletTurnTableState getTurnState() {
		return turnState;
	}

	/**
	 * Sets the state directly, without the turns, events or triggers that onTrigger and onTurned
	 * perform.
	 */
	public void setTurnState(PalletTurnTableState turnState) {
		this.turnState = turnState;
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

}
