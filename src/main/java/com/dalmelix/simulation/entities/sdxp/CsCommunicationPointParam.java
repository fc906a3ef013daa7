/*
 * Holds the settings of one communication point. Four of them are LUDISA settings that are copied
 * to and from SDXP reporting-point and point-of-interest structures; the MFS and WMS settings are
 * not touched by those conversions. Editor annotations give ranges and tooltips, Jackson
 * annotations keep default or empty values out of the JSON, and JsonTypeInfo with Id.NONE writes
 * no type id. addToStruct copies all four LUDISA values out, while fromStruct copies back only
 * those the structure contains.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.editor.TriState;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.properties.TriStateProperty;
import com.obtedor.socif.sdxp.cs.SdxpCsPointOfInterestParamStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsReportingPointParamStructure;

import java.io.Serializable;

@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class CsCommunicationPointParam implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * A field-by-field copy; the String and TriState fields point to the same objects as in the
     * original.
     */
    @Override
    public CsCommunicationPointParam clone() {
        try {
            return (CsCommunicationPointParam) super.clone();
        } catch (CloneNotSupportedException e) {
            // cannot happen
            return null;
        }
    }

    // =========================================================================
    // SDXP parameters
    // =========================================================================

    @BooleanProperty(tooltip = "should LUDISA be sent if LU is removed here as expected.<br>To be configured for reporting point or point-of-interest")
    private boolean expectedDisappeared = true;

    /**
     * Unlike expectedDisappeared, this field is left out of the JSON while it holds its default,
     * false.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @BooleanProperty(tooltip = "should LUDISA be sent if LU is removed here unexpectedly.<br>To be configured for reporting point or point-of-interest")
    private boolean unexpectedDisappeared = false;

    /**
     * Has no JsonInclude, so the mapper's default inclusion applies; it defaults to true, so
     * LUDISA waits for acknowledgement unless it is switched off.
     */
    @BooleanProperty(tooltip = "does LUDISA need acknowledgement by MFS?.<br>To be configured for reporting point or point-of-interest")
    private boolean luDisappearedNeedAck = true;

    /**
     * Defaults to 10000 ms; the 1..999999 range is only declared on the annotation, so the setter
     * and fromStruct store any value as given.
     */
    @PropertyTooltip("time in milliseconds after which LUDISA will be repeated if waiting for acknowledgement.<br>" + "To be configured for reporting point or point-of-interest")
    @IntegerProperty(min = 1, max = 999_999)
    private int luDisappearedRepeatTime = 10000;

    /**
     * Defaults to 0, which is left out of the JSON; neither addToStruct nor fromStruct copies it.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @IntegerProperty(min = 0, tooltip = "buffer size for LUDISA needing acknowledgement<br>"
            + "0 = use system default (currently 5).<br>" + "To be configured for reporting point or point-of-interest")
    private int ludisaAckBufferSize;

    /**
     * Null and empty names are both left out of the JSON.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @StringProperty(tooltip = "MFS configuration: work queue name for processing of SOC telegrams.<br>Default (when left empty) is to use the name of the communication point.")
    protected String mfsWorkQueueName;

    /**
     * 0 is both the default and the value left out of the JSON; the editor range is 0..999999.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @IntegerProperty(min = 0, max = 999_999)
    @PropertyTooltip("MFS configuration: repeat time (millis) for MFS telegrams when waiting for SOC response.<br>Default 0 means that ConnectorSdxp property takes precedence.")
    protected int mfsTelegramRepeatTime;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @BooleanProperty(tooltip = "MFS configuration: force recomputation of route if TU deviates from its planned route if reported here")
    protected boolean mfsRecomputeRouteWhenDeviated;

    /**
     * Defaults to UNSET; the three states match the three choices in the tooltip.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @TriStateProperty(tooltip = "MFS configuration: optionally override default MFS logic<br>"
                                + "and explicitly set MFS routing point flags for this location:<br>"
                                + "- true: SDXP DC gives control back to the AM here,<br>"
                                + "- false: SDXP DC keeps control here (no handing back to AM),<br>"
                                + "- unset: apply MFS default logic for this decision")
    protected TriState mfsAreaManagerDecisionPoint = TriState.UNSET;

    /**
     * Like the other MFS and WMS flags below, false by default, left out of the JSON while false,
     * and not part of the struct conversion.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @BooleanProperty(tooltip = "MFS configuration: create a routing lock rule for this routing point")
    protected boolean mfsCreateRoutingLockRule;

    /**
     * Off by default; the tooltip states what enabling it means for the routing point
     * configuration.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @BooleanProperty(tooltip = "MFS configuration: If this is the last conveyor in a MFS service, this flag needs to be set to ensure that the TU is deleted in the correct service.<br>"

                               + "'deleteTusWithoutOrder' and 'skipDeleteWmsBooking' are set to true on the RoutingPointCfg if this flag is enabled.")
    protected boolean mfsServiceEndpoint;

    /**
     * Left out of the JSON while false.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @BooleanProperty(tooltip = "MFS configuration: if TU deviated from its planned route here,<br>" + "is WMS responsible for handling (e.g. choosing a different target)?")
    protected boolean wmsDeviationHandling;

    /**
     * Left out of the JSON while false.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @BooleanProperty(tooltip = "MFS configuration: When the TU arrives here and the storage location search has to be triggered,<br>"
                               + "this will be done considering the WMS storage location search. This requires that the WMS storage search is enabled as default.")
    protected boolean wmsStorageSearchRequired;

    // =========================================================================
    // Conversion to/from struct
    // =========================================================================

    public SdxpCsReportingPointParamStructure addToStruct(SdxpCsReportingPointParamStructure struct) {
        // Writes the four LUDISA values into the given structure and returns that same structure,
        // so the call can be chained or used inline.
        struct.setExpectedDisappeared(expectedDisappeared);
        struct.setUnexpectedDisappeared(unexpectedDisappeared);
        struct.setLuDisappearedNeedAcknowledgment(luDisappearedNeedAck);
        struct.setLuDisappearedRepeatTime(luDisappearedRepeatTime);
        return struct;
    }

    /**
     * Same four values as the reporting-point overload, written to the point-of-interest
     * structure.
     */
    public SdxpCsPointOfInterestParamStructure addToStruct(SdxpCsPointOfInterestParamStructure struct) {
        struct.setExpectedDisappeared(expectedDisappeared);
        struct.setUnexpectedDisappeared(unexpectedDisappeared);
        struct.setLuDisappearedNeedAcknowledgment(luDisappearedNeedAck);
        struct.setLuDisappearedRepeatTime(luDisappearedRepeatTime);
        return struct;
    }

    /**
     * A null getter result means the value is absent and the current value is kept; e.g. a
     * structure carrying only a repeat time of 5000 sets luDisappearedRepeatTime to 5000 and
     * leaves the three flags as they were.
     */
    public void fromStruct(SdxpCsReportingPointParamStructure struct) {
        if (struct.getExpectedDisappeared() != null) {
            setExpectedDisappeared(struct.getExpectedDisappeared());
        }
        if (struct.getUnexpectedDisappeared() != null) {
            setUnexpectedDisappeared(struct.getUnexpectedDisappeared());
        }
        if (struct.getLuDisappearedNeedAcknowledgment() != null) {
            setLuDisappearedNeedAck(struct.getLuDisappearedNeedAcknowledgment());
        }
        if (struct.getLuDisappearedRepeatTime() != null) {
            setLuDisappearedRepeatTime(struct.getLuDisappearedRepeatTime());
        }
    }

    /**
     * Same rule as the reporting-point overload: only values that are present overwrite.
     */
    public void fromStruct(SdxpCsPointOfInterestParamStructure struct) {
        if (struct.getExpectedDisappeared() != null) {
            setExpectedDisappeared(struct.getExpectedDisappeared());
        }
        if (struct.getUnexpectedDisappeared() != null) {
            setUnexpectedDisappeared(struct.getUnexpectedDisappeared());
        }
        if (struct.getLuDisappearedNeedAcknowledgment() != null) {
            setLuDisappearedNeedAck(struct.getLuDisappearedNeedAcknowledgment());
        }
        if (struct.getLuDisappearedRepeatTime() != null) {
            setLuDisappearedRepeatTime(struct.getLuDisappearedRepeatTime());
        }
    }

    // =========================================================================
    // Getters/setters
    // =========================================================================

    public boolean isExpectedDisappeared() {
        return expectedDisappeared;
    }

    public void setExpectedDisappeared(boolean expectedDisappeared) {
        this.expectedDisappeared = expectedDisappeared;
    }

    public boolean isUnexpectedDisappeared() {
        return unexpectedDisappeared;
    }

    public void setUnexpectedDisappeared(boolean unexpectedDisappeared) {
        this.unexpectedDisappeared = unexpectedDisappeared;
    }

    public boolean isLuDisappearedNeedAck() {
        return luDisappearedNeedAck;
    }

    public void setLuDisappearedNeedAck(boolean luDisappearedNeedAck) {
        this.luDisappearedNeedAck = luDisappearedNeedAck;
    }

    public int getLuDisappearedRepeatTime() {
        return luDisappearedRepeatTime;
    }

    /**
     * Stores the value unchecked, whether it comes from the editor, JSON or fromStruct.
     */
    public void setLuDisappearedRepeatTime(int luDisappearedRepeatTime) {
        this.luDisappearedRepeatTime = luDisappearedRepeatTime;
    }

    public int getLudisaAckBufferSize() {
        return ludisaAckBufferSize;
    }

    /**
     * Stores the value unchecked; 0 is the value the JSON omits.
     */
    public void setLudisaAckBufferSize(int ludisaAckBufferSize) {
        this.ludisaAckBufferSize = ludisaAckBufferSize;
    }

    public String getMfsWorkQueueName() {
        return mfsWorkQueueName;
    }

    public void setMfsWorkQueueName(String mfsWorkQueueName) {
        this.mfsWorkQueueName = mfsWorkQueueName;
    }

    public int getMfsTelegramRepeatTime() {
        return mfsTelegramRepeatTime;
    }

    public void setMfsTelegramRepeatTime(int mfsTelegramRepeatTime) {
        this.mfsTelegramRepeatTime = mfsTelegramRepeatTime;
    }

    public boolean isMfsRecomputeRouteWhenDeviated() {
        return mfsRecomputeRouteWhenDeviated;
    }

    public void setMfsRecomputeRouteWhenDeviated(boolean mfsRecomputeRouteWhenDeviated) {
        this.mfsRecomputeRouteWhenDeviated = mfsRecomputeRouteWhenDeviated;
    }

    public TriState getMfsAreaManagerDecisionPoint() {
        return mfsAreaManagerDecisionPoint;
    }

    /**
     * The value is stored as given, with no fallback to UNSET.
     */
    public void setMfsAreaManagerDecisionPoint(TriState mfsAreaManagerDecisionPoint) {
        this.mfsAreaManagerDecisionPoint = mfsAreaManagerDecisionPoint;
    }

    public boolean isMfsCreateRoutingLockRule() {
        return mfsCreateRoutingLockRule;
    }

    public void setMfsCreateRoutingLockRule(boolean mfsCreateRoutingLockRule) {
        this.mfsCreateRoutingLockRule = mfsCreateRoutingLockRule;
    }

    public boolean isWmsDeviationHandling() {
        return wmsDeviationHandling;
    }

    public void setWmsDeviationHandling(boolean wmsDeviationHandling) {
        this.wmsDeviationHandling = wmsDeviationHandling;
    }

    public boolean isWmsStorageSearchRequired() {
        return wmsStorageSearchRequired;
    }

    public void setWmsStorageSearchRequired(boolean wmsStorageSearchRequired) {
        this.wmsStorageSearchRequired = wmsStorageSearchRequired;
    }

    public boolean isMfsServiceEndpoint() {
        return mfsServiceEndpoint;
    }

    public void setMfsServiceEndpoint(boolean mfsServiceEndpoint) {
        this.mfsServiceEndpoint = mfsServiceEndpoint;
    }
}
