/*
 * Draws a rotary switch: a light gray box with an outline, a white dial inset 20 percent from each
 * edge, a pointer from the dial centre straight up, and three position ticks on the box's top
 * edge.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.Viewport;

import java.awt.Color;
import java.awt.Graphics;

public class SymbolRotarySwitch extends AbstractSymbol {
	
	private static final long serialVersionUID = 1L;
	
	public SymbolRotarySwitch() {
		super();
		this.sizex = 0.4;
		this.sizey = 0.4;
	}

	public void drawSymbol(Graphics g, Viewport viewport) {
		
		getViewportPolygon(viewport, xpointsi, ypointsi);
		
		g.setColor(Color.LIGHT_GRAY);
		g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		
		// For a 50 pixel square, gapx and gapy are 10, so the dial is 30 by 30 and starts 10
		// pixels in.
		int gapx = (int) (0.2 * (xpointsi[1] - xpointsi[0]));
		int gapy = (int) (0.2 * (ypointsi[2] - ypointsi[1]));
		int x = xpointsi[0] + gapx;
		int y = ypointsi[0] + gapy;
		int w = xpointsi[1] - xpointsi[0] - gapx - gapx;
		int h = ypointsi[2] - ypointsi[1] - gapy - gapy;
		
		int midx = xpointsi[0] + (xpointsi[1] - xpointsi[0]) / 2;
		int midy = ypointsi[1] + (ypointsi[2] - ypointsi[1]) / 2;
		
		g.setColor(Color.WHITE);
		g.fillOval(x, y, w, h);
		g.setColor(getForegroundColor());
		g.drawOval(x, y, w, h);
		// A pointer length of h / 2 reaches the top of the dial from its centre.
		g.drawLine(midx, midy, midx, midy - h / 2);
		
		// The ticks sit at midx and gapx on either side, hanging gapy / 2 down from the top edge.
		g.drawLine(midx, ypointsi[0], midx, ypointsi[0] + gapy / 2);
		g.drawLine(midx - gapx, ypointsi[0], midx - gapx, ypointsi[0] + gapy / 2);
		g.drawLine(midx + gapx, ypointsi[0], midx + gapx, ypointsi[0] + gapy / 2);
	}
}
