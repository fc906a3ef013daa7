// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

public class SdxpCsReportingPointLeaveAcknowledgment extends SdxpTelWithAcknowledgmentSequence {
	public SdxpCsReportingPointLeaveAcknowledgment() { super("RPLEAV_ACK"); }
	private String reportingPointMark;
	private String directionMark;
	private String luIdentifier;
	public String getReportingPointMark() { return reportingPointMark; }
	public void setReportingPointMark(String reportingPointMark) { this.reportingPointMark = reportingPointMark; }
	public String getDirectionMark() { return directionMark; }
	public void setDirectionMark(String directionMark) { this.directionMark = directionMark; }
	public String getLuIdentifier() { return luIdentifier; }
	public void setLuIdentifier(String luIdentifier) { this.luIdentifier = luIdentifier; }
}
