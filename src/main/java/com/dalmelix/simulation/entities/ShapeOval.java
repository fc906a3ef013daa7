/*
 * Draws an oval that fits the box from polygon corner 0 to corner 2: filled with the background
 * color unless transparent, and outlined in the foreground color, optionally dashed, unless noLine
 * is set; then the base shape drawing runs. For example, corner 0 at (10, 20) and corner 2 at
 * (110, 70) give a 100×50 oval.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * An oval shape.
 */
public class ShapeOval extends AbstractShape {
	
	private static final long serialVersionUID = 1L;

	/*
	 * (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#clone()
	 */
	@Override
	public Object clone() {
		try {			
			return (ShapeOval)super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		
		// draw oval
		if (!transparent) {
			// draw fill oval
			g.setColor(getBackgroundColor());
			g.fillOval(xpointsi[0], ypointsi[0], xpointsi[2]-xpointsi[0], ypointsi[2]-ypointsi[0]);
		}
		if (!noLine) {
			// draw outer border oval
			g.setColor(getForegroundColor());
	        Graphics2D g2 = ((Graphics2D)g);
	        Stroke buffer = g2.getStroke();
	        // The stroke is swapped only while the outline is drawn and restored right after.
	        if (dashedLine) g2.setStroke(DialogUtils.getDashedStroke());
			g.drawOval(xpointsi[0], ypointsi[0], xpointsi[2]-xpointsi[0], ypointsi[2]-ypointsi[0]);
			g2.setStroke(buffer);
		}
		
		super.onDraw(g, viewport);
	}

	@Override
	public void onDrawGhost(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		
		// The ghost version draws only the outline, never a fill, in the core ghost color.
		if (!noLine) {
			// draw ghost outer border oval
			g.setColor(core.entityGhostColor);
	        Graphics2D g2 = ((Graphics2D)g);
	        Stroke buffer = g2.getStroke();
	        if (dashedLine) g2.setStroke(DialogUtils.getDashedStroke());
			g.drawOval(xpointsi[0], ypointsi[0], xpointsi[2]-xpointsi[0], ypointsi[2]-ypointsi[0]);
			g2.setStroke(buffer);
		}
		
		super.onDraw(g, viewport);
	}

}
