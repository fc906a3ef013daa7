// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import java.util.LinkedHashMap;
import java.util.Map;

public class SdxpCsActionStructure {
	private String action;
	private Map<String,String> actionParameters = new LinkedHashMap<>();
	public String getAction() { return action; }
	public void setAction(String action) { this.action = action; }
	public Map<String,String> getActionParameters() { return actionParameters; }
	public void setActionParameters(Map<String,String> actionParameters) { this.actionParameters = actionParameters; }
	public void addActionParameter(String key, String value) { actionParameters.put(key, value); }
	public String getActionParameter(String name) { return actionParameters.get(name); }
}
