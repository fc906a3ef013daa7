/*
 * Draws a reader/writer as an ellipse filling the box, shaded light gray unless marked virtual,
 * with a foreground outline in both cases. The virtual flag is serialized. onAttributesChanged
 * publishes it as a "Symbol" boolean property, and onPropertiesChanged reads it back before the
 * base class handles the change.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.Viewport;

import java.awt.Color;
import java.awt.Graphics;

public class SymbolReadWriter extends AbstractSymbol {
	
	private static final long serialVersionUID = 1L;

	protected boolean virtual;
	
	public SymbolReadWriter() {
		super();
		this.sizex = 0.3;
		this.sizey = 0.3;
		this.virtual = false;
	}
	
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setBooleanProperty("virtual", virtual, "Symbol");
	}
	
	public void onPropertiesChanged() {
		virtual =getBooleanProperty("virtual");
		super.onPropertiesChanged();
	}

	public void drawSymbol(Graphics g, Viewport viewport) {
		
		getViewportPolygon(viewport, xpointsi, ypointsi);
		
		// The width (corner 0 to corner 1) and height (corner 1 to corner 2) give the ellipse's
		// bounding box, anchored at corner 0.
		int w = xpointsi[1] - xpointsi[0];
		int h = ypointsi[2] - ypointsi[1];
		
		if(!virtual) {
			g.setColor(Color.LIGHT_GRAY);
			g.fillOval(xpointsi[0], ypointsi[0], w, h);
		}
		
		g.setColor(getForegroundColor());
		g.drawOval(xpointsi[0], ypointsi[0], w, h);
	}
	
	public boolean isVirtual() {
		return virtual;
	}

	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}

}
