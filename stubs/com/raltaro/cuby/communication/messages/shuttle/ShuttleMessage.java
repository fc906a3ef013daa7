// Stand-in for the outside library com.raltaro.cuby (not served by any registry): base of the shuttle messages.
package com.raltaro.cuby.communication.messages.shuttle;

import com.raltaro.cuby.communication.Wire;
import com.raltaro.cuby.communication.messages.AbstractMessage;

public abstract class ShuttleMessage extends AbstractMessage {
	ShuttleMessageHeader header = new ShuttleMessageHeader();

	public ShuttleMessageHeader getHeader() {
		return header;
	}

	public int getAisleId() {
		return header.getAisleId();
	}

	public int getLevelId() {
		return header.getLevelId();
	}

	public final void write(Wire.Out o) {
		o.u16(header.getAisleId()).u16(header.getLevelId()).bytes(header.getShuttleId());
		writeBody(o);
	}

	public final void read(Wire.In in) {
		header = ShuttleMessageHeader.getBuilder().aisleId(in.u16()).levelId(in.u16()).shuttleId(in.bytes()).build();
		readBody(in);
	}

	void writeBody(Wire.Out o) {
	}

	void readBody(Wire.In in) {
	}

	public static class Builder<M extends ShuttleMessage, B extends Builder<M, B>> {
		protected final M m;

		protected Builder(M m) {
			this.m = m;
		}

		@SuppressWarnings("unchecked")
		protected B self() {
			return (B) this;
		}

		public B header(ShuttleMessageHeader header) {
			((ShuttleMessage) m).header = header;
			return self();
		}

		public M build() {
			return m;
		}
	}
}
