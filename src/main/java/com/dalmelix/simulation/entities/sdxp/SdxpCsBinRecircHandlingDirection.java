/*
 * Holds one handling-direction setting: a direction name, a minimum loop count and two obstruction
 * timeouts, each declared as an editable property whose annotations give its range and tooltip.
 * Jackson type info is turned off, so it is written as a plain object with no type id. The class
 * has no logic beyond accessors, a shallow clone and a compact toString.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

@Deprecated
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class SdxpCsBinRecircHandlingDirection implements Serializable, Cloneable {
  private static final long serialVersionUID = 1L;

  /**
   * The annotation rejects an empty name. Its tooltip asks that at least one of the two timeouts
   * be 0 or more, but the setters below do not check this.
   */
  @StringProperty(allowEmpty = false, tooltip = "PES: overflow direction in case of obstruction.<br>At least one of timeouts should be a value >= 0")
  private String handlingDirectionName;

  @PropertyTooltip("PES: number of recirculations the LU has to have already taken to use this configuration when the LU should go to the handling direction")
  @IntegerProperty(min = 1, max = 999999)
  private int minLoopCounter;

  @PropertyTooltip("PES: LU wait time in milliseconds until overflow direction is taken if handling direction is obstructed.<br>Enter -1 to disable this check.")
  @IntegerProperty(min = -1, max = 999999)
  private int obstructionTimeout;

  @PropertyTooltip("PES: LU wait time in milliseconds until overflow direction is taken if a next LU arrives and would also be forced to wait.<br>Enter -1 to disable this check.")
  @IntegerProperty(min = -1, max = 999999)
  private int obstructionTimeoutNextLu;

  @Override
  protected Object clone() throws CloneNotSupportedException {
    // Object.clone copies the fields one for one. That is enough here because the fields are ints
    // and an immutable String.
    return super.clone();
  }

  public String getHandlingDirectionName() {
    return handlingDirectionName;
  }

  public void setHandlingDirectionName(String handlingDirectionName) {
    this.handlingDirectionName = handlingDirectionName;
  }

  public int getMinLoopCounter() {
    return minLoopCounter;
  }

  public void setMinLoopCounter(int minLoopCounter) {
    this.minLoopCounter = minLoopCounter;
  }

  public int getObstructionTimeout() {
    return obstructionTimeout;
  }

  public void setObstructionTimeout(int obstructionTimeout) {
    this.obstructionTimeout = obstructionTimeout;
  }

  public int getObstructionTimeoutNextLu() {
    return obstructionTimeoutNextLu;
  }

  public void setObstructionTimeoutNextLu(int obstructionTimeoutNextLu) {
    this.obstructionTimeoutNextLu = obstructionTimeoutNextLu;
  }

  @Override
  public String toString() {
    // This produces, for example, "[name=A loopCount=2 timeout=-1 timeoutNextLu=500]". A null name
    // is appended as the text "null".
    StringBuilder sb = new StringBuilder("[");
    sb.append("name=").append(handlingDirectionName);
    sb.append(" loopCount=").append(minLoopCounter);
    sb.append(" timeout=").append(obstructionTimeout);
    sb.append(" timeoutNextLu=").append(obstructionTimeoutNextLu);
    sb.append("]");
    return sb.toString();
  }
}
