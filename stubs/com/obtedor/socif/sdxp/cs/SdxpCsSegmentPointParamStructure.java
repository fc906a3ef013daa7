// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

public class SdxpCsSegmentPointParamStructure {
	private Integer requestRepeatTime;
	private Integer occupiedRepeatTime;
	private Integer emptyRepeatTime;
	public Integer getRequestRepeatTime() { return requestRepeatTime; }
	public void setRequestRepeatTime(Integer requestRepeatTime) { this.requestRepeatTime = requestRepeatTime; }
	public Integer getOccupiedRepeatTime() { return occupiedRepeatTime; }
	public void setOccupiedRepeatTime(Integer occupiedRepeatTime) { this.occupiedRepeatTime = occupiedRepeatTime; }
	public Integer getEmptyRepeatTime() { return emptyRepeatTime; }
	public void setEmptyRepeatTime(Integer emptyRepeatTime) { this.emptyRepeatTime = emptyRepeatTime; }
}
