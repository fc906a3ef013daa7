/*
 * Holds one overflow direction with two obstruction timeouts in milliseconds, where -1 disables a
 * timeout. toStruct and buildFromStruc convert to and from SdxpCsOverflowDirectionStructure. A
 * disabled timeout travels as null in the structure, and a null in the structure comes back as -1.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;
import com.obtedor.socif.sdxp.cs.SdxpCsOverflowDirectionStructure;

import java.io.Serializable;

/**
 * pairs the direction with an overflow designation in case of obstruction.
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
public class CsOverflowDirection implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	@StringProperty(allowEmpty = false, tooltip = "overflow direction in case of obstruction.<br>At least one of timeouts should be a value >= 0", allowedProvider = "sdxpDirectionMark", allowOther = true)
	private String directionMark;

	/**
	 * Range -1 to 999999; -1 switches this check off, and toStruct then sends null.
	 */
	@IntegerProperty(min = -1, max = 999999)
	@PropertyTooltip("LU wait time in milliseconds until overflow direction is taken if designated direction is obstructed.<br>Enter -1 to disable this check.")
	private int obstructionTimeout;

	@IntegerProperty(min = -1, max = 999999)
	@PropertyTooltip("LU wait time in milliseconds until overflow direction is taken if a next LU arrives and would also be forced to wait.<br>Enter -1 to disable this check.")
	private int obstructionTimeoutNextLu;

	/**
	 * Shallow copy through Object.clone; all fields are a string or ints, so the copy is
	 * independent.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public SdxpCsOverflowDirectionStructure toStruct() {
		SdxpCsOverflowDirectionStructure struct = new SdxpCsOverflowDirectionStructure();
		
		struct.setDirectionMark(directionMark);
		
		// Any negative value becomes null, not only -1; 0 stays 0, so a zero timeout is sent as an
		// active timeout rather than as disabled.
		if (obstructionTimeout >= 0) {
			struct.setObstructionTimeout(obstructionTimeout);
		}
		else {
			struct.setObstructionTimeout(null);
		}

		if (obstructionTimeoutNextLu >= 0) {
			struct.setObstructionTimeoutNextLu(obstructionTimeoutNextLu);
		}
		else {
			struct.setObstructionTimeoutNextLu(null);
		}
		return struct;
	}

	/**
	 * Inverse of toStruct. Round trip examples: a timeout of 500 becomes 500 in the structure and
	 * 500 again here; -1 becomes null and then -1. A value below -1 put in through the setter also
	 * comes back as -1.
	 */
	public static CsOverflowDirection buildFromStruc(SdxpCsOverflowDirectionStructure struct) {
		CsOverflowDirection dir = new CsOverflowDirection();

		dir.setDirectionMark(struct.getDirectionMark());
		
		// The structure's getter is compared with null, so its value is boxed and is unboxed here
		// into the int setter.
		if (struct.getObstructionTimeout() != null) {
			dir.setObstructionTimeout(struct.getObstructionTimeout());
		}
		else {
			dir.setObstructionTimeout(-1);
		}

		// Same null-to -1 mapping for the timeout that applies when a next LU arrives.
		if (struct.getObstructionTimeoutNextLu() != null) {
			dir.setObstructionTimeoutNextLu(struct.getObstructionTimeoutNextLu());
		}
		else {
			dir.setObstructionTimeoutNextLu(-1);
		}
		return dir;
	}
	
	public String getDirectionMark() {
		return directionMark;
	}

	public void setDirectionMark(String directionMark) {
		this.directionMark = directionMark;
	}

	public int getObstructionTimeout() {
		return obstructionTimeout;
	}

	public void setObstructionTimeout(int obstructionTimeout) {
		this.obstructionTimeout = obstructionTimeout;
	}

	public int getObstructionTimeoutNextLu() {
		return obstructionTimeoutNextLu;
	}

	public void setObstructionTimeoutNextLu(int obstructionTimeoutNextLu) {
		this.obstructionTimeoutNextLu = obstructionTimeoutNextLu;
	}
}
