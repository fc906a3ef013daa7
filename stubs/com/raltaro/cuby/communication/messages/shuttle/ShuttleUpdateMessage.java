// Stand-in for the outside library com.raltaro.cuby (not served by any registry): the server tells a shuttle which firmware to run.
package com.raltaro.cuby.communication.messages.shuttle;

import com.raltaro.cuby.communication.Wire;

public class ShuttleUpdateMessage extends ShuttleMessage {
	private String firmwareVersion;

	@Override
	void writeBody(Wire.Out o) {
		o.str(firmwareVersion);
	}

	@Override
	void readBody(Wire.In in) {
		firmwareVersion = in.str();
	}
}
