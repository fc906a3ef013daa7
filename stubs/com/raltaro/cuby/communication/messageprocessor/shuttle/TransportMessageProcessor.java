// Stand-in for the outside library com.raltaro.cuby (not served by any registry): codec of OrderMessage.
package com.raltaro.cuby.communication.messageprocessor.shuttle;

import com.raltaro.cuby.communication.Wire;
import com.raltaro.cuby.communication.messages.shuttle.OrderMessage;

public class TransportMessageProcessor extends MessageProcessor {
	public TransportMessageProcessor(int version) {
		super(version, Wire.ORDER, 1, OrderMessage.class, OrderMessage::new);
	}
}
