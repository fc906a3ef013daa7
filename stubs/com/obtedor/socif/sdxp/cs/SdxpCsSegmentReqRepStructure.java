// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

public class SdxpCsSegmentReqRepStructure {
	private Integer segmentStart;
	private Integer segmentEnd;
	private String luIdentifier;
	public Integer getSegmentStart() { return segmentStart; }
	public void setSegmentStart(Integer segmentStart) { this.segmentStart = segmentStart; }
	public Integer getSegmentEnd() { return segmentEnd; }
	public void setSegmentEnd(Integer segmentEnd) { this.segmentEnd = segmentEnd; }
	public String getLuIdentifier() { return luIdentifier; }
	public void setLuIdentifier(String luIdentifier) { this.luIdentifier = luIdentifier; }
}
