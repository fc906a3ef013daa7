// Stand-in for the outside library com.raltaro.cuby (not served by any registry): the server tells a shuttle which firmware to run.
package com.raltaro.cuby.communication.messages.shuttle;

import com.raltaro.cuby.communication.Wire;

public class ShuttleUpdateMessage extends ShuttleMessage {
	private String firmwareVersion;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Builder<?> getBuilder() {
		return new Builder(new ShuttleUpdateMessage());
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	@Override
	void writeBody(Wire.Out o) {
		o.str(firmwareVersion);
	}

	@Override
	void readBody(Wire.In in) {
		firmwareVersion = in.str();
	}

	public static class Builder<B extends Builder<B>> extends ShuttleMessage.Builder<ShuttleUpdateMessage, B> {
		Builder(ShuttleUpdateMessage m) {
			super(m);
		}

		public B firmwareVersion(String version) {
			m.firmwareVersion = version;
			return self();
		}
	}
}
