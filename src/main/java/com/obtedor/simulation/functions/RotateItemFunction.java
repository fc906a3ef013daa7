package com.obtedor.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.functions.ContextFunction;

import java.util.List;

/**
 * Turns every selected item a quarter turn to the right.
 */
public class RotateItemFunction implements ContextFunction 
{
	/**
	 * Returns the title of this {@link ContextFunction}.
	 * 
	 * @return The title.
	 */
	@Override
	public String getTitle() 
	{
		return("Rotate Item(s) Right 90°");
	}

	/**
	 * Returns whether this {@link ContextFunction} is enabled.
	 * 
	 * @param core The {@link Core} reference.
	 * @param selectedEntities List of selected {@link Entity} objects.
	 * @param selectedItems List of selected {@link Item} objects.
	 * @return <code>true</code> if this {@link ContextFunction} is enabled, <code>false</code> if not.
	 */
	@Override
	public boolean isEnabled(Core core, List<Entity> selectedEntities, List<Item> selectedItems) 
	{
		// Only enabled while at least one item is selected.
		return(!selectedItems.isEmpty());
	}

	/**
	 * Executes this {@link ContextFunction}.
	 * 
	 * @param core The {@link Core} reference.
	 * @param selectedEntities List of selected {@link Entity} objects.
	 * @param selectedItems List of selected {@link Item} objects.
	 * @return <code>true</code> if the properties that are displayed in the editor have changed by this function, <code>false</code> if not.
	 */
	@Override
	public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) 
	{		
		for(Item i : selectedItems)
			i.setRotation((i.getRotation()+90.0)%360.0);
		// False because item rotation is not reported as a change to the editor-displayed
		// properties.
		return(false);
	}
	
}
