// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import com.obtedor.socif.sdxp.SdxpTelegram;

public class SdxpCsParameterChangeMarkSetAcknowledgment extends SdxpTelegram {
	public SdxpCsParameterChangeMarkSetAcknowledgment() { super("PCMSET_ACK"); }
	private String locationParameterChangeMark;
	private String fillLevelParameterChangeMark;
	public String getLocationParameterChangeMark() { return locationParameterChangeMark; }
	public void setLocationParameterChangeMark(String locationParameterChangeMark) { this.locationParameterChangeMark = locationParameterChangeMark; }
	public String getFillLevelParameterChangeMark() { return fillLevelParameterChangeMark; }
	public void setFillLevelParameterChangeMark(String fillLevelParameterChangeMark) { this.fillLevelParameterChangeMark = fillLevelParameterChangeMark; }
}
