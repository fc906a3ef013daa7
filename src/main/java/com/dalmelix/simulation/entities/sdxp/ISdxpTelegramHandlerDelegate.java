package com.dalmelix.simulation.entities.sdxp;

import com.obtedor.socif.sdxp.SdxpTelegram;

/**
 * Lets a helper take telegrams before the owning handler does.
 */
public interface ISdxpTelegramHandlerDelegate {

	/**
	 * @return true if telegram was consumed, false if elsewhere will
	 */
	boolean onSdxpTelegram(SdxpTelegram telegram);
}
