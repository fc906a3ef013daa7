// Stand-in for the outside library com.raltaro.cuby (not served by any registry): the server asks for the status of an aisle or one of its lifters.
package com.raltaro.cuby.communication.messages.aisle;

import com.raltaro.cuby.communication.Wire;

public class AisleStatusRequestMessage extends TTMessage {
	private int lifterId;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Builder<?> getBuilder() {
		return new Builder(new AisleStatusRequestMessage());
	}

	/** 0 when the aisle itself is asked. */
	public int getLifterId() {
		return lifterId;
	}

	@Override
	void writeBody(Wire.Out o) {
		o.u8(lifterId);
	}

	@Override
	void readBody(Wire.In in) {
		lifterId = in.u8();
	}

	public static class Builder<B extends Builder<B>> extends TTMessage.Builder<AisleStatusRequestMessage, B> {
		Builder(AisleStatusRequestMessage m) {
			super(m);
		}

		public B lifterId(int lifterId) {
			m.lifterId = lifterId;
			return self();
		}
	}
}
