// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import com.obtedor.socif.sdxp.SdxpTelegram;
import java.util.ArrayList;
import java.util.List;

public class SdxpCsPlantVariableParameterRequest extends SdxpTelegram {
	public SdxpCsPlantVariableParameterRequest() { super("PVPREQ"); }
	private List<String> plantVariables = new ArrayList<>();
	public List<String> getPlantVariables() { return plantVariables; }
	public void setPlantVariables(List<String> plantVariables) { this.plantVariables = plantVariables; }
}
