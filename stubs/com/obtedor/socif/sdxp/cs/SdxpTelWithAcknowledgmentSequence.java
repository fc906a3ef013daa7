// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import com.obtedor.socif.sdxp.SdxpTelegram;

public abstract class SdxpTelWithAcknowledgmentSequence extends SdxpTelegram {
	protected SdxpTelWithAcknowledgmentSequence(String function) { super(function); }
	private Integer acknowledgmentSequence;
	public Integer getAcknowledgmentSequence() { return acknowledgmentSequence; }
	public void setAcknowledgmentSequence(Integer acknowledgmentSequence) { this.acknowledgmentSequence = acknowledgmentSequence; }
}
