/*
 * Swaps entities for instances of another Entity class and back. The constructor records each
 * original entity with its position in the core's entity list. Redo builds replacements through
 * CoreUtils.switchImplementation, and undo puts the originals back at the recorded positions. Both
 * rewrite the caller's selection list in place, so whoever passed it sees the current entities.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class SwitchImplementationAction extends Action {

	private final Core core;

	private final Class<? extends Entity> clazz;

	private final List<Entry> entries;
	
	private final List<Entity> selected;

	public static class Entry {
		public Entity entity;
		public int index;
	}

	public SwitchImplementationAction(Core core, List<Entity> entities, Class<? extends Entity> clazz) {
		this.core = core;
		this.clazz = clazz;
		// Not copied, because this is the list that redo and undo clear and refill.
		this.selected = entities; //keep the original entity list so we can replace its entities on redo and undo
		
		this.entries = new ArrayList<>(entities.size());
		for (Entity entity : entities) {
			Entry entry = new Entry();
			entry.entity = entity;
			// The position is taken before any switch, so undo can put the original back where it
			// was.
			entry.index = core.getEntities().indexOf(entity);
			this.entries.add(entry);
		}
	}

	@Override
	public List<Entity> undo() {
		List<Entity> prevEntities = new ArrayList<>(entries.size());
		for (Entry entry : entries) {
			Entity entity = entry.entity;
			// Each Entry holds the original entity, so undo never needs the replacement objects.
			CoreUtils.replaceEntity(core, entry.index, entity);
			prevEntities.add(entry.entity);
		}
		selected.clear();
		selected.addAll(prevEntities);
		return prevEntities;
	}

	@Override
	public List<Entity> redo() {
		//get old entities
		List<Entity> oldEntities = new ArrayList<>(entries.size());
		for (Entry entry : entries) {
			oldEntities.add(entry.entity);
		}

		//replace old entities with their new counterparts
		StringBuilder errors = new StringBuilder();
		List<Entity> newEntities = CoreUtils.switchImplementation(core, oldEntities, clazz, errors);
		// Any error text the switch appended is exposed through result.
		result = errors.toString();
		
		//update selection 
		selected.clear();
		selected.addAll(newEntities);
		return newEntities;
	}

}
