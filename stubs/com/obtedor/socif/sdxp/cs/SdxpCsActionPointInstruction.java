// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import java.util.ArrayList;
import java.util.List;

public class SdxpCsActionPointInstruction extends SdxpTelWithSequenceForAcknowledgment {
	public SdxpCsActionPointInstruction() { super("APINST"); }
	private String actionPointMark;
	private String luIdentifier;
	private List<SdxpCsActionStructure> actions = new ArrayList<>();
	public String getActionPointMark() { return actionPointMark; }
	public void setActionPointMark(String actionPointMark) { this.actionPointMark = actionPointMark; }
	public String getLuIdentifier() { return luIdentifier; }
	public void setLuIdentifier(String luIdentifier) { this.luIdentifier = luIdentifier; }
	public List<SdxpCsActionStructure> getActions() { return actions; }
	public void setActions(List<SdxpCsActionStructure> actions) { this.actions = actions; }
	public void addAction(SdxpCsActionStructure value) { actions.add(value); }
	public void removeAction(SdxpCsActionStructure action) { actions.remove(action); }
}
