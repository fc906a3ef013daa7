// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

public class SdxpCsLuInfo extends SdxpTelWithSequenceForAcknowledgment {
	public SdxpCsLuInfo() { super("LUINFO"); }
	private String luIdentifier;
	private SdxpCsLuInfoStructure luInformation;
	public String getLuIdentifier() { return luIdentifier; }
	public void setLuIdentifier(String luIdentifier) { this.luIdentifier = luIdentifier; }
	public SdxpCsLuInfoStructure getLuInformation() { return luInformation; }
	public void setLuInformation(SdxpCsLuInfoStructure luInformation) { this.luInformation = luInformation; }
}
