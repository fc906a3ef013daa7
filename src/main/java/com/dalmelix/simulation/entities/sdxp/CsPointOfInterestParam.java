/*
 * Holds the point-of-interest parameters for SDXP: when a POIINF is sent, whether MFS must
 * acknowledge it and how often it is repeated while waiting for that acknowledgement, plus a
 * buffer size and several MFS configuration flags. toStruct exports only the first three into the
 * protocol structure, and fromStruct reads only those three back. The buffer size and the MFS
 * flags are therefore kept only through this object's own JSON serialization. Clone yields an
 * independent copy, because every field is a primitive or an immutable String.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;
import com.obtedor.socif.sdxp.cs.SdxpCsPointOfInterestParamStructure;

import java.io.Serializable;

@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class CsPointOfInterestParam implements Serializable, Cloneable {
        
    private static final long serialVersionUID = 1L;

    /**
     * The allowed list offers feedIn and reached in the editor, but allowOther also accepts any
     * other string, and toStruct passes it on unchanged.
     */
    @PropertyTooltip("when should POIINF telegram be sent?<br>"
            + "- feedIn=when driving onto this conveyor<br>"
            + "- reached=when arrived on this conveyor")
    @StringProperty(allowed = {"feedIn", "reached"}, allowOther=true)
    private String sendInfo = "feedIn";

    @BooleanProperty(tooltip = "does POINF need acknowledgement by MFS?")
    private boolean pointOfInterestNeedAck = true;

    /**
     * Defaults to 30000 ms, that is 30 seconds, which lies within the allowed range of 1 to
     * 999999.
     */
    @PropertyTooltip("time in milliseconds after which POIINF will be repeated if waiting for acknowledgement")
    @IntegerProperty(min = 1, max = 999_999)
    private int pointOfInterestInfoRepeatTime = 30000;

    /**
     * buffer size for POIINF needing acknowledgement<br>
     * Optional, 0 or missing means "use default".<br>
     */
    @JsonInclude(Include.NON_DEFAULT)
    @IntegerProperty(min = 0, tooltip = "buffer size for POIINF needing acknowledgement<br>"
            + "0 = use system default (currently 5)")
    private int poiinfAckBufferSize;

    /**
     * MFS configuration: trigger sending of PRISET to the named reporting point
     */
    @JsonInclude(value = Include.NON_EMPTY)
    @StringProperty(tooltip = "MFS configuration: trigger sending of PRISET to the named reporting point")
    protected String mfsTriggerPrisetAtRP;

    /**
     * MFS configuration: suppress booking of LU with UNKNOWN identifier to AM
     */
    @JsonInclude(value = Include.NON_DEFAULT)
    @BooleanProperty(tooltip = "MFS configuration: suppress booking of LU with UNKNOWN identifier to AM")
    protected boolean mfsSuppressBookingOfUnknown;

    /**
     * MFS configuration: should MFS book further SOC information to AM?
     */
    @JsonInclude(value = Include.NON_DEFAULT)
    @BooleanProperty(tooltip = "MFS configuration: MFS should book further SOC information to AM/WMS.<br>"
            + "(project values from SOC)")
    private boolean mfsBookFurtherSocInformation;
    

    // ===========================================================
    // methods
    
    @Override
    public CsPointOfInterestParam clone() {
        try {
            return (CsPointOfInterestParam)super.clone();
        }
        catch (CloneNotSupportedException e) {
            return null;   // not reachable
        }
    }

    /**
     * Builds a new structure from sendInfo, the acknowledgement flag and the repeat time;
     * poiinfAckBufferSize and the MFS fields have no place in it.
     */
    public SdxpCsPointOfInterestParamStructure toStruct() {
        SdxpCsPointOfInterestParamStructure param = new SdxpCsPointOfInterestParamStructure();
        param.setSendInfo(sendInfo);
        param.setPointOfInterestNeedAcknowledgment(pointOfInterestNeedAck);
        param.setPointOfInterestInfoRepeatTime(pointOfInterestInfoRepeatTime);
        return param;
    }

    /**
     * Copies only the values that are non-null in struct, so a partial structure leaves the other
     * settings as they are. For example, a struct carrying only a repeat time of 5000 changes just
     * that field. Each null check runs before the wrapped Boolean or Integer is unboxed by the
     * setter.
     */
    public void fromStruct(SdxpCsPointOfInterestParamStructure struct) {
        if (struct.getSendInfo() != null)
            setSendInfo(struct.getSendInfo());
        if (struct.getPointOfInterestNeedAcknowledgment() != null)
            setPointOfInterestNeedAck(struct.getPointOfInterestNeedAcknowledgment());
        if (struct.getPointOfInterestInfoRepeatTime() != null)
            setPointOfInterestInfoRepeatTime(struct.getPointOfInterestInfoRepeatTime());
    }

    // ===========================================================
    // getters/setters
    
    public String getSendInfo() { return sendInfo; }
    public void setSendInfo(String sendInfo) { this.sendInfo = sendInfo; }

    public boolean isPointOfInterestNeedAck() { return pointOfInterestNeedAck; }
    public void setPointOfInterestNeedAck(boolean pointOfInterestNeedAck) { this.pointOfInterestNeedAck = pointOfInterestNeedAck; }

    public int getPointOfInterestInfoRepeatTime() { return pointOfInterestInfoRepeatTime; }
    public void setPointOfInterestInfoRepeatTime(int pointOfIntrestInfoRepeatTime) { this.pointOfInterestInfoRepeatTime = pointOfIntrestInfoRepeatTime; }

    public int getPoiinfAckBufferSize() { return poiinfAckBufferSize; }
    public void setPoiinfAckBufferSize(int poiinfAckBufferSize) { this.poiinfAckBufferSize = poiinfAckBufferSize; }

    public String getMfsTriggerPrisetAtRP() { return mfsTriggerPrisetAtRP; }
    public void setMfsTriggerPrisetAtRP(String mfsTriggerPriset) { this.mfsTriggerPrisetAtRP = mfsTriggerPriset; }

    public boolean isMfsSuppressBookingOfUnknown() { return mfsSuppressBookingOfUnknown; }
    public void setMfsSuppressBookingOfUnknown(boolean mfsSuppressBookingOfUnknown) { this.mfsSuppressBookingOfUnknown = mfsSuppressBookingOfUnknown; }

    public boolean isMfsBookFurtherSocInformation() { return mfsBookFurtherSocInformation; }
    public void setMfsBookFurtherSocInformation(boolean mfsBookFurtherSocInformation) { this.mfsBookFurtherSocInformation = mfsBookFurtherSocInformation; }


    // ===========================================================
    // obsolete parameters

    @Deprecated
    public String getMfsWorkQueueName() { return ""; }

    /**
     * Like getMfsWorkQueueName above, returns a constant and reads no field, so callers always get
     * false.
     */
    @Deprecated
    public boolean isDeletePreInstructionsHere() { return false; }
}
