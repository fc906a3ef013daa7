package com.dalmelix.simulation.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MathUtilsTest {

	/** Both lines are given point by point in x, y, z order: the x axis and the vertical line through (0, 3) lie 3 apart. */
	@Test
	void lineToLineDistanceTakesEachPointInXYZOrder() {
		assertEquals(3.0, MathUtils.distanceLineToLine(0, 0, 0, 1, 0, 0, 0, 3, 0, 0, 3, 1), 1e-9);
	}
}
