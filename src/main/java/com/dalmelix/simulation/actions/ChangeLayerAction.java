/*
 * Moves a list of entities onto one layer and remembers each entity's own previous layer, so undo
 * can restore them one by one. Redo hands the whole list to CoreUtils.changeLayer. Undo sets each
 * old layer and calls onAttributesChanged per entity. Both directions return the affected
 * entities.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class ChangeLayerAction extends Action {

	private final int			newlayer;
	private final List<Entry>	entries;

	public static class Entry {
		public Entity	entity;
		public int		layer;
	}

	public ChangeLayerAction(int _layer, List<Entity> _entities) {
		newlayer = _layer;
		entries = new ArrayList<>(_entities.size());
		for (Entity entity : _entities) {
			Entry entry = new Entry();
			entry.entity = entity;
			// The snapshot is taken per entity, so entities that were on layers 2 and 5 go back to
			// 2 and 5, not to one shared value.
			entry.layer = entity.getLayer();
			entries.add(entry);
		}
	}

	@Override
	public List<Entity> undo() {
		List<Entity> result = new ArrayList<>(entries.size());
		for (Entry entry : entries) {
			entry.entity.setLayer(entry.layer);
			entry.entity.onAttributesChanged();
			result.add(entry.entity);
		}
		return result;
	}

	@Override
	public List<Entity> redo() {
		List<Entity> result = new ArrayList<>();

		// execute
		for (Entry entry : entries) {
			result.add(entry.entity);
		}
		CoreUtils.changeLayer(result, newlayer);

		return result;
	}

}
