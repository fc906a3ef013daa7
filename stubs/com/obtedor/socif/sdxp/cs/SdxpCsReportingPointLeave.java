// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import java.util.LinkedHashMap;
import java.util.Map;

public class SdxpCsReportingPointLeave extends SdxpTelWithSequenceForAcknowledgment {
	public SdxpCsReportingPointLeave() { super("RPLEAV"); }
	private String luIdentifierInfo;
	private SdxpCsLuInfoStructure luInformation;
	private String dischargeReason;
	private String transportExecution;
	private String reasonForFallback;
	private Map<String,String> actionResults = new LinkedHashMap<>();
	private Map<String,String> reportingPointProjectValues = new LinkedHashMap<>();
	private Map<String,String> furtherIdentifiersOnReportingPoint = new LinkedHashMap<>();
	private String reportingPointMark;
	private String directionMark;
	private String luIdentifier;
	public String getLuIdentifierInfo() { return luIdentifierInfo; }
	public void setLuIdentifierInfo(String luIdentifierInfo) { this.luIdentifierInfo = luIdentifierInfo; }
	public SdxpCsLuInfoStructure getLuInformation() { return luInformation; }
	public void setLuInformation(SdxpCsLuInfoStructure luInformation) { this.luInformation = luInformation; }
	public String getDischargeReason() { return dischargeReason; }
	public void setDischargeReason(String dischargeReason) { this.dischargeReason = dischargeReason; }
	public String getTransportExecution() { return transportExecution; }
	public void setTransportExecution(String transportExecution) { this.transportExecution = transportExecution; }
	public String getReasonForFallback() { return reasonForFallback; }
	public void setReasonForFallback(String reasonForFallback) { this.reasonForFallback = reasonForFallback; }
	public Map<String,String> getActionResults() { return actionResults; }
	public void setActionResults(Map<String,String> actionResults) { this.actionResults = actionResults; }
	public Map<String,String> getReportingPointProjectValues() { return reportingPointProjectValues; }
	public void setReportingPointProjectValues(Map<String,String> reportingPointProjectValues) { this.reportingPointProjectValues = reportingPointProjectValues; }
	public Map<String,String> getFurtherIdentifiersOnReportingPoint() { return furtherIdentifiersOnReportingPoint; }
	public void setFurtherIdentifiersOnReportingPoint(Map<String,String> furtherIdentifiersOnReportingPoint) { this.furtherIdentifiersOnReportingPoint = furtherIdentifiersOnReportingPoint; }
	public String getReportingPointMark() { return reportingPointMark; }
	public void setReportingPointMark(String reportingPointMark) { this.reportingPointMark = reportingPointMark; }
	public String getDirectionMark() { return directionMark; }
	public void setDirectionMark(String directionMark) { this.directionMark = directionMark; }
	public String getLuIdentifier() { return luIdentifier; }
	public void setLuIdentifier(String luIdentifier) { this.luIdentifier = luIdentifier; }
}
