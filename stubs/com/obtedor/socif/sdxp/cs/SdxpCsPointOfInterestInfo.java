// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import java.util.LinkedHashMap;
import java.util.Map;

public class SdxpCsPointOfInterestInfo extends SdxpTelWithSequenceForAcknowledgment {
	public SdxpCsPointOfInterestInfo() { super("POIINF"); }
	private String reportingPointMark;
	private String currentDirection;
	private String luIdentifierInfo;
	private SdxpCsLuInfoStructure luInformation;
	private Map<String,String> pointOfInterestProjectValues = new LinkedHashMap<>();
	private String pointOfInterestMark;
	private String luIdentifier;
	public String getReportingPointMark() { return reportingPointMark; }
	public void setReportingPointMark(String reportingPointMark) { this.reportingPointMark = reportingPointMark; }
	public String getCurrentDirection() { return currentDirection; }
	public void setCurrentDirection(String currentDirection) { this.currentDirection = currentDirection; }
	public String getLuIdentifierInfo() { return luIdentifierInfo; }
	public void setLuIdentifierInfo(String luIdentifierInfo) { this.luIdentifierInfo = luIdentifierInfo; }
	public SdxpCsLuInfoStructure getLuInformation() { return luInformation; }
	public void setLuInformation(SdxpCsLuInfoStructure luInformation) { this.luInformation = luInformation; }
	public Map<String,String> getPointOfInterestProjectValues() { return pointOfInterestProjectValues; }
	public void setPointOfInterestProjectValues(Map<String,String> pointOfInterestProjectValues) { this.pointOfInterestProjectValues = pointOfInterestProjectValues; }
	public String getPointOfInterestMark() { return pointOfInterestMark; }
	public void setPointOfInterestMark(String pointOfInterestMark) { this.pointOfInterestMark = pointOfInterestMark; }
	public String getLuIdentifier() { return luIdentifier; }
	public void setLuIdentifier(String luIdentifier) { this.luIdentifier = luIdentifier; }
}
