/*
 * Looks up a rack field or a compartment height by an int argument, and exposes the full list of
 * each.
 */
package com.dalmelix.simulation.entities.mfs;

import java.util.List;

public interface IMfsFieldDimensionProvider {
	public String getId();

	public MfsRackField getRackField(int len);

	public MfsCompartmentHeight getCompartmentHeight(int len);

	public List<MfsRackField> getRackFields();

	public List<MfsCompartmentHeight> getCompartmentHeights();
}
