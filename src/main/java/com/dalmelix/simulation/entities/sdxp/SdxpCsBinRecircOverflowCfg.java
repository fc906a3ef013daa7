/*
 * Holds one overflow setting keyed by a reporting point name, with the same minimum loop count and
 * two obstruction timeouts as the handling-direction record. Besides the property fields it adds a
 * static list of field names and a constructor that takes all four values in the same order. There
 * is no logic beyond accessors, a shallow clone and toString. Jackson type info is turned off, so
 * instances are written without a type id.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

@Deprecated
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class SdxpCsBinRecircOverflowCfg implements Serializable, Cloneable {
  private static final long serialVersionUID = 1L;

  @StringProperty(allowEmpty = false, allowedProvider = "sdxpReportingPoints", allowOther = true, tooltip = "PES: Reporting Point for which this config is used.<br>At least one of timeouts should be a value >= 0")
  private String reportingPointName;

  @PropertyTooltip("PES: number of recirculations the LU has to have already taken to use this configuration when the LU should go to the handling direction")
  @IntegerProperty(min = 1, max = 999999)
  private int minLoopCounter;

  @PropertyTooltip("PES: LU wait time in milliseconds until overflow direction is taken if handling direction is obstructed.<br>Enter -1 to disable this check.")
  @IntegerProperty(min = -1, max = 999999)
  private int obstructionTimeout;

  @PropertyTooltip("PES: LU wait time in milliseconds until overflow direction is taken if a next LU arrives and would also be forced to wait.<br>Enter -1 to disable this check.")
  @IntegerProperty(min = -1, max = 999999)
  private int obstructionTimeoutNextLu;

  /**
   * Each call returns a new array, so a caller may change it freely. The order matches the
   * parameters of the four-argument constructor, and the two must change together if a field is
   * added or moved.
   */
  public static String[] getFieldNames() {
    return new String[]{"reportingPointName", "minLoopCounter", "obstructionTimeout", "obstructionTimeoutNextLu"};
  }

  /**
   * With this constructor the name stays null and every int field stays 0 until the setters are
   * called.
   */
  public SdxpCsBinRecircOverflowCfg() {
  }

  /**
   * The arguments are stored as given, with no range check against the property annotations.
   */
  public SdxpCsBinRecircOverflowCfg(String reportingPointName, int minLoopCounter, int obstructionTimeout, int obstructionTimeoutNextLu) {
    this.reportingPointName = reportingPointName;
    this.minLoopCounter = minLoopCounter;
    this.obstructionTimeout = obstructionTimeout;
    this.obstructionTimeoutNextLu = obstructionTimeoutNextLu;
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    // The copy is shallow, which is enough because the fields are ints and an immutable String.
    return super.clone();
  }

  public String getReportingPointName() {
    return reportingPointName;
  }

  public void setReportingPointName(String reportingPointName) {
    this.reportingPointName = reportingPointName;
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
    // This produces, for example, "[RPName=RP1 loopCount=3 timeout=2000 timeoutNextLu=-1]".
    StringBuilder sb = new StringBuilder("[");
    sb.append("RPName=").append(reportingPointName);
    sb.append(" loopCount=").append(minLoopCounter);
    sb.append(" timeout=").append(obstructionTimeout);
    sb.append(" timeoutNextLu=").append(obstructionTimeoutNextLu);
    sb.append("]");
    return sb.toString();
  }
}
