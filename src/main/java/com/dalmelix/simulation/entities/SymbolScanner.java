/*
 * Draws a scanner as a triangle, shaded light gray unless virtual, drawn through the
 * rotation-aware polygon helpers. The virtual flag makes the same property round trip as in the
 * other symbols. Turning left or right changes rotation by 90 degrees and then calls
 * onAttributesChanged.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.Viewport;

import java.awt.Color;
import java.awt.Graphics;

public class SymbolScanner extends AbstractSymbol {
	
	private static final long serialVersionUID = 1L;

	public SymbolScanner() {
		super();
		this.sizex = 0.2;
		this.sizey = 0.4;
		this.virtual = false;
	}

	protected boolean virtual;

	public void onAttributesChanged() {
		super.onAttributesChanged();
		setBooleanProperty("virtual", virtual, "Symbol");
	}

	public void onPropertiesChanged() {
		virtual = getBooleanProperty("virtual");
		super.onPropertiesChanged();
	}

	public void onRotateLeft() {
		// Java's % keeps the sign, so turning left from 0 gives -90 rather than 270. Finite values
		// stay strictly between -360 and 360.
		rotation = (rotation - 90.0) % 360.0;
		onAttributesChanged();
	}

	public void onRotateRight() {
		rotation = (rotation + 90.0) % 360.0;
		onAttributesChanged();
	}

	public void drawSymbol(Graphics g, Viewport viewport) {

		getViewportPolygon(viewport, xpointsi, ypointsi);

		// The triangle runs from corner 0 to the middle of the right edge (half the height down)
		// and on to corner 3.
		int gap = (int) (0.5 * (ypointsi[2] - ypointsi[1]));

		tempx[0] = xpointsi[0];
		tempy[0] = ypointsi[0];
		tempx[1] = xpointsi[1];
		tempy[1] = ypointsi[1] + gap;
		tempx[2] = xpointsi[3];
		tempy[2] = ypointsi[3];

		if(!virtual) {
			g.setColor(Color.LIGHT_GRAY);
			fillRotatedPolygon(g, viewport, tempx, tempy);
		}
		
		g.setColor(getForegroundColor());
		drawRotatedPolygon(g, viewport, tempx, tempy);
	}

	public boolean isVirtual() {
		return virtual;
	}

	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}

	/**
	 * Shared by every instance and overwritten on each draw.
	 */
	private static final int[] tempx = new int[3];
	private static final int[] tempy = new int[3];
}
