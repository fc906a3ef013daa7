/*
 * Draws two outlined quadrilaterals in the foreground color. The left one is a narrow box over the
 * left half, inset 30 percent from top and bottom. The right one flares from that box's right edge
 * out to the full-height right edge.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.Viewport;

import java.awt.Graphics;

public class SymbolChime extends AbstractSymbol {

	private static final long serialVersionUID = 1L;

	public SymbolChime() {
		sizex = 0.3;
		sizey = 0.4;
	}

	@Override
	public void drawSymbol(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		g.setColor(getForegroundColor());
		int midx = xpointsi[0] + (int) (0.5 * (xpointsi[1] - xpointsi[0]));
		// For a polygon 100 pixels high, gapy is 30, so the left box spans from 30 to 70 pixels
		// down.
		int gapy = (int) (0.3 * (ypointsi[2] - ypointsi[1]));
		tempx[0] = xpointsi[0];
		tempy[0] = ypointsi[0] + gapy;
		tempx[1] = midx;
		tempy[1] = ypointsi[1] + gapy;
		tempx[2] = midx;
		tempy[2] = ypointsi[2] - gapy;
		tempx[3] = xpointsi[3];
		tempy[3] = ypointsi[3] - gapy;
		g.drawPolygon(tempx, tempy, tempx.length);
		tempx[0] = midx;
		tempy[0] = ypointsi[1] + gapy;
		tempx[1] = xpointsi[1];
		tempy[1] = ypointsi[1];
		tempx[2] = xpointsi[2];
		tempy[2] = ypointsi[2];
		tempx[3] = midx;
		tempy[3] = ypointsi[2] - gapy;
		g.drawPolygon(tempx, tempy, tempx.length);
	}

	/**
	 * Static scratch arrays shared by every instance and overwritten on each drawSymbol call.
	 */
	private final static int[] tempx = new int[4], tempy = new int[4];
}
