// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import java.util.ArrayList;
import java.util.List;

public class SdxpCsReportingPointInstructionReply extends SdxpTelWithAcknowledgmentSequence {
	public SdxpCsReportingPointInstructionReply() { super("RPIREP"); }
	private List<SdxpCsPreInstructionStructure> preInstructions = new ArrayList<>();
	private String reportingPointMark;
	private String luIdentifier;
	private String luOrientation;
	private SdxpCsLuInfoStructure luInformation;
	private SdxpCsRpInstructionStructure reportingPointInstruction;
	public List<SdxpCsPreInstructionStructure> getPreInstructions() { return preInstructions; }
	public void setPreInstructions(List<SdxpCsPreInstructionStructure> preInstructions) { this.preInstructions = preInstructions; }
	public void addPreInstruction(SdxpCsPreInstructionStructure value) { preInstructions.add(value); }
	public String getReportingPointMark() { return reportingPointMark; }
	public void setReportingPointMark(String reportingPointMark) { this.reportingPointMark = reportingPointMark; }
	public String getLuIdentifier() { return luIdentifier; }
	public void setLuIdentifier(String luIdentifier) { this.luIdentifier = luIdentifier; }
	public String getLuOrientation() { return luOrientation; }
	public void setLuOrientation(String luOrientation) { this.luOrientation = luOrientation; }
	public SdxpCsLuInfoStructure getLuInformation() { return luInformation; }
	public void setLuInformation(SdxpCsLuInfoStructure luInformation) { this.luInformation = luInformation; }
	public SdxpCsRpInstructionStructure getReportingPointInstruction() { return reportingPointInstruction; }
	public void setReportingPointInstruction(SdxpCsRpInstructionStructure reportingPointInstruction) { this.reportingPointInstruction = reportingPointInstruction; }
	public boolean containsPreInstructions() { return !preInstructions.isEmpty(); }
}
