/*
 * Draws a panel icon in the foreground color: the box outline with four small circles in a two by
 * two grid.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.Viewport;

import java.awt.Graphics;

public class SymbolPanel extends AbstractSymbol {
	
	private static final long serialVersionUID = 1L;

	public SymbolPanel() {
		super();
		this.sizex = 0.4;
		this.sizey = 0.4;
	}
	
	public void drawSymbol(Graphics g, Viewport viewport) {
		
		getViewportPolygon(viewport, xpointsi, ypointsi);
		
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		
		// The circle diameter is a quarter of the smaller model size times the viewport scale, so
		// 0.4 by 0.4 at scale 100 gives 10 pixels.
		int len = (int) (Math.min(sizex, sizey) * 0.25 * viewport.getScale());
		int x1,x2,x3,x4,y1,y2,y3,y4;
		int xSpan = xpointsi[1] - xpointsi[0];
		int ySpan = ypointsi[2] - ypointsi[1];
		
		// Each circle is centred at 30 or 70 percent of the span. Subtracting half the diameter
		// turns that centre into the oval's top-left corner.
		x1 = xpointsi[0] + (int)(xSpan * 0.3 - len * 0.5);
		y1 = ypointsi[0] + (int)(ySpan * 0.3 - len * 0.5);
		x2 = xpointsi[0] + (int)(xSpan * 0.7 - len * 0.5);
		y2 = ypointsi[0] + (int)(ySpan * 0.3 - len * 0.5);
		x3 = xpointsi[0] + (int)(xSpan * 0.3 - len * 0.5);
		y3 = ypointsi[0] + (int)(ySpan * 0.7 - len * 0.5);
		x4 = xpointsi[0] + (int)(xSpan * 0.7 - len * 0.5);
		y4 = ypointsi[0] + (int)(ySpan * 0.7 - len * 0.5);
		
		g.drawOval(x1, y1, len, len);
		g.drawOval(x2, y2, len, len);
		g.drawOval(x3, y3, len, len);
		g.drawOval(x4, y4, len, len);
	}

}
