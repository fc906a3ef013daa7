// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.base;

import com.obtedor.socif.sdxp.SdxpTelegram;

public class SdxpConnectionInitializationRequest extends SdxpTelegram {
	public SdxpConnectionInitializationRequest() { super("COIREQ"); }
	private String reason;
	public String getReason() { return reason; }
	public void setReason(String reason) { this.reason = reason; }
}
