// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

public class SdxpCsLuLimitStructure {
	private Integer luMinimumLength;
	private Integer luMaximumLength;
	private Integer luMinimumWidth;
	private Integer luMaximumWidth;
	private Integer luMinimumHeight;
	private Integer luMaximumHeight;
	private Integer luMinimumWeight;
	private Integer luMaximumWeight;
	public Integer getLuMinimumLength() { return luMinimumLength; }
	public void setLuMinimumLength(Integer luMinimumLength) { this.luMinimumLength = luMinimumLength; }
	public Integer getLuMaximumLength() { return luMaximumLength; }
	public void setLuMaximumLength(Integer luMaximumLength) { this.luMaximumLength = luMaximumLength; }
	public Integer getLuMinimumWidth() { return luMinimumWidth; }
	public void setLuMinimumWidth(Integer luMinimumWidth) { this.luMinimumWidth = luMinimumWidth; }
	public Integer getLuMaximumWidth() { return luMaximumWidth; }
	public void setLuMaximumWidth(Integer luMaximumWidth) { this.luMaximumWidth = luMaximumWidth; }
	public Integer getLuMinimumHeight() { return luMinimumHeight; }
	public void setLuMinimumHeight(Integer luMinimumHeight) { this.luMinimumHeight = luMinimumHeight; }
	public Integer getLuMaximumHeight() { return luMaximumHeight; }
	public void setLuMaximumHeight(Integer luMaximumHeight) { this.luMaximumHeight = luMaximumHeight; }
	public Integer getLuMinimumWeight() { return luMinimumWeight; }
	public void setLuMinimumWeight(Integer luMinimumWeight) { this.luMinimumWeight = luMinimumWeight; }
	public Integer getLuMaximumWeight() { return luMaximumWeight; }
	public void setLuMaximumWeight(Integer luMaximumWeight) { this.luMaximumWeight = luMaximumWeight; }
}
