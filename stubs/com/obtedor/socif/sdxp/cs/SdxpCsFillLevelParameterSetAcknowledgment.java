// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

public class SdxpCsFillLevelParameterSetAcknowledgment extends SdxpTelWithAcknowledgmentSequence {
	public SdxpCsFillLevelParameterSetAcknowledgment() { super("FLPSET_ACK"); }
	private String fillLevelArea;
	private String fillLevelLocation;
	private String failReason;
	public String getFillLevelArea() { return fillLevelArea; }
	public void setFillLevelArea(String fillLevelArea) { this.fillLevelArea = fillLevelArea; }
	public String getFillLevelLocation() { return fillLevelLocation; }
	public void setFillLevelLocation(String fillLevelLocation) { this.fillLevelLocation = fillLevelLocation; }
	public String getFailReason() { return failReason; }
	public void setFailReason(String failReason) { this.failReason = failReason; }
}
