/*
 * Mutable holder that pairs a created simulation entity with the data the converter stages need:
 * element type, conveyor name, matched unit record, linked buffer switch, rotation and curve
 * angle. New instances start as UNKNOWN with an empty conveyor and no unit record.
 */
package com.dalmelix.simulation.converters.ocs;

import com.dalmelix.simulation.converters.ocs.builder.AntSimOcsBuilder;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.mfs.RceUnit;

public class IntermediateAntSimEntity {
	public Entity createdEntity;
	public AntSimOcsBuilder grabber;
	public OcsElementType ocsElementType = OcsElementType.UNKNOWN;
	public RceUnit rceUnit = null;
	public String conveyor = "";
	public IntermediateAntSimEntity correspondingBufferSwitch;
	private int rotation = 0;
	private int curveAngle = 0;

	public String getNameWithoutSuffix() {
		// Keeps the id text before its first underscore: "AB_12_x" gives "AB", an id with no
		// underscore is kept whole, and "_x" gives an empty string.
		return createdEntity.getId().replaceFirst("([^_]*)(_.*)?", "$1");
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getCurveAngle() {
		return curveAngle;
	}

	public void setCurveAngle(int curveAngle) {
		this.curveAngle = curveAngle;
	}

	public int getCurveSignum() {
		// A zero angle counts as positive: 0 and 45 give 1, -30 gives -1.
		return this.curveAngle < 0 ? -1 : 1;
	}
}
