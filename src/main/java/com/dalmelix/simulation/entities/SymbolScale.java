/*
 * Draws a scale: a trapezoid whose bottom edge is narrowed by gap at each side, a stem rising from
 * the bottom centre, and three ticks hanging from the top edge.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.Viewport;

import java.awt.Graphics;

public class SymbolScale extends AbstractSymbol {

	private static final long serialVersionUID = 1L;
	
	public SymbolScale() {
		super();
		this.sizex = 0.4;
		this.sizey = 0.4;
	}

	public void drawSymbol(Graphics g, Viewport viewport) {

		getViewportPolygon(viewport, xpointsi, ypointsi);
			
		// gap is a quarter of the smaller model size times the viewport scale, so 0.4 at scale 100
		// gives 10.
		int gap = (int) (Math.min(sizex, sizey) * 0.25 * viewport.getScale());
		
		tempx[0] = xpointsi[0];
		tempy[0] = ypointsi[0];
		tempx[1] = xpointsi[1];
		tempy[1] = ypointsi[1];
		tempx[2] = xpointsi[2] - gap;
		tempy[2] = ypointsi[2];
		tempx[3] = xpointsi[3] + gap;
		tempy[3] = ypointsi[3];
		
		g.setColor(getForegroundColor());
		g.drawPolygon(tempx, tempy, tempx.length);
		
		int midx = tempx[3] + (int) (0.5 * (tempx[2] - tempx[3]));
		int tick = (int)(gap * 0.5);
		// The stem stops gap below the top edge. The ticks are half a gap long, at midx and one
		// gap on either side.
		g.drawLine(midx, tempy[3], midx, tempy[0] + gap);
		g.drawLine(midx, tempy[0], midx, tempy[0] + tick);
		g.drawLine(midx - gap, tempy[0], midx - gap, tempy[0] + tick);
		g.drawLine(midx + gap, tempy[0], midx + gap, tempy[0] + tick);
	}

	private static final int[] tempx = new int[4];
	private static final int[] tempy = new int[4];
}
