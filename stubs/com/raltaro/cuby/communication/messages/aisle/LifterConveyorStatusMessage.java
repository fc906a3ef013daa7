// Stand-in for the outside library com.raltaro.cuby (not served by any registry): occupation of a lifter input or output conveyor on one level.
package com.raltaro.cuby.communication.messages.aisle;

import com.raltaro.cuby.Side;
import com.raltaro.cuby.aisle.ConveyorDirectionType;
import com.raltaro.cuby.communication.Wire;

public class LifterConveyorStatusMessage extends TTMessage {
	private int lifterId;
	private ConveyorDirectionType conveyorType;
	private int level;
	private Side side;
	private int inputOccupiedCount;
	private int outputFreeCount;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Builder<?> getBuilder() {
		return new Builder(new LifterConveyorStatusMessage());
	}

	public int getLifterId() {
		return lifterId;
	}

	public ConveyorDirectionType getConveyorType() {
		return conveyorType;
	}

	public int getLevel() {
		return level;
	}

	public Side getSide() {
		return side;
	}

	public int getInputOccupiedCount() {
		return inputOccupiedCount;
	}

	public int getOutputFreeCount() {
		return outputFreeCount;
	}

	@Override
	void writeBody(Wire.Out o) {
		o.u8(lifterId).en(conveyorType).u16(level).side(side).u16(inputOccupiedCount).u16(Math.max(0, outputFreeCount));
	}

	@Override
	void readBody(Wire.In in) {
		lifterId = in.u8();
		conveyorType = in.en(ConveyorDirectionType.class);
		level = in.u16();
		side = in.side();
		inputOccupiedCount = in.u16();
		outputFreeCount = in.u16();
	}

	public static class Builder<B extends Builder<B>> extends TTMessage.Builder<LifterConveyorStatusMessage, B> {
		Builder(LifterConveyorStatusMessage m) {
			super(m);
		}

		public B lifterId(int lifterId) {
			m.lifterId = lifterId;
			return self();
		}

		public B conveyorType(ConveyorDirectionType type) {
			m.conveyorType = type;
			return self();
		}

		public B level(int level) {
			m.level = level;
			return self();
		}

		public B side(Side side) {
			m.side = side;
			return self();
		}

		public B inputOccupiedCount(int count) {
			m.inputOccupiedCount = count;
			return self();
		}

		public B outputFreeCount(int count) {
			m.outputFreeCount = count;
			return self();
		}
	}
}
