/*
 * Draws one text string at the entity's interpolated position, with font, color, rotation,
 * centering and zoom scaling set through editor properties in the "Shape" group.
 * onAttributesChanged publishes the fields as properties, and onPropertiesChanged reads them back
 * and calls initFont. initFont rebuilds the transient Font and Color. When the text or font
 * changed and both autoScaleFont and centerAlignment are on, it also resizes the entity to the
 * text's rotated bounds. onDraw caches a font scaled to the viewport scale, and onDrawGhost reuses
 * onDraw with a temporary color.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.ColorProperty;
import com.dalmelix.simulation.editor.Viewport;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Print a text on graphics.
 * 
 */
public class ShapeText extends Entity {

	private static final long serialVersionUID = 1L;
	@JsonInclude(JsonInclude.Include.ALWAYS)
	protected String text = "Text";
	protected String fontName;
	protected int fontSize;
	/**
	 * Stored as the int style passed to new Font; the editor offers 0 to 3 (plain, bold, italic,
	 * bold italic).
	 */
	protected int fontStyle;
	protected int fontColorR;
	protected int fontColorG;
	protected int fontColorB;
	/**
	 * Alpha channel of the font color; 0 is replaced by 255 in initFont, so fully transparent text
	 * cannot be kept.
	 */
	protected int fontColorT;
	protected int fontRotation;
	protected boolean centerAlignment;
	protected boolean autoScaleFont;

	/**
	 * font and fontColor are rebuilt from the stored fields by initFont; derivedFont and lastScale
	 * cache the zoom-scaled font between draws.
	 */
	protected transient Font font;
	protected transient Color fontColor;
	protected transient Font derivedFont;
	protected transient double lastScale;

	public ShapeText() {
		sizex = 1;
		sizey = 1;
		sizez = 1;
		fontName = Font.DIALOG;
		fontSize = 24;
		fontStyle = Font.BOLD;
		fontColorR = 0;
		fontColorG = 0;
		fontColorB = 0; // black
		fontColorT = 255; // no transparent
		fontRotation = 0;
		centerAlignment = true;
		autoScaleFont = true;
		// Called with false so the font and color exist before the first draw while the default
		// size of 1 stays as set above.
		initFont(false);
	}

