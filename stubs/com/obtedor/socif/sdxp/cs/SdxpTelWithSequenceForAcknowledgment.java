// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

public abstract class SdxpTelWithSequenceForAcknowledgment extends SdxpTelWithLastMfsReactionTime {
	protected SdxpTelWithSequenceForAcknowledgment(String function) { super(function); }
	private Integer sequenceForAcknowledgment;
	public Integer getSequenceForAcknowledgment() { return sequenceForAcknowledgment; }
	public void setSequenceForAcknowledgment(Integer sequenceForAcknowledgment) { this.sequenceForAcknowledgment = sequenceForAcknowledgment; }
}
