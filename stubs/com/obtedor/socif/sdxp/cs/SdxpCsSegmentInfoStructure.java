// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

public class SdxpCsSegmentInfoStructure {
	private String luIdentifierInfo;
	private Integer segmentStart;
	private Integer segmentEnd;
	private Boolean available;
	private String luIdentifier;
	private String luOrientation;
	public String getLuIdentifierInfo() { return luIdentifierInfo; }
	public void setLuIdentifierInfo(String luIdentifierInfo) { this.luIdentifierInfo = luIdentifierInfo; }
	public Integer getSegmentStart() { return segmentStart; }
	public void setSegmentStart(Integer segmentStart) { this.segmentStart = segmentStart; }
	public Integer getSegmentEnd() { return segmentEnd; }
	public void setSegmentEnd(Integer segmentEnd) { this.segmentEnd = segmentEnd; }
	public Boolean getAvailable() { return available; }
	public void setAvailable(Boolean available) { this.available = available; }
	public String getLuIdentifier() { return luIdentifier; }
	public void setLuIdentifier(String luIdentifier) { this.luIdentifier = luIdentifier; }
	public String getLuOrientation() { return luOrientation; }
	public void setLuOrientation(String luOrientation) { this.luOrientation = luOrientation; }
}
