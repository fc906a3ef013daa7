/*
 * Stores a real-number property bounded by an inclusive min and max, with max left unbounded when
 * only a minimum is given. The static checkDouble and parseDouble helpers perform the validation
 * behind check and parse, and they can also be used on their own. parse relies on them to fall
 * back to a default when the text is invalid or out of range.
 */
package com.dalmelix.simulation.editor;

public class DoubleProperty extends Property {
	private static final long serialVersionUID = 1L;
	protected double min;
	protected double max;

	public DoubleProperty() {
	}

	public DoubleProperty(String key, double value, double min) {
		this(key, value, min, Double.POSITIVE_INFINITY);
	}

	public DoubleProperty(String key, double value, double min, double max) {
		super(key, Double.valueOf(value));
		this.min = min;
		this.max = max;
	}

	@Override
	public Object clone() {
		try {
			// Any failure from the superclass clone yields null rather than an exception.
			return (DoubleProperty) super.clone();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String toString() {
		// Relies on value holding a Double, which both the constructor and parse store.
		return Double.toString(((Double) (value)).doubleValue());
	}

	@Override
	public boolean isNumeric() {
		return true;
	}

	@Override
	public boolean check(String value) {
		return checkDouble(value, min, max);
	}

	@Override
	public void parse(String value) {
		// Invalid or out-of-range text stores 0.0: with min 1 and max 5, the text "7" gives 0.0
		// and "3" gives 3.0.
		this.value = parseDouble(value, min, max, 0.0);
	}

	@Override
	public String errorMessage() {
		return "Property '" + key + "' must be a real number between '" + min + "' and '" + max + ".";
	}

	public static boolean checkDouble(String value) {
		return checkDouble(value, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
	}

	public static boolean checkDouble(String value, double min) {
		return checkDouble(value, min, Double.POSITIVE_INFINITY);
	}

	/**
	 * Both bounds are inclusive: with min 0 and max 1, "0" and "1" pass. Double.parseDouble also
	 * accepts "NaN", which passes only when both bounds are infinite.
	 */
	public static boolean checkDouble(String value, double min, double max) {
		try {
			double res = Double.parseDouble(value);
			// Every comparison with NaN is false, so the range test alone would let NaN through;
			// the extra clause rejects it.
			if (res < min || res > max
					|| Double.isNaN(res) && (min > Double.NEGATIVE_INFINITY || max < Double.POSITIVE_INFINITY))
				return false;
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	public static double parseDouble(String value, double defaultvalue) {
		return parseDouble(value, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, defaultvalue);
	}

	public static double parseDouble(String value, double min, double defaultvalue) {
		return parseDouble(value, min, Double.POSITIVE_INFINITY, defaultvalue);
	}

	public static double parseDouble(String value, double min, double max, double defaultvalue) {
		// The text is parsed twice, once inside the check and once to produce the result.
		return checkDouble(value, min, max) ? Double.parseDouble(value) : defaultvalue;
	}

	public double getMin() {
		return min;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}

	@Override
	public boolean mayBeEmpty() {
		return false;
	}
}
