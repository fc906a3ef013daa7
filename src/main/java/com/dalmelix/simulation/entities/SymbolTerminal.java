/*
 * Draws a terminal as a white square outlined in the foreground color, holding an inset black
 * square with a white ">" made of two strokes and a short underscore beside it. The virtual flag
 * is only stored and returned through its accessors.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.Viewport;

import java.awt.Color;
import java.awt.Graphics;

public class SymbolTerminal extends AbstractSymbol {
	
	private static final long serialVersionUID = 1L;
	
	protected boolean virtual;
	
	public SymbolTerminal() {
		sizex = 0.6;
		sizey = 0.5;
	}



	@Override
	public void drawSymbol(Graphics g, Viewport viewport) {
		
		getViewportPolygon(viewport, xpointsi, ypointsi);
		
		// The inset is 15% of the smaller model size, scaled to pixels: min(0.6, 0.5) × 0.15 =
		// 0.075, so a scale of 100 gives 7 after truncation.
		int gap = (int) (Math.min(sizex, sizey) * 0.15 * viewport.getScale());
		
		tempx[0] = xpointsi[0];
		tempy[0] = ypointsi[0];

		tempx[1] = xpointsi[1];
		tempy[1] = ypointsi[1];
		
		tempx[2] = xpointsi[2];
		tempy[2] = ypointsi[2];
		
		tempx[3] = xpointsi[3];
		tempy[3] = ypointsi[3];
		
		g.setColor(Color.WHITE);
		g.fillPolygon(tempx, tempy, tempx.length);
		
		// draw outer sqare
		g.setColor(getForegroundColor());
		g.drawPolygon(tempx, tempy, tempx.length);
		
		// Each corner moves toward the centre by gap on both axes, which gives the inner square.
		tempx[0] = tempx[0] + gap;
		tempy[0] = tempy[0] + gap;

		tempx[1] = tempx[1] - gap;
		tempy[1] = tempy[1] + gap;
		
		tempx[2] = tempx[2] - gap;
		tempy[2] = tempy[2] - gap;
		
		tempx[3] = tempx[3] + gap;
		tempy[3] = tempy[3] - gap;
		
		// draw terminal sqare

		g.setColor(getForegroundColor());
		g.drawPolygon(tempx, tempy, tempx.length);
		g.setColor(Color.BLACK);
		g.fillPolygon(tempx, tempy, tempx.length);
		
		g.setColor(Color.WHITE);
		// The glyph strokes are laid out in gap units from the inner square's top-left corner.
		g.drawLine(tempx[0] + gap, tempy[0] + gap, tempx[0] + 2 * gap, tempy[0] + 2 * gap);
		g.drawLine(tempx[0] + gap, tempy[0] + 3 * gap, tempx[0] + 2 * gap, tempy[0] + 2 * gap);
		g.drawLine(tempx[0] + 3 * gap, tempy[0] + 3 * gap, tempx[0] + 4 * gap, tempy[0] + 3 * gap);

		g.setColor(getForegroundColor());

	}



	public boolean isVirtual() {
		return virtual;
	}



	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}
	
	
	
	/**
	 * Scratch corner buffers shared by all instances and overwritten on each draw.
	 */
	private static final int[] tempx = new int[4];
	
	private static final int[] tempy = new int[4];


}
