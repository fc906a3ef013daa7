/*
 * A pallet sink that accepts one pallet at a time and, after destructionIntervall milliseconds of
 * simulation time, removes it through onOutput. startDestroyPalletTimeout schedules a
 * PalletDestroyEvent, and destroyTimeoutStarted keeps a second one from being scheduled while one
 * is pending. onDestroyPallet clears that flag and either removes the first pallet or reschedules
 * for a pallet that arrived too recently. While interrupted, the destroyer takes no input and
 * destroys nothing; onReset starts it interrupted exactly when autoInterrupt is set. It never
 * offers output to neighbours, only external removal.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.ItemDestroyerRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.events.PalletDestroyEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Color;

import javax.swing.JFrame;

public class PalletDestroyer extends AbstractConveyor
	implements IDestroyer
{
	private static final long serialVersionUID = 1L;
	
	@PropertyTooltip(key="destructionInterval",value="Determines how often the entity destroys items when they are queued up waiting for destruction.<br>The value is in milliseconds.<br>The value 0 means that items are never destroyed automatically, i.e. only manually")
	protected int destructionIntervall;

	@PropertyTooltip("Set to true if the entity should not automatically be active when entering runtime mode.<br>Set to false for the entity to immediately begin its work.")
	protected boolean autoInterrupt;
	
	@RuntimeState
	protected transient boolean destroyTimeoutStarted;
	
	@RuntimeState
	protected transient boolean interrupted;
	
	public PalletDestroyer()
	{
		sizex = 1.3;
		sizey = 1.3;
		sizez = 1.3;

		transferSpeed  = 0.3;
		transferDelay0 = 0;
		transferDelay1 = 0;
		transferDelay2 = 0;
		parallelTransfer = false;

		defaultOutputPort = -1;
		
		destructionIntervall = 5000;
	}

	@Override
	public String getCategory()
	{
		return "Pallet";
	}
	
	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();

		setIntegerProperty("destructionInterval",destructionIntervall,0,"Destroyer");
		setBooleanProperty("autoInterrupt",autoInterrupt,"Destroyer");
	}

	@Override
	public void onPropertiesChanged()
	{
		destructionIntervall = getIntegerProperty("destructionInterval");
		autoInterrupt = getBooleanProperty("autoInterrupt");
		
		super.onPropertiesChanged();
	}

	@Override
	public Object clone()
	{
		try
		{
			return (PalletDestroyer)super.clone();
		}
		catch (Exception e)
		{
			core.logError(this,"unable to clone entity: "+e.toString(),e);
			
			return null;
		}
	}

	@Override
	public void onReset()
	{
		super.onReset();
		
		destroyTimeoutStarted = false;
		// A true autoInterrupt makes the destroyer start each run inactive until switchInterrupt
		// is called.
		interrupted = autoInterrupt;
	}
	
	@Override
	public void onInput(Entity input, Item item)
	{
		super.onInput(input, item);

		// Called after the superclass has stored the pallet, so the hasItem check in the timeout
		// passes.
		startDestroyPalletTimeout();
	}
	
	/**
	 * Schedules one event only when the interval is positive, the destroyer is not interrupted,
	 * it holds a pallet and no event is already pending.
	 */
	public void startDestroyPalletTimeout()
	{
		if (destructionIntervall > 0)
		{
			if (!interrupted)
			{
				if (hasItem() && !destroyTimeoutStarted)
				{
					PalletDestroyEvent event;
						
					event = new PalletDestroyEvent();
						
					// E.g. now 20000 with an interval of 5000 schedules destruction at 25000.
					event.setTime(core.now()+destructionIntervall);
					event.setDestroyer(this);
						
					core.addEvent(event);
	
					destroyTimeoutStarted = true;
				}
			}
		}
	}
	
	public void onDestroyPallet()
	{
		Item item;

		// Cleared first so that a reschedule below, or a later input or resume, can start a new
		// timer.
		destroyTimeoutStarted = false;
		
		// An event that fires while the destroyer is interrupted does nothing; switching back on
		// schedules a new one because the flag is already clear.
		if (!interrupted)
		{
			item = getFirstItem();
			
			// An event left by a pallet removed by hand finds a later pallet here, which gets its
			// own full interval instead.
			if (item != null && core.now() - item.getLastInputTime() < destructionIntervall)
			{
				// Trace: a pallet that arrived at 23000 meets an event at 25000 with an interval
				// of 5000; 2000 < 5000, so a new event is set for 28000.
				PalletDestroyEvent event = new PalletDestroyEvent();
				event.setTime(item.getLastInputTime()+destructionIntervall);
				event.setDestroyer(this);
				core.addEvent(event);
				destroyTimeoutStarted = true;
			}
			else if (item != null)
			{
				core.logInfo(this,"destroy pallet "+item);

				// A null output entity removes the pallet without handing it to a neighbour.
				onOutput(null,item);
			}
		}
	}
	
	@Override
	public void switchInterrupt()
	{
		interrupted = !interrupted;
		
		// Resuming restarts the timer unless its event is still pending. Switching to interrupted
		// schedules nothing.
		startDestroyPalletTimeout();
		
		// Inputs and observers are triggered so that upstream entities re-check readyForInput
		// after the switch.
		triggerEntities(true, observers, inputs);
	}

	@Override
	public boolean readyForInput(Entity input, Item item)
	{
		if (interrupted)
			return false;
		else
			return super.readyForInput(input, item);
	}

	@Override
	public boolean readyForOutput(Entity input, Item item)
	{
		// Never offers pallets to neighbouring entities; removal happens only by timer or through
		// external output.
		return false;
	}

	@Override
	public boolean readyForExternalInput(Item item)
	{
		// External input accepts only a Pallet, and only while the destroyer is empty and not in
		// transfer.
		return !hasItem() && !inTransfer() && (item instanceof Pallet);
	}
	
	@Override
	public boolean readyForExternalOutput(Item item)
	{
		return hasItem(item) && !inTransfer();
	}
	
	@Override
	public Color getBackgroundColor()
	{
		// Order of checks sets priority: error over interrupted over pending destruction over
		// occupied over idle.
		if (isError())
		{
			return core.entityErrorColor;
		}
		else
		if (interrupted)
		{
			return core.entityInterruptColor;
		}
		else
		if (destroyTimeoutStarted)
		{
			return core.entityBusyColor;
		}
		else
		if (hasItem())
		{
			return core.entityOccupiedColor1;
		}
		else
		{
			return getBackgroundColorIdle();
		}
	}
	
	@Override
	public boolean isFullyAttachedNeighbour()
	{
		return false;
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame frame)
	{
		return new ItemDestroyerRuntimeDialog(frame);
	}
	
	@Override
	public int getDestructionInterval()
	{
		return destructionIntervall;
	}

	@Override
	public void setDestructionInterval(int destructionIntervall)
	{
		this.destructionIntervall = destructionIntervall;
	}

	public boolean isDestroyTimeoutStarted()
	{
		return destroyTimeoutStarted;
	}

	public void setDestroyTimeoutStarted(boolean destroyTimeoutStarted)
	{
		this.destroyTimeoutStarted = destroyTimeoutStarted;
	}

	@Override
	public boolean isInterrupted()
	{
		return interrupted;
	}

	public void setInterrupted(boolean interrupted)
	{
		this.interrupted = interrupted;
	}
}
