/*
 * Holds the configuration of one reporting point: when RPINFO is sent, flags, direction-mark
 * lists, repeat timers and a set of MFS options. The bean annotations on the fields control JSON
 * output and how the property editor shows them. toStruct and fromStruct convert a subset of the
 * fields to and from an SdxpCsReportingPointParamStructure. checkObstructedDirs,
 * leaveAckBufferSize and the mfs options other than mfsDefaultDirectionMarks take part in neither
 * conversion, so they live only in this object and its serialized form. clone gives each list
 * field its own ArrayList but shares the elements.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.ListProperty;
import com.dalmelix.simulation.properties.LongProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;
import com.obtedor.socif.sdxp.cs.SdxpCsErrorDirectionStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsReportingPointParamStructure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use = Id.NONE)
public class CsReportingPointParam implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every list field starts as an empty ArrayList. This lets the list getters, the clear/addAll
	 * calls in fromStruct and the isEmpty check in toStruct work without null checks, unless a
	 * setter later stores null.
	 */
	protected CsReportingPointParam() {
		ignoreErrors = new ArrayList<>();
		overflowDirections = new ArrayList<>();
		mfsDefaultDirectionMarks = new ArrayList<>();
		unknownDirectionMarks = new ArrayList<>();
		mfsDirectionsForUnknownLu = new ArrayList<>();
		mfsDirectionsForNoreadLu = new ArrayList<>();
		mfsDirectionsForErrorLu = new ArrayList<>();
		checkObstructedDirs = new ArrayList<>();
	}

	@Override
	public CsReportingPointParam clone() {
		try {
			CsReportingPointParam entity = (CsReportingPointParam) super.clone();
			entity.ignoreErrors = new ArrayList<>(this.ignoreErrors);
			entity.overflowDirections = new ArrayList<>(this.overflowDirections);
			entity.mfsDefaultDirectionMarks = new ArrayList<>(this.mfsDefaultDirectionMarks);
			entity.unknownDirectionMarks = new ArrayList<>(this.unknownDirectionMarks);
			entity.mfsDirectionsForUnknownLu = new ArrayList<>(this.mfsDirectionsForUnknownLu);
			entity.mfsDirectionsForNoreadLu = new ArrayList<>(this.mfsDirectionsForNoreadLu);
			entity.mfsDirectionsForErrorLu = new ArrayList<>(this.mfsDirectionsForErrorLu);
			entity.checkObstructedDirs = new ArrayList<>(this.checkObstructedDirs);
			return entity;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Builds a new structure on each call. The boolean and String settings are copied as values,
	 * and the two mark lists are passed as the list references themselves. Fields outside this
	 * subset, such as leaveAckBufferSize or the mfsDirectionsFor lists, are not written.
	 */
	public SdxpCsReportingPointParamStructure toStruct() {
		SdxpCsReportingPointParamStructure struct = new SdxpCsReportingPointParamStructure();
		struct.setSendInfo(sendInfo);
		struct.setSendDespitePreInstruction(sendDespitePreInstruction);
		struct.setSendDespiteMfsDefaultDir(sendDespiteMfsDefaultDir);
		struct.setSendDespiteEmpty(sendDespiteEmpty);
		struct.setMoveOn(moveOn);
		struct.setMfsDefaultDirectionMarks(mfsDefaultDirectionMarks);
		// The error-direction structure is always attached, even when no mark is configured. The
		// ignore list is only transferred together with a non-empty mark. For example, a null
		// errorDirectionMark with ignoreErrors ["A"] yields an empty error direction, and the
		// ignore list is dropped.
		SdxpCsErrorDirectionStructure errorDirection = new SdxpCsErrorDirectionStructure();
		if (!StringUtils.isEmpty(errorDirectionMark)) {
			errorDirection.setErrorDirectionMark(errorDirectionMark);
			if (!ignoreErrors.isEmpty()) {
				// The list becomes a HashSet, so duplicate names collapse into one and list order
				// is lost.
				errorDirection.setIgnoreErrors(new HashSet<>(ignoreErrors));
			}
		}
		struct.setErrorDirection(errorDirection);
		// Each overflow direction is converted by its own toStruct and appended in list order.
		overflowDirections.forEach(o -> struct.addOverflowDirection(o.toStruct()));
		struct.setUnknownDirectionMarks(unknownDirectionMarks);
		struct.setReportingPointInfoRepeatTime(reportingPointInfoRepeatTime);
		struct.setReportingPointInfoRepeatTimeIfObstructed(reportingPointInfoRepeatTimeIfObstructed);
		return struct;
	}

	/**
	 * Scalar values that are null in the structure leave the current field unchanged, so absent
	 * values act as "keep". The list fields and the error direction are always replaced, so an
	 * absent value there clears them.
	 */
	public void fromStruct(SdxpCsReportingPointParamStructure struct) {
		if (struct.getSendInfo() != null) {
			setSendInfo(struct.getSendInfo());
		}
		if (struct.getSendDespitePreInstruction() != null) {
			setSendDespitePreInstruction(struct.getSendDespitePreInstruction());
		}
		if (struct.getSendDespiteMfsDefaultDir() != null) {
			setSendDespiteMfsDefaultDir(struct.getSendDespiteMfsDefaultDir());
		}
		if (struct.getSendDespiteEmpty() != null) {
			setSendDespiteEmpty(struct.getSendDespiteEmpty());
		}
		if (struct.getMoveOn() != null) {
			setMoveOn(struct.getMoveOn());
		}
		// clear followed by addAll keeps the same list instance, so a reference obtained earlier
		// from the getter sees the new content.
		getMfsDefaultDirectionMarks().clear();
		getMfsDefaultDirectionMarks().addAll(struct.getMfsDefaultDirectionMarks());
		// Cleared before the null check, so a structure without an error direction leaves both the
		// ignore list empty and the mark null.
		ignoreErrors.clear();
		if (struct.getErrorDirection() != null) {
			setErrorDirectionMark(struct.getErrorDirection().getErrorDirectionMark());
			// Copied from the structure's set, so the resulting list order is whatever order that
			// set iterates in.
			ignoreErrors.addAll(struct.getErrorDirection().getIgnoreErrors());
		} else {
			setErrorDirectionMark(null);
		}
		getOverflowDirections().clear();
		// Each overflow element is rebuilt as a new CsOverflowDirection through buildFromStruc.
		struct.getOverflowDirections().forEach(o -> getOverflowDirections().add(CsOverflowDirection.buildFromStruc(o)));
		getUnknownDirectionMarks().clear();
		getUnknownDirectionMarks().addAll(struct.getUnknownDirectionMarks());
		if (struct.getReportingPointInfoRepeatTime() != null) {
			setReportingPointInfoRepeatTime(struct.getReportingPointInfoRepeatTime());
		}
		if (struct.getReportingPointInfoRepeatTimeIfObstructed() != null) {
			setReportingPointInfoRepeatTimeIfObstructed(struct.getReportingPointInfoRepeatTimeIfObstructed());
		}
	}

	/**
	 * Returns the live list; callers edit the configuration by changing it in place.
	 */
	public List<CsOverflowDirection> getOverflowDirections() {
		return overflowDirections;
	}

	public String getSendInfo() {
		return sendInfo;
	}

	public void setSendInfo(String sendInfo) {
		this.sendInfo = sendInfo;
	}

	public boolean isSendDespitePreInstruction() {
		return sendDespitePreInstruction;
	}

	public void setSendDespitePreInstruction(boolean sendDespitePreInstruction) {
		this.sendDespitePreInstruction = sendDespitePreInstruction;
	}

	public boolean isSendDespiteMfsDefaultDir() {
		return sendDespiteMfsDefaultDir;
	}

	public void setSendDespiteMfsDefaultDir(boolean sendDespiteMfsDefaultDir) {
		this.sendDespiteMfsDefaultDir = sendDespiteMfsDefaultDir;
	}

	public boolean isSendDespiteEmpty() {
		return sendDespiteEmpty;
	}

	public void setSendDespiteEmpty(boolean sendDespiteEmpty) {
		this.sendDespiteEmpty = sendDespiteEmpty;
	}

	public boolean isMoveOn() {
		return moveOn;
	}

	public void setMoveOn(boolean moveOn) {
		this.moveOn = moveOn;
	}

	public List<String> getMfsDefaultDirectionMarks() {
		return mfsDefaultDirectionMarks;
	}

	public String getErrorDirectionMark() {
		return errorDirectionMark;
	}

	public void setErrorDirectionMark(String errorDirectionMark) {
		this.errorDirectionMark = errorDirectionMark;
	}

	public List<String> getIgnoreErrors() {
		return ignoreErrors;
	}

	public List<String> getUnknownDirectionMarks() {
		return unknownDirectionMarks;
	}

	public int getReportingPointInfoRepeatTime() {
		return reportingPointInfoRepeatTime;
	}

	public void setReportingPointInfoRepeatTime(int reportingPointInfoRepeatTime) {
		this.reportingPointInfoRepeatTime = reportingPointInfoRepeatTime;
	}

	public int getReportingPointInfoRepeatTimeIfObstructed() {
		return reportingPointInfoRepeatTimeIfObstructed;
	}

	public void setReportingPointInfoRepeatTimeIfObstructed(int reportingPointInfoRepeatTimeIfObstructed) {
		this.reportingPointInfoRepeatTimeIfObstructed = reportingPointInfoRepeatTimeIfObstructed;
	}

	public List<CsObstructedDirectionCheck> getCheckObstructedDirs() {
		return checkObstructedDirs;
	}

	public int getLeaveAckBufferSize() {
		return leaveAckBufferSize;
	}

	public void setLeaveAckBufferSize(int leaveAckBufferSize) {
		this.leaveAckBufferSize = leaveAckBufferSize;
	}

	public boolean isMfsSendLuInfo() {
		return mfsSendLuInfo;
	}

	public void setMfsSendLuInfo(boolean mfsSendLuInfo) {
		this.mfsSendLuInfo = mfsSendLuInfo;
	}

	public long getMfsRoutingPenaltyForObstructed() {
		return mfsRoutingPenaltyForObstructed;
	}

	public void setMfsRoutingPenaltyForObstructed(long mfsRoutingPenaltyForObstructed) {
		this.mfsRoutingPenaltyForObstructed = mfsRoutingPenaltyForObstructed;
	}

	public List<String> getMfsDirectionsForUnknownLu() {
		return mfsDirectionsForUnknownLu;
	}

	public List<String> getMfsDirectionsForNoreadLu() {
		return mfsDirectionsForNoreadLu;
	}

	public List<String> getMfsDirectionsForErrorLu() {
		return mfsDirectionsForErrorLu;
	}

	public boolean isMfsSuppressLuUpdateBooking() {
		return mfsSuppressLuUpdateBooking;
	}

	public void setMfsSuppressLuUpdateBooking(boolean mfsSuppressLuUpdateBooking) {
		this.mfsSuppressLuUpdateBooking = mfsSuppressLuUpdateBooking;
	}

	/**
	 * Unlike the list getters, these setters swap in the given ArrayList instance itself. A list
	 * reference that callers obtained earlier is then no longer attached to this object.
	 */
	public void setMfsDirectionsForNoreadLu(ArrayList<String> mfsDirectionsForNoreadLu) {
		this.mfsDirectionsForNoreadLu = mfsDirectionsForNoreadLu;
	}

	public void setMfsDefaultDirectionMarks(ArrayList<String> mfsDefaultDirectionMarks) {
		this.mfsDefaultDirectionMarks = mfsDefaultDirectionMarks;
	}

	public void setMfsDirectionsForErrorLu(ArrayList<String> mfsDirectionsForErrorLu) {
		this.mfsDirectionsForErrorLu = mfsDirectionsForErrorLu;
	}

	public boolean isMfsUseMultipleDirections() {
		return mfsUseMultipleDirections;
	}

	public void setMfsUseMultipleDirections(boolean mfsUseMultipleDirections) {
		this.mfsUseMultipleDirections = mfsUseMultipleDirections;
	}

	public boolean isMfsBookFurtherSocInformation() {
		return mfsBookFurtherSocInformation;
	}

	public void setMfsBookFurtherSocInformation(boolean mfsBookFurtherSocInformation) {
		this.mfsBookFurtherSocInformation = mfsBookFurtherSocInformation;
	}

	public boolean isMfsSkipBookingForTuWithActiveSocOrder() {
		return mfsSkipBookingForTuWithActiveSocOrder;
	}

	public void setMfsSkipBookingForTuWithActiveSocOrder(boolean mfsSkipBookingForTuWithActiveSocOrder) {
		this.mfsSkipBookingForTuWithActiveSocOrder = mfsSkipBookingForTuWithActiveSocOrder;
	}

	public boolean isWmsDeviationHandlingOnExistingTransport() {
		return wmsDeviationHandlingOnExistingTransport;
	}

	public void setWmsDeviationHandlingOnExistingTransport(boolean wmsDeviationHandlingOnExistingTransport) {
		this.wmsDeviationHandlingOnExistingTransport = wmsDeviationHandlingOnExistingTransport;
	}

	/**
	 * Defaults to feedIn. Because allowOther is set, values outside the three listed ones are also
	 * accepted and passed through toStruct as they are.
	 */
	@PropertyTooltip("when should RPINFO telegram be sent?<br>- off=RPINFO telegram is disabled<br>- feedIn=when driving onto this conveyor<br>- reached=when arrived on this conveyor")
	@StringProperty(allowed = {"off", "feedIn", "reached" }, allowOther = true)
	private String sendInfo = "feedIn";

	/**
	 * NON_DEFAULT leaves the flag out of the JSON while it is false, so only enabled flags are
	 * written.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "should RPINFO be sent if LU has pre-instuction for this ReportingPoint?")
	private boolean sendDespitePreInstruction;

	@JsonInclude(Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "should RPINFO be sent if an MFS default direction is configured?")
	private boolean sendDespiteMfsDefaultDir;

	@JsonInclude(Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "should RPINFO be sent if the ReportingPoint is no longer occupied?")
	private boolean sendDespiteEmpty;

	@JsonInclude(Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "should an LU continue moving onwards without waiting for LU instructions?")
	private boolean moveOn;

	/**
	 * The list order is the priority order. NON_EMPTY omits the list from the JSON when it has no
	 * entries.
	 */
	@JsonInclude(Include.NON_EMPTY)
	@PropertyTooltip("list of MFS default direction marks; the order of the list defines the priority")
	@StringProperty(allowedProvider = "sdxpDirectionMark", allowOther=true, allowOtherEmpty = true)
	private List<String> mfsDefaultDirectionMarks;

	/**
	 * NON_NULL omits the mark when unset. toStruct also treats an empty string like null here.
	 */
	@JsonInclude(Include.NON_NULL)
	@StringProperty(tooltip = "direction to be taken when an ErrorStructure error is detected (e.g. contour error, but not scanner error)",
			allowedProvider = "sdxpDirectionMark", allowOther=true, allowOtherEmpty = true)
	private String errorDirectionMark;

	/**
	 * Only takes effect in toStruct when errorDirectionMark is non-empty.
	 */
	@JsonInclude(Include.NON_EMPTY)
	@PropertyTooltip("optional list of errors to be ignored when deciding whether to use the error direction or not")
	@StringProperty(allowedProvider = "sdxpLuErrorNames",allowOther=true)
	private List<String> ignoreErrors;

	@JsonInclude(Include.NON_EMPTY)
	@PropertyTooltip("overflow directions in case of obstruction")
	@ListProperty(clazz = CsOverflowDirection.class)
	private List<CsOverflowDirection> overflowDirections;

	@JsonInclude(Include.NON_EMPTY)
	@StringProperty(tooltip = "list of directions to be taken for UNKNOWN LUs (e.g. after scanner error);<br>The order of the list defines the priority",
			allowedProvider = "sdxpDirectionMark", allowOther=true, allowOtherEmpty = true)
	private List<String> unknownDirectionMarks;

	/**
	 * Has no JsonInclude, so it is always written. The default of 30000 ms means RPINFO repeats
	 * every 30 seconds while waiting. The editor limits the value to 1 to 999999.
	 */
	@PropertyTooltip("time in milliseconds after which RPINFO will be repeated if still waiting for instructions from MFS")
	@IntegerProperty(min = 1, max = 999999)
	private int reportingPointInfoRepeatTime = 30000;

	/**
	 * 0, which is also the default, disables the obstructed repeat and keeps the field out of the
	 * JSON.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("time in milliseconds after which RPINFO will be repeated if designated direction is obstructed.<br>"
			+ "Value 0 disables the functionality.<br>"
			+ "Note that when enabled it is activated only for directions with flag <i>sendObstructed</i>.")
	@IntegerProperty(min = 0, max = 999999)
	private int reportingPointInfoRepeatTimeIfObstructed = 0;

	@JsonInclude(Include.NON_EMPTY)
	@PropertyTooltip("optional SOC rules for checking for obstruction in a complex reporting point")
	@ListProperty(clazz = CsObstructedDirectionCheck.class)
	private List<CsObstructedDirectionCheck> checkObstructedDirs;

	/**
	 * 0 is the default and is left out of the JSON. Per the tooltip, 0 selects the system default
	 * buffer size.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@IntegerProperty(min = 0,
			tooltip = "buffer size for RPLEAV needing acknowledgement<br>0 = use system default (currently 5)")
	private int leaveAckBufferSize;

	@JsonInclude(Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "MFS configuration: MFS should send LU information in RPIREP telegram at this reporting point")
	protected boolean mfsSendLuInfo;

	/**
	 * A long with a minimum of 0 in the editor. Omitted from the JSON while it is 0.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@LongProperty(min = 0, tooltip = "MFS configuration: routing cost penalty to be applied to routes via obstructed directions")
	protected long mfsRoutingPenaltyForObstructed;

	@JsonInclude(Include.NON_EMPTY)
	@PropertyTooltip("MFS configuration: optional list of directions which \"noread\" LUs should be sent to")
	@StringProperty(allowedProvider = "sdxpDirectionMark",allowOther=true,allowOtherEmpty=true)
	private List<String> mfsDirectionsForNoreadLu;

	@JsonInclude(Include.NON_EMPTY)
	@PropertyTooltip("MFS configuration: optional list of directions which LUs with errors should be sent to")
	@StringProperty(allowedProvider = "sdxpDirectionMark",allowOther=true,allowOtherEmpty=true)
	private List<String> mfsDirectionsForErrorLu;

	@JsonInclude(Include.NON_EMPTY)
	@PropertyTooltip("MFS configuration: optional list of directions which unknown LUs (not \"noread\") should be sent to")
	@StringProperty(allowedProvider = "sdxpDirectionMark",allowOther=true,allowOtherEmpty=true)
	private List<String> mfsDirectionsForUnknownLu;

	@JsonInclude(Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "MFS configuration: MFS should suppress booking of LuInformation update at this location")
	private boolean mfsSuppressLuUpdateBooking;

	@JsonInclude(Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "MFS configuration: hint for MFS that instructions should contain multiple directions here")
	private boolean mfsUseMultipleDirections;

	@JsonInclude(Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "MFS configuration: MFS should book further SOC information to AM/WMS.<br>" +
			"further identifiers, project values from SOC<br>" +
			"further identifiers, project values and info whether to acknowledge a empty RPINFO telegram to SOC")
	private boolean mfsBookFurtherSocInformation;

	@JsonInclude(Include.NON_DEFAULT)
	@BooleanProperty(primitive = false, tooltip = "MFS configuration: MFS should skip bookings if the TU has an active SRM SOC order.<br>"+
			"Only allowed at the first MFS location after a SRM and if the TU is able to stop there with telegram repetition.")
	private boolean mfsSkipBookingForTuWithActiveSocOrder;

	@JsonInclude(Include.NON_DEFAULT)
	@BooleanProperty(primitive = false, tooltip = "MFS configuration: MFS should trigger WMS deviation handling if an LU arrives at this RP with an existing TPO")
	private boolean wmsDeviationHandlingOnExistingTransport;

}
