// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

public class SdxpCsLuDisappeared extends SdxpTelWithSequenceForAcknowledgment {
	public SdxpCsLuDisappeared() { super("LUDISA"); }
	private String communicationPointMark;
	private String luIdentifier;
	private String disappearReason;
	private String disappearLocation;
	public String getCommunicationPointMark() { return communicationPointMark; }
	public void setCommunicationPointMark(String communicationPointMark) { this.communicationPointMark = communicationPointMark; }
	public String getLuIdentifier() { return luIdentifier; }
	public void setLuIdentifier(String luIdentifier) { this.luIdentifier = luIdentifier; }
	public String getDisappearReason() { return disappearReason; }
	public void setDisappearReason(String disappearReason) { this.disappearReason = disappearReason; }
	public String getDisappearLocation() { return disappearLocation; }
	public void setDisappearLocation(String disappearLocation) { this.disappearLocation = disappearLocation; }
}
