/*
 * Simulates a round table that takes one pallet from a chosen input, turns it and hands it to a
 * chosen output, with the step of the cycle held in turnState. onTrigger drives the cycle: pick
 * the input with the oldest waiting item, turn by that input's offset, accept the item, turn by
 * the offset for the input/output pair, release it, then turn back or go idle. turn records start
 * and stop angles and times and queues a TurnedEvent; onTurned stores the angle reached and ends
 * the turning step. Transfers are admitted only with the entity held in nextInput or nextOutput.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.TurnedEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT1510;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Graphics;

public class PalletTurnTable extends PalletConveyor implements ITurner {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Angle the table is set to on reset and turned back to after an output when autoTurnBack is
	 * on.
	 */
	protected double initialTurnRotation = 0.0;
	protected boolean autoTurn = true;
	protected boolean autoTurnBack = true;
	/**
	 * Degrees per 1000 time units of core.now(); turn divides the angular distance by it to get
	 * the duration.
	 */
	protected double rotationSpeed = 18.0;
	
	/**
	 * Both values are passed to the pallet's TT1510 in hasTurnOrder and only matter when autoTurn
	 * is off.
	 */
	protected int orderExtension = 1;
	protected int orderExtensionBit = 2;
	/**
	 * Offsets added to the current angle when turning to input port 0, 1 or 2; getInputRotation
	 * returns 0.0 for any other port.
	 */
	protected double inputRotationTo0 = 0.0;
	protected double inputRotationTo1 = 0.0;
	protected double inputRotationTo2 = 0.0;
	
	/**
	 * Offsets indexed by the port the item came in on (lastInputPort) and the port it leaves by;
	 * getOutputRotation picks one.
	 */
	protected double outputRotationFrom0to0 = 0.0;
	protected double outputRotationFrom0to1 = 0.0;
	protected double outputRotationFrom0to2 = 0.0;
	protected double outputRotationFrom1to0 = 0.0;
	protected double outputRotationFrom1to1 = 0.0;
	protected double outputRotationFrom1to2 = 0.0;
	protected double outputRotationFrom2to0 = 0.0;
	protected double outputRotationFrom2to1 = 0.0;
	protected double outputRotationFrom2to2 = 0.0;
	
	/**
	 * Set by turn and read by getInterpolatedTurnRotation to decide whether the angle grows or
	 * shrinks during the turn.
	 */
	@RuntimeState
	protected transient boolean clockwise = false;

	@RuntimeState
	protected transient double currentTurnRotation = 0.0;
	@RuntimeState
	protected transient double startTurnRotation = 0.0;
	@RuntimeState
	protected transient double stopTurnRotation = 0.0;
	@RuntimeState
	protected transient long startTurnTime = 0;
	@RuntimeState
	protected transient long stopTurnTime = 0;
	/**
	 * Item angles at the start and end of the current turn, so the pallet turns together with the
	 * table; left unchanged when turn finds no item.
	 */
	@RuntimeState
	protected transient double itemStartTurnRotation = 0.0;
	@RuntimeState
	protected transient double itemStopTurnRotation = 0.0;
	
	/**
	 * Stays -1 from reset until the first input, so getOutputRotation yields 0.0 until then.
	 */
	@RuntimeState
	protected transient int lastInputPort;
	@RuntimeState
	protected transient PalletTurnTableState turnState;
	/**
	 * The single input and output entity the table is lined up with; readyForInput and
	 * readyForOutput compare against these by reference.
	 */
	@RuntimeState
	protected transient Entity nextInput = null;
	@RuntimeState
	protected transient Entity nextOutput = null;
	
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();

		// Registers each field as an editable property under the "Turn Table" group with its
		// bounds; onPropertiesChanged reads the values back.
		setDoubleProperty("initialTurnRotation", initialTurnRotation, -360.0, 360.0,"Turn Table");
		setBooleanProperty("autoTurn", autoTurn, "Turn Table");
		setBooleanProperty("autoTurnBack", autoTurnBack, "Turn Table");
		// Lower bound 0 allows a speed of zero, which turn maps to a stop time of Long.MAX_VALUE.
		setDoubleProperty("rotationSpeed", rotationSpeed, 0.0, "Turn Table");
		
		setIntegerProperty("orderExtension", orderExtension, 0, "Turn Table");
		setIntegerProperty("orderExtensionBit", orderExtensionBit, 0, "Turn Table");
		// Port offsets accept -360 to 380, a wider upper bound than initialTurnRotation's 360.
		setDoubleProperty("inputRotationTo0", inputRotationTo0, -360.0, 380.0, "Turn Table");
		setDoubleProperty("inputRotationTo1", inputRotationTo1, -360.0, 380.0, "Turn Table");
		setDoubleProperty("inputRotationTo2", inputRotationTo2, -360.0, 380.0, "Turn Table");
		
		setDoubleProperty("outputRotationFrom0to0", outputRotationFrom0to0, -360.0, 380.0, "Turn Table");
		setDoubleProperty("outputRotationFrom0to1", outputRotationFrom0to1, -360.0, 380.0, "Turn Table");
		setDoubleProperty("outputRotationFrom0to2", outputRotationFrom0to2, -360.0, 380.0, "Turn Table");
		setDoubleProperty("outputRotationFrom1to0", outputRotationFrom1to0, -360.0, 380.0, "Turn Table");
		setDoubleProperty("outputRotationFrom1to1", outputRotationFrom1to1, -360.0, 380.0, "Turn Table");
		setDoubleProperty("outputRotationFrom1to2", outputRotationFrom1to2, -360.0, 380.0, "Turn Table");
		setDoubleProperty("outputRotationFrom2to0", outputRotationFrom2to0, -360.0, 380.0, "Turn Table");
		setDoubleProperty("outputRotationFrom2to1", outputRotationFrom2to1, -360.0, 380.0, "Turn Table");
		setDoubleProperty("outputRotationFrom2to2", outputRotationFrom2to2, -360.0, 380.0, "Turn Table");
	}

	@Override
	public void onPropertiesChanged() {

		initialTurnRotation = getDoubleProperty("initialTurnRotation");
		autoTurn = getBooleanProperty("autoTurn");
		autoTurnBack = getBooleanProperty("autoTurnBack");
		rotationSpeed = getDoubleProperty("rotationSpeed");
		
		orderExtension = getIntegerProperty("orderExtension");
		orderExtensionBit = getIntegerProperty("orderExtensionBit");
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

		// The superclass is called only after every field here has been refreshed from the
		// properties.
		super.onPropertiesChanged();
	}
	
	@Override
	public Object clone() {

		try {
			
			// Only the superclass clone is used, so runtime fields are shared values copied by it;
			// on failure the error is logged and null returned.
			return (PalletTurnTable) super.clone();
			
		} catch(Exception e) {
			
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}
		
		return null;
	}
	
	@Override
	public void onReset() {
		super.onReset();

		// Re-read from the property, so a value set through setInitialTurnRotation is replaced on
		// reset.
		initialTurnRotation = getDoubleProperty("initialTurnRotation");
		currentTurnRotation = initialTurnRotation;
		startTurnRotation = 0.0;
		stopTurnRotation = 0.0;
		startTurnTime = 0;
		stopTurnTime = 0;
		itemStartTurnRotation = 0.0;
		itemStopTurnRotation = 0.0;
		// Clears every runtime field so the next trigger starts a fresh cycle from IDLE at the
		// initial angle.
		lastInputPort = -1;
		turnState = PalletTurnTableState.IDLE;
		nextInput = null;
		nextOutput = null;
	}
	
	@Override
	public void onInput(Entity input, Item item) {
		
		// Recorded before the superclass runs so any later output lookup uses the port the item
		// came in on.
		lastInputPort = getInputPort(input);
		turnState = PalletTurnTableState.AFTER_INPUT;
		nextInput = null;

		super.onInput(input, item);
	}

	@Override
	public void onOutput(Entity output, Item item) {
		
		// nextOutput is cleared so readyForOutput refuses further items until a new output is
		// chosen.
		turnState = PalletTurnTableState.AFTER_OUTPUT;
		nextOutput = null;

		super.onOutput(output, item);
	}
	
	@Override
	public void onTrigger(Entity from) {
		
		// The blocks below are separate ifs, so a state set by an earlier block, or by a callback
		// inside it, is already seen by later blocks in the same call.
		if(turnState == PalletTurnTableState.IDLE) {
			
			int inputport = nextInputPort();
			
			if(inputport != -1) {
				
				nextInput = getInputEntity(inputport);
				
				core.logInfo(this, "turning to input entity " + nextInput);
				
				turnState = PalletTurnTableState.TURNING_TO_INPUT;
				// Input offsets are relative: at 90 degrees with inputRotationTo1 = 90, port 1
				// turns the table to 180.
				turn(currentTurnRotation + getInputRotation(inputport));
			}
		}
		
		if(turnState == PalletTurnTableState.READY_FOR_INPUT) {
			
			triggerInputs(from);
		}

		// After an input the table turns by the offset for the pair (lastInputPort, chosen output
		// port) before it can release the item.
		if(turnState == PalletTurnTableState.AFTER_INPUT) {
			
			int outputport = nextOutputPort();
			
			if(outputport != -1) {
				
				nextOutput = getOutputEntity(outputport);

				core.logInfo(this, "turning to output entity " + nextOutput);
				
				turnState = PalletTurnTableState.TURNING_TO_OUTPUT;
				turn(currentTurnRotation + getOutputRotation(outputport));
			}
		}
		
		if(turnState == PalletTurnTableState.READY_FOR_OUTPUT) {
			
			int outputport = nextOutputPort();
			
			if(outputport != -1) {
				
				// If the best output changed while waiting, the table turns by the difference of
				// the two offsets: old 90 and new 180 means a further 90 degrees.
				Entity previousOutput = nextOutput;
				nextOutput = getOutputEntity(outputport);
				
				if(previousOutput != null && !previousOutput.equals(nextOutput)) {
					
					core.logInfo(this, "turning to output entity " + nextOutput);
					
					turnState = PalletTurnTableState.TURNING_TO_OUTPUT;
					turn(currentTurnRotation + getOutputRotation(outputport) - getOutputRotation(getOutputPort(previousOutput)));
					
				} else {
					
					// Output unchanged: the neighbour is triggered at time 0L and the superclass
					// handles the transfer.
					triggerEntity(nextOutput, 0L);
					
					super.onTrigger(from);
				}
			}
		}
		
		if(turnState == PalletTurnTableState.AFTER_OUTPUT) {

			if(autoTurnBack) {
				
				core.logInfo(this, "turning back to initial position");
				
				turnState = PalletTurnTableState.TURNING_BACK;
				turn(initialTurnRotation);
			
			} else {
				
				// Without turn-back the table goes straight to IDLE and triggers itself so the
				// next input search runs.
				turnState = PalletTurnTableState.IDLE;
				triggerEntity();
			}
		}
	}
	
	/**
	 * Returns the input port holding the item with the smallest getLastInputTime that can come
	 * here, or -1 if none; on equal times the lower port wins because the test is strict.
	 */
	public int nextInputPort() {
		
		long mintime = Long.MAX_VALUE;
		int minport = -1;
		
		for(int i=0; i<getInputs().size(); i++) {
			
			Entity input = getInputEntity(i);
			
			for(Item item : input.getItems()) {
				
				// is item ready to be delivered to this entity
				if(input.readyForOutput(this, item)) {
					
					if(item.getLastInputTime() < mintime) {
						
						mintime = item.getLastInputTime();
						minport = i;
					}
					
				} else {
				
					// is item ready to be delivered to this entity after turn table rotation
					if(input instanceof PalletTurnTable) {
					
						PalletTurnTable turntable = (PalletTurnTable) input;
						
						// An item also counts if a neighbouring turn table has already chosen this
						// table as its next output, so this table can line up while that one is
						// still turning.
						if(turntable.getNextOutput() == this && 
						   item.getLastInputTime() < mintime) {
							
							mintime = item.getLastInputTime();
							minport = i;
						}
					}
				}
			}
		}
	
		return minport;
	}
	
	public void turn(double turnRotation) {
		
		startTurnRotation = currentTurnRotation;
		// Only the target is normalized by MathUtils; the start is the current angle as stored.
		stopTurnRotation = MathUtils.normalizeAngle(turnRotation);
		
		Item item = getFirstItem();
		
		// if there is an item, remember its rotation at start
		// and stop the rotation
		if(item != null) {
			
			itemStartTurnRotation = item.getRotation();
			// The item keeps its offset to the table: start 90, stop 180 and item at 0 give an
			// item stop of 90.
			itemStopTurnRotation = item.getRotation() + (stopTurnRotation - startTurnRotation);
		}
		
		// check if cw or ccw turn is nearer
		clockwise = MathUtils.clockwise(startTurnRotation, stopTurnRotation);
		double distance = MathUtils.angleDistance(startTurnRotation, stopTurnRotation, clockwise);
		
		startTurnTime = core.now();
		// Example: a distance of 90 at speed 18 gives 90 / 18 * 1000 = 5000 time units; with speed
		// 0 the division is infinite and the cast yields Long.MAX_VALUE.
		long turnDuration = (long) (distance / rotationSpeed * 1000L);
		// Clamps instead of adding so startTurnTime + turnDuration cannot overflow past
		// Long.MAX_VALUE.
		stopTurnTime = turnDuration > Long.MAX_VALUE - startTurnTime ? Long.MAX_VALUE : startTurnTime + turnDuration;
		
		// fire an turned event
		TurnedEvent event = new TurnedEvent();
		// The event carries the end time and target angle of this turn.
		event.setTime(stopTurnTime);
		event.setTurner(this);
		event.setTurnRotation(stopTurnRotation);
		core.addEvent(event);
		
		// trigger the output entity already when the turn towards it starts
		if(turnState == PalletTurnTableState.TURNING_TO_OUTPUT && nextOutput != null) {
		
			// Triggering the output at the start of the turn lets it react while the table is
			// still moving.
			nextOutput.triggerEntity();
		}
	}

	@Override
	public void onTurned(double turnRotation) {
		
		// Turning steps become their matching ready state, and TURNING_BACK becomes IDLE; other
		// states are left as they are.
		currentTurnRotation = turnRotation;
		
		if(turnState == PalletTurnTableState.TURNING_TO_INPUT)
			turnState = PalletTurnTableState.READY_FOR_INPUT;
		else if(turnState == PalletTurnTableState.TURNING_TO_OUTPUT)
			turnState = PalletTurnTableState.READY_FOR_OUTPUT;
		else if(turnState == PalletTurnTableState.TURNING_BACK)
			turnState = PalletTurnTableState.IDLE;
		
		Item item = getFirstItem();
		
		// set final turn rotation at this item
		if(item != null)
			item.setRotation(itemStopTurnRotation);
		
		triggerEntity();
	}

	@Override
	public boolean isUtilized() {
		
		// Any state other than IDLE counts as utilized, so turning, waiting and ready states all
		// do.
		return super.isUtilized() ||
		       isTurning() ||
		       (turnState != PalletTurnTableState.IDLE);
	}
	
	@Override
	public boolean readyForInput(Entity input, Item item) {
		
		// Accepts only while the table is empty, lined up on an input (READY_FOR_INPUT) and the
		// offer comes from nextInput itself.
		return (!isError() &&
				 !hasItem() && 
				 !item.isMoving() &&
				 !inTransfer() &&
				 turnState == PalletTurnTableState.READY_FOR_INPUT &&
				 nextInput == input); 	
	}
	
	@Override
	public boolean readyForOutput(Entity output, Item item) {

		// Releases only the held item, only after turning to an output, and only to nextOutput.
		return (!isError() &&
				 hasItem(item) && 
				 !item.isMoving() &&
				 !inTransfer() &&
				 turnState == PalletTurnTableState.READY_FOR_OUTPUT &&
				 nextOutput == output);
	}

	// The pallet turntable allows no external inputs
	// and outputs.

	@Override
	public boolean readyForExternalInput(Item item) {
		
		return false;
	}
	
	@Override
	public boolean readyForExternalOutput(Item item) {
		
		return false;
	}

	// A pallet turntable is never marked as a fully
	// attached neighbour.

	@Override
	public boolean isFullyAttachedNeighbour() {
		
		return false;
	}
	
	/**
	 * True exactly for the three turning states set in onTrigger before each call to turn.
	 */
	public boolean isTurning() {
		
		return (turnState == PalletTurnTableState.TURNING_TO_INPUT ||
                turnState == PalletTurnTableState.TURNING_TO_OUTPUT ||
                turnState == PalletTurnTableState.TURNING_BACK);
	}
	
	public double getInputRotation(int inputport) {
		
		switch(inputport) {
		case 0 : return inputRotationTo0;
		case 1 : return inputRotationTo1;
		case 2 : return inputRotationTo2;
		default: return 0.0;
		}
	}
	
	public double getOutputRotation(int outputPort) {
		
		Pallet pallet = (Pallet) getFirstItem();
		
		// The pallet is consulted only when autoTurn is off; then a pallet without the turn order
		// bit leaves the table where it is.
		if(!autoTurn && !hasTurnOrder(pallet))
			return 0.0;
		
		int inputport = lastInputPort;
		
		if(inputport == 0 && outputPort == 0) return outputRotationFrom0to0;
		if(inputport == 0 && outputPort == 1) return outputRotationFrom0to1;
		if(inputport == 0 && outputPort == 2) return outputRotationFrom0to2;
		if(inputport == 1 && outputPort == 0) return outputRotationFrom1to0;
		if(inputport == 1 && outputPort == 1) return outputRotationFrom1to1;
		if(inputport == 1 && outputPort == 2) return outputRotationFrom1to2;
		if(inputport == 2 && outputPort == 0) return outputRotationFrom2to0;
		if(inputport == 2 && outputPort == 1) return outputRotationFrom2to1;
		if(inputport == 2 && outputPort == 2) return outputRotationFrom2to2;
		
		// Reached when lastInputPort or outputPort is outside 0 to 2, as after a reset while
		// lastInputPort is -1.
		return 0.0;
	}
	
	public boolean hasTurnOrder(Pallet pallet) {
		
		TT1510 tt = pallet.getTT1510();
		
		// Returns false when the pallet carries no TT1510.
		if(tt != null)
			return tt.getOrderExtensionBit(orderExtension, orderExtensionBit);
		else
			return false;
	}
	
	/**
	 * Outside the turning states the stored angle is returned; during a turn the angle is
	 * interpolated linearly between the start and stop times.
	 */
	public double getInterpolatedTurnRotation() {
		
		if(!isTurning())
			return currentTurnRotation;
		
		double r1 = startTurnRotation;
		double r2 = stopTurnRotation;
		double t = core.now();
		double t1 = startTurnTime;
		double t2 = stopTurnTime;
		// If start and stop times are equal the division gives NaN or infinity; both fail f < 1.0,
		// so r2 is returned.
		double f = (t - t1) / (t2 - t1);
		
		if(f < 1.0) {
			
			if(clockwise) {
				
				if(r2 < r1)
					return r1 + f * (360.0 - (r1 - r2));
				else
					return r1 + f * (r2 - r1);
				
			} else {
				
				if(r2 > r1)
					return r1 - f * (360.0 - (r2 - r1));
				else
					return r1 - f * (r1 - r2);
			}
			
		} else {
			
			// After the stop time the target is returned, even before onTurned has stored it.
			return r2;
		}
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		super.onDraw(g, viewport);
		
	
		double ox = getInterpolatedPosx();
		double oy = getInterpolatedPosy();
		int x1, y1, x2, y2;
		
		x1 = viewport.transformXToViewport(ox - sizex / 2.0);
		y1 = viewport.transformYToViewport(oy - sizey / 2.0);
		x2 = viewport.transformXToViewport(ox + sizex / 2.0);
		y2 = viewport.transformYToViewport(oy + sizey / 2.0);
		// The oval fills the table's bounding box at its interpolated position.
		g.drawOval(x1, y1, x2 - x1, y2 - y1);
	
		// calculate turned rotation of the turn table
		double turn = getInterpolatedTurnRotation();
		
		if(isTurning()) {
			
			Item item = getFirstItem();
			
			// the rotation of the item moves syncron with the rotation of the turn table
			if(item != null)
				item.setRotation(itemStartTurnRotation + (turn - startTurnRotation));
		}
		
		// calculate indicator lines
		double ln = Math.min(sizex, sizey) * 0.5;
		double rx = MathUtils.rotateX(ln, 0, 0, 0, turn);
		double ry = MathUtils.rotateY(ln, 0, 0, 0, turn);
		double dx = transformToGlobalx(rx, ry, 0);
		double dy = transformToGlobaly(rx, ry, 0);
		
		// draw the indicator lines
		x1 = viewport.transformXToViewport(ox);
		y1 = viewport.transformYToViewport(oy);
		x2 = viewport.transformXToViewport(dx);
		y2 = viewport.transformYToViewport(dy);
		// The line runs from the table's centre towards the turn direction.
		g.drawLine(x1, y1, x2, y2);
	}

	@Override
	public String getToolTip() {

		// Adds HTML line breaks with the interpolated angle and the current state to the
		// superclass tooltip.
		return super.getToolTip() + 
			   "<br>turnRotation=" + getInterpolatedTurnRotation() +
			   "<br>turnState=" + getTurnState();
	}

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

	public int getOrderExtension() {
		return orderExtension;
	}

	public void setOrderExtension(int orderExtension) {
		this.orderExtension = orderExtension;
	}

	public int getOrderExtensionBit() {
		return orderExtensionBit;
	}

	public void setOrderExtensionBit(int orderExtensionBit) {
		this.orderExtensionBit = orderExtensionBit;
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

	/**
	 * Sets the resting angle directly without calling turn, so no TurnedEvent is queued and
	 * turnState stays as it is.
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
	 * Skips the transitions in onTrigger and onTurned; readyForInput, readyForOutput and
	 * isUtilized read this value directly.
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

	/**
	 * Read by neighbouring turn tables in nextInputPort to see whether this table is about to
	 * deliver to them.
	 */
	public Entity getNextOutput() {
		return nextOutput;
	}

	public void setNextOutput(Entity nextOutput) {
		this.nextOutput = nextOutput;
	}
	
}
