// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

public class SdxpCsLuDisappearedAcknowledgment extends SdxpTelWithAcknowledgmentSequence {
	public SdxpCsLuDisappearedAcknowledgment() { super("LUDISA_ACK"); }
	private String communicationPointMark;
	private String luIdentifier;
	public String getCommunicationPointMark() { return communicationPointMark; }
	public void setCommunicationPointMark(String communicationPointMark) { this.communicationPointMark = communicationPointMark; }
	public String getLuIdentifier() { return luIdentifier; }
	public void setLuIdentifier(String luIdentifier) { this.luIdentifier = luIdentifier; }
}
