// Stand-in for the outside library com.raltaro.cuby (not served by any registry): codec of ShuttleUpdateMessage.
package com.raltaro.cuby.communication.messageprocessor.shuttle;

import com.raltaro.cuby.communication.Wire;
import com.raltaro.cuby.communication.messages.shuttle.ShuttleUpdateMessage;

public class ShuttleUpdateMessageProcessor extends MessageProcessor {
	public ShuttleUpdateMessageProcessor(int version) {
		super(version, Wire.SHUTTLE_UPDATE, 1, ShuttleUpdateMessage.class, ShuttleUpdateMessage::new);
	}
}
