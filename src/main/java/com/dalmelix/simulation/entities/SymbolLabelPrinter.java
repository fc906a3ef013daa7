/*
 * Draws a printer-like icon in the entity's box using only the foreground color: an eight-point
 * stepped outline along the bottom, a sheet rectangle above it and three text lines on the sheet.
 * All offsets are tenths of the box's pixel width and height. The shared static arrays hold the
 * outline points during each draw.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.Viewport;

import java.awt.Graphics;

public class SymbolLabelPrinter extends AbstractSymbol {
	
	private static final long serialVersionUID = 1L;

	public SymbolLabelPrinter() {
		super();
		this.sizex = 0.4;
		this.sizey = 0.4;
	}

	public void drawSymbol(Graphics g, Viewport viewport) {
		
		getViewportPolygon(viewport, xpointsi, ypointsi);
		
		g.setColor(getForegroundColor());
		
		int midx = xpointsi[0] + (int) (0.5 * (xpointsi[1] - xpointsi[0]));
		// gapx and gapy are a tenth of the pixel width and height, so a 40 by 40 box gives 4 and
		// 4, with the casts truncating any fraction.
		int gapx = (int) (0.1 * (xpointsi[1] - xpointsi[0]));
		int gapy = (int) (0.1 * (ypointsi[2] - ypointsi[1]));
				
		tempx[0] = midx - gapx;
		tempy[0] = ypointsi[3];
		tempx[1] = midx - gapx;
		tempy[1] = ypointsi[3] - gapy;
		tempx[2] = xpointsi[3];
		tempy[2] = ypointsi[3] - gapy;
		tempx[3] = xpointsi[3];
		tempy[3] = ypointsi[3] - 2 * gapy;
		tempx[4] = xpointsi[2];
		tempy[4] = ypointsi[2] - 2 * gapy;
		tempx[5] = xpointsi[2];
		tempy[5] = ypointsi[2] - gapy;
		tempx[6] = midx + gapx;
		tempy[6] = ypointsi[2] - gapy;
		tempx[7] = midx + gapx;
		tempy[7] = ypointsi[2];
		
		g.drawPolygon(tempx, tempy, tempx.length);
		
		// Reuses the first four slots for the sheet, inset 2 gapx from each side and ending 3 gapy
		// above the bottom. Passing a count of 4 ignores the leftover slots 4 to 7.
		tempx[0] = xpointsi[0] + 2 * gapx;
		tempy[0] = ypointsi[0];
		tempx[1] = xpointsi[1] - 2 * gapx;
		tempy[1] = ypointsi[1];
		tempx[2] = xpointsi[1] - 2 * gapx;
		tempy[2] = ypointsi[2] - 3 * gapy;
		tempx[3] = xpointsi[0] + 2 * gapx;
		tempy[3] = ypointsi[3] - 3 * gapy;
		
		g.drawPolygon(tempx, tempy, 4);
		
		g.drawLine(xpointsi[0] + 3 * gapx, ypointsi[0] + 1 * gapy, midx + gapx, ypointsi[0] + 1 * gapy);
		g.drawLine(xpointsi[0] + 3 * gapx, ypointsi[0] + 2 * gapy, midx + gapx, ypointsi[0] + 2 * gapy);
		g.drawLine(xpointsi[0] + 3 * gapx, ypointsi[0] + 3 * gapy, midx + gapx, ypointsi[0] + 3 * gapy);
	}
		
	/**
	 * Static, so these arrays are shared by every instance and overwritten on each draw.
	 */
	private static final int[] tempx = new int[8];
	private static final int[] tempy = new int[8];
}
