/*
 * Draws a lamp: a box filled in the background color, a circle filled with the lamp color, and a
 * cross through it in the foreground color. The lamp color is stored as three serialized int
 * components. onAttributesChanged publishes them to the editor as a "Symbol" color property, and
 * onPropertiesChanged reads them back. Both paths call initColors to rebuild the transient Color
 * used when drawing.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.ColorProperty;
import com.dalmelix.simulation.editor.Viewport;

import java.awt.Color;
import java.awt.Graphics;

public class SymbolLight extends AbstractSymbol {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Red, green and blue components; each must lie in 0 to 255, or new Color throws
	 * IllegalArgumentException.
	 */
	protected int colorr, colorg, colorb;

	protected transient Color color;

	public SymbolLight() {
		super();
		this.sizex = 0.2;
		this.sizey = 0.2;
		this.colorr = 255;
		this.colorg = 255;
		this.colorb = 0;
		initColors();
	}

	public void onAttributesChanged() {
		super.onAttributesChanged();
		setColorProperty("color", colorr, colorg, colorb, 255, "Symbol");
		initColors();
	}

	/**
	 * Copies the edited components and rebuilds color before handing on to super. If the property
	 * is null, the old components stay in place.
	 */
	public void onPropertiesChanged() {
		ColorProperty colorProperty = getColorProperty("color");
		if(colorProperty != null) {
			colorr = colorProperty.getRed();
			colorg = colorProperty.getGreen();
			colorb = colorProperty.getBlue();
		}
		initColors();
		super.onPropertiesChanged();
	}

	public void initColors() {
		color = new Color(colorr, colorg, colorb);
	}

	public void drawSymbol(Graphics g, Viewport viewport) {

		getViewportPolygon(viewport, xpointsi, ypointsi);

		g.setColor(getBackgroundColor());
		g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		int x, y, w, h;
		x = xpointsi[0];
		y = ypointsi[0];
		w = xpointsi[1] - xpointsi[0];
		h = ypointsi[2] - ypointsi[1];

		g.setColor(color);
		g.fillOval(x, y, w, h);
		g.setColor(getForegroundColor());
		g.drawOval(x, y, w, h);

		// The cross lines run between corners inset by a sixth of the width and height, so a 30
		// pixel width gives a 5 pixel inset.
		int gapx = w / 6;
		int gapy = h / 6;

		g.drawLine(xpointsi[0] + gapx, ypointsi[0] + gapy, xpointsi[2] - gapx, ypointsi[2] - gapy);
		g.drawLine(xpointsi[1] - gapx, ypointsi[1] + gapy, xpointsi[3] + gapx, ypointsi[3] - gapy);
	}

	public int getColorr() {
		return colorr;
	}

	/**
	 * The component setters do not rebuild color, so the drawn lamp changes only after initColors
	 * runs.
	 */
	public void setColorr(int colorr) {
		this.colorr = colorr;
	}

	public int getColorg() {
		return colorg;
	}

	public void setColorg(int colorg) {
		this.colorg = colorg;
	}

	public int getColorb() {
		return colorb;
	}

	public void setColorb(int colorb) {
		this.colorb = colorb;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

}
