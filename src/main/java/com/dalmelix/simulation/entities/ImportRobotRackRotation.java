/*
 * One rule pairing an item type with a rotation in degrees; both ints are kept as given, so
 * negative values or angles past 360 are not normalised. The no-argument constructor and setters
 * let Jackson rebuild it, and JsonTypeInfo with Id.NONE writes no type id into the JSON.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.properties.PropertyTooltip;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import java.io.Serializable;

/**
 * Rotation in degrees that an import robot applies to items of the given type.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class ImportRobotRackRotation implements Serializable {
	private static final long serialVersionUID = 1L;

	@PropertyTooltip("item type")
	private int type;

	@PropertyTooltip("rotation in degrees")
	private int rotation;

	public ImportRobotRackRotation() {
	}

	public ImportRobotRackRotation(int type, int rotation) {
		this.type = type;
		this.rotation = rotation;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	@Override
	public String toString() {
		return "ImportRobotRackRotation [type=" + type + ", rotation=" + rotation + "]";
	}
}
