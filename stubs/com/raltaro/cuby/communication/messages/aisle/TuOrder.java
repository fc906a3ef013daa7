// Stand-in for the outside library com.raltaro.cuby (not served by any registry): the job of a lifter fork on one side.
package com.raltaro.cuby.communication.messages.aisle;

import com.raltaro.cuby.Side;

public class TuOrder {
	final LifterOrderType orderType;
	final Side side;
	final String tuId;

	TuOrder(LifterOrderType orderType, Side side, String tuId) {
		this.orderType = orderType;
		this.side = side;
		this.tuId = tuId;
	}

	public LifterOrderType getOrderType() {
		return orderType;
	}

	public Side getSide() {
		return side;
	}

	public String getTuId() {
		return tuId;
	}

	@Override
	public String toString() {
		return orderType + " side=" + side + " tu=" + tuId;
	}
}
