// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import com.obtedor.socif.sdxp.SdxpTelegram;
import java.util.ArrayList;
import java.util.List;

public class SdxpCsPlantVariableInfoAcknowledgment extends SdxpTelegram {
	public SdxpCsPlantVariableInfoAcknowledgment() { super("PLVINF_ACK"); }
	private List<SdxpCsPlantVariableAckStructure> plantVariableAcknowledgments = new ArrayList<>();
	public List<SdxpCsPlantVariableAckStructure> getPlantVariableAcknowledgments() { return plantVariableAcknowledgments; }
	public void setPlantVariableAcknowledgments(List<SdxpCsPlantVariableAckStructure> plantVariableAcknowledgments) { this.plantVariableAcknowledgments = plantVariableAcknowledgments; }
	public void addPlantVariableAcknowledgment(SdxpCsPlantVariableAckStructure value) { plantVariableAcknowledgments.add(value); }
}
