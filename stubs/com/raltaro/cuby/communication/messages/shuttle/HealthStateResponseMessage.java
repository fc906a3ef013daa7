// Stand-in for the outside library com.raltaro.cuby (not served by any registry): the health states of a shuttle.
package com.raltaro.cuby.communication.messages.shuttle;

import com.google.common.collect.ImmutableList;
import com.raltaro.cuby.communication.Wire;
import com.raltaro.cuby.shuttle.HealthState;

public class HealthStateResponseMessage extends ShuttleMessage {
	private ImmutableList<HealthState> healthStateList = ImmutableList.of();

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Builder<?> getBuilder() {
		return new Builder(new HealthStateResponseMessage());
	}

	public ImmutableList<HealthState> getHealthStateList() {
		return healthStateList;
	}

	@Override
	void writeBody(Wire.Out o) {
		o.list(healthStateList, (w, h) -> w.str(h.getName()).i32(h.getValue()).str(h.getUnit()).i32(h.getLimit()));
	}

	@Override
	void readBody(Wire.In in) {
		healthStateList = ImmutableList.copyOf(in.list(r -> new HealthState(r.str(), r.i32(), r.str(), r.i32())));
	}

	public static class Builder<B extends Builder<B>> extends ShuttleMessage.Builder<HealthStateResponseMessage, B> {
		Builder(HealthStateResponseMessage m) {
			super(m);
		}

		public B healthStateList(ImmutableList<HealthState> list) {
			m.healthStateList = list;
			return self();
		}
	}
}
