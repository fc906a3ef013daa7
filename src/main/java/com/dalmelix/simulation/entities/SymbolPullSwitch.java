/*
 * Draws a pull switch: the lower half of the box is outlined, with a column of five small circles
 * standing on its top edge.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.Viewport;

import java.awt.Graphics;

public class SymbolPullSwitch extends AbstractSymbol {
	
	private static final long serialVersionUID = 1L;
	
	public SymbolPullSwitch() {
		super();
		this.sizex = 0.1;
		this.sizey = 0.4;
	}

	public void drawSymbol(Graphics g, Viewport viewport) {
		
		getViewportPolygon(viewport, xpointsi, ypointsi);
		
		int midx = xpointsi[0] + (int) (0.5 * (xpointsi[1] - xpointsi[0]));
		int midy = ypointsi[0] + (int) (0.5 * (ypointsi[2] - ypointsi[1]));
		// gap is a tenth of the height and serves as the circle diameter. The five circles stack
		// upward from midy and fill the upper half: a height of 40 gives gap 4 and circles from
		// midy - 20 to midy.
		int gap = (int) (0.1 * (ypointsi[2] - ypointsi[1]));
		
		tempx[0] = xpointsi[0];
		tempy[0] = midy;
		tempx[1] = xpointsi[1];
		tempy[1] = midy;
		tempx[2] = xpointsi[2];
		tempy[2] = ypointsi[2];
		tempx[3] = xpointsi[3];
		tempy[3] = ypointsi[3];
		
		g.setColor(getForegroundColor());
		g.drawPolygon(tempx, tempy, tempx.length);
		
		for(int i = 0; i < 5; i++) {
			g.drawOval(midx - gap / 2, midy - (i + 1) * gap, gap, gap);
		}
	}
	
	private static final int[] tempx = new int[4];
	private static final int[] tempy = new int[4];
}
