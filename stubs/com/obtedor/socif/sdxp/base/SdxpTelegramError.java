// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.base;

import com.obtedor.socif.sdxp.SdxpTelegram;

public class SdxpTelegramError extends SdxpTelegram {
	public SdxpTelegramError() { super("TELERR"); }
	private String errorReason;
	private String erroneousReceivedTelegram;
	public String getErrorReason() { return errorReason; }
	public void setErrorReason(String errorReason) { this.errorReason = errorReason; }
	public String getErroneousReceivedTelegram() { return erroneousReceivedTelegram; }
	public void setErroneousReceivedTelegram(String erroneousReceivedTelegram) { this.erroneousReceivedTelegram = erroneousReceivedTelegram; }
}
