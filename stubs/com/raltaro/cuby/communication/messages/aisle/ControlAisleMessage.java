// Stand-in for the outside library com.raltaro.cuby (not served by any registry): the server switches the warning signal and pairing notifications.
package com.raltaro.cuby.communication.messages.aisle;

import com.raltaro.cuby.communication.Wire;

public class ControlAisleMessage extends TTMessage {
	private int flags;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Builder<?> getBuilder() {
		return new Builder(new ControlAisleMessage());
	}

	public boolean isSwitchWarningSignalOn() {
		return (flags & 1) != 0;
	}

	public boolean isSwitchWarningSignalOff() {
		return (flags & 2) != 0;
	}

	public boolean isEnabledPairingNotifications() {
		return (flags & 4) != 0;
	}

	public boolean isDisabledPairingNotifications() {
		return (flags & 8) != 0;
	}

	@Override
	void writeBody(Wire.Out o) {
		o.u8(flags);
	}

	@Override
	void readBody(Wire.In in) {
		flags = in.u8();
	}

	public static class Builder<B extends Builder<B>> extends TTMessage.Builder<ControlAisleMessage, B> {
		Builder(ControlAisleMessage m) {
			super(m);
		}

		private B flag(int f) {
			m.flags |= f;
			return self();
		}

		public B switchWarningSignalOn() {
			return flag(1);
		}

		public B switchWarningSignalOff() {
			return flag(2);
		}

		public B enabledPairingNotifications() {
			return flag(4);
		}

		public B disabledPairingNotifications() {
			return flag(8);
		}
	}
}
