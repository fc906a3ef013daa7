/*
 * Contract for a function offered on a selection: a title, a test of whether it is enabled for the
 * current core and selection, and the action it runs.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;

import java.util.List;

public interface ContextFunction {

    String getTitle();

 
    boolean isEnabled(Core core, List<Entity> selectedEntities, List<Item> selectedItems);

 
    boolean action(Core core, List<Entity> selectedEntites, List<Item> selectedItems);

}
