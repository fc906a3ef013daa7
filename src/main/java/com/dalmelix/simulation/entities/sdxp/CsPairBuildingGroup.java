/*
 * Describes one pairing group: a group name plus optional LU type, length, width and height
 * criteria. matches checks an LU info structure against each criterion that is not empty. Length,
 * width and height are text ranges, parsed through StringPropertyUtils.getNumberRange. toString
 * prints only the fields that are set.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.utils.StringPropertyUtils;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfoStructure;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * definition of relevant attributes for 'pair building'.
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
public class CsPairBuildingGroup implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	@StringProperty(allowEmpty = false)
	@PropertyTooltip("name of group")
	protected String pairingGroup = AbstractCsSegmentPlugin.PAIRING_ANY;
	
	@PropertyTooltip("optional LU type;<br>specify at least one of LU type, length and width to match items against")
	@StringProperty(allowedProvider = "itemTypeNames", allowOther = true, allowOtherEmpty = true)
	protected String luType;
	
	@PropertyTooltip("optional LU length to match against.<br>Define a number range using the - (minus) character, e.g. 0-800,<br>or use <, <=, > or >= to define a limit")
	@StringProperty(checker = StringPropertyUtils.DimensionChecker.class)
	protected String luLength;
	
	@PropertyTooltip("optional LU width to match against.<br>Define a number range using the - (minus) character, e.g. 0-800,<br>or use <, <=, > or >= to define a limit")
	@StringProperty(checker = StringPropertyUtils.DimensionChecker.class)
	protected String luWidth;

	@PropertyTooltip("optional LU height to match against.<br>Define a number range using the - (minus) character, e.g. 0-800,<br>or use <, <=, > or >= to define a limit")
	@StringProperty(checker = StringPropertyUtils.DimensionChecker.class)
	protected String luHeight;

	/**
	 * Returns the five configured property names in declaration order.
	 */
	public static String[] getFieldNames() {
		return new String[]{ "pairingGroup", "luType", "luLength", "luWidth", "luHeight" };
	}
	
	/**
	 * Shallow copy; the strings are shared. The class implements Cloneable, so the null return is
	 * reached only if Object.clone throws anyway.
	 */
	@Override
	public CsPairBuildingGroup clone() {
		try {
			return (CsPairBuildingGroup) super.clone();
		}
		catch (CloneNotSupportedException e) {
			//noop
		}
		return null;
	}

	/**
	 * A null luInfo never matches. Empty criteria are skipped, so a group with no type or
	 * dimensions set matches every non-null luInfo. The first criterion that fails returns false.
	 */
	public boolean matches(SdxpCsLuInfoStructure luInfo) {

		if (luInfo != null) {
			
			// Exact, case-sensitive comparison; an LU with no type fails whenever luType is set.
			if (StringUtils.isNotEmpty(luType) && !luType.equals(luInfo.getLuType())) {
				return false;
			}

			// A set length criterion rejects an LU whose length is missing, rather than ignoring
			// it.
			if (StringUtils.isNotEmpty(luLength)) {
				
				if (luInfo.getLuLength() == null) {
					
					return false;
				}
				else {
					// Both bounds are inclusive, and the LU value is cut to int before being
					// compared with the long bounds. For example, with a left bound of 0 and a
					// right bound of 800, lengths 0 and 800 pass and 801 fails.
					Pair<Long, Long> range = StringPropertyUtils.getNumberRange(luLength);
					if (range.getLeft() > luInfo.getLuLength().intValue() || luInfo.getLuLength().intValue() > range.getRight()) {
						return false;
					}
				}
			}

			// Width follows the same rules as length: a missing value fails, and bounds are
			// inclusive.
			if (StringUtils.isNotEmpty(luWidth)) {
				
				if (luInfo.getLuWidth() == null) {
					
					return false;
				}
				else {
					Pair<Long, Long> range = StringPropertyUtils.getNumberRange(luWidth);
					if (range.getLeft() > luInfo.getLuWidth().intValue() || luInfo.getLuWidth().intValue() > range.getRight()) {
						return false;
					}
				}
			}

			// Height follows the same rules as length.
			if (StringUtils.isNotEmpty(luHeight)) {
				
				if (luInfo.getLuHeight() == null) {
					
					return false;
				}
				else {
					Pair<Long, Long> range = StringPropertyUtils.getNumberRange(luHeight);
					if (range.getLeft() > luInfo.getLuHeight().intValue() || luInfo.getLuHeight().intValue() > range.getRight()) {
						return false;
					}
				}
			}

			return true;
		}
		
		return false;
	}

	/**
	 * Empty fields are left out. For example, group A with luLength 0-800 prints "{ pairingGroup=A
	 * luLength=0-800 }", and a group with nothing set prints "{ }".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		if (StringUtils.isNotEmpty(pairingGroup)) {
			sb.append(" pairingGroup=").append(pairingGroup);
		}
		if (StringUtils.isNotEmpty(luType)) {
			sb.append(" luType=").append(luType);
		}
		if (StringUtils.isNotEmpty(luLength)) {
			sb.append(" luLength=").append(luLength);
		}
		if (StringUtils.isNotEmpty(luWidth)) {
			sb.append(" luWidth=").append(luWidth);
		}
		if (StringUtils.isNotEmpty(luHeight)) {
			sb.append(" luHeight=").append(luHeight);
		}
		sb.append(" }");
		return sb.toString();
	}
	

	public String getPairingGroup() {
		return pairingGroup;
	}

	public void setPairingGroup(String pairingGroup) {
		this.pairingGroup = pairingGroup;
	}

	public String getLuType() {
		return luType;
	}

	public void setLuType(String luType) {
		this.luType = luType;
	}

	public String getLuLength() {
		return luLength;
	}

	public void setLuLength(String luLength) {
		this.luLength = luLength;
	}

	public String getLuWidth() {
		return luWidth;
	}

	public void setLuWidth(String luWidth) {
		this.luWidth = luWidth;
	}

	public String getLuHeight() {
		return luHeight;
	}

	public void setLuHeight(String luHeight) {
		this.luHeight = luHeight;
	}
}
