// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

public class SdxpCsLocationParameterSetAcknowledgment extends SdxpTelWithAcknowledgmentSequence {
	public SdxpCsLocationParameterSetAcknowledgment() { super("LOPSET_ACK"); }
	private String location;
	private String failReason;
	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }
	public String getFailReason() { return failReason; }
	public void setFailReason(String failReason) { this.failReason = failReason; }
}
