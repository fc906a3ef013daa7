// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.api;

import com.raltaro.wasoc.api.exception.SendTelegramException;
import com.raltaro.wasoc.api.state.WaSocConnectionState;
import com.raltaro.wasoc.api.telegram.OutboundTelegram;

/**
 * One configured socket connection (server or reconnecting client).
 */
public interface WaSocConnection {

	/**
	 * Queues the telegram; it is framed and written by the connection's send thread, after the
	 * link is up. Throws when the connection is stopped or disabled.
	 */
	void sendTelegramAsync(OutboundTelegram telegram) throws SendTelegramException;

	WaSocConnectionState getState();

	/** Opens the socket again (listen or connect) after {@link #disable()}. */
	void enable();

	/** Closes the socket and stops listening/reconnecting until {@link #enable()}. */
	void disable();

	/** Drops every telegram still waiting to be sent. */
	void clearSendQueue();
}
