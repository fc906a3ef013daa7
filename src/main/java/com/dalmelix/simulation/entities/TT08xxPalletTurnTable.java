/*
 * Simulates a pallet turntable: a conveyor deck that rotates to face an input port, takes a
 * pallet, rotates to face an output port, hands the pallet on and then optionally turns back. The
 * turnState field drives a state machine. onTrigger moves it forward, turn() schedules a
 * TurnedEvent for the end of each rotation, onTurned moves TURNING_* states to READY_* or IDLE and
 * triggers again, and onInput/onOutput set AFTER_INPUT/AFTER_OUTPUT. readyForInput and
 * readyForOutput admit only the neighbour stored in nextInput/nextOutput. onDraw interpolates the
 * deck angle over time and rotates the carried item with it.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.TurnedEvent;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Graphics;

/**
 * TT08xx pallet turn table
 */
public class TT08xxPalletTurnTable extends TT08xxPalletConveyor implements ITurner {

	
	private static final long serialVersionUID = 1L;

	// *************************************************************************************************
	// Turntable properties
	// *************************************************************************************************
	
	protected double initialTurnRotation				= 0;
	/**
	 * When false, getOutputRotation returns 0 for every port, so the turn toward an output keeps
	 * the current angle.
	 */
	protected boolean autoTurn							= true;
	/**
	 * Chooses what happens after output: true turns back to initialTurnRotation, false goes
	 * straight to IDLE at the current angle.
	 */
	protected boolean autoTurnBack						= true;
	/**
	 * Used as distance / rotationSpeed * 1000 to get the turn duration; the default 18 makes a 90
	 * degree turn last 5000 time units.
	 */
	protected double rotationSpeed	   					= 45d / 2.5d;
	/**
	 * Input angles are measured from initialTurnRotation; getInputRotation subtracts how far the
	 * deck already is from that angle.
	 */
	protected double inputRotationTo0					= 0;
	protected double inputRotationTo1					= 0;
	protected double inputRotationTo2					= 0;
	/**
	 * Relative turn added to the current angle when an item that entered from the first port
	 * leaves through the second, looked up by lastInputPort and the output port.
	 */
	protected double outputRotationFrom0to0				= 0;
	protected double outputRotationFrom0to1				= 0;
	protected double outputRotationFrom0to2				= 0;
	protected double outputRotationFrom1to0				= 0;
	protected double outputRotationFrom1to1				= 0;
	protected double outputRotationFrom1to2				= 0;
	protected double outputRotationFrom2to0				= 0;
	protected double outputRotationFrom2to1				= 0;
	protected double outputRotationFrom2to2				= 0;

	// *************************************************************************************************
	// Turntable state
	// *************************************************************************************************

	@RuntimeState
	protected transient boolean clockwise;
	/**
	 * Direction chosen by turn(); getInterpolatedTurnRotation uses it to decide which way to sweep
	 * across the 0/360 boundary.
	 */
	@RuntimeState
	protected transient double currentTurnRotation;
	/**
	 * Angle at which the running turn began, always the settled currentTurnRotation at the time
	 * turn() was called.
	 */
	@RuntimeState
	protected transient double startTurnRotation;
	/**
	 * Target of the running turn after MathUtils.normalizeAngle; onTurned receives this value back
	 * through the TurnedEvent.
	 */
	@RuntimeState
	protected transient double stopTurnRotation;
	/**
	 * startTurnTime and stopTurnTime bound the turn in simulation time and give the interpolation
	 * fraction for drawing.
	 */
	@RuntimeState
	protected transient long startTurnTime;
	@RuntimeState
	protected transient long stopTurnTime;
	/**
	 * Rotation of the carried item when the turn began; onDraw adds the deck's interpolated change
	 * to it.
	 */
	@RuntimeState
	protected transient double itemStartTurnRotation;
	/**
	 * Rotation the item is set to when the turn completes, equal to its start rotation plus the
	 * full deck change.
	 */
	@RuntimeState
	protected transient double itemStopTurnRotation;
	/**
	 * Input port of the last accepted item, or -1 after reset; getOutputRotation matches no branch
	 * for -1 and returns 0.
	 */
	@RuntimeState
	protected transient int lastInputPort;
	@RuntimeState
	protected transient PalletTurnTableState turnState;
	/**
	 * Neighbour the deck has turned toward; readyForInput compares against it by reference, and
	 * onInput clears it.
	 */
	@RuntimeState
	protected transient Entity nextInput;
	/**
	 * Neighbour the deck serves for output; other turntables read it through getNextOutput in
	 * their nextInputPort to treat a pallet still on this deck as coming their way.
	 */
	@RuntimeState
	protected transient Entity nextOutput;
		
