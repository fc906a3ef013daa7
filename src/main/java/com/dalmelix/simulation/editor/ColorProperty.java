package com.dalmelix.simulation.editor;

import java.awt.Color;
import java.util.regex.Pattern;

public class ColorProperty extends Property {
	private static final long serialVersionUID = 1L;
	public static final String DELIMITER = ",";
	public static final String ALT_DELIMITER = ".";
	/**
	 * Both delimiters sit in one character class, so a string that mixes them, such as "1,2.3,4",
	 * still splits into four parts.
	 */
	protected final static Pattern eitherDelimiter = Pattern.compile("[" + ALT_DELIMITER + DELIMITER + "]");

	private Color color; // For storing the actual color

	protected ColorProperty() {
	}

	public ColorProperty(String key, int colorR, int colorG, int colorB, int colorT) {
		super(key, null);
		this.color = new Color(colorR, colorG, colorB, colorT);
		this.value = getColorAsString();
	}

	public ColorProperty(String key, Color color) {
		super(key, null);
		this.color = color;
		this.value = getColorAsString();
	}

	@Override
	public boolean check(String text) {
		return checkRBGString(text) ? true : false;
	}

	@Override
	public void parse(String text) {
		// Text that fails the check yields null, and the current color and value are then left
		// unchanged rather than reset.
		Color newColor = parseRGBString(text);

		if (newColor != null) {
			setColor(newColor);
		}
	}

	public static boolean checkRBGString(String text) {
		if (text == null) {
			return false;
		}

		// Expects four integer components separated by either delimiter
		String[] parts = eitherDelimiter.split(text);

		if (parts.length != 4) {
			return false;
		}

		try {
			for (String part : parts) {
				// Integer.parseInt accepts a leading sign, so "-1" parses and is then rejected by
				// the range test.
				int i = Integer.parseInt(part);
				if (i < 0 || i > 255)
					return false;
			}
		} catch (NumberFormatException nfe) {
			return false;
		}

		return true;
	}

	public static Color parseRGBString(String text) {
		if (!checkRBGString(text)) {
			return null;
		}

		String[] parts = eitherDelimiter.split(text);

		// Parsing again cannot throw here, because the check above has already parsed the same
		// four parts.
		return new Color(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
				Integer.parseInt(parts[3]));
	}

	@Override
	public String errorMessage() {
		return null;
	}

	@Override
	public void setValue(Object obj) {
		// Strings go through parse, so an invalid string is ignored rather than stored as raw
		// text; other types fall through to the base handling.
		if (obj instanceof Color) {
			setColor((Color) obj);
		} else if (obj instanceof String) {
			parse((String) obj);
		} else {
			super.setValue(obj);
		}
	}

	public void setColor(Color c) {
		this.color = c;
		value = getColorAsString();
	}

	public Color getColor() {
		return color;
	}

	public int getRed() {
		return getColor().getRed();
	}

	public int getGreen() {
		return getColor().getGreen();
	}

	public int getBlue() {
		return getColor().getBlue();
	}

	public int getAlpha() {
		return getColor().getAlpha();
	}

	public static String getColorAsString(Color color, String delimiter) {
		// A null color is written as the literal text null, which checkRBGString rejects if it is
		// read back.
		if (color == null) {
			return "null";
		}

		return new StringBuilder().append(color.getRed()).append(delimiter).append(color.getGreen()).append(delimiter)
				.append(color.getBlue()).append(delimiter).append(color.getAlpha()).toString();
	}

	// Simplified for DELIMITER case
	public static String getColorAsString(Color color) {
		return getColorAsString(color, DELIMITER);
	}

	// Public method to call instead of getColorAsString(color, delimiter)
	public String getColorAsString() {
		return getColorAsString(color, DELIMITER);
	}

}
