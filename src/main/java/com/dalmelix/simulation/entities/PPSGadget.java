/*
 * PBL gadget with a moduleId and a channel; PPSModule groups gadgets by moduleId at reset and
 * lists their channels.
 */
package com.dalmelix.simulation.entities;

import java.awt.Color;

public class PPSGadget extends PblGadget
{
	private static final long serialVersionUID = 1L;
	
	protected String moduleId;
	protected String channel;
	
	public PPSGadget()
	{
		super();
		sizex = 0.2;
		sizey = 0.2;
		sizez = 1;
	}
	
	@Override
	public void onPropertiesChanged() 
	{
		moduleId = getStringProperty("moduleId");
		channel = getStringProperty("channel");
		super.onPropertiesChanged();
	}
	
	@Override
	public void onAttributesChanged() 
	{
		super.onAttributesChanged();
		setStringProperty("moduleId", moduleId, "ppsGadget");
		setStringProperty("channel", channel, "ppsGadget");
	}
	
	@Override
	public String getCategory() 
	{ 
		return "Bin";
	}
	
	public String getModule()
	{
		return moduleId;
	}
	
	public void setModule(String moduleId) 
	{
		this.moduleId = moduleId;
	}
	
	public String getChannel()
	{
		return channel;
	}

	public void setChannel(String channel) 
	{
		this.channel = channel;
	}
	
	@Override
	public Color getBackgroundColor()
	{
		// Uses the idle colour with no pending order telegrams, and red for pick faces. Other
		// gadgets take a colour from their id: an id containing "Yellow" shows yellow, one
		// containing "Green" shows green, and anything else shows red.
		if(orderTelegrams == null || orderTelegrams.isEmpty())
		{
			return core.entityIdleColor;
		}
		else if (isPickFace()) 
		{
			return Color.RED;
		}
		else
		{
			String aliasId = getId();
			if (aliasId.contains("ellow"))
			{
				return Color.YELLOW;
			}
			else if (aliasId.contains("reen"))
			{
				return Color.GREEN;
			}
			else
			{
				return Color.RED;
			}
		}
	}

}
