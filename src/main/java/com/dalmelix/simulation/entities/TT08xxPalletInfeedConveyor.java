package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.telegrams.ngkp.TT0810;

import java.awt.Color;

/**
 * The PalletInfeedConveyor implements a feeder conveyor. It opens and closes the
 * connected PalletBuffers and PalletCreators automatically depending on whether
 * the downstream entity can take a pallet.
 * The following attributes are supported:
 * <ul>
 * <li>lightRed: id of a SymbolLight</li>
 * <li>lightGreen: id of a SymbolLight</li>
 * </ul>
 */
public class TT08xxPalletInfeedConveyor extends TT08xxPalletConveyor
{
	private static final long serialVersionUID = 1L;
	
	protected String lightRed;
	protected String lightGreen;
	/**
	 * Not serialized; resolved again in onReset from lightRed and lightGreen.
	 */
	protected transient SymbolLight symbolRed; 
	protected transient SymbolLight symbolGreen; 

	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();
		setStringProperty("lightRed", lightRed, "Infeed / Outfeed");
		setStringProperty("lightGreen", lightGreen, "Infeed / Outfeed");
	}

	@Override
	public void onPropertiesChanged()
	{
		super.onPropertiesChanged();
		lightRed = getStringProperty("lightRed");
		lightGreen = getStringProperty("lightGreen");
	}
	
	@Override
	public void onReset()
	{
		super.onReset();
		symbolRed = null;
		symbolGreen = null;
		for (SymbolLight symbol : core.getEntitiesByClass(SymbolLight.class))
		{
			// A null or unmatched id leaves the symbol null. If ids repeat, the last match wins.
			if (symbol.getId().equals(lightRed))
			{
				symbolRed = symbol;
			}
			if (symbol.getId().equals(lightGreen))
			{
				symbolGreen = symbol;
			}
		}
		for (Entity input : inputs)
		{
			// Inputs that are not linked through the default output port become observers; these
			// are the buffers and creators opened and closed below.
			if (getOutputPort(input) != defaultOutputPort)
			{
				addObserver(input);
			}
		}
	}
	
	@Override
	public void onStarted()
	{
		super.onStarted();
		// Gives the lights and observer ports their initial state before any pallet arrives.
		triggerEntity();
	}
	
	@Override
	public void onTrigger(Entity from)
	{
		super.onTrigger(from);
		// open or close the connected creators and buffers
		if (isReadyForInfeed())
		{
			makeOpen();
		}
		else
		{
			makeClose();
		}
	}
	
	private void activateObservers(int port)
	{
		for (Entity e : observers)
		{
			// Only PalletBuffer and PalletCreator observers are switched; other observers are left
			// as they are.
			if (e instanceof PalletBuffer)
			{
				((PalletBuffer)e).setDefaultOutputPort(port);
			}
			if (e instanceof PalletCreator)
			{
				((PalletCreator)e).setDefaultOutputPort(port);
			}
		}
	}
	
	@Override
	public boolean readyForOutput(Entity output, Item item)
	{
		if (super.readyForOutput(output, item))
		{
			Pallet pallet = (Pallet) getFirstItem();
			if (pallet != null)
			{
				TT0810 order = pallet.getTT0810();
				// A pallet only leaves once its TT0810 order has a current destination.
				if (order != null && order.hasCurrentDestination())
				{
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public void onInput(Entity input, Item item)
	{
		super.onInput(input, item);
		// An item coming in from the entity on the default output port is handed straight to
		// onOutput without a target entity.
		if (input == getOutputEntity(defaultOutputPort))
		{
			onOutput(null, item);
		}
	}
	
	public void makeOpen()
	{
		if (symbolGreen != null)
		{
			symbolGreen.setColor(Color.GREEN);
		}
		if (symbolRed != null)
		{
			symbolRed.setColor(core.getBackgroundColor());
		}
		activateObservers(0);
		// Triggers waiting inputs so they can push a pallet as soon as this conveyor opens.
		triggerInputs();
	}
	
	public void makeClose()
	{
		if (symbolGreen != null)
		{
			symbolGreen.setColor(core.getBackgroundColor());
		}
		if (symbolRed != null)
		{
			symbolRed.setColor(Color.RED);
		}
		activateObservers(-1);
	}

	public boolean isGreen()
	{
		if (symbolGreen != null)
		{
			return symbolGreen.getColor().equals(Color.GREEN);
		}
		return false;
	}
	
	public boolean isRed()
	{
		if (symbolRed != null)
		{
			return symbolRed.getColor().equals(Color.RED);
		}
		return false;
	}

	/**
	 * Checks if it is possible to input a pallet to the system: this conveyor is free
	 * and the entity on the default output port can take a pallet.
	 */
	public boolean isReadyForInfeed()
	{
		Entity entity = getOutputEntity(defaultOutputPort);
		if (entity != null && !isError() && !hasItem() && !inTransfer())
		{
			// downstream entity is empty? then ready for infeed
			if (entity.isEmpty())
			{
				return true;
			}
			// downstream entity is not receiving but handing its item on? then ready for infeed
			if (!entity.inInputTransfer() && entity.inOutputTransfer())
			{
				return true;
			}
		}
		return false;
	}
		
	/**
	 * Inputs other than the default output port are only accepted when ready for infeed.
	 */
	@Override
	public boolean readyForInput(Entity input, Item item)
	{
		// Observer inputs are gated by the infeed condition, not by the normal input rules.
		if (getOutputPort(input) != defaultOutputPort)
		{
			return isReadyForInfeed();
		}
		return super.readyForInput(input, item);		
	}

	@Override
	public boolean readyForExternalInput(Item item)
	{
		return isReadyForInfeed();
	}
	
	public String getLightRed()
	{
		return lightRed;
	}

	public void setLightRed(String lightRed)
	{
		this.lightRed = lightRed;
	}

	public String getLightGreen()
	{
		return lightGreen;
	}

	public void setLightGreen(String lightGreen)
	{
		this.lightGreen = lightGreen;
	}

	public SymbolLight getSymbolRed()
	{
		return symbolRed;
	}

	public void setSymbolRed(SymbolLight symbolRed)
	{
		this.symbolRed = symbolRed;
	}

	public SymbolLight getSymbolGreen()
	{
		return symbolGreen;
	}

	public void setSymbolGreen(SymbolLight symbolGreen)
	{
		this.symbolGreen = symbolGreen;
	}
}
