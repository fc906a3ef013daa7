// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import com.obtedor.socif.sdxp.SdxpTelegram;

public class SdxpCsParameterChangeMarkInfo extends SdxpTelegram {
	public SdxpCsParameterChangeMarkInfo() { super("PCMINF"); }
	private String locationInfoChangeMark;
	private String locationParameterChangeMark;
	private String fillLevelParameterChangeMark;
	private String plantVariableInfoChangeMark;
	public String getLocationInfoChangeMark() { return locationInfoChangeMark; }
	public void setLocationInfoChangeMark(String locationInfoChangeMark) { this.locationInfoChangeMark = locationInfoChangeMark; }
	public String getLocationParameterChangeMark() { return locationParameterChangeMark; }
	public void setLocationParameterChangeMark(String locationParameterChangeMark) { this.locationParameterChangeMark = locationParameterChangeMark; }
	public String getFillLevelParameterChangeMark() { return fillLevelParameterChangeMark; }
	public void setFillLevelParameterChangeMark(String fillLevelParameterChangeMark) { this.fillLevelParameterChangeMark = fillLevelParameterChangeMark; }
	public String getPlantVariableInfoChangeMark() { return plantVariableInfoChangeMark; }
	public void setPlantVariableInfoChangeMark(String plantVariableInfoChangeMark) { this.plantVariableInfoChangeMark = plantVariableInfoChangeMark; }
}
