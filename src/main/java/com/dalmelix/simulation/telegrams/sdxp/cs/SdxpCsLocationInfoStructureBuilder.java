/*
 * Builds a location info structure for a conveyor controller, writing only the fields that the
 * controller's CS major version supports.
 */
package com.dalmelix.simulation.telegrams.sdxp.cs;

import com.dalmelix.simulation.entities.sdxp.SdxpConveyorController;
import com.obtedor.socif.sdxp.cs.SdxpCsLocationInfoStructure;

public class SdxpCsLocationInfoStructureBuilder {

	private SdxpConveyorController controller;
	private SdxpCsLocationInfoStructure struct;

	public SdxpCsLocationInfoStructureBuilder(SdxpConveyorController controller) {
		this.controller = controller;
		struct = new SdxpCsLocationInfoStructure();
	}

	/**
	 * Only applied for major version 3 and above.
	 */
	public SdxpCsLocationInfoStructureBuilder setExternalLocation(Boolean externalLocation) {
		try {
			// For major versions below 3 the flag is dropped without any log, so a version 2
			// controller gets a structure with this field untouched.
			if (controller.getCsMajorVersion() >= 3) {
				struct.setExternalLocation(externalLocation);
			}
		} catch (Throwable e) {
			controller.logError("unable to build SdxpCsLocationInfoStructure version " + controller.getCsMajorVersion() + "!", e);
		}
		return this;
	}

	public SdxpCsLocationInfoStructure build() {
		return this.struct;
	}

}
