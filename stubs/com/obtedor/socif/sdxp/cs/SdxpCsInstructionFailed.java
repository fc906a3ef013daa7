// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import com.obtedor.socif.sdxp.SdxpTelegram;

public class SdxpCsInstructionFailed extends SdxpTelegram {
	public SdxpCsInstructionFailed() { super("INFAIL"); }
	private Integer failedTelegramNo;
	private String reportingPointMark;
	private String communicationPointMark;
	private String luIdentifier;
	private String failReason;
	public Integer getFailedTelegramNo() { return failedTelegramNo; }
	public void setFailedTelegramNo(Integer failedTelegramNo) { this.failedTelegramNo = failedTelegramNo; }
	public String getReportingPointMark() { return reportingPointMark; }
	public void setReportingPointMark(String reportingPointMark) { this.reportingPointMark = reportingPointMark; }
	public String getCommunicationPointMark() { return communicationPointMark; }
	public void setCommunicationPointMark(String communicationPointMark) { this.communicationPointMark = communicationPointMark; }
	public String getLuIdentifier() { return luIdentifier; }
	public void setLuIdentifier(String luIdentifier) { this.luIdentifier = luIdentifier; }
	public String getFailReason() { return failReason; }
	public void setFailReason(String failReason) { this.failReason = failReason; }
}
