/*
 * Entity subclass whose only change is a pink background color.
 */
package com.dalmelix.simulation.core;

import java.awt.Color;

public class NoSuchEntity extends Entity {

	private static final long serialVersionUID = 1L;

	@Override
	public Color getBackgroundColor() {
		return Color.PINK;
	}

}
