/*
 * Moves a fixed set of entities by an offset and back. Redo shifts them by (dx, dy, dz), and undo
 * shifts them by the negated offset; for example, dx = 2 moves them 2 along x on redo and 2 back
 * on undo.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class TranslateAction extends Action {

	private final List<Entity> entities;
	
	private final double dx;
	private final double dy;
	private final double dz;

	public TranslateAction(List<Entity> entities, double dx, double dy, double dz) {
		// Copied so that changes to the caller's list don't change which entities move.
		this.entities = new ArrayList<>(entities);
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
	}

	@Override
	public List<Entity> undo() {
		CoreUtils.translateEntities(entities, -dx, -dy, -dz);
		return entities;
	}

	@Override
	public List<Entity> redo() {
		CoreUtils.translateEntities(entities, dx, dy, dz);
		return entities;
	}
	
}
