/*
 * Context-menu action that sets one tag key and value on all selected items, offered only when
 * items and no entities are selected. The dialog is seeded with the tags CoreUtils gathers from
 * those items, and cancelling it changes nothing.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;

import java.util.List;
import java.util.Set;

public class SetItemTagsFunction implements ContextFunction {

	@Override
	public String getTitle() {
		return "Set Item Tags";
	}

	@Override
	public boolean isEnabled(Core core , List<Entity> selectedEntities , List<Item> selectedItems) {
		return selectedEntities.isEmpty() && !selectedItems.isEmpty();
	}

	@Override
	public boolean action(Core core , List<Entity> selectedEntities , List<Item> selectedItems) {
		if ( selectedItems.size() > 0 ) {
			Set<String> tags = CoreUtils.getAllItemTags(selectedItems);
			Object[] tag = DialogUtils.showSetTagDialog( "Set Tags" , tags , Animation.getCurrentInstance() );
			if ( tag != null ) {
				String key = (String)tag[0];
				Object value = tag[1];
				for ( Item item : selectedItems ) {
					item.setTag(key, value);
				}
				// The count is the number of items written, so ten items sharing one new tag
				// report ten.
				DialogUtils.showInfo( selectedItems.size() + " tags added / changed." , Animation.getCurrentInstance() );
			}
		}
		return false;
	}
}
