// Stand-in for the outside library com.raltaro.cuby (not served by any registry): a TU arrived on a lifter input conveyor.
package com.raltaro.cuby.communication.messages.aisle;

import com.raltaro.cuby.Side;
import com.raltaro.cuby.communication.Wire;

public class InputEventMessage extends TTMessage {
	private int lifterId;
	private int y;
	private Side side;
	private TuInfo barcode;
	private boolean noRead;
	private boolean noScan;
	private int tuOnInput;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Builder<?> getBuilder() {
		return new Builder(new InputEventMessage());
	}

	public int getLifterId() {
		return lifterId;
	}

	public int getY() {
		return y;
	}

	public Side getSide() {
		return side;
	}

	public TuInfo getBarcode() {
		return barcode;
	}

	public boolean isNoRead() {
		return noRead;
	}

	public boolean isNoScan() {
		return noScan;
	}

	public int getTuOnInput() {
		return tuOnInput;
	}

	@Override
	void writeBody(Wire.Out o) {
		o.u8(lifterId).u16(y).side(side).str(barcode == null ? null : barcode.getTuId()).bool(noRead).bool(noScan).u16(tuOnInput);
	}

	@Override
	void readBody(Wire.In in) {
		lifterId = in.u8();
		y = in.u16();
		side = in.side();
		barcode = TuInfo.getBuilder().tuId(in.str()).build();
		noRead = in.bool();
		noScan = in.bool();
		tuOnInput = in.u16();
	}

	public static class Builder<B extends Builder<B>> extends TTMessage.Builder<InputEventMessage, B> {
		Builder(InputEventMessage m) {
			super(m);
		}

		public B lifterId(int lifterId) {
			m.lifterId = lifterId;
			return self();
		}

		public B y(int y) {
			m.y = y;
			return self();
		}

		public B side(Side side) {
			m.side = side;
			return self();
		}

		public B barcode(TuInfo barcode) {
			m.barcode = barcode;
			return self();
		}

		public B noRead(boolean noRead) {
			m.noRead = noRead;
			return self();
		}

		public B noScan(boolean noScan) {
			m.noScan = noScan;
			return self();
		}

		public B tuOnInput(int count) {
			m.tuOnInput = count;
			return self();
		}
	}
}
