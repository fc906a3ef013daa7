// Stand-in for the outside library com.raltaro.cuby (not served by any registry): an order of a shuttle (type, x, side, depth, TU).
package com.raltaro.cuby.communication.messages.shuttle;

import com.raltaro.cuby.Side;
import com.raltaro.cuby.communication.Wire;

public class ShuttleOrder {
	private OrderType orderType;
	private int x;
	private Side side;
	private int depth;
	private String tuId;

	public static Builder builder(ShuttleOrder order) {
		Builder b = new Builder();
		b.o.orderType = order.orderType;
		b.o.x = order.x;
		b.o.side = order.side;
		b.o.depth = order.depth;
		b.o.tuId = order.tuId;
		return b;
	}

	public OrderType getOrderType() {
		return orderType;
	}

	public int getX() {
		return x;
	}

	public Side getSide() {
		return side;
	}

	public int getDepth() {
		return depth;
	}

	public String getTuId() {
		return tuId;
	}

	static void write(Wire.Out o, ShuttleOrder order) {
		if (order == null) {
			o.u8(0);
		} else {
			o.en(order.orderType).u16(order.x).side(order.side).u8(order.depth).str(order.tuId);
		}
	}

	static ShuttleOrder read(Wire.In in) {
		OrderType type = in.en(OrderType.class);
		if (type == null) {
			return null;
		}
		ShuttleOrder order = new ShuttleOrder();
		order.orderType = type;
		order.x = in.u16();
		order.side = in.side();
		order.depth = in.u8();
		order.tuId = in.str();
		return order;
	}

	@Override
	public String toString() {
		return orderType + " x=" + x + " side=" + side + " depth=" + depth + " tu=" + tuId;
	}

	public static class Builder {
		private final ShuttleOrder o = new ShuttleOrder();

		private Builder type(OrderType type) {
			o.orderType = type;
			return this;
		}

		public Builder get() {
			return type(OrderType.GET);
		}

		public Builder put() {
			return type(OrderType.PUT);
		}

		public Builder move() {
			return type(OrderType.MOVE);
		}

		public Builder pair() {
			return type(OrderType.PAIR);
		}

		public Builder depth(int depth) {
			o.depth = depth;
			return this;
		}

		public Builder side(Side side) {
			o.side = side;
			return this;
		}

		public Builder x(int x) {
			o.x = x;
			return this;
		}

		/** Sets the TU of a get or put order, which completes it. */
		public ShuttleOrder tuId(String tuId) {
			o.tuId = tuId;
			return o;
		}

		public ShuttleOrder build() {
			return o;
		}
	}
}
