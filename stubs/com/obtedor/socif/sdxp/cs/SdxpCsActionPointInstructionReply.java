// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import java.util.LinkedHashMap;
import java.util.Map;

public class SdxpCsActionPointInstructionReply extends SdxpTelWithAcknowledgmentSequence {
	public SdxpCsActionPointInstructionReply() { super("APIREP"); }
	private String actionPointMark;
	private String luIdentifier;
	private Map<String,String> actionResults = new LinkedHashMap<>();
	private Map<String,String> actionPointProjectValues = new LinkedHashMap<>();
	public String getActionPointMark() { return actionPointMark; }
	public void setActionPointMark(String actionPointMark) { this.actionPointMark = actionPointMark; }
	public String getLuIdentifier() { return luIdentifier; }
	public void setLuIdentifier(String luIdentifier) { this.luIdentifier = luIdentifier; }
	public Map<String,String> getActionResults() { return actionResults; }
	public void setActionResults(Map<String,String> actionResults) { this.actionResults = actionResults; }
	public void addActionResult(String key, String value) { actionResults.put(key, value); }
	public Map<String,String> getActionPointProjectValues() { return actionPointProjectValues; }
	public void setActionPointProjectValues(Map<String,String> actionPointProjectValues) { this.actionPointProjectValues = actionPointProjectValues; }
}
