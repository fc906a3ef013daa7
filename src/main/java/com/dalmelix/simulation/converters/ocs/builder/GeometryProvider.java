/*
 * Reads curve and rotation geometry from an entity's attributes. Rotation is normalised into
 * 0..359 degrees. The curve angle is signed by the curve direction, unless the block name appears
 * in a fixed lookup table, which then supplies the angle directly. All methods are static and
 * share only that read-only map.
 */
package com.dalmelix.simulation.converters.ocs.builder;

import java.util.HashMap;
import java.util.Map;

import org.renbevan.core.context.entity.XTEntity;

public class GeometryProvider {
	/**
	 * maps the block names of the higher-level geometry items to the angle of a curve
	 */
	private static final Map<String, Integer> blockNameToCurveAngle = new HashMap<String, Integer>();

	static {
		// A block name found here returns its mapped angle without reading geo:curveAngle.
		blockNameToCurveAngle.put("_CCC-VSF1500-30-DYN-OCS3_V0", 0);   
	}
	

	
	public static int getRotation(final XTEntity entity) {
		
		// The value is parsed as a double and truncated toward zero (89.9 becomes 89); a missing
		// attribute gives 0, and a non-numeric value throws here, unlike in getCurveAngle.
		int directionAngle = (int)(entity.has("geo:rotation") ? Double.parseDouble(entity.get("geo:rotation").toString()) : 0);
		// calculate circle modulo
		if (directionAngle >= 360) {
			directionAngle = directionAngle % 360;
		} else if (directionAngle < 0) {
			// For -90: -(-90)%360 is 90, and 360-90 gives 270. For -360 the inner result is 0,
			// giving 360, so the outer modulo turns it into 0.
			directionAngle = (360 - (-directionAngle%360)) % 360;
		}
		return directionAngle;
	}

	public static int getCurveAngle(final XTEntity entity) {
		if (entity == null) {
			return 0;
		}
		
		if (entity.has("md:blockName") && blockNameToCurveAngle.containsKey(entity.get("md:blockName").toString())) {
			return blockNameToCurveAngle.get(entity.get("md:blockName").toString());
		}
		
		int curveAngle = 0;
		try {
			// For curveAngle "45.7" with a direction other than LEFT: -1 * 45.7 truncates to -45.
			// A non-numeric angle falls back to 0.
			curveAngle = (int)(getCurveSignum(entity) * (entity.has("geo:curveAngle") ? Double.parseDouble(entity.get("geo:curveAngle").toString()) : 0));

		} catch (NumberFormatException exception) {
			curveAngle = 0;
		}		

		
		return curveAngle;
	}


	public static int getCurveSignum(final XTEntity entity) {		
		int curveSignum = 1;
		if (entity.has("geo:curveDirection")) {
			String curveDirection = entity.get("geo:curveDirection").toString();
			// Only the exact, case-sensitive "LEFT" gives +1; any other present value gives -1,
			// and an absent attribute also gives +1.
			if (curveDirection.equals("LEFT")) {
				curveSignum = 1;
			} else {
				curveSignum = -1;
			}
		}
		return curveSignum;
	}
}
