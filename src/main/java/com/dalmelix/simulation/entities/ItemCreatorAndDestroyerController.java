/*
 * On every reset, scans all core entities and indexes those implementing ICreator or IDestroyer by
 * id in two sorted maps, which the getters and a runtime dialog expose. The maps are null until
 * the first reset.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.ItemCreatorAndDestroyerControllerRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;

import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;

public class ItemCreatorAndDestroyerController extends Entity {
	
// Instance
	
	private static final long serialVersionUID = 1L;

// Private Members

	protected transient Map<String,ICreator> creators;
	protected transient Map<String,IDestroyer> destroyers;
	
// Public Methods
	
	@Override
	public void onReset() {
		super.onReset();		
		// Both maps are rebuilt from scratch on each reset; TreeMap keeps ids sorted, and a
		// repeated id replaces the earlier entity.
		this.creators = new TreeMap<String,ICreator>();
		this.destroyers = new TreeMap<String,IDestroyer>();
		var entities = this.core.getEntities();
		for (var entity : entities) {
			// The two checks are independent, so an entity implementing both interfaces appears in
			// both maps.
			if (entity instanceof ICreator) this.creators.put(entity.getId(),(ICreator)entity);
			if (entity instanceof IDestroyer) this.destroyers.put(entity.getId(),(IDestroyer)entity);
		}
	}	
	
	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#getCategory()
	 */
	public String getCategory() {
		return "Robot";
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalmelix.simulation.core.Entity#getRuntimeDialog(javax.swing.JFrame)
	 */
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new ItemCreatorAndDestroyerControllerRuntimeDialog(parent);
	}
	
	//-----------------------------------------------------------------------------
    // Getter
    //-----------------------------------------------------------------------------
	
		
	public Map<String, ICreator> getCreators() {
		// Returns the live map, not a copy.
		return creators;
	}

	public Map<String, IDestroyer> getDestroyers() {
		return destroyers;
	}

}
