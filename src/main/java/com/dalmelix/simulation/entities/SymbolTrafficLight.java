/*
 * Draws a traffic light as a column of lamps, with green always present, yellow and red each
 * optional, and red on top. The lamp count sets both the outline height in getPolygon and each
 * lamp's height in drawSymbol. The two flags are mirrored to and from boolean properties in the
 * "Symbol" group.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.Viewport;

import java.awt.Color;
import java.awt.Graphics;

public class SymbolTrafficLight extends AbstractSymbol {

	private static final long serialVersionUID = 1L;

	protected boolean yellowLight;

	protected boolean redLight;

	public SymbolTrafficLight() {
		sizex = 0.2;
		sizey = 0.2;

		yellowLight = true;
		redLight = true;
	}

	@Override
	public void onAttributesChanged() {

		super.onAttributesChanged();

		setBooleanProperty("yellowLight", yellowLight, "Symbol");
		setBooleanProperty("redLight", redLight, "Symbol");

	}

	@Override
	public void onPropertiesChanged() {

		yellowLight = getBooleanProperty("yellowLight");
		redLight = getBooleanProperty("redLight");

		super.onPropertiesChanged();
	}

	/**
	 * Counts green plus each enabled optional lamp, so the result is 1 to 3.
	 */
	public int numberOfLights() {

		int lights = 1;

		if (yellowLight)
			lights += 1;

		if (redLight)
			lights += 1;

		return lights;
	}

	@Override
	public void getPolygon(double[] x, double[] y) {

		double sx = sizex / 2;
		// The height grows with the lamp count so each lamp keeps a sizey-high slot: with both
		// optional lamps the half height is 0.1 × 3 = 0.3.
		double sy = (sizey / 2) * numberOfLights();

		x[0] = -sx;
		y[0] = -sy;

		x[1] = sx;
		y[1] = -sy;

		x[2] = sx;
		y[2] = sy;

		x[3] = -sx;
		y[3] = sy;

	}

	@Override
	public void drawSymbol(Graphics g, Viewport viewport) {

		getViewportPolygon(viewport, xpointsi, ypointsi);

		g.setColor(getBackgroundColor());
		g.fillPolygon(xpointsi, ypointsi, xpointsi.length);

		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		int x = xpointsi[0];
		int y = ypointsi[0];

		int w = (xpointsi[1] - xpointsi[0]);
		int h = (ypointsi[2] - ypointsi[1]);
		// Each lamp gets an equal integer share of the height: a 61 px tall box with three lamps
		// gives 20 px slots, and y advances by one slot after each optional lamp drawn.
		h /= numberOfLights();

		if (redLight) {
			drawLight(g, x, y, w, h, Color.RED);
			y += h;
		}

		if (yellowLight) {
			drawLight(g, x, y, w, h, Color.YELLOW);
			y += h;
		}

		drawLight(g, x, y, w, h, Color.GREEN);

	}

	/*
	 * utility to draw one light
	 */
	public void drawLight(Graphics g, int x, int y, int w, int h, Color color) {

		g.setColor(color);
		g.fillOval(x, y, w, h);
		g.setColor(getForegroundColor());
		g.drawOval(x, y, w, h);

		// The cross inside each lamp is inset by a sixth of the lamp's width and height on each
		// side.
		int gapx = w / 6;
		int gapy = h / 6;

		// draw the x of light
		g.drawLine(x + gapx, y + gapy, x + w - gapx, y + h - gapy);
		g.drawLine(x + w - gapx, y + gapy, x + gapx, y + h - gapy);

	}

	public boolean isYellowLight() {
		return yellowLight;
	}

	public void setYellowLight(boolean yellowLight) {
		this.yellowLight = yellowLight;
	}

	public boolean isRedLight() {
		return redLight;
	}

	public void setRedLight(boolean redLight) {
		this.redLight = redLight;
	}

}
