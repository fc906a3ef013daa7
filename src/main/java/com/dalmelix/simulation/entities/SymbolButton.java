/*
 * Editor symbol showing a light-gray box with a foreground outline and a circle inside it. The
 * circle is green when the "Symbol" property light is set and red when it is not.
 * onPropertiesChanged reads the flag before the base class handles the change.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.Viewport;

import java.awt.Color;
import java.awt.Graphics;

public class SymbolButton extends AbstractSymbol {

	private static final long serialVersionUID = 1L;

	protected boolean light;

	public SymbolButton() {
		sizex = 0.4;
		sizey = 0.4;
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setBooleanProperty("light", light, "Symbol");
	}

	@Override
	public void onPropertiesChanged() {
		light = getBooleanProperty("light");
		super.onPropertiesChanged();
	}

	@Override
	public void drawSymbol(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		// draw rect
		g.setColor(Color.LIGHT_GRAY);
		g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		// draw circle
		int gapx = (int) (0.2 * (xpointsi[1] - xpointsi[0]));
		int gapy = (int) (0.2 * (ypointsi[2] - ypointsi[1]));
		int x = xpointsi[0] + gapx;
		int y = ypointsi[0] + gapy;
		int w = xpointsi[1] - xpointsi[0] - gapx - gapx;
		int h = ypointsi[2] - ypointsi[1] - gapy - gapy;
		if (light) {
			g.setColor(Color.GREEN);
		} else {
			g.setColor(Color.RED);
		}
		// The fill comes first so that the foreground ring drawn after it stays visible on top.
		g.fillOval(x, y, w, h);
		// draw frame
		g.setColor(getForegroundColor());
		g.drawOval(x, y, w, h);
	}

	public boolean isLight() {
		return light;
	}

	public void setLight(boolean light) {
		this.light = light;
	}

}
