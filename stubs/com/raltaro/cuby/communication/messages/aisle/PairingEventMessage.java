// Stand-in for the outside library com.raltaro.cuby (not served by any registry): an aisle reports that a shuttle paired with a lifter.
package com.raltaro.cuby.communication.messages.aisle;

import com.raltaro.cuby.Side;
import com.raltaro.cuby.communication.Wire;

public class PairingEventMessage extends TTMessage {
	private int level;
	private int lifterId;
	private Side side;
	private int x;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Builder<?> getBuilder() {
		return new Builder(new PairingEventMessage());
	}

	public int getLevel() {
		return level;
	}

	public int getLifterId() {
		return lifterId;
	}

	public Side getSide() {
		return side;
	}

	public int getX() {
		return x;
	}

	@Override
	void writeBody(Wire.Out o) {
		o.u16(level).side(side);
		if (o.version == 0) {
			o.u16(x);
		} else {
			o.u8(lifterId);
		}
	}

	@Override
	void readBody(Wire.In in) {
		level = in.u16();
		side = in.side();
		if (in.version == 0) {
			x = in.u16();
		} else {
			lifterId = in.u8();
		}
	}

	public static class Builder<B extends Builder<B>> extends TTMessage.Builder<PairingEventMessage, B> {
		Builder(PairingEventMessage m) {
			super(m);
		}

		public B level(int level) {
			m.level = level;
			return self();
		}

		public B lifterId(int lifterId) {
			m.lifterId = lifterId;
			return self();
		}

		public B side(Side side) {
			m.side = side;
			return self();
		}

		public B x(int x) {
			m.x = x;
			return self();
		}
	}
}
