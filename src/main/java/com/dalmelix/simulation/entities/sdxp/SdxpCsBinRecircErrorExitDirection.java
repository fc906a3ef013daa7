/*
 * Deprecated value holder for an error or exit direction, with flags for resetting the loop
 * counter and informing the WMS; SdxpCsArea converts between it and RecircErrorExitDirection when
 * migrating to and reading from the MfsGroup.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

@JsonTypeInfo(use = Id.NONE)
@Deprecated
public class SdxpCsBinRecircErrorExitDirection implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * Offered values come from the sdxpDirectionMark provider, but other values, including an
	 * empty one, are accepted.
	 */
	@JsonInclude(Include.NON_EMPTY)
	@StringProperty(tooltip = "PES: name of error/exit direction", allowedProvider = "sdxpDirectionMark", allowOther = true, allowOtherEmpty = true)
	private String directionName;
	@JsonInclude(Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "PES: reset loop counter")
	private boolean resetCount;
	@JsonInclude(Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "PES: inform WMS if max recirculations reached")
	private boolean bookToWms;

	public SdxpCsBinRecircErrorExitDirection() {
	}

	public SdxpCsBinRecircErrorExitDirection(String directionName, boolean resetCount, boolean bookToWms) {
		this.directionName = directionName;
		this.resetCount = resetCount;
		this.bookToWms = bookToWms;
	}

	/**
	 * Object.clone makes a shallow copy, and the fields are a String and two booleans.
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
		// Example output: [name=D1 resetCount=true bookToWms=false].
		StringBuilder sb = new StringBuilder("[");
		sb.append("name=").append(this.directionName);
		sb.append(" resetCount=").append(this.resetCount);
		sb.append(" bookToWms=").append(this.bookToWms);
		sb.append("]");
		return sb.toString();
	}

}
