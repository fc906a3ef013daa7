/*
 * Conveyor-type overhead component that holds capacity and usable-length settings. It also offers
 * a deprecated forcedExit flag, which it computes by searching the core's entity groups and
 * entities rather than storing it.
 */
package com.dalmelix.simulation.entities.translog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.properties.DoubleProperty;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.start.SimulationApplication;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * forcedExit is derived on each call, so JSON handling skips it.
 */
@JsonIgnoreProperties("forcedExit")
public class OverheadConveyorComponent extends AbstractOverheadComponent {

	private static final long serialVersionUID = 1L;

	public static final String TYPE = "Conveyor";

	@IntegerProperty(key = "capacity", tooltip="The capacity of the Conveyor used for the Pouch Area")
	protected int capacity;

	@IntegerProperty(tooltip="Length in millimeter that can effectively be used by loading units")
	protected int effectiveUsableLength;

	@DoubleProperty(tooltip="Relative part of the effectiveUsableLength that can be used for loading units")
	protected double effectiveUsableLengthFactor = 0.8;

	@Override
	public String getType() {
		return TYPE;
	}
	
	@Deprecated
	public boolean isForcedExit() {
		Core core = SimulationApplication.getCore(this);
		// Finds the first entity group whose OCS component is this component; with none, the flag
		// is false.
		Optional<EntityGroup> entityGroup = core.getEntityGroups().values().stream().filter(x -> x.getOcsComponent() != null && x.getOcsComponent().equals(this)).findFirst();
		if(entityGroup.isEmpty()) {
			return false;
		}
		
		// Takes the first circulation conveyor found anywhere inside that group, including nested
		// entities; with none, the flag is false.
		Optional<OverheadCirculationConveyor> cco = entityGroup.get().getEntitiesRecursively().stream().filter(x -> x instanceof OverheadCirculationConveyor).map(x -> (OverheadCirculationConveyor) x).findFirst();
		if(cco.isEmpty()) {
			return false;
		}
		
		// Collects the outgoing modules that share the conveyor's RCE number and name its unit
		// number as their circulation conveyor.
		Set<OverheadCarrierOutgoingModule> coms = core.getEntities().stream()
				.filter(x -> x instanceof OverheadCarrierOutgoingModule)
				.map(x -> (OverheadCarrierOutgoingModule) x)
				.filter(x -> cco.get().getRceNumber() == x.getRceNumber() && cco.get().getUnitNumber() == x.getCirculationConveyorUnitNumber())
				.collect(Collectors.toSet());
		
		// True if any such module is in forced exit and not NOK; an empty set gives false.
		return coms.stream().anyMatch(c -> c.isForcedExit() && !c.isNok());
	}
	
	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public int getEffectiveUsableLength() {
		return effectiveUsableLength;
	}

	public void setEffectiveUsableLength(int effectiveUsableLength) {
		this.effectiveUsableLength = effectiveUsableLength;
	}

	public double getEffectiveUsableLengthFactor() {
		return effectiveUsableLengthFactor;
	}

	public void setEffectiveUsableLengthFactor(double effectiveUsableLengthFactor) {
		this.effectiveUsableLengthFactor = effectiveUsableLengthFactor;
	}

}
