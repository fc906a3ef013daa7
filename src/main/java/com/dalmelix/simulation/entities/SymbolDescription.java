/*
 * Draws a free-text note: the entity's description is split into lines and written next to two
 * edge lines of its box, in a chosen font and color. The font settings are serialized fields.
 * onAttributesChanged publishes them to the editor as "Symbol" properties, and onPropertiesChanged
 * reads them back. Both paths call initFont, which rebuilds the transient font and clears the
 * scaled-font cache that onDraw fills. The transient lines array is rebuilt from the description
 * on attribute, property and reset events.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.ColorProperty;
import com.dalmelix.simulation.editor.Viewport;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import org.apache.commons.lang3.StringUtils;

public class SymbolDescription extends Entity {
	
	private static final long serialVersionUID = 1L;
	
	protected String fontName = null;
	protected int fontSize = 12;
	protected int fontStyle = Font.PLAIN;
	protected Color fontColor = null;
	protected boolean autoScaleFont;

	/**
	 * These are transient, so they are rebuilt from the serialized fields rather than saved.
	 * derivedFont caches the font resized for lastScale, and a null derivedFont or a lastScale of
	 * 0.0 forces a rebuild on the next draw.
	 */
	protected transient Font font = null;
	protected transient Font derivedFont = null;
	protected transient double lastScale = 0.0;
	
	public SymbolDescription() {
		super();
		
		this.sizex = 0.25;
		this.sizey = 0.25;
		
		description = "Edit entity description\nto change this text...";
		
		fontName = Font.DIALOG;
		fontSize = 12;
		fontStyle = Font.PLAIN;
		fontColor = Color.BLACK;
		
		initFont();
	}
	
	public void onLoad() {
		super.onLoad();
		
		// Fills in the default font when the loaded fontName is null or empty, so initFont always
		// has a name to use.
		if(StringUtils.isEmpty(fontName)) {
			fontName = Font.DIALOG;
			fontSize = 12;
			fontStyle = Font.PLAIN;
			fontColor = Color.BLACK;
		}
	}
	
	public void onAttributesChanged() {
		initFont();
		super.onAttributesChanged();
		setStringProperty("fontName", fontName, "Symbol");
		setIntegerProperty("fontSize", fontSize, 0, "Symbol");
		// The labels match the Font style values: 0 is PLAIN, 1 is BOLD, 2 is ITALIC and 3 is BOLD
		// combined with ITALIC.
		String[] styles = new String[] {
				"0 - plain",
				"1 - bold",
				"2 - italic",
				"3 - bold italic"
		};
		setIntegerProperty("fontStyle", fontStyle, styles, "Symbol");
		setColorProperty("fontColor", fontColor, "Symbol");
		setBooleanProperty("autoScaleFont", autoScaleFont, "Symbol");
		lines = getDescription().split("\n");
	}
	
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		lines = getDescription().split("\n");
		fontName = getStringProperty("fontName");
		fontSize = getIntegerProperty("fontSize");
		fontStyle = getIntegerProperty("fontStyle");
		ColorProperty colorProperty = getColorProperty("fontColor");
		if(colorProperty != null) {
			fontColor = colorProperty.getColor();
		}
		autoScaleFont = getBooleanProperty("autoScaleFont");
		initFont();
	}
	
	public void initFont() {
		font = new Font(fontName, fontStyle, fontSize);
		derivedFont = null;
		lastScale = 0.0;
	}
	
	public void onReset() {
		super.onReset();
		lines = getDescription().split("\n");
	}

	public String getCategory() {
		return "Symbols";
	}
	
	private transient String[] lines;
	
	public void onDraw(Graphics g, Viewport viewport) {
		
		getViewportPolygon(viewport, xpointsi, ypointsi);
		
		Font savedFont = g.getFont();
		
		g.setColor(fontColor);
		
		if(autoScaleFont) {
			// Rebuilds the scaled font only when the viewport scale has changed since the last
			// draw. Scale 100 keeps the set size, so fontSize 12 at scale 200 gives factor 2.0 and
			// a 24-point font.
			if(lastScale != viewport.getScale() || derivedFont == null) {
				double factor = viewport.getScale() / 100.0;
				float size = (float) (fontSize * factor);
				derivedFont = font.deriveFont(size);
				lastScale = viewport.getScale();
			}
			g.setFont(derivedFont);
		}
		else {
			g.setFont(font);
		}
		
		g.drawLine(xpointsi[0], ypointsi[0], xpointsi[1], ypointsi[1]);
		g.drawLine(xpointsi[0], ypointsi[0], xpointsi[3], ypointsi[3]);
		
		// The line step is the font height less two pixels, so a height of 15 gives 13. The first
		// baseline sits one step below corner 0 and 4 pixels to its right.
		int offset = g.getFontMetrics().getHeight() - 2;
		int x = xpointsi[0] + 4;
		int y = ypointsi[0] + offset;
		
		for(String line : lines) {
			g.drawString(line, x, y);
			y = y + offset;
		}
		
		// Restores the caller's font so later drawing is unaffected; the color is left as set.
		g.setFont(savedFont);	
	}
	
	public boolean isSmartLinkable() {
		return false;
	}
}
