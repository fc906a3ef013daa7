/*
 * Draws a loaded unit as a light gray box with a black outline and two black feet under its bottom
 * corners, with the feet sized from the box's screen size.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.Viewport;

import java.awt.Color;
import java.awt.Graphics;

public class SymbolTULoaded extends AbstractSymbol {

	private static final long serialVersionUID = 1L;

	public SymbolTULoaded() {
		sizex = 0.4;
		sizey = 0.4;
	}

	@Override
	public void drawSymbol(Graphics g, Viewport viewport) {

		// draw background rectangle
		getViewportPolygon(viewport, xpointsi, ypointsi);

		int feedx = (int) (0.2 * (xpointsi[1] - xpointsi[0]));
		int feedy = (int) (0.2 *(ypointsi[2]-ypointsi[1]));

		g.setColor(Color.LIGHT_GRAY);
		g.fillPolygon(xpointsi, ypointsi, xpointsi.length);

		g.setColor(Color.BLACK);
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		// draw the feet

		g.fillRect(xpointsi[3], ypointsi[3], feedx, feedy);
		// The right foot is shifted left by its own width so that it ends exactly at the
		// bottom-right corner.
		g.fillRect(xpointsi[2] - feedx, ypointsi[2], feedx, feedy);

	}

}
