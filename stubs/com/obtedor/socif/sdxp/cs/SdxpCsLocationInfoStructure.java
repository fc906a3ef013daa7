// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SdxpCsLocationInfoStructure {
	private String sourceLocation;
	private List<String> destinationLocations = new ArrayList<>();
	private Integer faultAreaIndex;
	private Boolean ableToStop;
	private Boolean reportingPoint;
	private Boolean reportingPointDirection;
	private Boolean pointOfInterest;
	private Boolean actionPoint;
	private Boolean externalLocation;
	private Boolean segmentInfo;
	private Boolean segmentRequest;
	private Set<String> actionsForReportingPoint = new LinkedHashSet<>();
	private Set<String> actionsForActionPoint = new LinkedHashSet<>();
	public String getSourceLocation() { return sourceLocation; }
	public void setSourceLocation(String sourceLocation) { this.sourceLocation = sourceLocation; }
	public List<String> getDestinationLocations() { return destinationLocations; }
	public void setDestinationLocations(List<String> destinationLocations) { this.destinationLocations = destinationLocations; }
	public void addDestinationLocation(String value) { destinationLocations.add(value); }
	public Integer getFaultAreaIndex() { return faultAreaIndex; }
	public void setFaultAreaIndex(Integer faultAreaIndex) { this.faultAreaIndex = faultAreaIndex; }
	public Boolean getAbleToStop() { return ableToStop; }
	public void setAbleToStop(Boolean ableToStop) { this.ableToStop = ableToStop; }
	public Boolean getReportingPoint() { return reportingPoint; }
	public void setReportingPoint(Boolean reportingPoint) { this.reportingPoint = reportingPoint; }
	public Boolean getReportingPointDirection() { return reportingPointDirection; }
	public void setReportingPointDirection(Boolean reportingPointDirection) { this.reportingPointDirection = reportingPointDirection; }
	public Boolean getPointOfInterest() { return pointOfInterest; }
	public void setPointOfInterest(Boolean pointOfInterest) { this.pointOfInterest = pointOfInterest; }
	public Boolean getActionPoint() { return actionPoint; }
	public void setActionPoint(Boolean actionPoint) { this.actionPoint = actionPoint; }
	public Boolean getExternalLocation() { return externalLocation; }
	public void setExternalLocation(Boolean externalLocation) { this.externalLocation = externalLocation; }
	public Boolean getSegmentInfo() { return segmentInfo; }
	public void setSegmentInfo(Boolean segmentInfo) { this.segmentInfo = segmentInfo; }
	public Boolean getSegmentRequest() { return segmentRequest; }
	public void setSegmentRequest(Boolean segmentRequest) { this.segmentRequest = segmentRequest; }
	public Set<String> getActionsForReportingPoint() { return actionsForReportingPoint; }
	public void setActionsForReportingPoint(Set<String> actionsForReportingPoint) { this.actionsForReportingPoint = actionsForReportingPoint; }
	public void addActionForReportingPoint(String value) { actionsForReportingPoint.add(value); }
	public Set<String> getActionsForActionPoint() { return actionsForActionPoint; }
	public void setActionsForActionPoint(Set<String> actionsForActionPoint) { this.actionsForActionPoint = actionsForActionPoint; }
}
