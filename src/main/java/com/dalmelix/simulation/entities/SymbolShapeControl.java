/*
 * Draws a shape-control icon as a wireframe box: two quadrilaterals offset diagonally from each
 * other by gap, with their matching corners joined by four lines.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.Viewport;

import java.awt.Graphics;

public class SymbolShapeControl extends AbstractSymbol {
	
	private static final long serialVersionUID = 1L;
		
	public SymbolShapeControl() {
		super();
		this.sizex = 0.4;
		this.sizey = 0.4;
	}

	public void drawSymbol(Graphics g, Viewport viewport) {

		getViewportPolygon(viewport, xpointsi, ypointsi);
		
		g.setColor(getForegroundColor());
		
		// gap is a quarter of the smaller model size times the viewport scale, so 0.4 at scale 100
		// gives 10 pixels.
		int gap = (int) (Math.min(sizex, sizey) * 0.25 * viewport.getScale());
		
		// The first quadrilateral is pulled in by gap from the right and top, and the second from
		// the left and bottom. They therefore overlap, offset by gap on each axis.
		tempx1[0] = xpointsi[0];
		tempy1[0] = ypointsi[0] + gap;
		tempx1[1] = xpointsi[1] - gap;
		tempy1[1] = ypointsi[1] + gap;
		tempx1[2] = xpointsi[2] - gap;
		tempy1[2] = ypointsi[2];
		tempx1[3] = xpointsi[3];
		tempy1[3] = ypointsi[3];
		
		tempx2[0] = xpointsi[0] + gap;
		tempy2[0] = ypointsi[0];
		tempx2[1] = xpointsi[1];
		tempy2[1] = ypointsi[1];
		tempx2[2] = xpointsi[2];
		tempy2[2] = ypointsi[2] - gap;
		tempx2[3] = xpointsi[3] + gap;
		tempy2[3] = ypointsi[3] - gap;
		
		g.drawPolygon(tempx1, tempy1, tempx1.length);
		g.drawPolygon(tempx2, tempy2, tempx2.length);
		
		// Joining corner i of one quadrilateral to corner i of the other draws the receding edges
		// of the box.
		g.drawLine(tempx1[0], tempy1[0], tempx2[0], tempy2[0]);
		g.drawLine(tempx1[1], tempy1[1], tempx2[1], tempy2[1]);
		g.drawLine(tempx1[2], tempy1[2], tempx2[2], tempy2[2]);
		g.drawLine(tempx1[3], tempy1[3], tempx2[3], tempy2[3]);
	}
	
	/**
	 * These static arrays are shared by every instance and filled anew on each draw.
	 */
	private static final int[] tempx1 = new int[4];
	private static final int[] tempy1 = new int[4];
	
	private static final int[] tempx2 = new int[4];
	private static final int[] tempy2 = new int[4];
	
}
