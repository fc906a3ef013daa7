// Stand-in for the outside library com.raltaro.cuby (not served by any registry): codec of CalibrationResultMessage.
package com.raltaro.cuby.communication.messageprocessor.shuttle;

import com.raltaro.cuby.communication.Wire;
import com.raltaro.cuby.communication.messages.shuttle.CalibrationResultMessage;

public class CalibrationResultMessageProcessor extends MessageProcessor {
	public CalibrationResultMessageProcessor(int version) {
		super(version, Wire.CALIBRATION_RESULT, 2, CalibrationResultMessage.class, CalibrationResultMessage::new);
	}
}
