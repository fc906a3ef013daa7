// Stand-in for the outside library com.raltaro.cuby (not served by any registry): codec of HealthStateRequestMessage.
package com.raltaro.cuby.communication.messageprocessor.shuttle;

import com.raltaro.cuby.communication.Wire;
import com.raltaro.cuby.communication.messages.shuttle.HealthStateRequestMessage;

public class HealthStateRequestMessageProcessor extends MessageProcessor {
	public HealthStateRequestMessageProcessor(int version) {
		super(version, Wire.HEALTH_REQUEST, 3, HealthStateRequestMessage.class, HealthStateRequestMessage::new);
	}
}
