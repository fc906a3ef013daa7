/*
 * Holds one configured obstruction check: a direction mark, the name of a conveyor to check for
 * that direction, and a flag for whether the check already applies in the initial RPINFO. The
 * three configured fields are persisted; the matching conveyor object sits beside them in a
 * transient field that is filled in from outside.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

/**
 * pairs the direction with the conveyor to check for the obstructed direction.
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
public class CsObstructedDirectionCheck implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	@StringProperty(allowEmpty = false, tooltip = "direction to check for", allowedProvider = "sdxpDirectionMark", allowOther = true)
	private String directionMark;

	@StringProperty(allowEmpty = false)
	@PropertyTooltip("conveyor to check (for occupancy and/or error)<br>" +
			"It is possible to check more than one conveyor for the same direction")
	private String conveyorToCheck;
	
	@BooleanProperty(tooltip = "check and report obstruction in the initial RPINFO already (true) or only after obstruction timeout (false)")
	private boolean immediateCheck;

	/**
	 * Transient, so it is not serialized; it stays null until setCheckConveyor is called,
	 * including after deserialization.
	 */
	protected transient AbstractSdxpConveyor checkConveyor;
	
	/**
	 * Returns the three configured property names in declaration order; checkConveyor is left out
	 * because it is not configured.
	 */
	public static String[] getFieldNames() {
		return new String[] { "directionMark", "conveyorToCheck", "immediateCheck" };
	}

	/**
	 * Shallow copy through Object.clone: the copy shares the same checkConveyor reference and the
	 * same strings.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {

		return super.clone();
	}
		
	public String getDirectionMark() {
		return directionMark;
	}

	public void setDirectionMark(String directionMark) {
		this.directionMark = directionMark;
	}

	public String getConveyorToCheck() {
		return conveyorToCheck;
	}

	public void setConveyorToCheck(String conveyorToCheck) {
		this.conveyorToCheck = conveyorToCheck;
	}

	public boolean isImmediateCheck() {
		return immediateCheck;
	}

	public void setImmediateCheck(boolean immediateCheck) {
		this.immediateCheck = immediateCheck;
	}

	public AbstractSdxpConveyor getCheckConveyor() {
		return checkConveyor;
	}
	
	public void setCheckConveyor( AbstractSdxpConveyor conveyor) {
		this.checkConveyor = conveyor;
	}
}
