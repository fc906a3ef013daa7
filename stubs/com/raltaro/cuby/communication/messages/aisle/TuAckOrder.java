// Stand-in for the outside library com.raltaro.cuby (not served by any registry): a TU order with its acknowledge (null in orders from the server).
package com.raltaro.cuby.communication.messages.aisle;

import com.raltaro.cuby.Side;

public class TuAckOrder {
	private final TuOrder tuOrder;
	private final AckType ackType;

	TuAckOrder(TuOrder tuOrder, AckType ackType) {
		this.tuOrder = tuOrder;
		this.ackType = ackType;
	}

	public TuOrder getTuOrder() {
		return tuOrder;
	}

	public AckType getAckType() {
		return ackType;
	}

	public LifterOrderType getOrderType() {
		return tuOrder.getOrderType();
	}

	@Override
	public String toString() {
		return tuOrder + " ack=" + ackType;
	}

	public static class Builder implements LifterOrder.OrderBuilder<TuAckOrder> {
		private LifterOrderType orderType;
		private Side side;
		private String tuId;
		private AckType ackType;

		public Builder orderType(LifterOrderType orderType) {
			this.orderType = orderType;
			return this;
		}

		public Builder side(Side side) {
			this.side = side;
			return this;
		}

		public Builder tuId(String tuId) {
			this.tuId = tuId;
			return this;
		}

		public Builder ackType(AckType ackType) {
			this.ackType = ackType;
			return this;
		}

		@Override
		public TuAckOrder build() {
			return new TuAckOrder(new TuOrder(orderType, side, tuId), ackType);
		}
	}
}
