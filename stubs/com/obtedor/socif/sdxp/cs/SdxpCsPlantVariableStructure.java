// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

public class SdxpCsPlantVariableStructure {
	private String variableName;
	private String variableValue;
	private Integer sequenceForAcknowledgment;
	public String getVariableName() { return variableName; }
	public void setVariableName(String variableName) { this.variableName = variableName; }
	public String getVariableValue() { return variableValue; }
	public void setVariableValue(String variableValue) { this.variableValue = variableValue; }
	public Integer getSequenceForAcknowledgment() { return sequenceForAcknowledgment; }
	public void setSequenceForAcknowledgment(Integer sequenceForAcknowledgment) { this.sequenceForAcknowledgment = sequenceForAcknowledgment; }
}
