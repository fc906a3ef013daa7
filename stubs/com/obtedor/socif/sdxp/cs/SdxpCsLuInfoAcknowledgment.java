// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

public class SdxpCsLuInfoAcknowledgment extends SdxpTelWithAcknowledgmentSequence {
	public SdxpCsLuInfoAcknowledgment() { super("LUINFO_ACK"); }
	private String luIdentifier;
	public String getLuIdentifier() { return luIdentifier; }
	public void setLuIdentifier(String luIdentifier) { this.luIdentifier = luIdentifier; }
}
