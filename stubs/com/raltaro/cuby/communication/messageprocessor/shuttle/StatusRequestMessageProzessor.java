// Stand-in for the outside library com.raltaro.cuby (not served by any registry): codec of StatusRequestMessage.
package com.raltaro.cuby.communication.messageprocessor.shuttle;

import com.raltaro.cuby.communication.Wire;
import com.raltaro.cuby.communication.messages.shuttle.StatusRequestMessage;

public class StatusRequestMessageProzessor extends MessageProcessor {
	public StatusRequestMessageProzessor(int version) {
		super(version, Wire.STATUS_REQUEST, 1, StatusRequestMessage.class, StatusRequestMessage::new);
	}
}
