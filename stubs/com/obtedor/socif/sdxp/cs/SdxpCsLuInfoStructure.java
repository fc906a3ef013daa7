// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import java.util.LinkedHashMap;
import java.util.Map;

public class SdxpCsLuInfoStructure {
	private String luType;
	private String luStyle;
	private Integer luLength;
	private Integer luWidth;
	private Integer luHeight;
	private Integer luWeight;
	private SdxpCsLuErrorStructure luErrors;
	private Map<String,String> furtherIdentifiersOnLu = new LinkedHashMap<>();
	private Map<String,String> luProjectValues = new LinkedHashMap<>();
	public String getLuType() { return luType; }
	public void setLuType(String luType) { this.luType = luType; }
	public String getLuStyle() { return luStyle; }
	public void setLuStyle(String luStyle) { this.luStyle = luStyle; }
	public Integer getLuLength() { return luLength; }
	public void setLuLength(Integer luLength) { this.luLength = luLength; }
	public Integer getLuWidth() { return luWidth; }
	public void setLuWidth(Integer luWidth) { this.luWidth = luWidth; }
	public Integer getLuHeight() { return luHeight; }
	public void setLuHeight(Integer luHeight) { this.luHeight = luHeight; }
	public Integer getLuWeight() { return luWeight; }
	public void setLuWeight(Integer luWeight) { this.luWeight = luWeight; }
	public SdxpCsLuErrorStructure getLuErrors() { return luErrors; }
	public void setLuErrors(SdxpCsLuErrorStructure luErrors) { this.luErrors = luErrors; }
	public Map<String,String> getFurtherIdentifiersOnLu() { return furtherIdentifiersOnLu; }
	public void setFurtherIdentifiersOnLu(Map<String,String> furtherIdentifiersOnLu) { this.furtherIdentifiersOnLu = furtherIdentifiersOnLu; }
	public void addFurtherIdentifierOnLu(String key, String value) { furtherIdentifiersOnLu.put(key, value); }
	public Map<String,String> getLuProjectValues() { return luProjectValues; }
	public void setLuProjectValues(Map<String,String> luProjectValues) { this.luProjectValues = luProjectValues; }
	public void addLuProjectValue(String key, String value) { luProjectValues.put(key, value); }
	public String getLuProjectValue(String name) { return luProjectValues.get(name); }
	public void removeLuProjectValue(String name) { luProjectValues.remove(name); }
}
