// Stand-in for the outside library com.raltaro.cuby (not served by any registry): a shuttle order from the server, and its acknowledge from the shuttle.
package com.raltaro.cuby.communication.messages.shuttle;

import com.raltaro.cuby.communication.Wire;

public class OrderMessage extends ShuttleMessage {
	private ShuttleOrder order;
	private AckType ackType;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Builder<?> getBuilder() {
		return new Builder(new OrderMessage());
	}

	public ShuttleOrder getOrder() {
		return order;
	}

	public AckType getACKType() {
		return ackType;
	}

	@Override
	void writeBody(Wire.Out o) {
		ShuttleOrder.write(o, order);
		o.en(ackType);
	}

	@Override
	void readBody(Wire.In in) {
		order = ShuttleOrder.read(in);
		ackType = in.en(AckType.class);
	}

	public static class Builder<B extends Builder<B>> extends ShuttleMessage.Builder<OrderMessage, B> {
		Builder(OrderMessage m) {
			super(m);
		}

		public B order(ShuttleOrder order) {
			m.order = order;
			return self();
		}

		public B ackType(AckType ackType) {
			m.ackType = ackType;
			return self();
		}
	}
}
