package com.dalmelix.simulation.entities.translog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.dialogs.translog.OverheadCarrierStopRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.events.TimeOutEvent;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.obtedor.ocs.telegram.RceMessageS2OpenStopCommand;
import com.obtedor.ocs.telegram.RceMessageSAStopClosedEvent;
import com.obtedor.ocs.telegram.RceMessageT7CallEntryCommand;
import com.obtedor.ocs.telegram.RceTelegramNORM;

import java.awt.Color;

import javax.swing.JFrame;

@JsonIgnoreProperties(value={"accumulationOutputPort","defaultOutputPort"})
/**
 * An overhead carrier stop is a unit that can stop an overhead carrier. By default it acts as an interrupt but
 * it can be configured to be open by using the autoOpen property. Stops can be opened by receiving an S2 event
 * from the mfc. When receiving an S2 event the stop will remain open for a specified timeout which can be set using the openTimeout
 * property.
 */
public class OverheadCarrierStop extends AbstractOverheadUnit
{
	private final static long serialVersionUID = 1;
	
	// attributes
	@PropertyTooltip("Configure this flag for the stop to be open all the time,<br> rather than requiring MFS to open the stop by S2 command.")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected boolean autoOpen;
	// Defaults to 1000 ms in the constructor; the property does not accept values below 0.
	@PropertyTooltip("This timeout (in ms) determines how long the stop remains open when opened by MFS using the S2 command.")
	protected long openTimeout;
	
	// state
	@RuntimeState
	protected transient boolean open;
	@RuntimeState
	protected transient long lastOpenTime;
	
	public OverheadCarrierStop()
	{
		super(OverheadUnitType.CST);
		
		sizex = 0.3d;
		sizey = 0.3d;
		sizez = 0.3d;
		
		openTimeout = 1000;
	}
	
	public boolean mayHaveFullSensor()
	{
		return true;
	}
	
	public int getFullSensorOutputPort()
	{
		return getDefaultOutputPort();
	}

	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();

		setBooleanProperty("autoOpen", autoOpen, "Stop");
		setLongProperty("openTimeout", openTimeout, 0L, "Stop");
	}

	@Override
	public void onPropertiesChanged()
	{
		autoOpen = getBooleanProperty("autoOpen");
		openTimeout = getLongProperty("openTimeout");
		super.onPropertiesChanged();
	}
	
	public Object clone()
	{
		try
		{
			return (OverheadCarrierStop) super.clone();
		}
		catch(Exception e)
		{
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}
	
	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent)
	{
		return new OverheadCarrierStopRuntimeDialog(parent);
	}

	@Override
	public AbstractOverheadEntity nextOverheadEntity(OverheadCarrier carrier, AbstractOverheadEntity input)
	{
		// Returning null keeps the carrier at the stop until it opens.
		if (isOpen() || automaticIngoingRuntimeState)
		{
			return super.nextOverheadEntity(carrier, input);
		}

		return null;
	}
	
	@Override
	public void onReset()
    {
		super.onReset();
		
	    // After a reset the stop is open exactly when autoOpen is set.
	    open = autoOpen;
    }
	
	@Override
	public void onTimeout()
	{
		// Timeouts from earlier opens still arrive, and this check ignores those that fire before
		// the latest deadline. For example, with 1000 ms, opens at 0 and 600 make the event at
		// 1000 do nothing and the one at 1600 close the stop. An autoOpen stop stays open when
		// its time runs out.
		if (open && !autoOpen && core.now() >= lastOpenTime + openTimeout)
		{
			if (core.isInfoLog())
			{
				core.logInfo(this, "timeout: request close stop.");
			}
			
			onClose();
		}
	}

	public void startTimeout()
	{
		core.addEvent(new TimeOutEvent(lastOpenTime + openTimeout, this));
	}

	public void onOpen()
	{
		if (core.isInfoLog())
		{
			core.logInfo(this, "open carrier stop for " + openTimeout + " millis");
		}
		
		// Must be set before startTimeout, which schedules the event relative to this time.
		lastOpenTime = core.now();
		open = true;
		startTimeout();
	}
	
	public void onClose()
	{
		// SA is sent only when an open stop closes, so repeated closes send nothing.
		if (open)
		{
			if (core.isInfoLog())
			{
				core.logInfo(this, "close carrier stop");
			}

			sendStopClosedEvent();
			open = false;
		}
	}
	
	public void onRceTelegram(RceTelegramNORM telegram)
	{
		// S2 and T7 both open the stop, and the telegram is passed on to the superclass in every
		// case.
		if ((Object) telegram instanceof RceMessageS2OpenStopCommand || telegram instanceof RceMessageT7CallEntryCommand)
		{
			if (core.isInfoLog())
			{
				core.logInfo(this, "received command to open the stop: " + telegram);
			}
			
			// open the stop
			onOpen();
		}
		
		super.onRceTelegram(telegram);
	}
	
	public void sendStopClosedEvent()
	{
		if (core.isInfoLog())
		{
			core.logInfo(this, "send stop closed event");
		}
		
		sendTelegram(new RceMessageSAStopClosedEvent());
	}
	
	public Color getBackgroundColor()
	{
		if (isError())
		{
			return core.getEntityErrorColor();
		}

		if (isOpen())
		{
			return core.getEntityOccupiedColor2();
		}

		return core.getEntityInterruptColor();
	}

	@Override
	protected boolean isAccumulationOutput(int port)
	{
		// Carriers accumulate at the stop's output.
		return true;
	}

	@Override
	public void onVisited(OverheadEntityVisitor visitor)
	{
		visitor.visit(this);
	}
	
	public long getOpenTimeout()
	{
		return openTimeout;
	}

	public void setOpenTimeout(long openTimeout)
	{
		this.openTimeout = openTimeout;
	}

	public boolean isOpen()
	{
		// automaticIngoingRuntimeState makes the stop count as open for routing and colour even
		// while open is false.
		return open || automaticIngoingRuntimeState;
	}

	public boolean isAutoOpen()
	{
		return autoOpen;
	}
	
	public void setAutoOpen(boolean autoOpen)
	{
		this.autoOpen = autoOpen;
	}
}
