// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SdxpCsReportingPointInfo extends SdxpTelWithSequenceForAcknowledgment {
	public SdxpCsReportingPointInfo() { super("RPINFO"); }
	private String luIdentifierInfo;
	private SdxpCsLuInfoStructure luInformation;
	private String luOrientation;
	private String luInstructionAvailableOrNotNeeded;
	private Integer tailbackInfo;
	private List<String> missedReportingPoints = new ArrayList<>();
	private Set<String> obstructedDirections = new LinkedHashSet<>();
	private Map<String,String> actionResults = new LinkedHashMap<>();
	private Map<String,String> reportingPointProjectValues = new LinkedHashMap<>();
	private Map<String,String> furtherIdentifiersOnReportingPoint = new LinkedHashMap<>();
	private String reportingPointMark;
	private String luIdentifier;
	public String getLuIdentifierInfo() { return luIdentifierInfo; }
	public void setLuIdentifierInfo(String luIdentifierInfo) { this.luIdentifierInfo = luIdentifierInfo; }
	public SdxpCsLuInfoStructure getLuInformation() { return luInformation; }
	public void setLuInformation(SdxpCsLuInfoStructure luInformation) { this.luInformation = luInformation; }
	public String getLuOrientation() { return luOrientation; }
	public void setLuOrientation(String luOrientation) { this.luOrientation = luOrientation; }
	public String getLuInstructionAvailableOrNotNeeded() { return luInstructionAvailableOrNotNeeded; }
	public void setLuInstructionAvailableOrNotNeeded(String luInstructionAvailableOrNotNeeded) { this.luInstructionAvailableOrNotNeeded = luInstructionAvailableOrNotNeeded; }
	public Integer getTailbackInfo() { return tailbackInfo; }
	public void setTailbackInfo(Integer tailbackInfo) { this.tailbackInfo = tailbackInfo; }
	public List<String> getMissedReportingPoints() { return missedReportingPoints; }
	public void setMissedReportingPoints(List<String> missedReportingPoints) { this.missedReportingPoints = missedReportingPoints; }
	public Set<String> getObstructedDirections() { return obstructedDirections; }
	public void setObstructedDirections(Set<String> obstructedDirections) { this.obstructedDirections = obstructedDirections; }
	public Map<String,String> getActionResults() { return actionResults; }
	public void setActionResults(Map<String,String> actionResults) { this.actionResults = actionResults; }
	public Map<String,String> getReportingPointProjectValues() { return reportingPointProjectValues; }
	public void setReportingPointProjectValues(Map<String,String> reportingPointProjectValues) { this.reportingPointProjectValues = reportingPointProjectValues; }
	public Map<String,String> getFurtherIdentifiersOnReportingPoint() { return furtherIdentifiersOnReportingPoint; }
	public void setFurtherIdentifiersOnReportingPoint(Map<String,String> furtherIdentifiersOnReportingPoint) { this.furtherIdentifiersOnReportingPoint = furtherIdentifiersOnReportingPoint; }
	public String getReportingPointMark() { return reportingPointMark; }
	public void setReportingPointMark(String reportingPointMark) { this.reportingPointMark = reportingPointMark; }
	public String getLuIdentifier() { return luIdentifier; }
	public void setLuIdentifier(String luIdentifier) { this.luIdentifier = luIdentifier; }
}
