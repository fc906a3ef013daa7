package com.dalmelix.simulation.utils;

import com.dalmelix.simulation.core.Core;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Various drawing utils.
 *
 */
public class DrawUtils {
	
	public enum Indication {
		OK,
		WARN,
		ERROR
	}
	
	/**
	 * Set default font.
	 * 
	 * @param g {@link Graphics}
	 * @param core {@link Core}
	 */
	public static void setCustomFonts(Graphics g, Core core) {
		// if visu mode: set better rendering
		if (core.isVisuMode() && g instanceof Graphics2D) {
			// Visu mode turns on shape antialiasing and round line ends for all later drawing on
			// this context.
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		}
		// always set text antialiasing if requested
		if ((core.isTextAntialiasing() || core.isVisuMode()) && g instanceof Graphics2D) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
		}
		
		// apply custom font families
		Font font = g.getFont();
		if (core.getEntityDetailsFont() != null) {
			// Only the family changes; style and size are kept from the current font.
			font = new Font(core.getEntityDetailsFont(), font.getStyle(), font.getSize());
			g.setFont(font);
		}
		
		// The item font is derived from the font after any entity font substitution, so it shares
		// that style and size.
		if  (core.getItemDetailsFont() != null) {
			core.setItemFont(new Font(core.getItemDetailsFont(), font.getStyle(), font.getSize()));
		} else {
			// set default
			core.setItemFont(font);
		}
	}
	
	/**
	 * Calculate default text color on a given background.
	 * 
	 * @param backgroundColor color the text will be drawn on
	 * @return text color
	 */
	public static Color calcTextColor(Color backgroundColor) {
		// default to black/white based on contrast ratio
		double crWhite = calcContrastRatio(Color.WHITE, backgroundColor);
		// The color with the higher contrast wins, and ties go to black.
		double crBlack = calcContrastRatio(Color.BLACK, backgroundColor);
		return crWhite > crBlack ? Color.WHITE : Color.BLACK;
	}
	
	public static double calcContrastRatio(Color c1, Color c2) {
		double l1 = calcLuminance(c1);
		double l2 = calcLuminance(c2);
		// The lighter luminance is always the numerator, so the ratio is at least 1. The 0.05
		// offset keeps black from dividing by zero: white on black gives 1.05 / 0.05 = 21.
		if (l1 > l2) {
			return (l1 + 0.05) / (l2 + 0.05);
		} else {
			return (l2 + 0.05) / (l1 + 0.05);
		}
	}
	
	public static double calcLuminance(Color c) {
		// These are the standard relative luminance weights for the red, green and blue channels.
		return 0.2126 * calcLuminanceComponent(c.getRed(), c.getAlpha())
		+ 0.7152 * calcLuminanceComponent(c.getGreen(), c.getAlpha())
		+ 0.0722 * calcLuminanceComponent(c.getBlue(), c.getAlpha());
	}
	
	public static double calcLuminanceComponent(int rbg8Bit, int transparency) {
		// alpha blend with white
		double srbg = Math.min(rbg8Bit*(transparency/255.0) + 255*(1 - (transparency/255.0)), 255)/255.0;
		// Converts the sRGB value to linear light: a linear part below the threshold and a power
		// curve above it.
		if (srbg < 0.03928) {
			return srbg/12.92;
		} else {
			return Math.pow((srbg + 0.055)/1.055, 2.4);
		}
	}

	public static void drawLights(Graphics g, int xpointsi, int ypointsi, int diameter, Indication type) {
		if (type.equals(Indication.OK)) {
			g.setColor(new Color(0,255,0));
		}
		if (type.equals(Indication.ERROR)) {
			g.setColor(new Color(255, 0,0));
		}
		if (type.equals(Indication.WARN)) {
			g.setColor(new Color(0, 255,255));
		}

		g.fillOval(xpointsi,ypointsi,diameter,diameter);
		g.drawOval(xpointsi,ypointsi,diameter,diameter);
	}
}
