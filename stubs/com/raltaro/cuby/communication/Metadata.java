// Stand-in for the outside library com.raltaro.cuby (not served by any registry): the transport data a received message came with.
package com.raltaro.cuby.communication;

import com.raltaro.wasoc.api.telegram.InboundTelegram;

public class Metadata {
	private final InboundTelegram inboundTelegram;

	public Metadata(InboundTelegram inboundTelegram) {
		this.inboundTelegram = inboundTelegram;
	}

	public InboundTelegram getInboundTelegram() {
		return inboundTelegram;
	}
}
