// Stand-in for the outside library com.raltaro.cuby (not served by any registry): base of the aisle and lifter messages.
package com.raltaro.cuby.communication.messages.aisle;

import com.raltaro.cuby.communication.Wire;
import com.raltaro.cuby.communication.messages.AbstractMessage;

public abstract class TTMessage extends AbstractMessage {
	final TTHeader header = new TTHeader();
	int aisleId;

	public TTHeader getHeader() {
		return header;
	}

	public int getAisleId() {
		return aisleId;
	}

	/** A sender or receiver id left 0 in the message is written as the given default. */
	public final void write(Wire.Out o, int defaultSenderId, int defaultReceiverId) {
		o.u16(header.telegramSenderId != 0 ? header.telegramSenderId : defaultSenderId)
				.u16(header.telegramReceiverId != 0 ? header.telegramReceiverId : defaultReceiverId).u16(aisleId);
		writeBody(o);
	}

	public final void read(Wire.In in) {
		header.telegramSenderId = in.u16();
		header.telegramReceiverId = in.u16();
		aisleId = in.u16();
		readBody(in);
	}

	void writeBody(Wire.Out o) {
	}

	void readBody(Wire.In in) {
	}

	public static class Builder<M extends TTMessage, B extends Builder<M, B>> {
		protected final M m;

		protected Builder(M m) {
			this.m = m;
		}

		@SuppressWarnings("unchecked")
		protected B self() {
			return (B) this;
		}

		public B telegramSenderId(int id) {
			((TTMessage) m).header.telegramSenderId = id;
			return self();
		}

		public B telegramReceiverId(int id) {
			((TTMessage) m).header.telegramReceiverId = id;
			return self();
		}

		public B aisleId(int aisleId) {
			((TTMessage) m).aisleId = aisleId;
			return self();
		}

		public M build() {
			return m;
		}
	}
}
