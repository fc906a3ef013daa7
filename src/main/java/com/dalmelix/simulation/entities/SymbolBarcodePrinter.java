/*
 * Draws a symbol made of two quadrilaterals in the entity's viewport polygon. The first is an
 * outline in the foreground color whose top corners are inset by a quarter of the width and
 * height. The second is a black fill between the full top edge and those inset corners.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.Viewport;

import java.awt.Color;
import java.awt.Graphics;

public class SymbolBarcodePrinter extends AbstractSymbol {

	private static final long serialVersionUID = 1L;

	public SymbolBarcodePrinter() {
		sizex = 0.2;
		sizey = 0.4;
	}

	@Override
	public void drawSymbol(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		// For a 40 by 80 pixel polygon, gapx is 10 and gapy is 20, so the inset top corners sit 10
		// pixels in and 20 pixels down.
		int gapx = (int) (0.25 * (xpointsi[1] - xpointsi[0]));
		int gapy = (int) (0.25 * (ypointsi[2] - ypointsi[1]));
		tempx[0] = xpointsi[0] + gapx;
		tempy[0] = ypointsi[0] + gapy;
		tempx[1] = xpointsi[1] - gapx;
		tempy[1] = ypointsi[1] + gapy;
		tempx[2] = xpointsi[2];
		tempy[2] = ypointsi[2];
		tempx[3] = xpointsi[3];
		tempy[3] = ypointsi[3];
		g.setColor(getForegroundColor());
		g.drawPolygon(tempx, tempy, tempx.length);

		tempx[0] = xpointsi[0];
		tempy[0] = ypointsi[0];
		tempx[1] = xpointsi[1];
		tempy[1] = ypointsi[1];
		tempx[2] = xpointsi[1] - gapx;
		tempy[2] = ypointsi[1] + gapy;
		tempx[3] = xpointsi[0] + gapx;
		tempy[3] = ypointsi[0] + gapy;
		g.setColor(Color.BLACK);
		g.fillPolygon(tempx, tempy, tempx.length);
	}

	/**
	 * Static scratch arrays shared by every instance and overwritten on each drawSymbol call.
	 */
	private final static int[] tempx = new int[4], tempy = new int[4];

}
