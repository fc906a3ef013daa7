/*
 * Models an overhead motor unit that reports its state as RceMessageSMMotorStateInfo telegrams.
 * onReset sets the initial state, records the current time and schedules a TimeOutEvent. Each
 * onTimeout that is due sends the state, re-stamps the time and schedules the next event, so
 * reports repeat every stateInfoTime seconds. An on-demand report is sent through
 * onMotorStateUpdated. The telegram takes motorState, resetTime and speed as they stand when it is
 * built.
 */
package com.dalmelix.simulation.entities.translog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalmelix.simulation.dialogs.translog.OverheadMotorUnitRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.events.TimeOutEvent;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.obtedor.ocs.telegram.RceMessageSMMotorStateInfo;

import javax.swing.JFrame;

/**
 * Jackson skips these two port properties for this unit.
 */
@JsonIgnoreProperties(
{ "accumulationOutputPort", "defaultOutputPort" })
public class OverheadMotorUnit extends AbstractOverheadUnit
{
	private static final long serialVersionUID = 1L;

	@PropertyTooltip(value = "Determines how often (in seconds) a motor state message is to be sent to MFS.")
	protected long stateInfoTime;

	@PropertyTooltip(value = "The motor unit type number can be configured here (for information only).")
	protected int unitTypeNumber;

	@PropertyTooltip(value = "The motor unit type name (e.g. “MO5”) can be configured here (for information only).")
	protected String unitTypeString;

	@RuntimeState
	protected transient long lastStateInfoTime;

	@RuntimeState
	protected transient int motorState;

	@RuntimeState
	protected transient int resetTime;

	@RuntimeState
	protected transient int speed;

	// stateInfoTime starts at 0, which keeps startTimeout from scheduling periodic reports until
	// it is configured.
	public OverheadMotorUnit()
	{
		super(OverheadUnitType.MO5);
		this.sizex = 0.5;
		this.sizey = 0.5;
		this.sizez = 0.5;
		this.unitTypeNumber = 189;
		this.unitTypeString = "MO5";
	}

	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();

		setLongProperty("stateInfoTime", stateInfoTime, 0L, "Motor");
		setIntegerProperty("unitTypeNumber", unitTypeNumber, 0, "Motor");
		setStringProperty("unitTypeString", unitTypeString, "Motor");
	}

	@Override
	public void onPropertiesChanged()
	{
		stateInfoTime = getLongProperty("stateInfoTime");
		unitTypeNumber = getIntegerProperty("unitTypeNumber");
		unitTypeString = getStringProperty("unitTypeString");
		super.onPropertiesChanged();
	}

	// When cloning fails, the error is logged and null is returned instead of throwing, so callers
	// must handle a null result.
	@Override
	public Object clone()
	{
		try
		{
			return (OverheadMotorUnit) super.clone();
		}
		catch (Exception e)
		{
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent)
	{
		return new OverheadMotorUnitRuntimeDialog(parent);
	}

	// The time is stamped before startTimeout because startTimeout schedules the first report at
	// lastStateInfoTime + stateInfoTime × 1000.
	@Override
	public void onReset()
	{
		super.onReset();
		this.motorState = 2;
		this.lastStateInfoTime = core.now();
		startTimeout();
	}

	@Override
	protected boolean isAccumulationOutput(final int port)
	{
		return false;
	}

	@Override
	public void onVisited(OverheadEntityVisitor visitor)
	{
		visitor.visit(this);
	}

	// stateInfoTime is in seconds and simulation time here is compared in thousandths. For
	// example, stateInfoTime 5 with the last report at 10000 makes the report due at 15000 or
	// later. A call before that time sends nothing and schedules nothing.
	@Override
	public void onTimeout()
	{
		if (core.now() >= lastStateInfoTime + stateInfoTime * 1000)
		{
			sendMotorStateInfo();
			lastStateInfoTime = core.now();
			startTimeout();
		}
	}

	// A value of 0 or less schedules nothing, so only onMotorStateUpdated sends reports.
	public void startTimeout()
	{
		if (stateInfoTime > 0)
		{
			core.addEvent(new TimeOutEvent(lastStateInfoTime + stateInfoTime * 1000, this));
		}
	}

	public void onMotorStateUpdated()
	{
		sendMotorStateInfo();
	}

	// Reads motorState, resetTime and speed at send time, so the setters must run before this call
	// to appear in the telegram.
	public void sendMotorStateInfo()
	{
		core.logInfo(this, "sendMotorStateInfo");
		RceMessageSMMotorStateInfo info = new RceMessageSMMotorStateInfo();
		info.setMotorState(motorState);
		info.setResetTime(resetTime);
		info.setSpeed(speed);
		sendTelegram(info);
	}

	@Override
	public String getUnitTypeString()
	{
		return unitTypeString;
	}

	@Override
	public int getUnitTypeNumber()
	{
		return unitTypeNumber;
	}

	public long getStateInfoTime()
	{
		return stateInfoTime;
	}

	public void setStateInfoTime(long stateInfoTime)
	{
		this.stateInfoTime = stateInfoTime;
	}

	public int getMotorState()
	{
		return motorState;
	}

	// Assigns the field only; no telegram is sent until onMotorStateUpdated or the next due
	// timeout.
	public void setMotorState(int motorState)
	{
		this.motorState = motorState;
	}

	public int getResetTime()
	{
		return resetTime;
	}

	public void setResetTime(int resetTime)
	{
		this.resetTime = resetTime;
	}

	public int getSpeed()
	{
		return speed;
	}

	public void setSpeed(int speed)
	{
		this.speed = speed;
	}
}
