// Stand-in for the outside library com.raltaro.cuby (not served by any registry): a lifter order from the server, and its acknowledge from the lifter.
package com.raltaro.cuby.communication.messages.aisle;

import com.raltaro.cuby.communication.Wire;

import java.util.Map;

public class LifterOrderMessage extends TTMessage {
	private int lifterId;
	private int orderId;
	private LifterOrder<TuAckOrder> lifterOrder = new LifterOrder.Builder<TuAckOrder>(2).build();

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Builder<?> getBuilder() {
		return new Builder(new LifterOrderMessage());
	}

	public int getLifterId() {
		return lifterId;
	}

	public int getOrderId() {
		return orderId;
	}

	public LifterOrder<TuAckOrder> getLifterOrder() {
		return lifterOrder;
	}

	@Override
	void writeBody(Wire.Out o) {
		o.u8(lifterId).i32(orderId).u8(lifterOrder.getLhdAssociatedWithY()).u16(lifterOrder.getY()).u8(lifterOrder.getPlaces())
				.list(lifterOrder.getOrders().entries(), (w, e) -> {
					TuOrder t = e.getValue().getTuOrder();
					w.u8(e.getKey()).en(t.orderType).side(t.side).str(t.tuId).en(e.getValue().getAckType());
				});
	}

	@Override
	void readBody(Wire.In in) {
		lifterId = in.u8();
		orderId = in.i32();
		int lhd = in.u8();
		int y = in.u16();
		LifterOrder.Builder<TuAckOrder> b = new LifterOrder.Builder<TuAckOrder>(in.u8()).lhdAssociatedWithY(lhd, y);
		for (Map.Entry<Integer, TuAckOrder.Builder> e : in.list(r -> Map.entry(r.u8(), new TuAckOrder.Builder()
				.orderType(r.en(LifterOrderType.class)).side(r.side()).tuId(r.str()).ackType(r.en(AckType.class))))) {
			b.addTuOrder(e.getKey(), e.getValue());
		}
		lifterOrder = b.build();
	}

	public static class Builder<B extends Builder<B>> extends TTMessage.Builder<LifterOrderMessage, B> {
		Builder(LifterOrderMessage m) {
			super(m);
		}

		public B lifterId(int lifterId) {
			m.lifterId = lifterId;
			return self();
		}

		public B orderId(int orderId) {
			m.orderId = orderId;
			return self();
		}

		public B lifterOrder(LifterOrder<TuAckOrder> order) {
			m.lifterOrder = order;
			return self();
		}
	}
}
