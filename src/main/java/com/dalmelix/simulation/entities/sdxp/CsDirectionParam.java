/*
 * Holds the settings of one SDXP conveyor system direction: when RPLEAV is sent for expected,
 * unexpected and unknown LUs, acknowledgement and repeat timing, fallback priority, obstruction
 * reporting and LU data deletion, plus a group of MFS options. The fields carry property-editor
 * annotations and Jackson settings, so most flags are left out of JSON while they hold their
 * default. toStruct and fromStruct copy only the non-MFS fields to and from
 * SdxpCsDirectionParamStructure, and the MFS fields stay in this object. clone gives a separate
 * copy, because every field is a primitive or a String.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;
import com.obtedor.socif.sdxp.cs.SdxpCsDirectionParamStructure;

import java.io.Serializable;

/**
 * SDXP conveyor system direction parameters.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class CsDirectionParam implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	/**
	 * No check against the listed off, run and done values happens in this class, and toStruct
	 * passes whatever string is held.
	 */
	@PropertyTooltip("when should RPLEAV telegram be sent for LU leaving the ReportingPoint according to MFS instructions "
			+ "or default direction?<br>- off=no RPLEAV<br>- run=when conveying out<br>- done=when finished conveying out")
	@StringProperty(allowed =
	{
			"off", "run", "done"
	}, allowOther = true)
	private String expectedLeave = "off";

	/**
	 * Defaults to "run", unlike expectedLeave, which defaults to "off", so error or fallback exits
	 * report RPLEAV unless this is changed.
	 */
	@PropertyTooltip("when should RPLEAV telegram be sent for LU leaving the ReportingPoint according to error or fallback direction?<br>"
			+ "- off=no RPLEAV<br>- run=when conveying out<br>- done=when finished conveying out")
	@StringProperty(allowed =
	{
			"off", "run", "done"
	}, allowOther = true)
	private String unexpectedLeave = "run";

	/**
	 * Goes into the structure only when the controller reports a CS major version of 3 or more
	 * (see toStruct).
	 */
	@PropertyTooltip("SDXP-CS 3.0 and higher: when should RPLEAV telegram be sent for an UNKNOWN LU leaving the "
			+ "ReportingPoint?<br>- off=no RPLEAV<br>- run=when conveying out<br>- done=when finished conveying out")
	@StringProperty(allowed =
	{
			"off", "run", "done"
	}, allowOther = true)
	private String unknownLeave = "run";

	/**
	 * Under NON_DEFAULT, Jackson omits this flag from JSON while it is false, and the same rule
	 * holds for the other annotated booleans below.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "does RPLEAV need acknowledgement by MFS?")
	private boolean leaveNeedAck;

	/**
	 * Default 10000 ms. The bounds 1 to 999999 appear only on the annotation, and neither the
	 * setter nor fromStruct checks them.
	 */
	@PropertyTooltip("time in milliseconds after which RPLEAV will be repeated if waiting for acknowledgement")
	@IntegerProperty(min = 1, max = 999999)
	private int reportingPointLeaveRepeatTime = 10000;

	/**
	 * Default 0 marks a direction that is not a fallback, so with NON_DEFAULT such a direction
	 * writes no fallbackPriority into JSON.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@IntegerProperty(min = 0)
	@PropertyTooltip("fallback priority for this direction<br>"
			+ "- 0=direction not to be used as fallback<br>"
			+ "- 1=highest priority, 2=next highest, etc"
	)
	private int fallbackPriority;

	/**
	 * Copied to the structure as it stands, and the dependency on
	 * reportingPointInfoRepeatTimeIfObstructed is not checked in this class.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "should obstruction here be reported in the RPINFO telegram?<br>"
			+ "Note that this is enabled only if reporting point parameter <i>reportingPointInfoRepeatTimeIfObstructed</i> is also enabled.")
	private boolean sendObstructed;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "should the SOC delete data (LU info and preloads) for LU passing this direction?")
	private boolean deleteLuData;

	//-----------------------------------------
	// MFS configuration

	@IntegerProperty(min = -1,
			tooltip = "MFS configuration: limits the number of instructions per LU sent to the conveyor system.<br>"
					+ "Pre-instructions and RPIREP instructions count towards this limit.<br>"
					+ "If set to -1 (default) this is disabled for this direction.")
	protected int mfsMaxInstructions = -1;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "Mfs configuration: when enabled, MFS sends PRISET telegrams requiring SOC acknowledgment")
	protected boolean mfsPrisetNeedAck;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "MFS configuration: suppress sending of pre-instruction on RPLEAV, even if by configuration "
			+ "it would be sent<br>e.g. when the pre-instruction is to be sent at a later POI")
	private boolean mfsSuppressSendPreInstruction;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "MFS configuration: suppress booking of LU with UNKNOWN identifier to AM")
	protected boolean mfsSuppressBookingOfUnknown;

	/**
	 * Defaults to 0, not -1, so a new direction counts as a multiple direction with routing-path
	 * priority. With NON_DEFAULT a value of 0 is left out of JSON while -1 is written.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@IntegerProperty(min = -1, tooltip = "MFS configuration: priority of this location as multiple direction <br>"
			+ " -1: do not use as multiple direction <br>"
			+ " 0: use as multiple direction with priority created depending on routing path (only first visited direction is preferred) <br>"
			+ " 1...: use as multiple direction with given priority (higher priority is preferred) <br>"
			+ "please note that the flag 'mfsUseMultipleDirections' on the reporting point of this direction have to be activated to enable this feature")
	protected int mfsMultipleDirectionsPriority;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "MFS configuration: MFS should book further SOC information to AM/WMS.<br>"
			+ "(further identifiers and project values from SOC)")
	private boolean mfsBookFurtherSocInformation;

	/**
	 * Null by default, so it is absent from JSON until a name is set. None of the MFS fields is
	 * copied by toStruct or fromStruct.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@StringProperty(tooltip = "the name of the conveyor system that not a proper conveyor but a place-holder for the direction configuration,<br>"
			+ "e.g. at interface to external system or between different MFS services")
	protected String virtualDirectionForCS;

	/**
	 * Package-visible key made of a DIR/ prefix and this field's name, and not referenced
	 * elsewhere in this class.
	 */
	final static String KEY_VIRTUALDIRECTIONFORCS = "DIR/virtualDirectionForCS";

	/**
	 * Shallow copy through Object.clone. All fields are primitives or Strings, so the copy shares
	 * no mutable state with the original.
	 */
	@Override
	public CsDirectionParam clone()
	{
		try
		{
			return (CsDirectionParam) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// Not reached, because the class implements Cloneable and Object.clone does not throw.
			// The branch only satisfies the checked exception.
			return null;
		}
	}

	/**
	 * Builds a new structure and always sets seven fields. unknownLeave is added only for a CS
	 * major version of 3 or higher, and when controller is null it is left unset.
	 */
	public SdxpCsDirectionParamStructure toStruct(SdxpConveyorController controller)
	{
		SdxpCsDirectionParamStructure struct = new SdxpCsDirectionParamStructure();

		struct.setExpectedLeave(expectedLeave);
		struct.setUnexpectedLeave(unexpectedLeave);
		struct.setLeaveNeedAcknowledgment(leaveNeedAck);
		struct.setReportingPointLeaveRepeatTime(reportingPointLeaveRepeatTime);
		struct.setFallbackPriority(fallbackPriority);
		struct.setSendObstructed(sendObstructed);
		struct.setDeleteLuData(deleteLuData);

		if (controller != null)
		{
			// Starts at -1 so the error log shows -1 when getCsMajorVersion itself throws.
			int csMajorVersion = -1;
			try
			{
				csMajorVersion = controller.getCsMajorVersion();
				// Example: a controller at version 2 leaves unknownLeave unset in the structure,
				// and one at version 3 copies it.
				if (csMajorVersion >= 3)
					struct.setUnknownLeave(unknownLeave);

			}
			catch (Throwable e)
			{
				// The error is logged and the structure is still returned, holding every field
				// except unknownLeave.
				controller.logError("unable to build SdxpCsDirectionParamStructure version " + csMajorVersion + "!",
						e);
			}
		}

		return struct;
	}

	/**
	 * Merges a structure into this object. Each structure getter returns an object that may be
	 * null, and a null keeps the current value, so a partial structure updates only the fields it
	 * carries. struct is dereferenced at once and must not be null, and controller is not used
	 * here.
	 */
	public void fromStruct(SdxpCsDirectionParamStructure struct, SdxpConveyorController controller)
	{
		if (struct.getExpectedLeave() != null)
			setExpectedLeave(struct.getExpectedLeave());

		if (struct.getUnexpectedLeave() != null)
			setUnexpectedLeave(struct.getUnexpectedLeave());

		// Like the other fields, unknownLeave is copied only when the structure value is not null.
		// Any Throwable from reading it is ignored, and the previous value stays.
		try
		{
			if (struct.getUnknownLeave() != null)
				setUnknownLeave(struct.getUnknownLeave());
		}
		catch (Throwable e)
		{
		}

		// The null check comes first because the setter unboxes the value into a primitive field.
		if (struct.getLeaveNeedAcknowledgment() != null)
			setLeaveNeedAck(struct.getLeaveNeedAcknowledgment());

		if (struct.getReportingPointLeaveRepeatTime() != null)
			setReportingPointLeaveRepeatTime(struct.getReportingPointLeaveRepeatTime());

		if (struct.getFallbackPriority() != null)
			setFallbackPriority(struct.getFallbackPriority());

		if (struct.getSendObstructed() != null)
			setSendObstructed(struct.getSendObstructed());

		if (struct.getDeleteLuData() != null)
			setDeleteLuData(struct.getDeleteLuData());
	}

	public String getExpectedLeave()
	{
		return expectedLeave;
	}

	public void setExpectedLeave(String expectedLeave)
	{
		this.expectedLeave = expectedLeave;
	}

	public String getUnexpectedLeave()
	{
		return unexpectedLeave;
	}

	public void setUnexpectedLeave(String unexpectedLeave)
	{
		this.unexpectedLeave = unexpectedLeave;
	}

	public String getUnknownLeave()
	{
		return unknownLeave;
	}

	public void setUnknownLeave(String unknownLeave)
	{
		this.unknownLeave = unknownLeave;
	}

	public boolean isLeaveNeedAck()
	{
		return leaveNeedAck;
	}

	public void setLeaveNeedAck(boolean leaveNeedAck)
	{
		this.leaveNeedAck = leaveNeedAck;
	}

	public int getReportingPointLeaveRepeatTime()
	{
		return reportingPointLeaveRepeatTime;
	}

	public void setReportingPointLeaveRepeatTime(int reportingPointLeaveRepeatTime)
	{
		this.reportingPointLeaveRepeatTime = reportingPointLeaveRepeatTime;
	}

	public int getFallbackPriority()
	{
		return fallbackPriority;
	}

	public void setFallbackPriority(int fallbackPriority)
	{
		this.fallbackPriority = fallbackPriority;
	}

	public boolean isSendObstructed()
	{
		return sendObstructed;
	}

	public void setSendObstructed(boolean sendObstructed)
	{
		this.sendObstructed = sendObstructed;
	}

	public boolean isDeleteLuData()
	{
		return deleteLuData;
	}

	public void setDeleteLuData(boolean deleteLuData)
	{
		this.deleteLuData = deleteLuData;
	}

	public int getMfsMaxInstructions()
	{
		return mfsMaxInstructions;
	}

	public void setMfsMaxInstructions(int mfsMaxInstructions)
	{
		this.mfsMaxInstructions = mfsMaxInstructions;
	}

	public boolean isMfsPrisetNeedAck()
	{
		return mfsPrisetNeedAck;
	}

	public void setMfsPrisetNeedAck(boolean mfsPrisetNeedAck)
	{
		this.mfsPrisetNeedAck = mfsPrisetNeedAck;
	}

	public boolean isMfsSuppressSendPreInstruction()
	{
		return mfsSuppressSendPreInstruction;
	}

	public void setMfsSuppressSendPreInstruction(boolean mfsSuppressSendPreInstruction)
	{
		this.mfsSuppressSendPreInstruction = mfsSuppressSendPreInstruction;
	}

	public boolean isMfsSuppressBookingOfUnknown()
	{
		return mfsSuppressBookingOfUnknown;
	}

	public void setMfsSuppressBookingOfUnknown(boolean mfsSuppressBookingOfUnknown)
	{
		this.mfsSuppressBookingOfUnknown = mfsSuppressBookingOfUnknown;
	}

	public int getMfsMultipleDirectionsPriority()
	{
		return mfsMultipleDirectionsPriority;
	}

	public void setMfsMultipleDirectionsPriority(int multipleDirectionsPriority)
	{
		this.mfsMultipleDirectionsPriority = multipleDirectionsPriority;
	}

	public boolean isMfsBookFurtherSocInformation()
	{
		return mfsBookFurtherSocInformation;
	}

	public void setMfsBookFurtherSocInformation(boolean mfsBookFurtherSocInformation)
	{
		this.mfsBookFurtherSocInformation = mfsBookFurtherSocInformation;
	}

	public String getVirtualDirectionForCS()
	{
		return virtualDirectionForCS;
	}

	public void setVirtualDirectionForCS(String virtualDirectionForCS)
	{
		this.virtualDirectionForCS = virtualDirectionForCS;
	}
}
