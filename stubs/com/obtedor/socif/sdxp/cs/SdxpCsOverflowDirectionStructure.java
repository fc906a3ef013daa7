// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

public class SdxpCsOverflowDirectionStructure {
	private String directionMark;
	private Integer obstructionTimeout;
	private Integer obstructionTimeoutNextLu;
	public String getDirectionMark() { return directionMark; }
	public void setDirectionMark(String directionMark) { this.directionMark = directionMark; }
	public Integer getObstructionTimeout() { return obstructionTimeout; }
	public void setObstructionTimeout(Integer obstructionTimeout) { this.obstructionTimeout = obstructionTimeout; }
	public Integer getObstructionTimeoutNextLu() { return obstructionTimeoutNextLu; }
	public void setObstructionTimeoutNextLu(Integer obstructionTimeoutNextLu) { this.obstructionTimeoutNextLu = obstructionTimeoutNextLu; }
}
