package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;

import java.awt.Graphics;
import java.util.List;

/**
 * Callback run after a viewport has painted itself. The Graphics, time, core, entities and items
 * passed in are those of that paint pass.
 */
public interface ViewportListener {
	/**
	 * A listener which is called after the viewport has been drawed.
	 * 
	 * @param viewport
	 *            The viewport which draws itself.
	 * @param g
	 *            High-level interface for drawing.
	 * @param time
	 *            Current time.
	 * @param core
	 *            The core of the simulation.
	 * @param entities
	 *            A list of entities of the model.
	 * @param items
	 *            A list of items of the model.
	 */
	public void onDrawed(Viewport viewport, Graphics g, int time, Core core, List<Entity> entities, List<Item> items);

}
