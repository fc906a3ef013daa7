/*
 * Runs a turntable through a cycle of phases kept in turnState. When idle, it picks the input
 * holding the ready item that entered that input earliest, turns by that input's configured
 * rotation, and lets only that input hand over. It then turns by the rotation configured for the
 * pair of last input and chosen output, and lets the conveyor logic pass the item to that output
 * only. Afterwards it either turns back to the initial angle or goes straight to idle. Each turn
 * schedules a TurnedEvent at its computed end time, and onTurned, given the finished angle,
 * advances the phase and retriggers onTrigger.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.TurnedEvent;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A turn-table. Turns to the input whose waiting item arrived first, takes the
 * item, turns to the next output and hands the item over. The rotations for
 * each input and each input/output combination can be configured
 * independently.
 */
public class VirtualTurnTable extends VirtualConveyor implements ITurner
{
	private static final long serialVersionUID = 1L;

	/**
	 * Absolute angle in degrees set on reset and targeted by the automatic turn back; the editor
	 * limits it to -360..360.
	 */
	protected double initialTurnRotation = 0;

	/**
	 * When true, each output is followed by a turn back to initialTurnRotation; when false, the
	 * table goes directly to IDLE and stays at its output angle.
	 */
	protected boolean autoTurnBack = true;

	// rotation speed, in degrees per second
	protected double rotationSpeed = 18;

	/**
	 * Relative rotations added to the current angle when turning to input 0, 1 or 2;
	 * getInputRotation maps ports to these fields.
	 */
	protected double inputRotationTo0 = 0;
	protected double inputRotationTo1 = 0;
	protected double inputRotationTo2 = 0;

	/**
	 * Relative rotations added when turning to an output, chosen by lastInputPort (the first
	 * digit) and the output port (the second); e.g. outputRotationFrom1to2 applies to an item that
	 * came in on input 1 and leaves on output 2.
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

	/**
	 * Direction of the current turn, chosen in turn() and read by getInterpolatedTurnRotation.
	 */
	protected transient boolean clockwise;
	/**
	 * Settled angle; it changes only in onReset and onTurned, not while a turn is in progress.
	 */
	protected transient double currentTurnRotation;

	/**
	 * Angle at the start of the current turn; the interpolation and the item offset in onDraw are
	 * measured from it.
	 */
	protected transient double startTurnRotation;

	/**
	 * Target angle of the current turn, normalized by MathUtils.normalizeAngle.
	 */
	protected transient double stopTurnRotation;

	/**
	 * Simulation times from core.now() bounding the current turn; interpolation divides by their
	 * difference.
	 */
	protected transient long startTurnTime;

	protected transient long stopTurnTime;

	/**
	 * Carried item's own rotation when the turn began, and its rotation at the end, offset by the
	 * table's angle change.
	 */
	protected transient double itemStartTurnRotation;

	protected transient double itemStopTurnRotation;

	/**
	 * Input port of the item now on the table, -1 after reset; it selects the row of output
	 * rotations.
	 */
	protected transient int lastInputPort;

	protected transient VirtualTurnTableState turnState;

	/**
	 * The only input entity readyForInput accepts; it is set when turning to an input and cleared
	 * when the item arrives.
	 */
	protected transient Entity nextInput;

	/**
	 * The only output entity readyForOutput accepts; it is set when turning to an output and
	 * cleared on handover.
	 */
	protected transient Entity nextOutput;

