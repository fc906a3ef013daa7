// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.api;

import com.raltaro.wasoc.api.telegram.InboundTelegram;

/**
 * Receives the data telegrams of a connection, one at a time per execution group. Returning true
 * confirms the telegram (protocols with acknowledgements then send the ack).
 */
public interface WaSocTelegramHandler {

	boolean handleTelegram(InboundTelegram telegram);
}
