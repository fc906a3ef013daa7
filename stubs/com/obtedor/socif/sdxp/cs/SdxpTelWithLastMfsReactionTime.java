// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import com.obtedor.socif.sdxp.SdxpTelegram;

public abstract class SdxpTelWithLastMfsReactionTime extends SdxpTelegram {
	protected SdxpTelWithLastMfsReactionTime(String function) { super(function); }
	private Integer lastMfsReactionTime;
	public Integer getLastMfsReactionTime() { return lastMfsReactionTime; }
	public void setLastMfsReactionTime(Integer lastMfsReactionTime) { this.lastMfsReactionTime = lastMfsReactionTime; }
}
