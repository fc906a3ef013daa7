/*
 * Contract for user actions that receive the core with the selected entities and items; getToolTip
 * defaults to null, and two boolean flags report editor and animation availability.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;

import java.util.List;

public interface UserFunction {
	
	public String getTitle();

	public default String getToolTip() {
		return null;
	}
	
	/*
	 * the action of the user function.
	 */
	public boolean action( Core core , List<Entity> selectedEntities , List<Item> selectedItems );
	
	public boolean enableInEditor();

	public boolean enableInAnimation();

}
