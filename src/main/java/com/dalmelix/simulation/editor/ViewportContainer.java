package com.dalmelix.simulation.editor;

/**
 * Generelles Interface für die Viewport-Implementation. Das Interface ermöglicht es den Container für die Zeichenfläche
 * zu liefern.
 */
public interface ViewportContainer {
	/**
	 * Liefert die Zeichenfläche.
	 * 
	 * @return Zeichenfläche
	 */
	Viewport getViewport();
}
