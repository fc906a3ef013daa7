// Stand-in for the outside library com.raltaro.cuby (not served by any registry): codec of CalibrationResultRequestMessage.
package com.raltaro.cuby.communication.messageprocessor.shuttle;

import com.raltaro.cuby.communication.Wire;
import com.raltaro.cuby.communication.messages.shuttle.CalibrationResultRequestMessage;

public class CalibrationResultRequestMessageProcessor extends MessageProcessor {
	public CalibrationResultRequestMessageProcessor(int version) {
		super(version, Wire.CALIBRATION_REQUEST, 2, CalibrationResultRequestMessage.class, CalibrationResultRequestMessage::new);
	}
}
