// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

public class SdxpCsPlantVariableAckStructure {
	private String variableName;
	private Integer acknowledgmentSequence;
	private String failReason;
	public String getVariableName() { return variableName; }
	public void setVariableName(String variableName) { this.variableName = variableName; }
	public Integer getAcknowledgmentSequence() { return acknowledgmentSequence; }
	public void setAcknowledgmentSequence(Integer acknowledgmentSequence) { this.acknowledgmentSequence = acknowledgmentSequence; }
	public String getFailReason() { return failReason; }
	public void setFailReason(String failReason) { this.failReason = failReason; }
}
