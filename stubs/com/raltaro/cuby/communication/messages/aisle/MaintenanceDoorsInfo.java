// Stand-in for the outside library com.raltaro.cuby (not served by any registry): a set of maintenance doors (main door and access levels).
package com.raltaro.cuby.communication.messages.aisle;

import com.raltaro.cuby.communication.Wire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MaintenanceDoorsInfo {
	private boolean mainDoor;
	private final List<Integer> maintenanceLevels = new ArrayList<>();

	public boolean isMainDoor() {
		return mainDoor;
	}

	public List<Integer> getMaintenanceLevels() {
		return Collections.unmodifiableList(maintenanceLevels);
	}

	static void write(Wire.Out o, MaintenanceDoorsInfo info) {
		MaintenanceDoorsInfo i = info == null ? new MaintenanceDoorsInfo() : info;
		o.bool(i.mainDoor).list(i.maintenanceLevels, Wire.Out::u16);
	}

	static MaintenanceDoorsInfo read(Wire.In in) {
		MaintenanceDoorsInfo i = new MaintenanceDoorsInfo();
		i.mainDoor = in.bool();
		i.maintenanceLevels.addAll(in.list(Wire.In::u16));
		return i;
	}

	@Override
	public String toString() {
		return "mainDoor=" + mainDoor + " levels=" + maintenanceLevels;
	}

	public static class Builder {
		private final MaintenanceDoorsInfo i = new MaintenanceDoorsInfo();

		public Builder markMainDoor() {
			i.mainDoor = true;
			return this;
		}

		public Builder markMaintenanceLevel(Integer level) {
			i.maintenanceLevels.add(level);
			return this;
		}

		public MaintenanceDoorsInfo build() {
			return i;
		}
	}
}
