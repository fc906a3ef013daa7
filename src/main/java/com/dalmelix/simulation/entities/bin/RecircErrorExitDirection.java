/*
 * Holds one recirculation error/exit setting as a serializable, cloneable bean. It pairs a
 * direction node name with flags for resetting the loop counter and booking to the WMS. Each value
 * is editable as a property, and the bean is written to JSON without type info.
 */
package com.dalmelix.simulation.entities.bin;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

/**
 * Details of a recirculation error exit.
 * The direction is specified by the name of an error-/exit-node.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class RecircErrorExitDirection implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Left out of JSON when null or empty, so an unnamed direction leaves no key.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@StringProperty(tooltip = "name of error/exit direction (PCX: error/exit node of station)", allowedProvider = "recircDirectionMarkNodeName", allowOther = true, allowOtherEmpty=true)
	private String directionName;

	/**
	 * Written to JSON only when true, since false is the default for a boolean; the same holds for
	 * bookToWms.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "reset loop counter")
	private boolean resetCount;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "inform WMS if max recirculations reached")
	private boolean bookToWms;
	
	public RecircErrorExitDirection(String directionName, boolean resetCount, boolean bookToWms) {
		super();
		this.directionName = directionName;
		this.resetCount = resetCount;
		this.bookToWms = bookToWms;
	}

	public RecircErrorExitDirection() {
	}

	/**
	 * Object's field-by-field copy is enough here, as the fields are a String and two booleans.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getDirectionName() {
		return directionName;
	}

	public void setDirectionName(String directionName) {
		this.directionName = directionName;
	}

	public boolean isResetCount() {
		return resetCount;
	}

	public void setResetCount(boolean resetCount) {
		this.resetCount = resetCount;
	}

	public boolean isBookToWms() {
		return bookToWms;
	}

	public void setBookToWms(boolean bookToWms) {
		this.bookToWms = bookToWms;
	}

	@Override
	public String toString() {
		// For example "[name=ERR1 resetCount=true bookToWms=false]"; a null name prints as "null".
		StringBuilder sb = new StringBuilder("[");
		sb.append("name=").append(directionName);
		sb.append(" resetCount=").append(resetCount);
		sb.append(" bookToWms=").append(bookToWms);
		sb.append("]");
		return sb.toString();
	}

}
