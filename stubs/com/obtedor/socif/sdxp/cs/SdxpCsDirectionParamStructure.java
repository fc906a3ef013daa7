// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

public class SdxpCsDirectionParamStructure {
	private String expectedLeave;
	private String unexpectedLeave;
	private String unknownLeave;
	private Boolean deleteLuData;
	private Integer fallbackPriority;
	private Boolean leaveNeedAcknowledgment;
	private Integer reportingPointLeaveRepeatTime;
	private Boolean sendObstructed;
	public String getExpectedLeave() { return expectedLeave; }
	public void setExpectedLeave(String expectedLeave) { this.expectedLeave = expectedLeave; }
	public String getUnexpectedLeave() { return unexpectedLeave; }
	public void setUnexpectedLeave(String unexpectedLeave) { this.unexpectedLeave = unexpectedLeave; }
	public String getUnknownLeave() { return unknownLeave; }
	public void setUnknownLeave(String unknownLeave) { this.unknownLeave = unknownLeave; }
	public Boolean getDeleteLuData() { return deleteLuData; }
	public void setDeleteLuData(Boolean deleteLuData) { this.deleteLuData = deleteLuData; }
	public Integer getFallbackPriority() { return fallbackPriority; }
	public void setFallbackPriority(Integer fallbackPriority) { this.fallbackPriority = fallbackPriority; }
	public Boolean getLeaveNeedAcknowledgment() { return leaveNeedAcknowledgment; }
	public void setLeaveNeedAcknowledgment(Boolean leaveNeedAcknowledgment) { this.leaveNeedAcknowledgment = leaveNeedAcknowledgment; }
	public Integer getReportingPointLeaveRepeatTime() { return reportingPointLeaveRepeatTime; }
	public void setReportingPointLeaveRepeatTime(Integer reportingPointLeaveRepeatTime) { this.reportingPointLeaveRepeatTime = reportingPointLeaveRepeatTime; }
	public Boolean getSendObstructed() { return sendObstructed; }
	public void setSendObstructed(Boolean sendObstructed) { this.sendObstructed = sendObstructed; }
}
