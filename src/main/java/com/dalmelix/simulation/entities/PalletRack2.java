/*
 * Rack that adds an orbiter configuration on top of AbstractRack2. orbiterRackType is chosen from
 * FILO or FIFO, and orbiterFifoRetrievalSpace is chosen from the current keys of spaces. Both are
 * exposed as editor properties under the "Orbiter Rack" category and read back in
 * onPropertiesChanged. Validation flags a FIFO rack whose retrieval space is unset or is not a key
 * in spaces.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.properties.PropertyTooltip;

import java.util.ArrayList;
import java.util.List;

/**
 * <h2 id="entity_palletrack2">PalletRack2 entity</h2>
 * <p>Pallet rack with an optional orbiter configuration (FIFO or FILO).
 * For FIFO type orbiter racks a retrieval space must be configured.
 */
public class PalletRack2 extends AbstractRack2 {
	
	private static final long serialVersionUID = 1L;
	
	public static final String FILO_TYPE = "FILO";
	public static final String FIFO_TYPE = "FIFO";
	public static final String ORBITER_RACK_TYPE_CATEGORY = "Orbiter Rack";
	
	@PropertyTooltip("MFS configuration: type of orbiter rack: FIFO or FILO")
	protected String orbiterRackType;
	
	@PropertyTooltip("MFS configuration: retrieval side (space) for FIFO type orbiter")
	protected String orbiterFifoRetrievalSpace;
	
	public PalletRack2() {
		orientation = "x";
		sizex = 13;
		sizey = 2.6;
		sizez = 13;
		// A new rack is FILO, so it passes the retrieval-space check without further setup.
		orbiterRackType = FILO_TYPE;
	}
	
	@Override
	public String getCategory() {
		return "Pallet";
	}
	
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		
		List<String> allowed = new ArrayList<>();
		allowed.add(FILO_TYPE);
		allowed.add(FIFO_TYPE);
		// Limits the editor choice to the two type constants.
		setStringProperty("orbiterRackType", orbiterRackType, allowed.toArray(new String[0]), ORBITER_RACK_TYPE_CATEGORY);
		
		// The choices are the spaces keys at the time this runs, so spaces added later are offered
		// only after attributes are rebuilt.
		setStringProperty("orbiterFifoRetrievalSpace", orbiterFifoRetrievalSpace,
				spaces.keySet().toArray(new String[0]), true, true, ORBITER_RACK_TYPE_CATEGORY);
	}
	
	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		orbiterRackType = getStringProperty("orbiterRackType");
		orbiterFifoRetrievalSpace = getStringProperty("orbiterFifoRetrievalSpace");
	}
	
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		
		// Only FIFO racks are checked. A null value or a space name that no longer exists in
		// spaces produces a MEDIUM message.
		if (FIFO_TYPE.equals(orbiterRackType)
				&& (orbiterFifoRetrievalSpace == null || !spaces.containsKey(orbiterFifoRetrievalSpace))) {
			results.add(new ValidationMessage(this, ORBITER_RACK_TYPE_CATEGORY,
					"invalid retrieval space for rack type FIFO", ValidationMessage.Severity.MEDIUM));
		}
	}
	
	public String getOrbiterRackType() {
		return orbiterRackType;
	}
	
	public void setOrbiterRackType(String orbiterRackType) {
		this.orbiterRackType = orbiterRackType;
	}
	
	public String getOrbiterFifoRetrievalSpace() {
		return orbiterFifoRetrievalSpace;
	}
	
	public void setOrbiterFifoRetrievalSpace(String orbiterFifoRetrievalSpace) {
		this.orbiterFifoRetrievalSpace = orbiterFifoRetrievalSpace;
	}
	
}
