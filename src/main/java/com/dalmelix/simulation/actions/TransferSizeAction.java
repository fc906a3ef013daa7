/*
 * Copies a template's size onto entities through CoreUtils.transferSize, with undo. The
 * constructor saves each entity's x, y and z size. Undo writes the three values back and calls
 * onAttributesChanged once per entity, after all three setters.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class TransferSizeAction extends Action {

	private final Entity template;

	private final List<Entry> entries;

	public static class Entry {
		public Entity entity;

		public double sizex;
		public double sizey;
		public double sizez;
	}

	public TransferSizeAction(Entity template, List<Entity> entities) {
		this.template = template;

		this.entries = new ArrayList<>(entities.size());
		for (Entity entity : entities) {
			Entry entry = new Entry();
			entry.entity = entity;
			// Sizes are read when the action is built, so it must be created before the sizes
			// change.
			entry.sizex = entity.getSizex();
			entry.sizey = entity.getSizey();
			entry.sizez = entity.getSizez();
			this.entries.add(entry);
		}
		
	}
	
	@Override
	public List<Entity> undo() {
		List<Entity> undoEntities = new ArrayList<>(entries.size());
		
		for (Entry entry : entries) {
			entry.entity.setSizex(entry.sizex);
			entry.entity.setSizey(entry.sizey);
			entry.entity.setSizez(entry.sizez);
			entry.entity.onAttributesChanged();
			undoEntities.add(entry.entity);
		}

		return undoEntities;
	}

	@Override
	public List<Entity> redo() {
		List<Entity> redoEntities = new ArrayList<>();

		for (Entry entry : entries) {
			redoEntities.add(entry.entity);
		}

		// Redo hands the entities to the transfer and returns them in construction order.
		CoreUtils.transferSize(template, redoEntities);
		
		return redoEntities;
	}

}
