// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

public class SdxpCsPreInstructionStructure extends SdxpCsRpInstructionStructure {
	private String reportingPointMark;
	public String getReportingPointMark() { return reportingPointMark; }
	public void setReportingPointMark(String reportingPointMark) { this.reportingPointMark = reportingPointMark; }
}
