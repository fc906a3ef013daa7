// Stand-in for the outside library com.raltaro.cuby (not served by any registry): codec of HealthStateResponseMessage.
package com.raltaro.cuby.communication.messageprocessor.shuttle;

import com.raltaro.cuby.communication.Wire;
import com.raltaro.cuby.communication.messages.shuttle.HealthStateResponseMessage;

public class HealthStateResponseMessageProcessor extends MessageProcessor {
	public HealthStateResponseMessageProcessor(int version) {
		super(version, Wire.HEALTH_RESPONSE, 3, HealthStateResponseMessage.class, HealthStateResponseMessage::new);
	}
}
