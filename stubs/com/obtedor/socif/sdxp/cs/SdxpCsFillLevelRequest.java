// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import com.obtedor.socif.sdxp.SdxpTelegram;
import java.util.ArrayList;
import java.util.List;

public class SdxpCsFillLevelRequest extends SdxpTelegram {
	public SdxpCsFillLevelRequest() { super("FILREQ"); }
	private List<String> fillLevelAreas = new ArrayList<>();
	private List<String> fillLevelLocations = new ArrayList<>();
	public List<String> getFillLevelAreas() { return fillLevelAreas; }
	public void setFillLevelAreas(List<String> fillLevelAreas) { this.fillLevelAreas = fillLevelAreas; }
	public List<String> getFillLevelLocations() { return fillLevelLocations; }
	public void setFillLevelLocations(List<String> fillLevelLocations) { this.fillLevelLocations = fillLevelLocations; }
	public boolean containsFillLevelAreas() { return !fillLevelAreas.isEmpty(); }
	public boolean containsFillLevelLocations() { return !fillLevelLocations.isEmpty(); }
}
