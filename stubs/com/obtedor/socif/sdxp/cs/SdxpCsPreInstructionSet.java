// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import java.util.ArrayList;
import java.util.List;

public class SdxpCsPreInstructionSet extends SdxpTelWithSequenceForAcknowledgment {
	public SdxpCsPreInstructionSet() { super("PRISET"); }
	private String luIdentifier;
	private SdxpCsLuInfoStructure luInformation;
	private List<SdxpCsPreInstructionStructure> preInstructions = new ArrayList<>();
	public String getLuIdentifier() { return luIdentifier; }
	public void setLuIdentifier(String luIdentifier) { this.luIdentifier = luIdentifier; }
	public SdxpCsLuInfoStructure getLuInformation() { return luInformation; }
	public void setLuInformation(SdxpCsLuInfoStructure luInformation) { this.luInformation = luInformation; }
	public List<SdxpCsPreInstructionStructure> getPreInstructions() { return preInstructions; }
	public void setPreInstructions(List<SdxpCsPreInstructionStructure> preInstructions) { this.preInstructions = preInstructions; }
	public void addPreInstruction(SdxpCsPreInstructionStructure value) { preInstructions.add(value); }
}
