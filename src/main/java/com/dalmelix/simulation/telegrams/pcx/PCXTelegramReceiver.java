/*
 * Callback for a telegram that arrives as a raw string on a named connection.
 */
package com.dalmelix.simulation.telegrams.pcx;

import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnectionType;

public interface PCXTelegramReceiver {
	public void receiveTelegram(String connectionId, String telegramPayload, PCXConnectionType pcxConnectionType);
}
