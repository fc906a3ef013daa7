/*
 * Callback pair: one takes a received telegram, one an acknowledged hashcode.
 */
package com.obtedor.simulation.jsim.driver;

public interface TelegramHandler {
	
	public void receiveTelegram(JSimTelegram telegram);

	public void ackTelegram(String hashcode);
}
