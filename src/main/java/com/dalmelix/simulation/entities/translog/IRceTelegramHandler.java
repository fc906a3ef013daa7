/*
 * Implemented by receivers of RCE telegrams, which ConnectorRce looks up by server address and
 * targets with events.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.telegrams.Telegram;
import com.obtedor.ocs.telegram.RceTelegramNORM;

public interface IRceTelegramHandler {
	@Deprecated
	// use onRceTelegram
	void onTelegram(Telegram telegram);

	void onRceTelegram(RceTelegramNORM telegram);

	public String getId();
}
