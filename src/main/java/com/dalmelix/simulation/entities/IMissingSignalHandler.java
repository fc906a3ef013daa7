/*
 * Callbacks for a missing storage or retrieval signal, each given a stop telegram.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.telegrams.Telegram;

public interface IMissingSignalHandler {

	public void onStorageSignalMissing(Telegram stopTelegram);

	public void onRetrievalSignalMissing(Telegram stopTelegram);

}
