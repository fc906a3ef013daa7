// Stand-in for the outside library com.raltaro.cuby (not served by any registry): status of an aisle.
package com.raltaro.cuby.communication.messages.aisle;

import com.raltaro.cuby.communication.Wire;

public class AisleStatusMessage extends TTMessage {
	private int numberOfLevels;
	private int flags;
	private MaintenanceDoorsInfo pendingMaintenanceRequests;
	private MaintenanceDoorsInfo activeMaintenance;
	private MaintenanceDoorsInfo doorsOpened;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Builder<?> getBuilder() {
		return new Builder(new AisleStatusMessage());
	}

	public int getNumberOfLevels() {
		return numberOfLevels;
	}

	public boolean isWarningSignalOn() {
		return (flags & 1) != 0;
	}

	public boolean isPairingNotificationsEnabled() {
		return (flags & 2) != 0;
	}

	public boolean isLifterShuttleLightBarrierBreached() {
		return (flags & 4) != 0;
	}

	public MaintenanceDoorsInfo getPendingMaintenanceRequests() {
		return pendingMaintenanceRequests;
	}

	public MaintenanceDoorsInfo getActiveMaintenance() {
		return activeMaintenance;
	}

	public MaintenanceDoorsInfo getDoorsOpened() {
		return doorsOpened;
	}

	@Override
	void writeBody(Wire.Out o) {
		o.u16(numberOfLevels).u8(flags);
		if (o.version >= 2) {
			MaintenanceDoorsInfo.write(o, pendingMaintenanceRequests);
			MaintenanceDoorsInfo.write(o, activeMaintenance);
			MaintenanceDoorsInfo.write(o, doorsOpened);
		}
	}

	@Override
	void readBody(Wire.In in) {
		numberOfLevels = in.u16();
		flags = in.u8();
		if (in.version >= 2) {
			pendingMaintenanceRequests = MaintenanceDoorsInfo.read(in);
			activeMaintenance = MaintenanceDoorsInfo.read(in);
			doorsOpened = MaintenanceDoorsInfo.read(in);
		}
	}

	public static class Builder<B extends Builder<B>> extends TTMessage.Builder<AisleStatusMessage, B> {
		Builder(AisleStatusMessage m) {
			super(m);
		}

		public B numberOfLevels(int levels) {
			m.numberOfLevels = levels;
			return self();
		}

		public B warningSignalOn() {
			m.flags |= 1;
			return self();
		}

		public B pairingNotificationsEnabled() {
			m.flags |= 2;
			return self();
		}

		public B lifterShuttleLightBarrierBreached() {
			m.flags |= 4;
			return self();
		}

		public B pendingMaintenanceRequests(MaintenanceDoorsInfo info) {
			m.pendingMaintenanceRequests = info;
			return self();
		}

		public B activeMaintenance(MaintenanceDoorsInfo info) {
			m.activeMaintenance = info;
			return self();
		}

		public B doorsOpened(MaintenanceDoorsInfo info) {
			m.doorsOpened = info;
			return self();
		}
	}
}
