/*
 * Draws a traffic direction sign as a blue disc with white lines from the centre toward each
 * enabled entry side and white arrows toward each enabled exit side. Eight flags select the sides,
 * and by default traffic comes from the left and leaves to the right. onAttributesChanged copies
 * the flags into boolean properties in the "Symbol" group, and onPropertiesChanged reads them
 * back, so the fields and the property store can be synced in either direction.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.Viewport;

import java.awt.Color;
import java.awt.Graphics;

public class SymbolTrafficDirection extends AbstractSymbol {
	
	private static final long serialVersionUID = 1L;
	
	protected boolean fromLeft;
	protected boolean fromRight;
	protected boolean fromUp;
	protected boolean fromDown;
	
	protected boolean toLeft;
	protected boolean toRight;
	protected boolean toUp;
	protected boolean toDown;
	
	public SymbolTrafficDirection() {
		sizex = 0.5;
		sizey = 0.5;
		
		fromLeft = true;
		fromRight = false;
		fromUp = false;
		fromDown = false;
		
		toLeft = false;
		toRight = true;
		toUp = false;
		toDown = false;
	}



	/**
	 * Runs the superclass first, then publishes each flag as a boolean property named after its
	 * field.
	 */
	@Override
	public void onAttributesChanged() {
		
		super.onAttributesChanged();
		
		setBooleanProperty("fromLeft", fromLeft, "Symbol");
		setBooleanProperty("fromRight", fromRight, "Symbol");
		setBooleanProperty("fromUp", fromUp, "Symbol");
		setBooleanProperty("fromDown", fromDown, "Symbol");
		
		setBooleanProperty("toLeft", toLeft, "Symbol");
		setBooleanProperty("toRight", toRight, "Symbol");
		setBooleanProperty("toUp", toUp, "Symbol");
		setBooleanProperty("toDown", toDown, "Symbol");

	}



	/**
	 * Reloads every flag from its property before calling the superclass, so anything the
	 * superclass does afterwards already sees the new values.
	 */
	@Override
	public void onPropertiesChanged() {
		
		fromLeft = getBooleanProperty("fromLeft");
		fromRight = getBooleanProperty("fromRight");
		fromUp = getBooleanProperty("fromUp");
		fromDown = getBooleanProperty("fromDown");
		
		toLeft = getBooleanProperty("toLeft");
		toRight = getBooleanProperty("toRight");
		toUp = getBooleanProperty("toUp");
		toDown = getBooleanProperty("toDown");
		
		super.onPropertiesChanged();
	}



	@Override
	public void drawSymbol(Graphics g, Viewport viewport) {

		getViewportPolygon(viewport, xpointsi, ypointsi);

		int w = xpointsi[1] - xpointsi[0];
		int h = ypointsi[2] - ypointsi[1];
		
		int midx = xpointsi[0] + (int)(0.5 * w);
		int midy = ypointsi[0] + (int)(0.5 * h);
		
		// The edge margins and the arrowhead size are both 15% of the disc. With w = h = 60, gap
		// and offset are 9, midx lies 30 px in, and the left end l lies 9 px in.
		int gapx = (int)(0.15 * w);
		int gapy = (int)(0.15 * h);
		
		int offx = (int)(0.15 * w);
		int offy = (int)(0.15 * h);
		
		int l = xpointsi[0] + gapx;
		int r = xpointsi[1] - gapx;
		int u = ypointsi[0] + gapy;
		int d = ypointsi[2] - gapy;
		
		// draw the background

		g.setColor(Color.BLUE);
		g.fillOval(xpointsi[0], ypointsi[0], w, h);

		g.setColor(Color.WHITE);
		
		// draw lines from
		if (fromLeft) g.drawLine(l, midy, midx, midy);
		if (fromRight) g.drawLine(r, midy, midx, midy);
		if (fromUp) g.drawLine(midx, u, midx, midy);
		if (fromDown) g.drawLine(midx, d, midx, midy);

		// draw arrows to
		if (toLeft) {
			g.drawLine(l, midy, midx, midy);
			// The arrowhead strokes run back from the tip by offx along the axis and by offy
			// across it, forming a V that points outward.
			g.drawLine(l, midy, l + offx, midy-offy);
			g.drawLine(l, midy, l + offx, midy+offy);
		}
		if (toRight) {
			g.drawLine(r, midy, midx, midy);
			g.drawLine(r, midy, r - offx, midy - offy);
			g.drawLine(r, midy, r - offx, midy + offy);
		}
		if (toUp) {
			g.drawLine(midx, u, midx, midy);
			g.drawLine(midx, u, midx - offx, u + offy);
			g.drawLine(midx, u, midx + offx, u + offy);
		}
		if (toDown) {
			g.drawLine(midx, d, midx, midy);
			g.drawLine(midx, d, midx - offx, d - offy);
			g.drawLine(midx, d, midx + offx, d - offy);
		}

	}



	public boolean isFromLeft() {
		return fromLeft;
	}



	public void setFromLeft(boolean fromLeft) {
		this.fromLeft = fromLeft;
	}



	public boolean isFromRight() {
		return fromRight;
	}



	public void setFromRight(boolean fromRight) {
		this.fromRight = fromRight;
	}



	public boolean isFromUp() {
		return fromUp;
	}



	public void setFromUp(boolean fromUp) {
		this.fromUp = fromUp;
	}



	public boolean isFromDown() {
		return fromDown;
	}



	public void setFromDown(boolean fromDown) {
		this.fromDown = fromDown;
	}



	public boolean isToLeft() {
		return toLeft;
	}



	public void setToLeft(boolean toLeft) {
		this.toLeft = toLeft;
	}



	public boolean isToRight() {
		return toRight;
	}



	public void setToRight(boolean toRight) {
		this.toRight = toRight;
	}



	public boolean isToUp() {
		return toUp;
	}



	public void setToUp(boolean toUp) {
		this.toUp = toUp;
	}



	public boolean isToDown() {
		return toDown;
	}



	public void setToDown(boolean toDown) {
		this.toDown = toDown;
	}
	
}
