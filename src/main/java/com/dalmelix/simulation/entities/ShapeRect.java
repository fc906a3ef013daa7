/*
 * Draws the entity's viewport polygon as a rectangle: filled with the background color unless
 * transparent, and outlined in the foreground color unless noLine is set, using a dashed stroke
 * when dashedLine is on. The previous stroke is restored before the base shape drawing runs.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * A rect shape.
 */
public class ShapeRect extends AbstractShape {
	
	private static final long serialVersionUID = 1L;

	/*
	 * (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#clone()
	 */
	@Override
	public Object clone() {
		try {			
			return (ShapeRect)super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		
		// draw rect
		if (!transparent) {
			// draw fill rect
			g.setColor(getBackgroundColor());
			// All corners of the polygon are used, so a rotated viewport polygon is filled as
			// drawn, not as an axis-aligned box.
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		if (!noLine) {
			// draw outer border rect
			g.setColor(getForegroundColor());
	        Graphics2D g2 = ((Graphics2D)g);
	        Stroke buffer = g2.getStroke();
	        if (dashedLine) g2.setStroke(DialogUtils.getDashedStroke());
			g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
			g2.setStroke(buffer);
		}
		
		super.onDraw(g, viewport);
	}
	
}