	@Override
	public void onAttributesChanged() {
		// Runs first so the transient font and color match the current fields before the
		// properties are published.
		initFont(false);
		super.onAttributesChanged();
		setStringProperty("text", text, "Shape");
		setStringProperty("fontName", fontName, "Shape");
		setIntegerProperty("fontSize", fontSize, 0, "Shape");
		String[] styles = new String[] { "0 - plain", "1 - bold", "2 - italic", "3 - bold italic" };
		setIntegerProperty("fontStyle", fontStyle, styles, "Shape");
		setColorProperty("fontColor", fontColorR, fontColorG, fontColorB, fontColorT, "Shape");
		setIntegerProperty("fontRotation", fontRotation, 0, 360, "Shape");
		setBooleanProperty("centerAlignment", centerAlignment, "Shape");
		setBooleanProperty("autoScaleFont", autoScaleFont, "Shape");
	}

	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		// The previous text and font settings are kept so that only a real change to them triggers
		// a resize below; color, rotation and alignment edits never resize.
		String oldText = text;
		String oldFontName = fontName;
		int oldFontSize = fontSize;
		int oldFontStyle = fontStyle;
		text = getStringProperty("text");
		fontName = getStringProperty("fontName");
		fontSize = getIntegerProperty("fontSize");
		fontStyle = getIntegerProperty("fontStyle");
		ColorProperty colorProperty = getColorProperty("fontColor");
		// Without a color property the four color fields keep their previous values.
		if (colorProperty != null) {
			fontColorR = colorProperty.getRed();
			fontColorG = colorProperty.getGreen();
			fontColorB = colorProperty.getBlue();
			fontColorT = colorProperty.getAlpha();
		}
		fontRotation = getIntegerProperty("fontRotation");
		centerAlignment = getBooleanProperty("centerAlignment");
		autoScaleFont = getBooleanProperty("autoScaleFont");
		boolean resize = !text.equals(oldText) || !oldFontName.equals(fontName) || oldFontSize != fontSize
				|| oldFontStyle != fontStyle;
		initFont(resize);
		// initFont may have changed sizex and sizey through initSize, so they are published again
		// with a minimum of 0.01.
		setDoubleProperty("sizex", sizex, 0.01, "General");
		setDoubleProperty("sizey", sizey, 0.01, "General");
	}

	public void initFont(boolean resize) {
		if (fontColorT == 0) {
			fontColorT = 255; // no transparent as default
		}
		font = new Font(fontName, fontStyle, fontSize);
		fontColor = new Color(fontColorR, fontColorG, fontColorB, fontColorT);
		// Clearing the cache makes the next onDraw derive a new scaled font from the rebuilt base
		// font.
		derivedFont = null;
		lastScale = 0;
		if (autoScaleFont && centerAlignment && resize) {
			initSize(getTextToDraw()); // init size according to size of text
		}
	}

	public Shape calculateSize(String textForSizing) {
		// The string bounds are measured with an identity transform, antialiasing and fractional
		// metrics. The same transform is then rotated by the entity rotation plus fontRotation, so
		// the returned shape is the text box turned by both angles.
		AffineTransform affinetransform = new AffineTransform();
		FontRenderContext frc = new FontRenderContext(affinetransform, true, true);
		Rectangle2D rect = font.getStringBounds(textForSizing, frc);
		affinetransform.rotate(Math.toRadians(rotation));
		affinetransform.rotate(Math.toRadians(fontRotation));
		return affinetransform.createTransformedShape(rect);
	}

	public void initSize(String textForSizing) {
		// One size unit is 100 pixels of unscaled text, with a floor of 0.5 per axis. For example,
		// rotated bounds of 240 by 28 pixels give sizex 2.4 and sizey 0.5, since 0.28 is below the
		// floor.
		Shape size = calculateSize(textForSizing);
		sizex = Math.max(size.getBounds().getWidth() / 100, 0.5);
		sizey = Math.max(size.getBounds().getHeight() / 100, 0.5);
	}

	@Override
	public Object clone() {
		try {
			return (ShapeText) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e); //$NON-NLS-1$
			return null;
		}
	}

	@Override
	public String getCategory() {
		return "Shape"; //$NON-NLS-1$
	}

	@Override
	public boolean isSmartLinkable() {
		return false;
	}

	public String getTextToDraw() {
		return text;
	}

	/**
	 * Empty hook, called from onDraw only when the entity is not transparent; the viewport polygon
	 * is already filled in when it runs.
	 */
	public void onDrawBackground(Graphics g, Viewport viewport) {
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		// Fills xpointsi and ypointsi first so that onDrawBackground can use the current viewport
		// polygon.
		getViewportPolygon(viewport, xpointsi, ypointsi);
		if (!transparent) {
			onDrawBackground(g, viewport);
		}
		Font savedFont = g.getFont();
		g.setColor(fontColor);
		if (autoScaleFont) {
			// A new scaled font is derived only when the scale changed or initFont cleared the
			// cache. For example, fontSize 24 at scale 50 gives a 12-point font.
			if (lastScale != viewport.getScale() || derivedFont == null) {
				double factor = viewport.getScale() / 100.0;
				float size = (float) (fontSize * factor);
				derivedFont = font.deriveFont(size);
				lastScale = viewport.getScale();
			}
			g.setFont(derivedFont);
		} else {
			g.setFont(font); // no scale
		}

		int x = viewport.transformXToViewport(getInterpolatedPosx());
		int y = viewport.transformYToViewport(getInterpolatedPosy());

		drawString((Graphics2D) g, viewport, getTextToDraw(), x, y, fontRotation, centerAlignment);
		// Restores the caller's font so that later drawing on the same Graphics is not affected.
		g.setFont(savedFont);
	}

	@Override
	public void onDrawGhost(Graphics g, Viewport viewport) {
		Color fontColorSave = fontColor;
		// The finally block puts the real color back even if onDraw throws.
		try {
			fontColor = core.entityGhostColor;
			onDraw(g, viewport);
		} finally {
			fontColor = fontColorSave;
		}
	}

	// draw rotated string uses an awkward AWT api
	public void drawString(Graphics2D g2, Viewport viewport, String s, int x, int y, int r, boolean center) {
		int ox = 0;
		int oy = 0;
		if (center) {
			FontMetrics metrics = g2.getFontMetrics();
			// centering by font metrics, not by the actual glyph bounds,
			// therefore this small offset is not perfect 100%.
			ox = metrics.stringWidth(s) / 2;
			oy = metrics.getHeight() / 2 - metrics.getAscent();
		}
		if (r != 0) {
			// Translates to the anchor, rotates around it and applies the centering offsets in the
			// rotated space, so centering follows the text direction. The three steps after
			// drawing undo these in reverse order to restore the Graphics transform.
			g2.translate((float) x, (float) y);
			g2.rotate(Math.toRadians(r));
			g2.translate((float) -ox, (float) -oy);
			g2.drawString(s, 0, 0);
			g2.translate((float) (ox), (float) (oy));
			g2.rotate(-Math.toRadians(r));
			g2.translate(-(float) x, -(float) y);
		} else {
			g2.drawString(s, x - ox, y - oy);
		}
	}

	public String getText() {
		return text;
	}

	/**
	 * Like the other setters, this only stores the field; font and fontColor stay as they were
	 * until initFont runs again.
	 */
	public void setText(String text) {
		this.text = text;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public int getFontColorR() {
		return fontColorR;
	}

	public void setFontColorR(int fontColorR) {
		this.fontColorR = fontColorR;
	}

	public int getFontColorG() {
		return fontColorG;
	}

	public void setFontColorG(int fontColorG) {
		this.fontColorG = fontColorG;
	}

	public int getFontColorB() {
		return fontColorB;
	}

	public void setFontColorB(int fontColorB) {
		this.fontColorB = fontColorB;
	}

	public int getFontColorT() {
		return fontColorT;
	}

	public void setFontColorT(int fontColorT) {
		this.fontColorT = fontColorT;
	}

	public int getFontRotation() {
		return fontRotation;
	}

	public void setFontRotation(int fontRotation) {
		this.fontRotation = fontRotation;
	}

	public boolean isCenterAlignment() {
		return centerAlignment;
	}

	public void setCenterAlignment(boolean centerAlignment) {
		this.centerAlignment = centerAlignment;
	}

	public boolean isAutoScaleFont() {
		return autoScaleFont;
	}

	public void setAutoScaleFont(boolean autoScaleFont) {
		this.autoScaleFont = autoScaleFont;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Color getFontColor() {
		return fontColor;
	}

	public void setFontColor(Color fontColor) {
		this.fontColor = fontColor;
	}

	public Font getDerivedFont() {
		return derivedFont;
	}

	public void setDerivedFont(Font derivedFont) {
		this.derivedFont = derivedFont;
	}

	public double getLastScale() {
		return lastScale;
	}

	public void setLastScale(double lastScale) {
		this.lastScale = lastScale;
	}
}
