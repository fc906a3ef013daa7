// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import com.obtedor.socif.sdxp.SdxpTelegram;

public class SdxpCsLuInfoSet extends SdxpTelegram {
	public SdxpCsLuInfoSet() { super("LUISET"); }
	private String luIdentifier;
	private Boolean luUnknown;
	private SdxpCsLuInfoStructure luInformation;
	public String getLuIdentifier() { return luIdentifier; }
	public void setLuIdentifier(String luIdentifier) { this.luIdentifier = luIdentifier; }
	public Boolean getLuUnknown() { return luUnknown; }
	public void setLuUnknown(Boolean luUnknown) { this.luUnknown = luUnknown; }
	public SdxpCsLuInfoStructure getLuInformation() { return luInformation; }
	public void setLuInformation(SdxpCsLuInfoStructure luInformation) { this.luInformation = luInformation; }
}
