/*
 * Draws a partially loaded unit as a box split into two halves, the upper one white with a gray
 * outline and the lower one light gray with a black outline, plus two black feet under the bottom
 * corners.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.Viewport;

import java.awt.Color;
import java.awt.Graphics;

public class SymbolTUPartiallyLoaded extends AbstractSymbol {

	private static final long serialVersionUID = 1L;

	public SymbolTUPartiallyLoaded() {
		sizex = 0.4;
		sizey = 0.4;
	}

	@Override
	public void drawSymbol(Graphics g, Viewport viewport) {

		// draw background rectangle
		getViewportPolygon(viewport, xpointsi, ypointsi);

		int feedx = (int) (0.2 * (xpointsi[1] - xpointsi[0]));
		int feedy = (int) (0.2 * (ypointsi[2] - ypointsi[1]));

		int w = (int) (1.0 * (xpointsi[1] - xpointsi[0]));
		// Each half is half the screen height, truncated: a 41 px tall box gives h = 20, so the
		// two halves cover 40 px.
		int h = (int) (0.5 * (ypointsi[2] - ypointsi[1]));
		
		// draw unloaded area
		g.setColor(Color.WHITE);
		g.fillRect(xpointsi[0], ypointsi[0], w, h);
		g.setColor(Color.LIGHT_GRAY);
		g.drawRect(xpointsi[0], ypointsi[0], w, h);

		// draw loaded area
		g.setColor(Color.LIGHT_GRAY);
		g.fillRect(xpointsi[0], ypointsi[0]+h, w, h);
		g.setColor(Color.BLACK);
		g.drawRect(xpointsi[0], ypointsi[0]+h, w, h);

		// draw the feet

		g.fillRect(xpointsi[3], ypointsi[3], feedx, feedy);
		g.fillRect(xpointsi[2] - feedx, ypointsi[2], feedx, feedy);

	}

}
