/*
 * Draws a robot figure: a black filled body, a half-round head, two arms and two legs, each
 * outlined in white, plus two small white square eyes. Every part is placed by offsets from the
 * box's pixel corners.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.Viewport;

import java.awt.Color;
import java.awt.Graphics;

public class SymbolRobot extends AbstractSymbol {

	private static final long serialVersionUID = 1L;

	public SymbolRobot() {
		super();
		this.sizex = 0.6;
		this.sizey = 0.7;
	}

	public void drawSymbol(Graphics g, Viewport viewport) {

		getViewportPolygon(viewport, xpointsi, ypointsi);

		int w = xpointsi[1] - xpointsi[0];
		int h = ypointsi[2] - ypointsi[1];
		
		// Both gaps derive from the width only, so a 40 pixel width gives gapx 6 and gapy 12. gapy
		// sets the head height and the body's top and bottom insets.
		int gapx = (int) (w * 0.15);
		int gapy = (int) (w * 0.30);

		// filled body, head, arms and legs
		g.setColor(Color.BLACK);
		g.fillRect(xpointsi[0] + gapx, ypointsi[0] + gapy, w - gapx - gapx, h - gapy - gapy);
		// The head is the upper half of an ellipse 2 gapy tall, whose centre line meets the top of
		// the body.
		g.fillArc(xpointsi[0] + gapx, ypointsi[0], w - gapx - gapx, gapy * 2, 0, 180);
		// The arms hang gapy * 1.5 from the body top at each side. The legs sit 2 gapx in from
		// each side and are gapx wide and gapy tall.
		g.fillRect(xpointsi[0], ypointsi[0] + gapy, gapx, (int) (gapy * 1.5));
		g.fillRect(xpointsi[1] - gapx, ypointsi[0] + gapy, gapx, (int) (gapy * 1.5));
		g.fillRect(xpointsi[0] + gapx + gapx, ypointsi[2] - gapy, gapx, gapy);
		g.fillRect(xpointsi[1] - gapx - gapx - gapx, ypointsi[2] - gapy, gapx, gapy);
		
		// white outlines
		g.setColor(Color.WHITE);
		// Redraws the same shapes as white outlines so the parts stay distinct against the black
		// fill.
		g.drawRect(xpointsi[0] + gapx, ypointsi[0] + gapy, w - gapx - gapx, h - gapy - gapy);
		g.drawArc(xpointsi[0] + gapx, ypointsi[0], w - gapx - gapx, gapy * 2, 0, 180);
		g.drawRect(xpointsi[0], ypointsi[0] + gapy, gapx, (int) (gapy * 1.5));
		g.drawRect(xpointsi[1] - gapx, ypointsi[0] + gapy, gapx, (int) (gapy * 1.5));
		g.drawRect(xpointsi[0] + gapx + gapx, ypointsi[2] - gapy, gapx, gapy);
		g.drawRect(xpointsi[1] - gapx - gapx - gapx, ypointsi[2] - gapy, gapx, gapy);
		
		// eyes
		g.fillRect(xpointsi[0] + (gapx * 2), ypointsi[0] + gapy / 2, gapx / 2, gapx / 2);
		g.fillRect(xpointsi[1] - (int)(gapx * 2.5), ypointsi[0] + gapy / 2, gapx / 2, gapx / 2);

	}
}
