/*
 * Receives SDXP telegrams for an entity known by an id and an alias id; onTelegram for the older
 * telegram type is deprecated.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.telegrams.Telegram;
import com.obtedor.socif.sdxp.SdxpTelegram;

public interface ISdxpTelegramHandler {

	String getId();
	String getAliasId();

	void onSdxpTelegram(SdxpTelegram telegram);

	@Deprecated
	void onTelegram(Telegram telegram);
}
