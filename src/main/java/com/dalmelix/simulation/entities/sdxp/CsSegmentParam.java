/*
 * Holds a conveyor's segment-point settings: the logical segment point name, SEGINF repeat times
 * for the occupied and empty states, the SEGREQ repeat time, an explicit segment depth and the MFS
 * default orientation. toStruct and fromStruct exchange only the three repeat times with the SDXP
 * parameter structure. fromStruct keeps the current value of each field that the structure leaves
 * null. isConfigured decides from the name and repeat times alone whether the conveyor takes part
 * in segment-point handling.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.EntityIdReference;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;
import com.obtedor.socif.sdxp.cs.SdxpCsSegmentPointParamStructure;

import java.io.Serializable;

/**
 * Segment related conveyor parameters.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class CsSegmentParam implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	@EntityIdReference
	@PropertyTooltip("name of the logical segment point which this conveyor belongs to (used for grouping together for segment telegrams).<br>"
			+ "This only needs to be configured for multi-place segment (transfer) points.")
	@StringProperty(allowedProvider = "sdxpSegmentationPoint", allowOther = true, allowOtherEmpty = true)
	protected String segmentPointName = "";
	
	/**
	 * NON_DEFAULT omits a value of 0 from JSON, and 0 also means the telegram is disabled, so only
	 * active settings are written.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("transfer storage: determines whether and how often a SEGINF telegram is sent when occupied with an LU:<br>"
			+ "- 0=SEGINF is disabled<br>"
			+ "- otherwise how often (in milliseconds) SEGINF is repeated<br>note: only to be configured for the segment point itself")
	@IntegerProperty(min = 0, max = 999999)
	private int occupiedRepeatTime;
	
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("transfer storage: determines whether and how often a SEGINF telegram is sent when not occupied with an LU:<br>"
			+ "- 0=SEGINF is disabled<br>"
			+ "- otherwise how often (in milliseconds) SEGINF is repeated<br>note: only to be configured for the segment point itself")
	@IntegerProperty(min = 0, max = 999999)
	private int emptyRepeatTime;
	
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("transfer retrieval: determines whether and how often an SEGREQ telegram is sent:<br>"
			+ "- 0=SEGREQ is disabled<br>"
			+ "- otherwise how often (in milliseconds) SEGREQ is repeated<br>note: only to be configured for the segment point itself")
	@IntegerProperty(min = 0, max = 999999)
	protected int requestRepeatTime;
	
	/**
	 * A value of 0 makes CsSRMTransferPointPlugin.getSegmentDepth derive the depth from the
	 * conveyor size instead.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("segment depth in mm.<br>If left 0 then the segment depth will be calculated based on the size of the conveyor.")
	@IntegerProperty(min = 0, max = 999999)
	protected int segmentDepth;
	
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("MFS configuration: default orientation (in degrees) of transport unit")
	@IntegerProperty(min = 0, max = 270)
	protected int mfsDefaultOrientation;
	
	@Override
	public CsSegmentParam clone() {
		try {
			// Every field is a primitive or an immutable String, so a shallow copy is enough and
			// the copy is independent of the original.
			return (CsSegmentParam) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	public boolean isConfigured() {
		// A non-empty name or any positive repeat time counts as configured, while segmentDepth
		// and mfsDefaultOrientation are ignored. For example, an empty name with only
		// emptyRepeatTime 500 gives true, and an empty name with all times 0 gives false.
		if (segmentPointName != null && !segmentPointName.isEmpty()) {
			return true;
		}
		if (emptyRepeatTime > 0 || occupiedRepeatTime > 0 || requestRepeatTime > 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public SdxpCsSegmentPointParamStructure toStruct() {
		// Only the three repeat times are carried, so the name, depth and orientation never reach
		// the structure.
		SdxpCsSegmentPointParamStructure struct = new SdxpCsSegmentPointParamStructure();
		struct.setOccupiedRepeatTime(occupiedRepeatTime);
		struct.setEmptyRepeatTime(emptyRepeatTime);
		struct.setRequestRepeatTime(requestRepeatTime);
		return struct;
		
	}
	
	public void fromStruct(SdxpCsSegmentPointParamStructure struct) {
		// The structure getters can return null, and unboxing null would throw, so each value is
		// applied only when present. A partial structure therefore updates only the fields it
		// carries.
		if (struct.getOccupiedRepeatTime() != null) {
			setOccupiedRepeatTime(struct.getOccupiedRepeatTime());
		}
		if (struct.getEmptyRepeatTime() != null) {
			setEmptyRepeatTime(struct.getEmptyRepeatTime());
		}
		if (struct.getRequestRepeatTime() != null) {
			setRequestRepeatTime(struct.getRequestRepeatTime());
		}
	}

	/*************************************************************************
	 * getter/setter
	 */

	public String getSegmentPointName() {
		return segmentPointName;
	}
	public void setSegmentPointName(String segmentPointName) {
		this.segmentPointName = segmentPointName;
	}

	public int getOccupiedRepeatTime() {
		return occupiedRepeatTime;
	}
	public void setOccupiedRepeatTime(int occupiedRepeatTime) {
		this.occupiedRepeatTime = occupiedRepeatTime;
	}

	public int getEmptyRepeatTime() {
		return emptyRepeatTime;
	}
	public void setEmptyRepeatTime(int emptyRepeatTime) {
		this.emptyRepeatTime = emptyRepeatTime;
	}

	public int getRequestRepeatTime() {
		return requestRepeatTime;
	}
	public void setRequestRepeatTime(int requestRepeatTime) {
		this.requestRepeatTime = requestRepeatTime;
	}

	public int getSegmentDepth() {
		return segmentDepth;
	}
	public void setSegmentDepth(int segmentDepth) {
		this.segmentDepth = segmentDepth;
	}

	public int getMfsDefaultOrientation() {
		return mfsDefaultOrientation;
	}
	public void setMfsDefaultOrientation(int mfsDefaultOrientation) {
		this.mfsDefaultOrientation = mfsDefaultOrientation;
	}
}
