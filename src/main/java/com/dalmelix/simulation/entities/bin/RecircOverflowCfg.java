/*
 * Stores one overflow rule for a reporting point as a serializable, cloneable bean. It holds the
 * point's name, the loop count from which the rule applies, and two obstruction timeouts. Each
 * value is editable as a property within its annotated range, and the bean is written to JSON
 * without type info. getFieldNames lists the four property names in declaration order for callers
 * that address the fields by name.
 */
package com.dalmelix.simulation.entities.bin;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

/**
 * Overflow configuration for a reporting point: defines after how many recirculations and which
 * obstruction timeouts an lu takes the overflow direction instead of the handling direction.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class RecircOverflowCfg implements Serializable, Cloneable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Must not be left empty when edited, though names other than those from the provider are
	 * accepted.
	 */
	@StringProperty(allowEmpty = false, tooltip = "Reporting Point for which this config is used.<br>At least one of timeouts should be a value >= 0 (PCX: stationName)", allowedProvider = "recircReportingPointStationName", allowOther = true)
	private String reportingPointName;
	
	@PropertyTooltip("number of recirculations the LU has to have already taken to use this configuration when the LU should go to the handling direction")
	@IntegerProperty(min = 1, max=999999)
	private int minLoopCounter;
	
	/**
	 * Ranges from -1 to 999999, where -1 turns this check off. The PCX mode depends on how this
	 * value pairs with obstructionTimeoutNextLu; for instance, both at -1 gives stop mode.
	 */
	@PropertyTooltip("LU wait time in milliseconds until overflow direction is taken if handling direction is obstructed.<br>Enter -1 to disable this check. <br> PCX: <br> 0 + obstructionTimeOutNextLu -1 = over mode <br> -1 + obstructionTimeOutNextLu 0 = next mode<br> >0 + obstructionTimeOutNextLu -1 = timeout mode with obstructionTimeout in seconds<br> -1 + obstructionTimeOutNextLu -1 = stop mode")
	@IntegerProperty(min = -1, max=999999)
	private int obstructionTimeout;
	
	@PropertyTooltip("LU wait time in milliseconds until overflow direction is taken if a next LU arrives and would also be forced to wait.<br>Enter -1 to disable this check.<br> PCX: <br> -1 + obstructionTimeout 0 = over mode <br> 0 + obstructionTimeout -1 = next mode<br> -1 + obstructionTimeout >0 = timeout mode with obstructionTimeout in seconds<br> -1 + obstructionTimeout -1 = stop mode")
	@IntegerProperty(min = -1, max=999999)
	private int obstructionTimeoutNextLu;
	
	/**
	 * Leaves the name null and all three numbers at 0 until setters or a deserializer fill them.
	 */
	public RecircOverflowCfg() {
	}
	
	public RecircOverflowCfg(String reportingPointName, int minLoopCounter, int obstructionTimeout, int obstructionTimeoutNextLu) {
		super();
		this.reportingPointName = reportingPointName;
		this.minLoopCounter = minLoopCounter;
		this.obstructionTimeout = obstructionTimeout;
		this.obstructionTimeoutNextLu = obstructionTimeoutNextLu;
	}

	/**
	 * Returns a fresh array on each call, so callers may change it. The strings must match the
	 * field names, so renaming a field means editing this list too.
	 */
	public static String[] getFieldNames() {
		return new String[] {"reportingPointName", "minLoopCounter", "obstructionTimeout", "obstructionTimeoutNextLu"};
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
        // For example "[RPName=RP1 loopCount=2 timeout=-1 timeoutNextLu=0]".
        StringBuilder sb = new StringBuilder("[");
        sb.append("RPName=").append(reportingPointName);
        sb.append(" loopCount=").append(minLoopCounter);
        sb.append(" timeout=").append(obstructionTimeout);
        sb.append(" timeoutNextLu=").append(obstructionTimeoutNextLu);
        sb.append("]");
        return sb.toString();
    }
	
}
