// Stand-in for the outside library com.raltaro.cuby (not served by any registry): an aisle of the Cuby system.
package com.raltaro.cuby.config;

import java.util.ArrayList;
import java.util.List;

public class AisleConfig {
	private int id;
	private int connectionId;
	private int levels;
	private int maxX;
	private String schematicId;
	private Boolean maintenanceAffectsLevelBelowAccessLevel;
	private Lifters lifters;
	private MaintenanceAccess maintenanceAccess;
	private ShuttlelessLevels shuttlelessLevels;
	private AdditionalDoubleCycleExcludes additionalDoubleCycleExcludes;
	private BlockedLocations blockedLocations;
	private FlowRackLocations flowRackLocations;
	private InputConveyors inputConveyors;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getConnectionId() {
		return connectionId;
	}

	public void setConnectionId(int connectionId) {
		this.connectionId = connectionId;
	}

	public int getLevels() {
		return levels;
	}

	public void setLevels(int levels) {
		this.levels = levels;
	}

	public int getMaxX() {
		return maxX;
	}

	public void setMaxX(int maxX) {
		this.maxX = maxX;
	}

	public void setSchematicId(String schematicId) {
		this.schematicId = schematicId;
	}

	public void setMaintenanceAffectsLevelBelowAccessLevel(boolean affects) {
		this.maintenanceAffectsLevelBelowAccessLevel = affects;
	}

	/** Never null: an aisle without lifters has an empty list. */
	public Lifters getLifters() {
		if (lifters == null) {
			lifters = new Lifters();
		}
		return lifters;
	}

	public void setLifters(Lifters lifters) {
		this.lifters = lifters;
	}

	public void setMaintenanceAccess(MaintenanceAccess maintenanceAccess) {
		this.maintenanceAccess = maintenanceAccess;
	}

	public void setShuttlelessLevels(ShuttlelessLevels shuttlelessLevels) {
		this.shuttlelessLevels = shuttlelessLevels;
	}

	public void setAdditionalDoubleCycleExcludes(AdditionalDoubleCycleExcludes excludes) {
		this.additionalDoubleCycleExcludes = excludes;
	}

	public void setBlockedLocations(BlockedLocations blockedLocations) {
		this.blockedLocations = blockedLocations;
	}

	public void setFlowRackLocations(FlowRackLocations flowRackLocations) {
		this.flowRackLocations = flowRackLocations;
	}

	public void setInputConveyors(InputConveyors inputConveyors) {
		this.inputConveyors = inputConveyors;
	}

	public static class Lifters {
		private List<LifterConfig> lift;

		public List<LifterConfig> getLift() {
			if (lift == null) {
				lift = new ArrayList<>();
			}
			return lift;
		}
	}

	/** The levels with a maintenance access door. */
	public static class MaintenanceAccess {
		private List<Integer> level;

		public List<Integer> getLevel() {
			if (level == null) {
				level = new ArrayList<>();
			}
			return level;
		}
	}

	public static class ShuttlelessLevels {
		private List<Integer> level;

		public List<Integer> getLevel() {
			if (level == null) {
				level = new ArrayList<>();
			}
			return level;
		}
	}

	/** Upper levels excluded from double cycles. */
	public static class AdditionalDoubleCycleExcludes {
		private List<Integer> upperLevel;

		public List<Integer> getUpperLevel() {
			if (upperLevel == null) {
				upperLevel = new ArrayList<>();
			}
			return upperLevel;
		}
	}
}
