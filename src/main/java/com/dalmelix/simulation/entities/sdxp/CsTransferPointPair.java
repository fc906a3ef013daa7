/*
 * Holds the ids of the left and right conveyors of a transfer point pair as editable string
 * properties. Neither may be empty; values are offered by the "inputOutputIds" provider, but other
 * values are accepted. With JsonTypeInfo NONE no type information is written to JSON.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

@JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
public class CsTransferPointPair implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/** left conveyor of pair */
	@StringProperty(allowEmpty = false, tooltip = "left conveyor of pair", allowedProvider = "inputOutputIds", allowOther = true)
	private String left;
	/** right conveyor of pair */
	@StringProperty(allowEmpty = false, tooltip = "right conveyor of pair", allowedProvider = "inputOutputIds", allowOther = true)
	private String right;

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// A shallow copy is enough because both fields are Strings.
		return super.clone();
	}

	public String getLeft() {
		return left;
	}

	public String getRight() {
		return right;
	}

}
