/*
 * Context menu entry that switches a single selected MotumAGV to the mode string given at
 * construction. It uses the same one-selected-AGV test for enabling and acting, and always returns
 * false from action.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.motum.MotumAGV;

import java.util.List;

public class MotumAGVModeFunction implements ContextFunction 
{
	/**
	 * Shown in the menu title and passed unchanged to switchMode.
	 */
	protected String mode;
	
	public MotumAGVModeFunction(String mode)
	{
		this.mode = mode;
	}
	
	public String getTitle() 
	{
		return "AGV: switch mode to " + mode;
	}

	/**
	 * Enabled only when the selection is exactly one MotumAGV.
	 */
	public boolean isEnabled(Core core, List<Entity> selectedEntities, List<Item> selectedItems) 
	{
		if(selectedEntities != null && selectedEntities.size() == 1)
		{
			Entity selected = selectedEntities.get(0);
			if(selected instanceof MotumAGV)
			{
				return true;
			}
		}
		return false;
	}

	public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) 
	{
		if(selectedEntities != null && selectedEntities.size() == 1)
		{
			Entity selected = selectedEntities.get(0);
			if(selected instanceof MotumAGV)
			{
				MotumAGV agv = (MotumAGV)selected;
				agv.switchMode(mode);
			}
		}
		return false;
	}
}
