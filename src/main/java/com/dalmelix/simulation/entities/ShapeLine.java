/*
 * Draws any chosen subset of the four edges of the entity's viewport polygon as lines in one
 * color, solid or dashed. The color is kept as four int components and moves between the fields
 * and the editor properties in both directions: onAttributesChanged writes the fields out as one
 * "color" property, and onPropertiesChanged reads them back in. Both paths, and the constructor,
 * end in initColors, which rebuilds the cached Color that getForegroundColor returns. onDraw and
 * onDrawGhost pick the same edges; the ghost version uses the core ghost color instead.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.ColorProperty;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * A simple line shape, drawing the selected border lines of the entity.
 */
public class ShapeLine extends Entity {
	
	private static final long serialVersionUID = 1L;

	protected int colorR = 0;

	protected int colorG = 0;

	protected int colorB = 0;
	
	/**
	 * Alpha component; initColors turns 0 into 255, so a stored alpha of 0 gives an opaque line
	 * rather than an invisible one.
	 */
	protected int colorT = 255;
	
	/**
	 * Each flag enables one edge between polygon corners: top 0–1, bottom 3–2, left 0–3, right
	 * 1–2.
	 */
	protected boolean topLine = true;
	
	protected boolean bottomLine = false;
	
	protected boolean leftLine = false;
	
	protected boolean rightLine = false;

	protected boolean dashedLine = false;
	
	/**
	 * Cached Color built from the four components; it is not serialized and is set again only when
	 * initColors runs.
	 */
	protected transient Color color;

	public ShapeLine() {
		super();
		// Builds the color right away so getForegroundColor returns a value before any property
		// sync; the defaults give opaque black.
		initColors();
	}
	
	@Override
	public String getCategory() { return "Shape"; }

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		// The four components are stored together as a single color property under the "Shape"
		// category.
		setColorProperty("color", colorR, colorG, colorB, colorT, "Shape");
		setBooleanProperty("topLine", topLine, "Shape");
		setBooleanProperty("bottomLine", bottomLine, "Shape");
		setBooleanProperty("leftLine", leftLine, "Shape");
		setBooleanProperty("rightLine", rightLine, "Shape");
		setBooleanProperty("dashedLine", dashedLine, "Shape");
		initColors();
	}

	@Override
	public void onPropertiesChanged() {
		// If there is no "color" property, the previous components stay in place.
		ColorProperty colorProperty = getColorProperty("color");
		if (colorProperty != null) {
			colorR = colorProperty.getRed();
			colorG = colorProperty.getGreen();
			colorB = colorProperty.getBlue();
			colorT = colorProperty.getAlpha();
		}
		topLine = getBooleanProperty("topLine");
		bottomLine = getBooleanProperty("bottomLine");
		leftLine = getBooleanProperty("leftLine");
		rightLine = getBooleanProperty("rightLine");
		dashedLine = getBooleanProperty("dashedLine");
		initColors();
		super.onPropertiesChanged();
	}
	
	/**
	 * All components must lie in 0..255, or the Color constructor throws IllegalArgumentException;
	 * for example (255, 0, 0, 0) becomes alpha 255, giving opaque red, and getColorT then returns
	 * 255.
	 */
	public void initColors() {
    	// disable totally transparent color PLUS initialize with default value
        if (colorT == 0) colorT = 255;
        color = new Color(colorR, colorG, colorB, colorT);
	}

	/*
	 * (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#clone()
	 */
	@Override
	public Object clone() {
		try {			
			return (ShapeLine)super.clone();
		} catch (Exception e) {
			// On failure the error is logged and null is returned instead of a copy.
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}
	
	@Override
	public boolean isSmartLinkable() { return false; }
	
	
	@Override
	public Color getForegroundColor() {
		// Returns the cached Color, so component setters have no visible effect until initColors
		// runs again.
		return color;
	}	
	
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		
		g.setColor(getForegroundColor());
        // The cast requires the Graphics passed in to be a Graphics2D.
        Graphics2D g2 = ((Graphics2D)g);
        // The current stroke is saved and put back after the edges are drawn, so the dashed stroke
        // does not carry over to anything drawn later with the same Graphics.
        Stroke buffer = g2.getStroke();
        if (dashedLine) g2.setStroke(DialogUtils.getDashedStroke());
        
        // draw shape border lines
		if (topLine) g.drawLine(xpointsi[0], ypointsi[0], xpointsi[1], ypointsi[1]);
		if (bottomLine) g.drawLine(xpointsi[3], ypointsi[3], xpointsi[2], ypointsi[2]);
		if (leftLine) g.drawLine(xpointsi[0], ypointsi[0], xpointsi[3], ypointsi[3]);
		if (rightLine) g.drawLine(xpointsi[1], ypointsi[1], xpointsi[2], ypointsi[2]);

		g2.setStroke(buffer);
	}

	@Override
	public void onDrawGhost(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		
		// The ghost preview uses the same edge and dash choices but always draws in the core ghost
		// color.
		g.setColor(core.entityGhostColor);
        Graphics2D g2 = ((Graphics2D)g);
        Stroke buffer = g2.getStroke();
        if (dashedLine) g2.setStroke(DialogUtils.getDashedStroke());
		
        // draw shape border lines
		if (topLine) g.drawLine(xpointsi[0], ypointsi[0], xpointsi[1], ypointsi[1]);
		if (bottomLine) g.drawLine(xpointsi[3], ypointsi[3], xpointsi[2], ypointsi[2]);
		if (leftLine) g.drawLine(xpointsi[0], ypointsi[0], xpointsi[3], ypointsi[3]);
		if (rightLine) g.drawLine(xpointsi[1], ypointsi[1], xpointsi[2], ypointsi[2]);

		g2.setStroke(buffer);
	}

	public int getColorR() {
		return colorR;
	}

	/**
	 * Like the other component setters, this only stores the value; the cached color is not
	 * rebuilt.
	 */
	public void setColorR(int colorR) {
		this.colorR = colorR;
	}

	public int getColorG() {
		return colorG;
	}

	public void setColorG(int colorG) {
		this.colorG = colorG;
	}

	public int getColorB() {
		return colorB;
	}

	public void setColorB(int colorB) {
		this.colorB = colorB;
	}

	public int getColorT() {
		return colorT;
	}

	public void setColorT(int colorT) {
		this.colorT = colorT;
	}

	public boolean isTopLine() {
		return topLine;
	}

	public void setTopLine(boolean topLine) {
		this.topLine = topLine;
	}

	public boolean isBottomLine() {
		return bottomLine;
	}

	public void setBottomLine(boolean bottomLine) {
		this.bottomLine = bottomLine;
	}

	public boolean isLeftLine() {
		return leftLine;
	}

	public void setLeftLine(boolean leftLine) {
		this.leftLine = leftLine;
	}

	public boolean isRightLine() {
		return rightLine;
	}

	public void setRightLine(boolean rightLine) {
		this.rightLine = rightLine;
	}

	public boolean isDashedLine() {
		return dashedLine;
	}

	public void setDashedLine(boolean dashedLine) {
		this.dashedLine = dashedLine;
	}

	public Color getColor() {
		return color;
	}

	/**
	 * Replaces the cached color directly without changing the components, so the next initColors
	 * call overwrites it.
	 */
	public void setColor(Color color) {
		this.color = color;
	}

}
