/*
 * Copies the R, G, B and T colour values of a template conveyor onto a set of conveyors, with
 * undo. Only AbstractConveyor instances are recorded at construction; the others in the list are
 * dropped and never touched. Redo copies the template's four values, and undo restores each
 * entity's own saved values. Both then call onAttributesChanged and then initiaseCustomColors.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.AbstractConveyor;

import java.util.ArrayList;
import java.util.List;

public class TransferColorAction extends Action {

	private final Entity template;

	private final List<Entry> entries;

	public static class Entry {
		public AbstractConveyor entity;

		public int colorR;
		public int colorG;
		public int colorB;
		public int colorT;
	}

	public TransferColorAction(Entity template, List<Entity> entities) {
		this.template = template;

		this.entries = new ArrayList<>(entities.size());
		for (Entity entity : entities) {
			// Entities of other types are left out here, so they appear in neither undo's nor
			// redo's returned list.
			if (entity instanceof AbstractConveyor) {
				Entry entry = new Entry();
				entry.entity = (AbstractConveyor)entity;
				entry.colorR = entry.entity.getColorR();
				entry.colorG = entry.entity.getColorG();
				entry.colorB = entry.entity.getColorB();
				entry.colorT = entry.entity.getColorT();
				this.entries.add(entry);
			}
		}
	}
	
	@Override
	public List<Entity> undo() {
		List<Entity> undoEntities = new ArrayList<>(entries.size());

		for (Entry entry : entries) {
			entry.entity.setColorR(entry.colorR);
			entry.entity.setColorG(entry.colorG);
			entry.entity.setColorB(entry.colorB);
			entry.entity.setColorT(entry.colorT);
			// Called only after all four setters, so the refresh sees the complete colour.
			entry.entity.onAttributesChanged();
			entry.entity.initiaseCustomColors();
			undoEntities.add(entry.entity);
		}

		return undoEntities;
	}

	@Override
	public List<Entity> redo() {
		List<Entity> redoEntities = new ArrayList<>();
		
		// If the template is not a conveyor, redo changes nothing and returns an empty list, while
		// undo still restores the saved values.
		if (this.template instanceof AbstractConveyor) {
			AbstractConveyor template = (AbstractConveyor)this.template;
			for (Entry entry : entries) {
				entry.entity.setColorR(template.getColorR());
				entry.entity.setColorG(template.getColorG());
				entry.entity.setColorB(template.getColorB());
				entry.entity.setColorT(template.getColorT());
				entry.entity.onAttributesChanged();
				entry.entity.initiaseCustomColors();
				redoEntities.add(entry.entity);
			}
		}
		
		return redoEntities;
	}

}
