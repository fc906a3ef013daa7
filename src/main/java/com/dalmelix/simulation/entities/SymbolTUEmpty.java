/*
 * Draws an empty unit as a white box with a light gray outline, a black bottom edge and two small
 * black feet, in a 0.4 by 0.4 frame.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.Viewport;

import java.awt.Color;
import java.awt.Graphics;

public class SymbolTUEmpty extends AbstractSymbol {

	private static final long serialVersionUID = 1L;

	public SymbolTUEmpty() {
		sizex = 0.4;
		sizey = 0.4;
	}

	@Override
	public void drawSymbol(Graphics g, Viewport viewport) {

		// draw background rectangle
		getViewportPolygon(viewport, xpointsi, ypointsi);
		
		// Feet are a fifth of the box on each axis, so a 40 px wide box gets 8 px wide feet,
		// placed flush with the two bottom corners.
		int feedx = (int) (0.2*(xpointsi[1]-xpointsi[0]));
		int feedy = (int) (0.2*(ypointsi[2]-ypointsi[1]));

		g.setColor(Color.WHITE);
		g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		
		g.setColor(Color.LIGHT_GRAY);
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
	
		// draw the bottom edge and feet
		g.setColor(Color.BLACK);
		g.drawLine(xpointsi[3], ypointsi[3], xpointsi[2], ypointsi[2]);
		g.fillRect(xpointsi[3], ypointsi[3], feedx, feedy);
		g.fillRect(xpointsi[2]-feedx, ypointsi[2], feedx, feedy);

	}


}