	// *************************************************************************************************
	// Turntable methods
	// *************************************************************************************************
		
	@Override
	public void onAttributesChanged() {

		// Base properties are registered first, then the turntable ones under the "Turn Table"
		// group with their allowed ranges.
		super.onAttributesChanged();	
		
		setDoubleProperty("initialTurnRotation", initialTurnRotation, -360, 360, "Turn Table");
		setBooleanProperty("autoTurn", autoTurn, "Turn Table");
		setBooleanProperty("autoTurnBack", autoTurnBack, "Turn Table");
		// Only a lower bound of 0 is given for the speed.
		setDoubleProperty("rotationSpeed", rotationSpeed, 0, "Turn Table");
		
		// Port angles are accepted from -360 to 380 and are used as relative turn amounts.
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
		
		// Copies edited property values back into the fields before the superclass handles its own
		// properties.
		initialTurnRotation    = getDoubleProperty("initialTurnRotation");
		autoTurn 			   = getBooleanProperty("autoTurn");
		autoTurnBack		   = getBooleanProperty("autoTurnBack");
		rotationSpeed		   = getDoubleProperty("rotationSpeed");
		inputRotationTo0	   = getDoubleProperty("inputRotationTo0");
		inputRotationTo1	   = getDoubleProperty("inputRotationTo1");
		inputRotationTo2	   = getDoubleProperty("inputRotationTo2");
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
			// On any exception the error is logged and null is returned instead of a copy.
			return (TT08xxPalletTurnTable) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}
		return null;
	}
	
	@Override
	public void onReset() {

		super.onReset();
		// The angle is read again from the property, so a reset deck starts at the configured
		// angle even if setInitialTurnRotation changed the field.
		initialTurnRotation	= getDoubleProperty("initialTurnRotation");
		currentTurnRotation	= initialTurnRotation;
		startTurnRotation	= 0;
		stopTurnRotation	= 0;
		startTurnTime	= 0;
		stopTurnTime	= 0;
		itemStartTurnRotation	= 0;
		itemStopTurnRotation	= 0;
		// With -1 no output mapping applies until an item has actually entered.
		lastInputPort = - 1;
		turnState = PalletTurnTableState.IDLE;
		nextInput = null;
		nextOutput = null;
	
	}
	
	@Override
	public void onInput(Entity input, Item item) {
		
		// The port is recorded before super.onInput so the later output lookup knows where the
		// item came from.
		lastInputPort = getInputPort(input);
		// The input target is consumed, so readyForInput refuses further items until the next turn
		// to an input.
		turnState = PalletTurnTableState.AFTER_INPUT;
		nextInput = null;
		
		super.onInput(input, item);
		
	}
	
	@Override
	public void onOutput(Entity output, Item item) {

		// AFTER_OUTPUT makes the next onTrigger turn back or fall to IDLE.
		turnState = PalletTurnTableState.AFTER_OUTPUT;
		nextOutput = null;
		
		super.onOutput(output, item);
		
	}
		
	@Override
	public void onTrigger(Entity from) {
			
		// from state IDLE turn to input
		if (turnState == PalletTurnTableState.IDLE) {
			// If no input has an eligible item, nextInputPort returns -1 and the deck stays IDLE.
			int nextInputPort = nextInputPort();
			if (nextInputPort != -1) {
				nextInput = getInputEntity(nextInputPort);
				core.logInfo(this, "turning to input entity " + nextInput);
				turnState = PalletTurnTableState.TURNING_TO_INPUT;
				// getInputRotation gives a delta that lands on initialTurnRotation +
				// inputRotationToN; with initial 0, current 30 and inputRotationTo1 = 90, the
				// delta is 60 and the target is 90.
				turn(currentTurnRotation + getInputRotation(nextInputPort) );
			}
		}

		// from state READY_FOR_INPUT try to trigger input entity
		if (turnState == PalletTurnTableState.READY_FOR_INPUT) {
			if (nextInput != null) {
				// Only the neighbour the deck faces is triggered; triggerInputs(from) is the
				// fallback when no specific input is stored.
				triggerEntity(nextInput, 0L);
			} else {
				triggerInputs(from);
			}
		}
		
		// from state AFTER_INPUT turn to output and trigger output entity
		if (turnState == PalletTurnTableState.AFTER_INPUT) {
			int nextOutputPort = nextOutputPort();
			if (nextOutputPort != -1) {
				nextOutput = getOutputEntity(nextOutputPort);
				core.logInfo(this, "turning to output entity " + nextOutput);
				turnState = PalletTurnTableState.TURNING_TO_OUTPUT;
				// Output angles are relative: at 90 degrees with outputRotationFrom1to2 = 180, the
				// deck turns to 270.
				turn(currentTurnRotation + getOutputRotation(nextOutputPort) );
				// The output neighbour is triggered at the start of the turn, but readyForOutput
				// keeps refusing until the state is READY_FOR_OUTPUT.
				triggerEntity(nextOutput, 0L);
			}
		}
		
		// from state READY_FOR_OUTPUT trigger output entity
		if (turnState == PalletTurnTableState.READY_FOR_OUTPUT) {			
			// The output port is chosen again, because the preferred output may have changed while
			// the deck was turning.
			int nextOutputPort = nextOutputPort();
			if (nextOutputPort != -1) {
				Entity previousOutput = nextOutput;
				nextOutput = getOutputEntity(nextOutputPort);
				if (previousOutput != null && ! previousOutput.equals(nextOutput)) {
					core.logInfo(this, "turning to output entity " + nextOutput);
					turnState = PalletTurnTableState.TURNING_TO_OUTPUT;
					// The turn is the difference between the new and the old relative angles: at
					// 270 with the old port at 180 and the new one at 90, the target is 270 + 90 -
					// 180 = 180.
					turn(currentTurnRotation + getOutputRotation(nextOutputPort) - getOutputRotation(getOutputPort(previousOutput)));
				} else {
					// The same output, or no earlier output, is triggered directly and the base
					// conveyor logic runs.
					triggerEntity(nextOutput, 0L);
					super.onTrigger(from);
				}
			}
		}
		
		// from state AFTER_OUTPUT turn back
		if (turnState == PalletTurnTableState.AFTER_OUTPUT) {
			if (autoTurnBack) {
				core.logInfo(this, "turning back to initial position");
				turnState = PalletTurnTableState.TURNING_BACK;
				// Turning back uses the absolute initial angle, not a relative offset.
				turn(initialTurnRotation);
			} else {
				turnState = PalletTurnTableState.IDLE;	
				// The trigger lets the IDLE branch look for the next input, since IDLE was already
				// checked earlier in this call.
				triggerEntity();
			}
		}

	}
	
	/**
	 * Picks the input port holding the eligible item with the smallest last input time, so the
	 * longest-waiting pallet wins; strict < keeps the lower port on ties, and -1 means none.
	 */
	public int nextInputPort() {
		
		// find items to input from input entity
		long minTime = Long.MAX_VALUE;
		int minPort = -1;
		for (int i = 0; i < getInputs().size(); i++) {
			Entity input = getInputEntity(i);
			for (Item item : input.getItems()) {
				// An item counts if its holder is ready to hand it over, or if the holder is a
				// turntable, lift or shuttle whose nextOutput is this deck and which is still
				// moving toward it.
				if (input.readyForOutput(this, item)) {
					if (item.getLastInputTime() < minTime) {
						minTime = item.getLastInputTime();
						minPort = i;
					}
				} else if (input instanceof TT08xxPalletTurnTable) {
					TT08xxPalletTurnTable turntable = (TT08xxPalletTurnTable) input;
					if (this.equals(turntable.getNextOutput()) && item.getLastInputTime() < minTime) {
						minTime = item.getLastInputTime();
						minPort = i;
					}
				} else if (input instanceof TT08xxPalletLift) {
					TT08xxPalletLift lift = (TT08xxPalletLift) input;
					if (this.equals(lift.getNextOutput()) && item.getLastInputTime() < minTime) {
						minTime = item.getLastInputTime();
						minPort = i;
					}	
				} else if (input instanceof TT08xxPalletShuttle) {
					TT08xxPalletShuttle shuttle = (TT08xxPalletShuttle) input;
					if (this.equals(shuttle.getNextOutput()) && item.getLastInputTime() < minTime) {
						minTime = item.getLastInputTime();
						minPort = i;
					}	
				}
			}
		}
		
		// return input port if found
		return minPort;
		
	}

	public void turn(double turnRotation) {
		
		// The turn starts from the settled angle, not from an interpolated one, so a turn is only
		// well defined from a non-turning state.
		startTurnRotation = currentTurnRotation;
		stopTurnRotation = MathUtils.normalizeAngle(turnRotation);
		Item item = getFirstItem();
		if (item != null) {
			itemStartTurnRotation = item.getRotation();
			// The item turns by the same signed delta as the deck, so its orientation on the deck
			// is kept.
			itemStopTurnRotation = item.getRotation() + (stopTurnRotation - startTurnRotation);
		}		
		// Direction and angular distance come from MathUtils, and the distance alone sets the
		// duration.
		clockwise = MathUtils.clockwise(startTurnRotation, stopTurnRotation);
		double distance = MathUtils.angleDistance(startTurnRotation, stopTurnRotation, clockwise);
		startTurnTime = core.now();
		// The cast applies after the multiplication by 1000. Example: a 90 degree
		// turn at the default 18 gives 90 / 18 = 5, so the TurnedEvent fires 5000 time units
		// later.
		long turnDuration = (long) (distance / rotationSpeed * 1000);
		// The end time is capped at Long.MAX_VALUE so adding a huge duration cannot wrap to a
		// negative time.
		stopTurnTime = turnDuration > Long.MAX_VALUE - startTurnTime ? Long.MAX_VALUE : startTurnTime + turnDuration;
		TurnedEvent event = new TurnedEvent();
		// The event names this turner and the target angle, which onTurned then receives.
		event.setTime(stopTurnTime);
		event.setTurner(this);
		event.setTurnRotation(stopTurnRotation);
		core.addEvent(event);
	
	}

	@Override
	public void onTurned(double turnRotation) {
		
		// Other states are left unchanged; only the three turning states move on.
		currentTurnRotation = turnRotation;
		if (turnState == PalletTurnTableState.TURNING_TO_INPUT) {
			turnState = PalletTurnTableState.READY_FOR_INPUT;
		} else if (turnState == PalletTurnTableState.TURNING_TO_OUTPUT) {
			turnState = PalletTurnTableState.READY_FOR_OUTPUT;
		} else if (turnState == PalletTurnTableState.TURNING_BACK) {
			turnState = PalletTurnTableState.IDLE;
		}
		Item item = getFirstItem();
		if (item != null) {
			// The item snaps to the exact end rotation, replacing any in-between value onDraw set
			// during the turn.
			item.setRotation(itemStopTurnRotation);
		}
		// Re-triggering lets onTrigger continue from the new READY or IDLE state.
		triggerEntity();
		
	}
	
	@Override
	public boolean isUtilized() {
		// Any non-IDLE state counts as busy, including READY states while waiting for a neighbour.
		return super.isUtilized() || isTurning() || turnState != PalletTurnTableState.IDLE;
	}
	
	@Override
	public boolean readyForInput(Entity input, Item item) {

		// Input is accepted only by an empty, error-free deck that has finished turning toward
		// exactly this neighbour.
		if (! isError() && ! hasItem() && ! item.isMoving() && ! inTransfer() && turnState == PalletTurnTableState.READY_FOR_INPUT && nextInput == input) {
			return true;
		}
		return false;
		
	}
	
	@Override
	public boolean readyForOutput(Entity output, Item item) {
		
		// Output needs the deck to hold this item and to have finished turning toward this exact
		// neighbour.
		if (! isError() && hasItem(item) && ! item.isMoving() && ! inTransfer() && turnState == PalletTurnTableState.READY_FOR_OUTPUT && nextOutput == output) {
			return true;
		}		
		return false;		
	}
	
	public boolean isTurning() {
		return turnState == PalletTurnTableState.TURNING_TO_INPUT
				|| turnState == PalletTurnTableState.TURNING_TO_OUTPUT
				|| turnState == PalletTurnTableState.TURNING_BACK;		
	}
	
	/**
	 * Returns a delta, not an absolute angle; ports other than 0 to 2 give 0, meaning no turn.
	 */
	public double getInputRotation(int inputport) {
		
		switch (inputport) {
		
		case 0:
			return inputRotationTo0 - (currentTurnRotation - initialTurnRotation);

		case 1:
			return inputRotationTo1 - (currentTurnRotation - initialTurnRotation);

		case 2: 
			return inputRotationTo2 - (currentTurnRotation - initialTurnRotation);

		default:
			return 0;
			
		}
		
	}
	
	public double getOutputRotation(int outputPort) {
			
		// Only port pairs 0 to 2 have mappings, and any other pair, including lastInputPort -1,
		// gives 0.
		if (autoTurn) {
			int inputPort = lastInputPort;
			if (inputPort == 0 && outputPort == 0) {
				return outputRotationFrom0to0;
			} else if (inputPort == 0 && outputPort == 1) {
				return outputRotationFrom0to1;
			} else if (inputPort == 0 && outputPort == 2) {
				return outputRotationFrom0to2;
			} else if (inputPort == 1 && outputPort == 0) {
				return outputRotationFrom1to0;
			} else if (inputPort == 1 && outputPort == 1) {
				return outputRotationFrom1to1;
			} else if (inputPort == 1 && outputPort == 2) {
				return outputRotationFrom1to2;
			} else if (inputPort == 2 && outputPort == 0) {
				return outputRotationFrom2to0;
			} else if (inputPort == 2 && outputPort == 1) {
				return outputRotationFrom2to1;
			} else if (inputPort == 2 && outputPort == 2) {
				return outputRotationFrom2to2;
			} else {
				return 0;
			}
		} else {
			return 0;
		}		
				
	}
	
	/**
	 * While turning, sweeps linearly in time from start to stop in the chosen direction; otherwise
	 * returns the settled angle.
	 */
	public double getInterpolatedTurnRotation() {
				
		if (! isTurning()) {
			return currentTurnRotation;
		} else {
			
			double r1 = startTurnRotation;
			double r2 = stopTurnRotation;
			
			double t = core.now();
			double t1 = startTurnTime;
			double t2 = stopTurnTime;
			
			// A zero-length turn makes f NaN or infinite, and both fail f < 1, so r2 is returned.
			double f = (t - t1) / (t2 - t1);
			if (f < 1) {
				if (clockwise) {
					if (r2 < r1) {
						// Clockwise across 0: r1 = 350, r2 = 10, f = 0.5 gives 350 + 0.5 * 20 =
						// 360, so values above 360 can appear mid-turn.
						return r1 + f * (360 - (r1 - r2));
					} else {
						return r1 + f * (r2 - r1);
					}
				} else {
					if (r2 > r1) {
						// Counterclockwise across 0: r1 = 10, r2 = 350, f = 0.5 gives 10 - 0.5 *
						// 20 = 0.
						return r1 - f * (360 - (r2 - r1));
					} else {
						return r1 - f * (r1 - r2);
					}
				}
			} else {
				return r2;			
			}
			
		}		
		
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		
		// draw base class
		super.onDraw(g, viewport);

		// The deck's bounding box in viewport coordinates, taken from the interpolated position,
		// frames the circle.
		double ox = getInterpolatedPosx();
		double oy = getInterpolatedPosy();
		int x1 = viewport.transformXToViewport(ox - sizex/2);
		int y1 = viewport.transformYToViewport(oy - sizey/2);
		int x2 = viewport.transformXToViewport(ox + sizex/2);
		int y2 = viewport.transformYToViewport(oy + sizey/2);
		
		// draw circle which demonstrates the turning table
		g.drawOval(x1, y1, x2 - x1, y2 - y1);

		// draw angle
		double turn = getInterpolatedTurnRotation();
		if (isTurning()) {
			Item item = getFirstItem();
			if (item != null) {
				// Drawing also updates the carried item's rotation to follow the deck mid-turn;
				// onTurned later sets the exact final value.
				item.setRotation(itemStartTurnRotation + (turn - startTurnRotation));
			}
		}
		// The pointer is as long as the circle's radius and is rotated from the local x axis by
		// the current angle before being mapped to global coordinates.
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
	public boolean isFullyAttachedNeighbour() {
		return false;
	}

	@Override
	public String getToolTip() {
		// The tooltip shows the interpolated angle, so it changes during a turn.
		return super.getToolTip() + "<br>turnRotation=" + getInterpolatedTurnRotation() + "<br>turnState=" + getTurnState();
	}
	
	public double getInitialTurnRotation() {
		return initialTurnRotation;
	}

	/**
	 * Changes only the field; onReset reads the property again and overrides it.
	 */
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

	/**
	 * Changing this mid-turn changes only the drawn sweep, not the scheduled end time.
	 */
	public void setClockwise(boolean clockwise) {
		this.clockwise = clockwise;
	}

	public double getCurrentTurnRotation() {
		return currentTurnRotation;
	}

	/**
	 * The angle set here becomes the start point of the next turn() and the base for
	 * getInputRotation.
	 */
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
	 * Sets the state directly without any of the transitions or triggers that onTrigger and
	 * onTurned perform.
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

	/**
	 * Neighbouring turntables read this value in their nextInputPort, so changing it affects which
	 * pallets they wait for.
	 */
	public void setNextOutput(Entity nextOutput) {
		this.nextOutput = nextOutput;
	}

	
}
