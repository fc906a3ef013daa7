package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;

import java.awt.Container;
import java.util.List;

/**
 * Fenster mit einer Zeichenfläche, Layern und einem Viewpoint.
 */
public interface ViewpointWindow extends ViewportContainer {
	/**
	 * Returns the {@link Core} of this Editor.
	 * 
	 * @return the model core
	 */
	public Core getCore();

	/**
	 * Liefert die Zeichenfläche des Dialogs.
	 *
	 * @return Zeichenfläche
	 */
	PaintBox getCanvas();

	/**
	 * Liefert die View.
	 * 
	 * @return die View
	 */
	public Container getParent();

	/**
	 * Liefert den aktuellen anzuzeigenden Layer.
	 * 
	 * @return der aktuelle Layer
	 */
	public int getLayer();

	/**
	 * Setzt den aktuellen Layer.
	 * 
	 * @param layer
	 *            der aktuelle Layer
	 */
	public void setLayer(int layer);

	/**
	 * Aktualisiert die verfügbaren Layers
	 * 
	 * @param highestLayer
	 *            der höchste Layer
	 */
	public void updateLayers(int highestLayer);

	/**
	 * Das aktuelle Viewpoint.
	 * 
	 * @return der Name des Viewpoints
	 */
	public String getPointOfView();

	/**
	 * Setzt das aktuelle Viewpoint.
	 * 
	 * @param viewpoint
	 *            der Name des Viewpoints
	 */
	public void setPointOfView(String viewpoint);

	/**
	 * Liefert die selektierten Entities innerhalb dieser Zeichenfläche.
	 * 
	 * @return Liste der selektierten Entities
	 */
	public default List<Entity> getSelectedEntities() {
		// The default returns null, not an empty list, so callers have to check for null.
		return null;
	}

	/**
	 * Liefert die selektierten Items innerhalb dieser Zeichenfläche.
	 * 
	 * @return Liste der selektierten Items
	 */
	public default List<Item> getSelectedItems() {
		// The default returns null, not an empty list, so callers have to check for null.
		return null;
	}
}