	/**
	 * Publishes the configuration as editable properties in the "Turn Table" group. Input and
	 * output rotations may range from -360 to 380, and speed has a minimum of 0. Names must match
	 * those read back in onPropertiesChanged.
	 */
	public void onAttributesChanged()
	{
		super.onAttributesChanged();
		this.setDoubleProperty("initialTurnRotation", this.initialTurnRotation, -360, 360, "Turn Table");
		this.setBooleanProperty("autoTurnBack", this.autoTurnBack, "Turn Table");
		this.setDoubleProperty("rotationSpeed", this.rotationSpeed, 0, "Turn Table");

		this.setDoubleProperty("inputRotationTo0", this.inputRotationTo0, -360, 380, "Turn Table");
		this.setDoubleProperty("inputRotationTo1", this.inputRotationTo1, -360, 380, "Turn Table");
		this.setDoubleProperty("inputRotationTo2", this.inputRotationTo2, -360, 380, "Turn Table");

		this.setDoubleProperty("outputRotationFrom0to0", this.outputRotationFrom0to0, -360, 380, "Turn Table");
		this.setDoubleProperty("outputRotationFrom0to1", this.outputRotationFrom0to1, -360, 380, "Turn Table");
		this.setDoubleProperty("outputRotationFrom0to2", this.outputRotationFrom0to2, -360, 380, "Turn Table");

		this.setDoubleProperty("outputRotationFrom1to0", this.outputRotationFrom1to0, -360, 380, "Turn Table");
		this.setDoubleProperty("outputRotationFrom1to1", this.outputRotationFrom1to1, -360, 380, "Turn Table");
		this.setDoubleProperty("outputRotationFrom1to2", this.outputRotationFrom1to2, -360, 380, "Turn Table");

		this.setDoubleProperty("outputRotationFrom2to0", this.outputRotationFrom2to0, -360, 380, "Turn Table");
		this.setDoubleProperty("outputRotationFrom2to1", this.outputRotationFrom2to1, -360, 380, "Turn Table");
		this.setDoubleProperty("outputRotationFrom2to2", this.outputRotationFrom2to2, -360, 380, "Turn Table");
	}

	/**
	 * Copies the edited property values back into the fields before the superclass reacts to the
	 * change.
	 */
	public void onPropertiesChanged()
	{
		this.initialTurnRotation = this.getDoubleProperty("initialTurnRotation");
		this.autoTurnBack = this.getBooleanProperty("autoTurnBack");
		this.rotationSpeed = this.getDoubleProperty("rotationSpeed");

		this.inputRotationTo0 = this.getDoubleProperty("inputRotationTo0");
		this.inputRotationTo1 = this.getDoubleProperty("inputRotationTo1");
		this.inputRotationTo2 = this.getDoubleProperty("inputRotationTo2");

		this.outputRotationFrom0to0 = this.getDoubleProperty("outputRotationFrom0to0");
		this.outputRotationFrom0to1 = this.getDoubleProperty("outputRotationFrom0to1");
		this.outputRotationFrom0to2 = this.getDoubleProperty("outputRotationFrom0to2");

		this.outputRotationFrom1to0 = this.getDoubleProperty("outputRotationFrom1to0");
		this.outputRotationFrom1to1 = this.getDoubleProperty("outputRotationFrom1to1");
		this.outputRotationFrom1to2 = this.getDoubleProperty("outputRotationFrom1to2");

		this.outputRotationFrom2to0 = this.getDoubleProperty("outputRotationFrom2to0");
		this.outputRotationFrom2to1 = this.getDoubleProperty("outputRotationFrom2to1");
		this.outputRotationFrom2to2 = this.getDoubleProperty("outputRotationFrom2to2");

		super.onPropertiesChanged();
	}

