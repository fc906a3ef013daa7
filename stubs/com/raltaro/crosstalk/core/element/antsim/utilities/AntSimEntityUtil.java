// Stand-in for the outside library com.raltaro.crosstalk (not served by any registry): its AntSim entity setters,
// handed on to the simulation's own AntSimEntityUtil (same reflective setters).
package com.raltaro.crosstalk.core.element.antsim.utilities;

import com.dalmelix.simulation.core.Entity;

public final class AntSimEntityUtil {

	private AntSimEntityUtil() {
	}

	public static void setMechanicalName(Entity entity, String mechanicalName) {
		com.dalmelix.simulation.importer.crosstalk.AntSimEntityUtil.setMechanicalName(entity, mechanicalName);
	}

	public static void setAnnouncementPoint(Entity entity, boolean isAnnouncementPoint) {
		com.dalmelix.simulation.importer.crosstalk.AntSimEntityUtil.setAnnouncementPoint(entity, isAnnouncementPoint);
	}

	public static void setDestinationPoint(Entity entity, boolean isDestinationPoint) {
		com.dalmelix.simulation.importer.crosstalk.AntSimEntityUtil.setDestinationPoint(entity, isDestinationPoint);
	}

	public static void setInformationPoint(Entity entity, boolean isInformationPoint) {
		com.dalmelix.simulation.importer.crosstalk.AntSimEntityUtil.setInformationPoint(entity, isInformationPoint);
	}

	public static void setHostName(Entity entity, boolean overwrite) {
		com.dalmelix.simulation.importer.crosstalk.AntSimEntityUtil.setHostName(entity, overwrite);
	}
}
