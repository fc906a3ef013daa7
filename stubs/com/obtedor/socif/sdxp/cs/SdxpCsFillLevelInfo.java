// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import com.obtedor.socif.sdxp.SdxpTelegram;

public class SdxpCsFillLevelInfo extends SdxpTelegram {
	public SdxpCsFillLevelInfo() { super("FILINF"); }
	private String fillLevelArea;
	private String fillLevelLocation;
	private Boolean available;
	private Integer count;
	private Integer freeCapacity;
	private String unit;
	private String requestEventTimeStamp;
	public String getFillLevelArea() { return fillLevelArea; }
	public void setFillLevelArea(String fillLevelArea) { this.fillLevelArea = fillLevelArea; }
	public String getFillLevelLocation() { return fillLevelLocation; }
	public void setFillLevelLocation(String fillLevelLocation) { this.fillLevelLocation = fillLevelLocation; }
	public Boolean getAvailable() { return available; }
	public void setAvailable(Boolean available) { this.available = available; }
	public Integer getCount() { return count; }
	public void setCount(Integer count) { this.count = count; }
	public Integer getFreeCapacity() { return freeCapacity; }
	public void setFreeCapacity(Integer freeCapacity) { this.freeCapacity = freeCapacity; }
	public String getUnit() { return unit; }
	public void setUnit(String unit) { this.unit = unit; }
	public String getRequestEventTimeStamp() { return requestEventTimeStamp; }
	public void setRequestEventTimeStamp(String requestEventTimeStamp) { this.requestEventTimeStamp = requestEventTimeStamp; }
}
