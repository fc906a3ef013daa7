// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import com.obtedor.socif.sdxp.SdxpTelegram;
import java.util.ArrayList;
import java.util.List;

public class SdxpCsPlantVariableInfo extends SdxpTelegram {
	public SdxpCsPlantVariableInfo() { super("PLVINF"); }
	private List<SdxpCsPlantVariableStructure> plantVariables = new ArrayList<>();
	public List<SdxpCsPlantVariableStructure> getPlantVariables() { return plantVariables; }
	public void setPlantVariables(List<SdxpCsPlantVariableStructure> plantVariables) { this.plantVariables = plantVariables; }
	public void addPlantVariable(SdxpCsPlantVariableStructure value) { plantVariables.add(value); }
}