	public Object clone()
	{
		try
		{
			return (VirtualTurnTable) super.clone();
		}
		catch (Exception e)
		{
			// On failure the error is logged and null is returned, so callers get no copy.
			this.core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	public void onReset()
	{
		super.onReset();
		// Re-reads the property rather than trusting the field, so the reset angle follows the
		// editor value.
		this.initialTurnRotation = this.getDoubleProperty("initialTurnRotation");
		this.currentTurnRotation = this.initialTurnRotation;
		this.startTurnRotation = 0;
		this.stopTurnRotation = 0;
		this.startTurnTime = 0;
		this.stopTurnTime = 0;
		this.itemStartTurnRotation = 0;
		this.itemStopTurnRotation = 0;
		// -1 matches no row in getOutputRotation until an item arrives.
		this.lastInputPort = -1;
		this.turnState = VirtualTurnTableState.IDLE;
		this.nextInput = null;
		this.nextOutput = null;
	}

	public void onInput(Entity input, Item item)
	{
		// The port is recorded before delegating so the following output turn uses the right
		// rotation row.
		this.lastInputPort = this.getInputPort(input);
		// AFTER_INPUT makes the next onTrigger turn toward an output.
		this.turnState = VirtualTurnTableState.AFTER_INPUT;
		this.nextInput = null;
		super.onInput(input, item);
	}

	public void onOutput(Entity output, Item item)
	{
		// AFTER_OUTPUT makes the next onTrigger turn back or go idle.
		this.turnState = VirtualTurnTableState.AFTER_OUTPUT;
		this.nextOutput = null;
		super.onOutput(output, item);
	}

	/**
	 * The phase checks are separate ifs in cycle order, not else-ifs. A phase reached during this
	 * call is therefore handled by a later block in the same call, for example AFTER_INPUT if
	 * onInput runs while the inputs are triggered. The READY_FOR_OUTPUT block hands over through
	 * the conveyor's own trigger, which readyForOutput restricts to nextOutput.
	 */
	public void onTrigger(Entity from)
	{
		// idle?
		if (this.turnState == VirtualTurnTableState.IDLE)
		{
			// turn to next input
			int nextInputPort = nextInputPort();
			// -1 means no input offers a ready item; the table stays IDLE until triggered again.
			if (nextInputPort != -1)
			{
				this.nextInput = getInputEntity(nextInputPort);
				this.core.logInfo(this, "turning to input entity " + this.nextInput);
				this.turnState = VirtualTurnTableState.TURNING_TO_INPUT;
				// Relative to the settled angle: at 90 with inputRotationTo1 = 180 the target is
				// 270.
				double newTurnRotation = this.currentTurnRotation + this.getInputRotation(nextInputPort);
				this.turn(newTurnRotation);
			}
		}
		// check for input
		if (this.turnState == VirtualTurnTableState.READY_FOR_INPUT)
		{
			// trigger inputs
			triggerInputs();
		}
		// item taken over?
		if (this.turnState == VirtualTurnTableState.AFTER_INPUT)
		{
			// turn to next output
			int nextOutputPort = nextOutputPort();
			// With no output port found, the phase stays AFTER_INPUT and the choice is retried on
			// the next trigger.
			if (nextOutputPort != -1)
			{
				this.nextOutput = getOutputEntity(nextOutputPort);
				this.core.logInfo(this, "turning to output entity " + this.nextOutput);
				this.turnState = VirtualTurnTableState.TURNING_TO_OUTPUT;
				// Uses lastInputPort through getOutputRotation, so the same output can need
				// different turns depending on where the item came from.
				double newTurnRotation = this.currentTurnRotation + this.getOutputRotation(nextOutputPort);
				this.turn(newTurnRotation);
			}
		}
		// check for output
		if (this.turnState == VirtualTurnTableState.READY_FOR_OUTPUT)
		{
			// trigger outputs
			super.onTrigger(from);
		}
		// turn back?
		if (this.turnState == VirtualTurnTableState.AFTER_OUTPUT)
		{
			// turn back
			if (this.autoTurnBack)
			{
				// Turning back targets the absolute initial angle, not a relative offset.
				this.core.logInfo(this, "turning back to initial position");
				this.turnState = VirtualTurnTableState.TURNING_BACK;
				double newTurnRotation = this.initialTurnRotation;
				this.turn(newTurnRotation);
			}
			else
			{
				// go idle
				this.turnState = VirtualTurnTableState.IDLE;
				// Retriggering lets a waiting input be chosen immediately instead of waiting for
				// an outside trigger.
				this.triggerEntity();
			}
		}
	}

	/**
	 * Scans every item of every input that reports readyForOutput toward this table and keeps the
	 * one with the smallest lastInputTime. Because the comparison is strict, ties go to the lower
	 * port. For example, times 500 on port 2 and 300 on port 0 yield 0. Returns -1 when nothing is
	 * ready.
	 */
	public int nextInputPort()
	{
		long minTime = Long.MAX_VALUE;
		int minPort = -1;
		for (int i = 0; i < this.getInputs().size(); i++)
		{
			Entity input = this.getInputEntity(i);
			for (Item item : input.getItems())
			{
				if (input.readyForOutput(this, item))
				{
					if (item.getLastInputTime() < minTime)
					{
						minTime = item.getLastInputTime();
						minPort = i;
					}
				}
			}
		}
		return minPort;
	}

	/**
	 * Starts a turn from the settled angle to the normalized target. It records the carried item's
	 * matching rotation, takes direction and distance from MathUtils, and schedules a TurnedEvent
	 * at the end time carrying the target angle.
	 */
	public void turn(double turnRotation)
	{
		this.startTurnRotation = this.currentTurnRotation;
		this.stopTurnRotation = MathUtils.normalizeAngle(turnRotation);
		Item item = this.getFirstItem();
		if (item != null)
		{
			this.itemStartTurnRotation = item.getRotation();
			// The item turns by the same delta as the table: a table moving from 90 to 180 moves
			// an item at 0 to 90.
			this.itemStopTurnRotation = item.getRotation() + (this.stopTurnRotation - this.startTurnRotation);
		}
		this.clockwise = MathUtils.clockwise(this.startTurnRotation, this.stopTurnRotation);
		double distance = MathUtils.angleDistance(this.startTurnRotation, this.stopTurnRotation, this.clockwise);
		this.startTurnTime = this.core.now();
		// Duration in milliseconds; 90 degrees at 18 degrees per second gives 5000. With speed 0
		// and a nonzero distance, the division gives infinity and the cast gives Long.MAX_VALUE.
		long duration = (long) (distance / this.rotationSpeed * 1000);
		// Caps the end time at Long.MAX_VALUE instead of letting the addition overflow into a
		// negative time.
		this.stopTurnTime = duration > Long.MAX_VALUE - this.startTurnTime ? Long.MAX_VALUE
				: this.startTurnTime + duration;
		TurnedEvent event = new TurnedEvent();
		event.setTime(this.stopTurnTime);
		event.setTurner(this);
		event.setTurnRotation(this.stopTurnRotation);
		this.core.addEvent(event);
	}

	/**
	 * Commits the finished angle and moves each turning phase to its successor: input turns go to
	 * READY_FOR_INPUT, output turns to READY_FOR_OUTPUT, and the turn back to IDLE. It then snaps
	 * the item to its exact target rotation, replacing the approximate value left by drawing, and
	 * retriggers so onTrigger acts on the new phase.
	 */
	public void onTurned(double turnRotation)
	{
		this.currentTurnRotation = turnRotation;
		if (this.turnState == VirtualTurnTableState.TURNING_TO_INPUT)
		{
			this.turnState = VirtualTurnTableState.READY_FOR_INPUT;
		}
		else if (this.turnState == VirtualTurnTableState.TURNING_TO_OUTPUT)
		{
			this.turnState = VirtualTurnTableState.READY_FOR_OUTPUT;
		}
		else if (this.turnState == VirtualTurnTableState.TURNING_BACK)
		{
			this.turnState = VirtualTurnTableState.IDLE;
		}
		Item item = this.getFirstItem();
		if (item != null)
		{
			item.setRotation(this.itemStopTurnRotation);
		}
		this.triggerEntity();
	}

	/**
	 * The table counts as busy in every phase except IDLE, even while empty.
	 */
	public boolean isUtilized()
	{
		return super.isUtilized() || this.turnState != VirtualTurnTableState.IDLE;
	}

	/**
	 * Accepts only when there is no error, the table is empty, the item is stationary, no transfer
	 * is running, the phase is READY_FOR_INPUT and the offering entity is exactly nextInput. Other
	 * inputs wait even if they hold items.
	 */
	public boolean readyForInput(Entity input, Item item)
	{
		if (!this.isError())
		{
			if (!this.hasItem())
			{
				if (!item.isMoving())
				{
					if (!this.inTransfer())
					{
						if (this.turnState == VirtualTurnTableState.READY_FOR_INPUT)
						{
							if (this.nextInput == input)
								return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * The mirror of readyForInput: the item must be on the table, the phase READY_FOR_OUTPUT and
	 * the receiver exactly nextOutput.
	 */
	public boolean readyForOutput(Entity output, Item item)
	{
		if (!this.isError())
		{
			if (this.hasItem(item))
			{
				if (!item.isMoving())
				{
					if (!this.inTransfer())
					{
						if (this.turnState == VirtualTurnTableState.READY_FOR_OUTPUT)
						{
							if (this.nextOutput == output)
								return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Items neither enter nor leave except through connected entities.
	 */
	public boolean readyForExternalInput(Item item)
	{
		return false;
	}

	public boolean readyForExternalOutput(Item item)
	{
		return false;
	}

	public boolean isTurning()
	{
		return this.turnState == VirtualTurnTableState.TURNING_TO_INPUT
				|| this.turnState == VirtualTurnTableState.TURNING_TO_OUTPUT
				|| this.turnState == VirtualTurnTableState.TURNING_BACK;
	}

	/**
	 * Ports other than 0, 1 and 2 return 0, so turning to them keeps the current angle.
	 */
	public double getInputRotation(int inputport)
	{
		switch (inputport)
		{
			case 0:
				return this.inputRotationTo0;
			case 1:
				return this.inputRotationTo1;
			case 2:
				return this.inputRotationTo2;
		}
		return 0.0;
	}

	/**
	 * Selects by lastInputPort and outputPort; any pair outside 0..2, including the -1 after
	 * reset, returns 0.
	 */
	public double getOutputRotation(int outputPort)
	{
		final int inputPort = this.lastInputPort;

		if (inputPort == 0 && outputPort == 0)
		{
			return this.outputRotationFrom0to0;
		}
		if (inputPort == 0 && outputPort == 1)
		{
			return this.outputRotationFrom0to1;
		}
		if (inputPort == 0 && outputPort == 2)
		{
			return this.outputRotationFrom0to2;
		}

		if (inputPort == 1 && outputPort == 0)
		{
			return this.outputRotationFrom1to0;
		}
		if (inputPort == 1 && outputPort == 1)
		{
			return this.outputRotationFrom1to1;
		}
		if (inputPort == 1 && outputPort == 2)
		{
			return this.outputRotationFrom1to2;
		}

		if (inputPort == 2 && outputPort == 0)
		{
			return this.outputRotationFrom2to0;
		}
		if (inputPort == 2 && outputPort == 1)
		{
			return this.outputRotationFrom2to1;
		}
		if (inputPort == 2 && outputPort == 2)
		{
			return this.outputRotationFrom2to2;
		}

		return 0;
	}

	/**
	 * Interpolates linearly with f = (now - start) / (stop - start). Clockwise increases the angle
	 * and wraps through 360 when the target is smaller: r1 = 350, r2 = 10, f = 0.5 gives 360.
	 * Counterclockwise decreases and wraps the other way: r1 = 10, r2 = 350, f = 0.5 gives 0.
	 * Results can lie outside 0..360. When f reaches 1, or is NaN for a zero-length turn, r2 is
	 * returned.
	 */
	public double getInterpolatedTurnRotation()
	{
		if (!this.isTurning())
			return this.currentTurnRotation;
		double r1 = this.startTurnRotation;
		double r2 = this.stopTurnRotation;
		double t = this.core.now();
		double t1 = this.startTurnTime;
		double t2 = this.stopTurnTime;
		double f = ((t - t1) / (t2 - t1));
		if (f < 1.0)
		{
			if (this.clockwise)
			{
				if (r2 < r1)
				{
					return r1 + (f * (360 - (r1 - r2)));
				}
				else
				{
					return r1 + (f * (r2 - r1));
				}
			}
			else
			{
				if (r2 > r1)
				{
					return r1 - (f * (360 - (r2 - r1)));
				}
				else
				{
					return r1 - (f * (r1 - r2));
				}
			}
		}
		return r2;
	}

	public Color getBackgroundColor()
	{
		// All three turning phases show the busy colour; other phases use the superclass colour.
		if (this.turnState == VirtualTurnTableState.TURNING_TO_INPUT)
			return this.core.entityBusyColor;
		if (this.turnState == VirtualTurnTableState.TURNING_TO_OUTPUT)
			return this.core.entityBusyColor;
		if (this.turnState == VirtualTurnTableState.TURNING_BACK)
			return this.core.entityBusyColor;
		return super.getBackgroundColor();
	}

	public void onDraw(Graphics g, Viewport viewport)
	{
		super.onDraw(g, viewport);

		// Draws the table as an oval inscribed in its size box around the interpolated centre.
		double ox = this.getInterpolatedPosx();
		double oy = this.getInterpolatedPosy();
		int x1 = viewport.transformXToViewport(ox - (this.sizex / 2.0));
		int y1 = viewport.transformYToViewport(oy - (this.sizey / 2.0));
		int x2 = viewport.transformXToViewport(ox + (this.sizex / 2.0));
		int y2 = viewport.transformYToViewport(oy + (this.sizey / 2.0));
		g.drawOval(x1, y1, x2 - x1, y2 - y1);

		double turn = this.getInterpolatedTurnRotation();
		if (this.isTurning())
		{
			Item item = this.getFirstItem();
			if (item != null)
			{
				// During a turn the item's rotation is updated as a side effect of drawing;
				// onTurned later sets the exact final value.
				item.setRotation(this.itemStartTurnRotation + (turn - this.startTurnRotation));
			}
		}

		// The pointer length is half the smaller side, so it reaches the oval's nearer edge.
		double ln = Math.min(this.sizex, this.sizey) * 0.5;
		// The pointer end is rotated in local coordinates and converted to global before mapping
		// to the viewport.
		double rx = MathUtils.rotateX(ln, 0.0, 0.0, 0.0, turn);
		double ry = MathUtils.rotateY(ln, 0.0, 0.0, 0.0, turn);
		double dx = this.transformToGlobalx(rx, ry, 0.0);
		double dy = this.transformToGlobaly(rx, ry, 0.0);

		x1 = viewport.transformXToViewport(ox);
		y1 = viewport.transformYToViewport(oy);
		x2 = viewport.transformXToViewport(dx);
		y2 = viewport.transformYToViewport(dy);
		g.drawLine(x1, y1, x2, y2);
	}

	public String getToolTip()
	{
		// Shows the interpolated angle, so the tooltip reflects motion mid-turn.
		return super.getToolTip() + "<br>turnRotation=" + this.getInterpolatedTurnRotation() + "<br>turnState="
				+ this.getTurnState();
	}

	public double getInitialTurnRotation()
	{
		return initialTurnRotation;
	}

	public void setInitialTurnRotation(double initialTurnRotation)
	{
		this.initialTurnRotation = initialTurnRotation;
	}

	public boolean isAutoTurnBack()
	{
		return autoTurnBack;
	}

	public void setAutoTurnBack(boolean autoTurnBack)
	{
		this.autoTurnBack = autoTurnBack;
	}

	public double getRotationSpeed()
	{
		return rotationSpeed;
	}

	public void setRotationSpeed(double rotationSpeed)
	{
		this.rotationSpeed = rotationSpeed;
	}

	public double getInputRotationTo0()
	{
		return inputRotationTo0;
	}

	public void setInputRotationTo0(double inputRotationTo0)
	{
		this.inputRotationTo0 = inputRotationTo0;
	}

	public double getInputRotationTo1()
	{
		return inputRotationTo1;
	}

	public void setInputRotationTo1(double inputRotationTo1)
	{
		this.inputRotationTo1 = inputRotationTo1;
	}

	public double getInputRotationTo2()
	{
		return inputRotationTo2;
	}

	public void setInputRotationTo2(double inputRotationTo2)
	{
		this.inputRotationTo2 = inputRotationTo2;
	}

	public double getOutputRotationFrom0to0()
	{
		return outputRotationFrom0to0;
	}

	public void setOutputRotationFrom0to0(double outputRotationFrom0to0)
	{
		this.outputRotationFrom0to0 = outputRotationFrom0to0;
	}

	public double getOutputRotationFrom0to1()
	{
		return outputRotationFrom0to1;
	}

	public void setOutputRotationFrom0to1(double outputRotationFrom0to1)
	{
		this.outputRotationFrom0to1 = outputRotationFrom0to1;
	}

	public double getOutputRotationFrom0to2()
	{
		return outputRotationFrom0to2;
	}

	public void setOutputRotationFrom0to2(double outputRotationFrom0to2)
	{
		this.outputRotationFrom0to2 = outputRotationFrom0to2;
	}

	public double getOutputRotationFrom1to0()
	{
		return outputRotationFrom1to0;
	}

	public void setOutputRotationFrom1to0(double outputRotationFrom1to0)
	{
		this.outputRotationFrom1to0 = outputRotationFrom1to0;
	}

	public double getOutputRotationFrom1to1()
	{
		return outputRotationFrom1to1;
	}

	public void setOutputRotationFrom1to1(double outputRotationFrom1to1)
	{
		this.outputRotationFrom1to1 = outputRotationFrom1to1;
	}

	public double getOutputRotationFrom1to2()
	{
		return outputRotationFrom1to2;
	}

	public void setOutputRotationFrom1to2(double outputRotationFrom1to2)
	{
		this.outputRotationFrom1to2 = outputRotationFrom1to2;
	}

	public double getOutputRotationFrom2to0()
	{
		return outputRotationFrom2to0;
	}

	public void setOutputRotationFrom2to0(double outputRotationFrom2to0)
	{
		this.outputRotationFrom2to0 = outputRotationFrom2to0;
	}

	public double getOutputRotationFrom2to1()
	{
		return outputRotationFrom2to1;
	}

	public void setOutputRotationFrom2to1(double outputRotationFrom2to1)
	{
		this.outputRotationFrom2to1 = outputRotationFrom2to1;
	}

	public double getOutputRotationFrom2to2()
	{
		return outputRotationFrom2to2;
	}

	public void setOutputRotationFrom2to2(double outputRotationFrom2to2)
	{
		this.outputRotationFrom2to2 = outputRotationFrom2to2;
	}

	public boolean isClockwise()
	{
		return clockwise;
	}

	public void setClockwise(boolean clockwise)
	{
		this.clockwise = clockwise;
	}

	public double getCurrentTurnRotation()
	{
		return currentTurnRotation;
	}

	/**
	 * Setting the settled angle directly schedules no turn and does not move a carried item.
	 */
	public void setCurrentTurnRotation(double currentTurnRotation)
	{
		this.currentTurnRotation = currentTurnRotation;
	}

	public double getStartTurnRotation()
	{
		return startTurnRotation;
	}

	public void setStartTurnRotation(double startTurnRotation)
	{
		this.startTurnRotation = startTurnRotation;
	}

	public double getStopTurnRotation()
	{
		return stopTurnRotation;
	}

	public void setStopTurnRotation(double stopTurnRotation)
	{
		this.stopTurnRotation = stopTurnRotation;
	}

	public long getStartTurnTime()
	{
		return startTurnTime;
	}

	public void setStartTurnTime(long startTurnTime)
	{
		this.startTurnTime = startTurnTime;
	}

	public long getStopTurnTime()
	{
		return stopTurnTime;
	}

	public void setStopTurnTime(long stopTurnTime)
	{
		this.stopTurnTime = stopTurnTime;
	}

	public double getItemStartTurnRotation()
	{
		return itemStartTurnRotation;
	}

	public void setItemStartTurnRotation(double itemStartTurnRotation)
	{
		this.itemStartTurnRotation = itemStartTurnRotation;
	}

	public double getItemStopTurnRotation()
	{
		return itemStopTurnRotation;
	}

	public void setItemStopTurnRotation(double itemStopTurnRotation)
	{
		this.itemStopTurnRotation = itemStopTurnRotation;
	}

	public int getLastInputPort()
	{
		return lastInputPort;
	}

	public void setLastInputPort(int lastInputPort)
	{
		this.lastInputPort = lastInputPort;
	}

	public VirtualTurnTableState getTurnState()
	{
		return turnState;
	}

	/**
	 * Changing the phase here neither schedules a turn nor triggers the entity; onTrigger acts on
	 * it only when next called.
	 */
	public void setTurnState(VirtualTurnTableState turnState)
	{
		this.turnState = turnState;
	}

	public Entity getNextInput()
	{
		return nextInput;
	}

	/**
	 * readyForInput compares against this value by reference, so only this exact entity may hand
	 * over.
	 */
	public void setNextInput(Entity nextInput)
	{
		this.nextInput = nextInput;
	}

	public Entity getNextOutput()
	{
		return nextOutput;
	}

	public void setNextOutput(Entity nextOutput)
	{
		this.nextOutput = nextOutput;
	}

}
