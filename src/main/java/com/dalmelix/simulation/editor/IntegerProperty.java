package com.dalmelix.simulation.editor;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * An integer property.
 * It checks incoming texts and only parses them if they are integer
 * values within the given bounds.
 */
public class IntegerProperty extends Property {
	private static final long	serialVersionUID	= 1L;

	// properties
	protected int				min;
	/**
	 * The no-argument and "allowed" constructors leave min and max at 0.
	 */
	protected int				max;
	protected String[]			allowed;

	public IntegerProperty() {
	}

	public IntegerProperty(final String key, final int value, final int min) {
		this(key, value, min, Integer.MAX_VALUE);
	}

	public IntegerProperty(final String key, final int value, final int min, final int max) {
		super(key, value);
		this.min = min;
		this.max = max;
	}

	public IntegerProperty(final String key, final int value, final String[] allowed) {
		super(key, value);
		// min and max stay 0 here and are ignored, because checkInteger returns before the bounds
		// check when allowed is set.
		this.allowed = allowed;
	}

	@Override
	public Object clone() {
		IntegerProperty property;
		try {
			property = (IntegerProperty)super.clone();
			return property;
		} catch (final Exception e) {
			return null;
		}
	}

	@Override
	public String toString() {
		if (allowed != null) {
			for (final String entry : allowed) {
				// Allowed entries have the form "<number> <label>", e.g. "2 Fast" is shown for
				// value 2.
				if (entry.startsWith(value + " ")) {
					return entry;
				}
			}
		}
		// Assumes value holds an Integer.
		return Integer.toString(((Integer)value).intValue());
	}

	@Override
	public boolean isNumeric() {
		return true;
	}

	@Override
	public boolean check(final String text) {
		return checkInteger(text, min, max, allowed);
	}

	@Override
	public void parse(final String text) {
		// Invalid text sets the value to 0, not back to the previous value.
		value = parseInteger(text, min, max, 0, allowed);
	}

	@Override
	public String errorMessage() {
		if (allowed != null) {
			final List<String> allowedInts = Arrays.asList(getAllowed()).stream().map(e -> e.split(" ")[0]).collect(Collectors.toList());
			return "Property `" + key + "' must be one of " + allowedInts + ".";
		}
		// max == Integer.MAX_VALUE counts as no upper bound. A finite max with min ==
		// Integer.MIN_VALUE falls through to the generic message.
		if (min > Integer.MIN_VALUE && max < Integer.MAX_VALUE) {
			return "Property '" + key + "' must be an integer number between " + min + " and " + max + ".";
		} else if (min > Integer.MIN_VALUE) {
			return "Property '" + key + "' must be an integer number >= " + min + ".";
		} else {
			return "Property '" + key + "' must be an integer number.";
		}
	}

	// Util --------------------------------------------------------------------------

	/**
	 * Checks the full range of an integer.
	 */
	public static boolean checkInteger(final String text) {
		return checkInteger(text, Integer.MIN_VALUE, Integer.MAX_VALUE, null);
	}

	/**
	 * Checks the integer against a minimum constraint.
	 */
	public static boolean checkInteger(final String text, final int min) {
		return checkInteger(text, min, Integer.MAX_VALUE, null);
	}

	/**
	 * Checks the integer string against the given bounds.
	 */
	public static boolean checkInteger(final String text, final int min, final int max, final String[] allowed) {
		if (allowed != null) {
			for (final String entry : allowed) {
				// Matches a whole entry ("2 Fast") or just its leading number ("2"). min and max
				// are not checked.
				if (entry.equals(text) || entry.startsWith(text + " ")) {
					return true;
				}
			}
			return false;
		}

		try {
			final double i = Integer.parseInt(text);
			if (i < min || i > max) {
				return false;
			}
		} catch (final NumberFormatException e) {
			return false;
		}
		return true;
	}
	/**
	 * Parses the integer and accepts the full number range of integers.
	 */
	public static int parseInteger(final String text, final int defaultvalue) {
		return parseInteger(text, Integer.MIN_VALUE, Integer.MAX_VALUE, defaultvalue);
	}

	/**
	 * Parses the integer and accepts only values >= min.
	 */
	public static int parseInteger(final String text, final int min, final int defaultvalue) {
		return parseInteger(text, min, Integer.MAX_VALUE, defaultvalue);
	}

	/**
	 * Parses the integer and accepts only values within the bounds.
	 */
	public static int parseInteger(final String text, final int min, final int max, final int defaultvalue) {
		return parseInteger(text, min, max, defaultvalue, null);
	}

	/**
	 * Parses the integer and accepts only values within the bounds or among the allowed entries.
	 */
	public static int parseInteger(final String text, final int min, final int max, final int defaultvalue, final String[] allowed) {
		if (checkInteger(text, min, max, allowed)) {
			if (allowed != null) {
				for (final String entry : allowed) {
					if (entry.equals(text)) {
						// A whole-entry match is turned back into its number. A bare number falls
						// through to the parse below.
						return Integer.parseInt(entry.split(" ")[0]);
					}
				}
			}
			return Integer.parseInt(text);
		}
		return defaultvalue;
	}

	// Getter & Setter ---------------------------------------------------------------

	public int getMin() {
		return min;
	}

	public void setMin(final int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(final int max) {
		this.max = max;
	}

	@Override
	public boolean mayBeEmpty() {
		return false;
	}

	public String[] getAllowed() {
		return allowed;
	}

}
