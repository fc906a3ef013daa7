// Stand-in for the outside library com.raltaro.crosstalk (not served by any registry): its AntSim helpers,
// handed on to the simulation's own importer utilities.
package com.raltaro.crosstalk.core.element.antsim.utilities;

import com.dalmelix.simulation.core.Core;

public final class AntSimUtil {

	private AntSimUtil() {
	}

	public static void saveCore(Core core, String filename) throws Exception {
		com.dalmelix.simulation.importer.crosstalk.AntSimUtil.saveCore(core, filename);
	}
}
