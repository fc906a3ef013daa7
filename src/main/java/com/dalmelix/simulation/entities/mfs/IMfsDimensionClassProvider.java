/*
 * Gives an id, a core and read/write access to dimension classes; getMfsConfiguration fetches the
 * MfsConfiguration entity from the core by its class.
 */
package com.dalmelix.simulation.entities.mfs;

import com.dalmelix.simulation.core.Core;

public interface IMfsDimensionClassProvider {

	public String getId();

	public MfsDimensionClasses getDimensionClasses();

	public void setDimensionClasses(MfsDimensionClasses classes);

	public Core getCore();

	default MfsConfiguration getMfsConfiguration() {
		return (MfsConfiguration) getCore().getEntityByClass(MfsConfiguration.class);
	}
}
