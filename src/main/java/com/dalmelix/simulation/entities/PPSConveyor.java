/*
 * Bin conveyor that, on each reset, gathers the PPS modules configured with its conveyorId so they
 * can be reached through getPpsModules. It draws its id, alias and node name when the viewport
 * shows details.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Viewport;

import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;

public class PPSConveyor extends PCXBinConveyor
{
	private static final long serialVersionUID = 1L;

	protected String conveyorId;

	protected transient Map<String, PPSModule> modules;
	
	/**
	 * The default footprint matches PPSModule's.
	 */
	public PPSConveyor()
	{
		sizex = 2.4000000000000004d;
		sizey = 0.8d;
		sizez = 1;
	}
	
	@Override
	public void onPropertiesChanged()
	{
		conveyorId = getStringProperty("conveyorId");
		super.onPropertiesChanged();
	}

	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();
		
		// Persisted under the "ppsConveyor" property group and read back before the superclass
		// hook in onPropertiesChanged.
		setStringProperty("conveyorId", conveyorId, "ppsConveyor");
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport)
	{
		getViewportPolygon(viewport, xpointsi, ypointsi);
		
		// paint background polygon
		if(transparent==false)
		{
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		if(viewport.showDetails(core))
		{
			g.drawString(getId(), xpointsi[0]+4, ypointsi[0]+14);
			g.drawString(getAliasId(), xpointsi[0]+4, ypointsi[0]+28);
			g.drawString(getNodeName(), xpointsi[3]+4, ypointsi[3]-5);
		}
	}
	
	@Override
	public void onReset() 
	{
		// Rebuilt before the superclass reset and keyed by module id, so of two modules with the
		// same id only the later one is kept. The map is null until the first reset.
		modules = new HashMap<>();
		for(Entity entity:this.core.getEntities())
		{
			if(entity instanceof PPSModule)
			{
				PPSModule ppsModule = (PPSModule) entity;
				if(ppsModule.getConveyorId().equals(conveyorId))
				{
					modules.put(ppsModule.getModuleId(), ppsModule);
				}
			}
		}
		super.onReset();
	}

	public  Map<String, PPSModule> getPpsModules() 
	{
		return this.modules;
	}

	public String getConveyorId() 
	{
		return this.conveyorId;		
	}

	public void setConveyorId(String conveyorId)
	{
		this.conveyorId = conveyorId;
	}

}
