/*
 * Holds the settings for FILINF fill level reporting and converts them to and from the SDXP
 * structs. toStruct copies the fields into a caller-supplied SdxpCsFillLevelParameterInfo, and
 * buildFromStruc builds a fresh instance from a SdxpCsFillLevelParameterSet, turning null struct
 * values into false or 0. The two thresholds are written only for controllers reporting CS major
 * version 3 or higher, and a threshold of 0 means disabled and travels as null. unit and bookToWms
 * are not touched by either conversion, so they keep their own values.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;
import com.obtedor.socif.sdxp.cs.SdxpCsFillLevelParameterInfo;
import com.obtedor.socif.sdxp.cs.SdxpCsFillLevelParameterSet;

import java.io.Serializable;

/**
 * fill level parameters for FILINF telegrams.
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class CsFillLevelParam implements Serializable, Cloneable {

  private static final long serialVersionUID = 1L;

  /**
   * NON_DEFAULT leaves a flag out of the JSON while it is false, and the same holds for every
   * annotated int at 0, so only the non-default settings get serialized.
   */
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @BooleanProperty(tooltip = "provide count information in FILINF telegram")
  private boolean provideCount;

  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @BooleanProperty(tooltip = "provide free capacity information in FILINF telegram")
  private boolean provideFreeCapacity;

  /**
   * Defaults to "pcs" and, unlike the flags, has no NON_DEFAULT inclusion; allowOther lets the
   * editor accept values beyond the three listed, and no conversion method copies it into a
   * struct.
   */
  @PropertyTooltip("unit of measure in which the fill level is reported in FILINF telegram:<br>- pcs: pieces/items (default)<br>- percent<br>- mm: millimeter")
  @StringProperty(allowed = {"pcs", "percent", "mm"}, allowOther = true)
  private String unit = "pcs";
  
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @BooleanProperty(tooltip = "send FILINF telegram when the item count increases")
  private boolean sendOnIncrease;
  
  /**
   * 0 disables the threshold: toStruct sends it as null, and buildFromStruc reads a null back as
   * 0, so the two forms round-trip.
   */
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @IntegerProperty(tooltip = "with sendOnIncrease: optional threshold: FILINF only sent if fill level is &gt threshold<br>Set to 0 to disable the threshold.", min = 0, max = 999999)
  private int thresholdSendOnIncrease;
  
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @BooleanProperty(tooltip = "send FILINF telegram when the item count decreases")
  private boolean sendOnDecrease;
  
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @IntegerProperty(tooltip = "with sendOnDecrease: optional threshold: FILINF only sent if fill level is &lt threshold<br>Set to 0 to disable the threshold.", min = 0, max = 999999)
  private int thresholdSendOnDecrease;

  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @BooleanProperty(tooltip = "send FILINF telegram when availability changes")
  private boolean sendOnAvailabilityChange;
  
  /**
   * toStruct sends this interval only when sendOnIncrease or sendOnDecrease is set;
   * sendOnAvailabilityChange alone does not include it.
   */
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @PropertyTooltip("limits how often (milliseconds) a FILINF telegram is sent when fill level changes")
  @IntegerProperty(min = 0, max = 999999)
  private int minChangeInterval;
  
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @BooleanProperty(tooltip = "send FILINF telegram cyclically/periodically")
  private boolean sendCyclic;
  
  /**
   * toStruct sends this interval only when sendCyclic is true; otherwise the struct's cycle
   * interval is left as the caller supplied it.
   */
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @PropertyTooltip("determines how often (milliseconds) a FILINF telegram is sent cyclically/periodically")
  @IntegerProperty(min = 0, max = 999999)
  private int cycleInterval;

  /**
   * Protected, and neither toStruct nor buildFromStruc maps it, so it only lives in this object
   * and its JSON.
   */
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @BooleanProperty(tooltip = "MFS configuration: fill level information should be booked to WMS")
  protected boolean bookToWms;
  
  @Override
  public CsFillLevelParam clone() {
    try {
      return (CsFillLevelParam) super.clone();
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }

  /**
   * Fills the given struct in place and returns the same instance; fields skipped by the
   * conditions below keep whatever value the struct already held.
   */
  public SdxpCsFillLevelParameterInfo toStruct(SdxpCsFillLevelParameterInfo struct, SdxpConveyorController controller) {
    struct.setProvideCount(provideCount);
    struct.setProvideFreeCapacity(provideFreeCapacity);
    struct.setSendOnIncrease(sendOnIncrease);
    struct.setSendOnDecrease(sendOnDecrease);
    struct.setSendOnAvailabilityChange(sendOnAvailabilityChange);
    if (sendOnIncrease || sendOnDecrease)
      struct.setMinimumChangeInterval(minChangeInterval);
    struct.setSendCyclic(sendCyclic);
    if (sendCyclic)
      struct.setCycleInterval(cycleInterval);
    
    try {
      // A null controller or a major version below 3 skips both thresholds entirely, so older
      // structs never see these setters.
      if (controller != null && controller.getCsMajorVersion() >= 3) {
        // Maps 0 to null, e.g. thresholdSendOnIncrease 0 sends null while 50 sends 50.
        struct.setThresholdForSendOnIncrease(thresholdSendOnIncrease == 0 ? null : thresholdSendOnIncrease);
        struct.setThresholdForSendOnDecrease(thresholdSendOnDecrease == 0 ? null : thresholdSendOnDecrease);
      }
    } catch (Throwable e) {
      controller.logError("unable to build SdxpCsDirectionParamStructure version "
          + controller.getCsMajorVersion() + "!", e);
    }
    
    
    return struct;
  }


  /**
   * Builds a new instance, so unit stays "pcs" and bookToWms stays false regardless of the struct.
   */
  public static CsFillLevelParam buildFromStruc(SdxpCsFillLevelParameterSet struct) {
    CsFillLevelParam param = new CsFillLevelParam();
    
    // Boolean.TRUE.equals makes both null and FALSE become false.
    param.setProvideCount(Boolean.TRUE.equals(struct.getProvideCount()));
    param.setProvideFreeCapacity(Boolean.TRUE.equals(struct.getProvideFreeCapacity()));
    param.setSendOnIncrease(Boolean.TRUE.equals(struct.getSendOnIncrease()));
    param.setSendOnDecrease(Boolean.TRUE.equals(struct.getSendOnDecrease()));
    param.setSendOnAvailabilityChange(Boolean.TRUE.equals(struct.getSendOnAvailabilityChange()));
    // A missing interval becomes 0, the same value that NON_DEFAULT then omits from JSON.
    param.setMinChangeInterval(struct.getMinimumChangeInterval() == null ? 0 : struct.getMinimumChangeInterval());
    param.setSendCyclic(Boolean.TRUE.equals(struct.getSendCyclic()));
    param.setCycleInterval(struct.getCycleInterval() == null ? 0 : struct.getCycleInterval());
    
    // If either threshold getter throws, both thresholds fall back to 0, so an increase threshold
    // already read is overwritten too.
    try {
      // optional in SDXP v3 ...:
      param.setThresholdSendOnIncrease(struct.getThresholdForSendOnIncrease() == null ? 0 : struct.getThresholdForSendOnIncrease());
      param.setThresholdSendOnDecrease(struct.getThresholdForSendOnDecrease() == null ? 0 : struct.getThresholdForSendOnDecrease());
    } catch (Throwable e) {
      // set defaults if not available...:
      param.setThresholdSendOnIncrease(0);
      param.setThresholdSendOnDecrease(0);
    }

    return param;
  }
  
  public boolean isProvideCount() {
    return provideCount;
  }

  public void setProvideCount(boolean count) {
    this.provideCount = count;
  }

  public boolean isProvideFreeCapacity() {
    return provideFreeCapacity;
  }

  /**
   * @param freeCapacity the freeCapacity to set
   */
  public void setProvideFreeCapacity(boolean freeCapacity) {
    this.provideFreeCapacity = freeCapacity;
  }

  /**
   * @return the unit
   */
  public String getUnit() {
    return unit;
  }

  /**
   * @param unit the unit to set
   */
  public void setUnit(String unit) {
    this.unit = unit;
  }

  /**
   * @return the sendOnIncrease
   */
  public boolean isSendOnIncrease() {
    return sendOnIncrease;
  }

  /**
   * @param sendOnIncrease the sendOnIncrease to set
   */
  public void setSendOnIncrease(boolean sendOnIncrease) {
    this.sendOnIncrease = sendOnIncrease;
  }

  /**
   * @return the threshold for sendOnIncrease
   */
  public int getThresholdSendOnIncrease() {
    return thresholdSendOnIncrease;
  }
  
  /**
   * @param thresholdSendOnIncrease the threshold for sendOnIncrease to set
   */
  public void setThresholdSendOnIncrease(int thresholdSendOnIncrease) {
    this.thresholdSendOnIncrease = thresholdSendOnIncrease;
  }
  
  /**
   * @return the sendOnDecrease
   */
  public boolean isSendOnDecrease() {
    return sendOnDecrease;
  }

  /**
   * @param sendOnDecrease the sendOnDecrease to set
   */
  public void setSendOnDecrease(boolean sendOnDecrease) {
    this.sendOnDecrease = sendOnDecrease;
  }

  /**
   * @return the threshold for sendOnDecrease
   */
  public int getThresholdSendOnDecrease() {
    return thresholdSendOnDecrease;
  }
  
  /**
   * @param thresholdSendOnDecrease the threshold for sendOnDecrease to set
   */
  public void setThresholdSendOnDecrease(int thresholdSendOnDecrease) {
    this.thresholdSendOnDecrease = thresholdSendOnDecrease;
  }

  /**
   * @return the sendOnAvailabilityChange
   */
  public boolean isSendOnAvailabilityChange() {
    return sendOnAvailabilityChange;
  }

  /**
   * @param sendOnAvailabilityChange the sendOnAvailabilityChange to set
   */
  public void setSendOnAvailabilityChange(boolean sendOnAvailabilityChange) {
    this.sendOnAvailabilityChange = sendOnAvailabilityChange;
  }

  /**
   * @return true if any of sendOnIncrease, sendOnDecrease or sendOnAvailabilityChange is set
   */
  public boolean isSendOnAnyChange() {
    // sendCyclic is not part of this check; cyclic sending is independent of change triggers.
    return sendOnIncrease || sendOnDecrease || sendOnAvailabilityChange;
  }
  
  /**
   * @return the minChangeInterval
   */
  public int getMinChangeInterval() {
    return minChangeInterval;
  }

  /**
   * @param minChangeInterval the minChangeInterval to set
   */
  public void setMinChangeInterval(int minChangeInterval) {
    this.minChangeInterval = minChangeInterval;
  }

  /**
   * @return the sendCyclic
   */
  public boolean isSendCyclic() {
    return sendCyclic;
  }

  /**
   * @param sendCyclic the sendCyclic to set
   */
  public void setSendCyclic(boolean sendCyclic) {
    this.sendCyclic = sendCyclic;
  }

  /**
   * @return the cycleInterval
   */
  public int getCycleInterval() {
    return cycleInterval;
  }

  /**
   * @param cycleInterval the cycleInterval to set
   */
  public void setCycleInterval(int cycleInterval) {
    this.cycleInterval = cycleInterval;
  }

  /**
   * @return the bookToWms
   */
  public boolean isBookToWms() {
    return bookToWms;
  }

  /**
   * @param bookToWms the bookToWms to set
   */
  public void setBookToWms(boolean bookToWms) {
    this.bookToWms = bookToWms;
  }

}
