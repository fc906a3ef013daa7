// Stand-in for the outside library com.raltaro.cuby (not served by any registry): the server relays the state of the shuttle of one level.
package com.raltaro.cuby.communication.messages.aisle;

import com.raltaro.cuby.communication.Wire;

public class AisleShuttleStatusMessage extends TTMessage {
	private Integer level;
	private AisleShuttleState shuttleState;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Builder<?> getBuilder() {
		return new Builder(new AisleShuttleStatusMessage());
	}

	public Integer getLevel() {
		return level;
	}

	public AisleShuttleState getShuttleState() {
		return shuttleState;
	}

	@Override
	void writeBody(Wire.Out o) {
		o.opt16(level).en(shuttleState);
	}

	@Override
	void readBody(Wire.In in) {
		level = in.opt16();
		shuttleState = in.en(AisleShuttleState.class);
	}

	public static class Builder<B extends Builder<B>> extends TTMessage.Builder<AisleShuttleStatusMessage, B> {
		Builder(AisleShuttleStatusMessage m) {
			super(m);
		}

		public B level(Integer level) {
			m.level = level;
			return self();
		}

		public B shuttleState(AisleShuttleState state) {
			m.shuttleState = state;
			return self();
		}
	}
}
