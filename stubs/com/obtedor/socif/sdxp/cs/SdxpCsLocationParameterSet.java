// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

public class SdxpCsLocationParameterSet extends SdxpTelWithSequenceForAcknowledgment {
	public SdxpCsLocationParameterSet() { super("LOPSET"); }
	private SdxpCsReportingPointParamStructure reportingPointParameter;
	private SdxpCsDirectionParamStructure directionParameter;
	private SdxpCsPointOfInterestParamStructure pointOfInterestParameter;
	private SdxpCsSegmentPointParamStructure segmentPointParameter;
	private String location;
	public SdxpCsReportingPointParamStructure getReportingPointParameter() { return reportingPointParameter; }
	public void setReportingPointParameter(SdxpCsReportingPointParamStructure reportingPointParameter) { this.reportingPointParameter = reportingPointParameter; }
	public SdxpCsDirectionParamStructure getDirectionParameter() { return directionParameter; }
	public void setDirectionParameter(SdxpCsDirectionParamStructure directionParameter) { this.directionParameter = directionParameter; }
	public SdxpCsPointOfInterestParamStructure getPointOfInterestParameter() { return pointOfInterestParameter; }
	public void setPointOfInterestParameter(SdxpCsPointOfInterestParamStructure pointOfInterestParameter) { this.pointOfInterestParameter = pointOfInterestParameter; }
	public SdxpCsSegmentPointParamStructure getSegmentPointParameter() { return segmentPointParameter; }
	public void setSegmentPointParameter(SdxpCsSegmentPointParamStructure segmentPointParameter) { this.segmentPointParameter = segmentPointParameter; }
	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }
}
