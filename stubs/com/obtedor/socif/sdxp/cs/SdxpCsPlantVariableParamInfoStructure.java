// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

public class SdxpCsPlantVariableParamInfoStructure {
	private String variableName;
	private String informationDirection;
	private Integer tcpConnectionNumber;
	public String getVariableName() { return variableName; }
	public void setVariableName(String variableName) { this.variableName = variableName; }
	public String getInformationDirection() { return informationDirection; }
	public void setInformationDirection(String informationDirection) { this.informationDirection = informationDirection; }
	public Integer getTcpConnectionNumber() { return tcpConnectionNumber; }
	public void setTcpConnectionNumber(Integer tcpConnectionNumber) { this.tcpConnectionNumber = tcpConnectionNumber; }
}
