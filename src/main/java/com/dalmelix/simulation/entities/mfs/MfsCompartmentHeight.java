/*
 * Assigns a compartment height to a range of Y coordinates. starty and stopy each hold either the
 * wildcard "*", meaning no bound on that side, or an integer string. matches(y) checks a Y value
 * against the bounds that are set, and onValidate appends messages for bad ranges to the caller's
 * list. Equality, the hash and toString use only the range, so two entries with the same range but
 * different heights are equal.
 */
package com.dalmelix.simulation.entities.mfs;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.PojoListPropertyDefault;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class MfsCompartmentHeight implements Serializable {

	private static final long serialVersionUID = 1L;

	protected static final String WILDCARD = "*";

	@PojoListPropertyDefault(WILDCARD)
	@PropertyTooltip("start Y coordinate")
	protected String starty = WILDCARD;

	@PojoListPropertyDefault(WILDCARD)
	@PropertyTooltip("stop Y coordinate")
	protected String stopy = WILDCARD;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("compartment height (mm) for these Y coordinates")
	@IntegerProperty(min = 1)
	protected int height = 0;

	public static String[] getFieldNames() {
		return new String[] { "starty", "stopy", "height" };
	}

	public MfsCompartmentHeight() {
	}

	public MfsCompartmentHeight(String starty, String stopy, int height) {
		this();
		this.starty = starty;
		this.stopy = stopy;
		this.height = height;
	}

	/**
	 * Jackson routes a property with this full class name here, and the nested object's fields are
	 * copied into this one.
	 */
	@JsonProperty("com.dalmelix.simulation.entities.mfs.MfsCompartmentHeight")
	public void deserialize(MfsCompartmentHeight r) {
		this.starty = r.getStarty();
		this.stopy = r.getStopy();
		this.height = r.getHeight();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MfsCompartmentHeight) {
			MfsCompartmentHeight other = (MfsCompartmentHeight) obj;
			return new EqualsBuilder().append(this.starty, other.getStarty()).append(this.stopy, other.getStopy())
					.isEquals();
		}

		return false;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(this.starty).append(this.stopy).toHashCode();
	}

	public void onValidate(Entity entity, String fieldName, List<ValidationMessage> results) {
		// if starty uses other than wildcard stopy must use a value
		if (!WILDCARD.equals(this.starty) && WILDCARD.equals(this.stopy)) {
			results.add(new ValidationMessage(entity, fieldName,
					"either use wildcards for starty and stopy or use integer values for both: " + this.starty + ", "
							+ this.stopy, ValidationMessage.Severity.MEDIUM));
		}

		// if starty uses other than wildcard it has to start >= 0
		if (!WILDCARD.equals(this.starty) && getStartyAsInt() < 0) {
			results.add(new ValidationMessage(entity, fieldName,
					"illegal value for starty: use either wildcard or integer value >= 0: " + this.starty,
					ValidationMessage.Severity.MEDIUM));
		}

		// if stopy uses other than wildcard it has to stop >= 0
		if (!WILDCARD.equals(this.stopy) && getStopyAsInt() < 0) {
			results.add(new ValidationMessage(entity, fieldName,
					"illegal value for stopy: use either wildcard or integer value >= 0: " + this.stopy,
					ValidationMessage.Severity.MEDIUM));
		}

		// starty has to be <= stopy 
		if (getStartyAsInt() > getStopyAsInt()) {
			results.add(
					new ValidationMessage(entity, fieldName,
							"illegal y range for field in coordinate space: " + this.starty + " > " + this.stopy,
							ValidationMessage.Severity.HIGH));
		}
	}

	public boolean hasYRange() {
		// Only a range bounded on both sides counts; a half-open range returns false.
		if(!WILDCARD.equals(this.starty) && !WILDCARD.equals(this.stopy)) {
			return true;
		}
		return false;
	}

	public boolean matches(int y) {
		// if starty uses other than wildcard it has to start <= to the y coordinate
		if (!WILDCARD.equals(this.starty) && y < getStartyAsInt()) {
			return false;
		}

		// if stopy uses other than wildcard it has to stop >= to the y coordinate
		if (!WILDCARD.equals(this.stopy) && y > getStopyAsInt()) {
			return false;
		}

		return true;
	}

	public int getStartyAsInt() {
		try {
			return Integer.parseInt(this.starty);
		} catch (NumberFormatException e) {
			// -1 stands for both the wildcard and an unparseable value, and callers cannot tell
			// them apart.
			return -1;
		}
	}

	public int getStopyAsInt() {
		try {
			return Integer.parseInt(this.stopy);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public String getStarty() {
		return starty;
	}

	public void setStarty(String starty) {
		this.starty = starty;
	}

	public String getStopy() {
		return stopy;
	}

	public void setStopy(String stopy) {
		this.stopy = stopy;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public String toString() {
		// Height is omitted here, in line with equals.
		return new ToStringBuilder(this)
				.append("starty", this.starty)
				.append("stopy", this.stopy)
				.toString();
	}
}
