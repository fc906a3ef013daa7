// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

public class SdxpCsPointOfInterestInfoAcknowledgment extends SdxpTelWithAcknowledgmentSequence {
	public SdxpCsPointOfInterestInfoAcknowledgment() { super("POIINF_ACK"); }
	private String pointOfInterestMark;
	private String luIdentifier;
	public String getPointOfInterestMark() { return pointOfInterestMark; }
	public void setPointOfInterestMark(String pointOfInterestMark) { this.pointOfInterestMark = pointOfInterestMark; }
	public String getLuIdentifier() { return luIdentifier; }
	public void setLuIdentifier(String luIdentifier) { this.luIdentifier = luIdentifier; }
}
