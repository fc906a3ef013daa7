// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import com.obtedor.socif.sdxp.SdxpTelegram;

public class SdxpCsLocationParameterInfo extends SdxpTelegram {
	public SdxpCsLocationParameterInfo() { super("LOPINF"); }
	private String location;
	private Integer tcpConnectionNumber;
	private SdxpCsReportingPointParamStructure reportingPointParameter;
	private SdxpCsDirectionParamStructure directionParameter;
	private SdxpCsPointOfInterestParamStructure pointOfInterestParameter;
	private SdxpCsSegmentPointParamStructure segmentPointParameter;
	private String changeMark;
	private Integer telegramPart;
	private Boolean telegramComplete;
	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }
	public Integer getTcpConnectionNumber() { return tcpConnectionNumber; }
	public void setTcpConnectionNumber(Integer tcpConnectionNumber) { this.tcpConnectionNumber = tcpConnectionNumber; }
	public SdxpCsReportingPointParamStructure getReportingPointParameter() { return reportingPointParameter; }
	public void setReportingPointParameter(SdxpCsReportingPointParamStructure reportingPointParameter) { this.reportingPointParameter = reportingPointParameter; }
	public SdxpCsDirectionParamStructure getDirectionParameter() { return directionParameter; }
	public void setDirectionParameter(SdxpCsDirectionParamStructure directionParameter) { this.directionParameter = directionParameter; }
	public SdxpCsPointOfInterestParamStructure getPointOfInterestParameter() { return pointOfInterestParameter; }
	public void setPointOfInterestParameter(SdxpCsPointOfInterestParamStructure pointOfInterestParameter) { this.pointOfInterestParameter = pointOfInterestParameter; }
	public SdxpCsSegmentPointParamStructure getSegmentPointParameter() { return segmentPointParameter; }
	public void setSegmentPointParameter(SdxpCsSegmentPointParamStructure segmentPointParameter) { this.segmentPointParameter = segmentPointParameter; }
	public String getChangeMark() { return changeMark; }
	public void setChangeMark(String changeMark) { this.changeMark = changeMark; }
	public Integer getTelegramPart() { return telegramPart; }
	public void setTelegramPart(Integer telegramPart) { this.telegramPart = telegramPart; }
	public Boolean getTelegramComplete() { return telegramComplete; }
	public void setTelegramComplete(Boolean telegramComplete) { this.telegramComplete = telegramComplete; }
}
