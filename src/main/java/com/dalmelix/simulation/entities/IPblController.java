package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.telegrams.Telegram;

/**
 * Interface for the connectors PBL-Controller.
 */
public interface IPblController {

	/**
	 * Sends a WMSTelegram to the WMS
	 *
	 * @param wmsTelegram The telegram that shall be sent to WMS over PBL
	 */
	public void sendTelegram(Telegram wmsTelegram);

}
