package com.dalmelix.simulation.entities;

import java.util.Arrays;

/**
 * The side of a bin a shipping label is on. The constant names are part of the bin tags
 * ("shippingLabel" + name), and the declaration order is the order in which labels are looked for.
 */
public enum LabelPosition {
	Front, Back, Left, Right, Top;

	public static String[] names() {
		return Arrays.stream(values()).map(Enum::name).toArray(String[]::new);
	}
}
