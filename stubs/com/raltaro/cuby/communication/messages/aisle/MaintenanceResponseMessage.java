// Stand-in for the outside library com.raltaro.cuby (not served by any registry): the server grants access to maintenance doors.
package com.raltaro.cuby.communication.messages.aisle;

import com.raltaro.cuby.communication.Wire;

public class MaintenanceResponseMessage extends TTMessage {
	private MaintenanceDoorsInfo grantedAccess;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Builder<?> getBuilder() {
		return new Builder(new MaintenanceResponseMessage());
	}

	public MaintenanceDoorsInfo getGrantedAccess() {
		return grantedAccess;
	}

	@Override
	void writeBody(Wire.Out o) {
		MaintenanceDoorsInfo.write(o, grantedAccess);
	}

	@Override
	void readBody(Wire.In in) {
		grantedAccess = MaintenanceDoorsInfo.read(in);
	}

	public static class Builder<B extends Builder<B>> extends TTMessage.Builder<MaintenanceResponseMessage, B> {
		Builder(MaintenanceResponseMessage m) {
			super(m);
		}

		public B grantedAccess(MaintenanceDoorsInfo info) {
			m.grantedAccess = info;
			return self();
		}
	}
}
