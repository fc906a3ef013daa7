// Stand-in for the outside library com.raltaro.cuby (not served by any registry): codec of StatusMessage.
package com.raltaro.cuby.communication.messageprocessor.shuttle;

import com.raltaro.cuby.communication.Wire;
import com.raltaro.cuby.communication.messages.shuttle.StatusMessage;

public class StatusMessageProcessor extends MessageProcessor {
	public StatusMessageProcessor(int version) {
		super(version, Wire.STATUS, 1, StatusMessage.class, StatusMessage::new);
	}
}
