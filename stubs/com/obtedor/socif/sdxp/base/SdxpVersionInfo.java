// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.base;

import com.obtedor.socif.sdxp.SdxpTelegram;
import java.util.ArrayList;
import java.util.List;

public class SdxpVersionInfo extends SdxpTelegram {
	public SdxpVersionInfo() { super("VERINF"); }
	private List<SdxpVersionInfoStructure> versionInfos = new ArrayList<>();
	public List<SdxpVersionInfoStructure> getVersionInfos() { return versionInfos; }
	public void setVersionInfos(List<SdxpVersionInfoStructure> versionInfos) { this.versionInfos = versionInfos; }
	public void addVersionInfo(SdxpVersionInfoStructure value) { versionInfos.add(value); }
}
