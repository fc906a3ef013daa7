/*
 * Keeps the shared state of one conversion run: the caller's list of candidate entities, conveyor
 * alignment data keyed by name, the set of segments and a task summary. polishUnits copies the RCE
 * and unit numbers of each circulation conveyor onto the entities that name the same conveyor, and
 * links the unit numbers of paired active and passive buffer switches. setRCEUnitInformation
 * matches unit records to entities by id prefix and element type, and marks each entity with the
 * record it took. getUnmodelledUnits reads those marks, so it only reports useful results after
 * setRCEUnitInformation has run.
 */
package com.dalmelix.simulation.converters.ocs;

import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.mfs.RceUnit;
import com.dalmelix.simulation.entities.translog.AbstractOverheadEntity;
import com.dalmelix.simulation.entities.translog.AbstractOverheadUnit;
import com.dalmelix.simulation.entities.translog.OverheadActiveDynamicBufferSwitch;
import com.dalmelix.simulation.entities.translog.OverheadCarrierOutgoingModule;
import com.dalmelix.simulation.entities.translog.OverheadCirculationConveyor;
import com.dalmelix.simulation.entities.translog.OverheadLoadingBuffer;
import com.dalmelix.simulation.entities.translog.OverheadPassiveDynamicBufferSwitch;
import com.dalmelix.simulation.entities.translog.OverheadUnLoadingBuffer;
import com.dalmelix.simulation.entities.translog.OverheadUnitType;
import com.dalmelix.simulation.entities.translog.OverheadWaypoint;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AntSimOcsContext {
	public TaskSummary summary = new TaskSummary();

	public Map<String, AntSimOcsAlignment.ConveyorDataAlignment> conveyorDataAlignment = new HashMap<>();

	public Set<AntSimOcsAlignment.Segment> segments = new HashSet<>();

	/**
	 * This is the list passed to the constructor, not a copy, so entities added by createNewEntity
	 * also appear in the caller's list; it must support add.
	 */
	protected List<IntermediateAntSimEntity> candidateEntities;

	public AntSimOcsContext(final List<IntermediateAntSimEntity> candidateEntities) {
		this.candidateEntities = candidateEntities;
	}

	public void alignConveyorData() {
		// Calls align on each entry in HashMap iteration order, which is unspecified, so no
		// alignment may depend on another having run first.
		conveyorDataAlignment.forEach((key, value) -> value.align());
	}

	public IntermediateAntSimEntity createNewEntity() {
		final IntermediateAntSimEntity entity = new IntermediateAntSimEntity();
		candidateEntities.add(entity);

		return entity;
	}

	public void polishUnits() {
		// Both maps are keyed by conveyor name; if two circulation conveyors share a name, the one
		// visited last wins.
		final Map<String, Integer> conveyorToRce = new HashMap<>();
		final Map<String, Integer> conveyorToUnit = new HashMap<>();

		candidateEntities.stream()
				.filter(e1 -> e1.ocsElementType == OcsElementType.CirculationConveyor && !e1.conveyor.isEmpty())
				.forEach(e1 -> {
					// Assumes every CirculationConveyor entity wraps an
					// OverheadCirculationConveyor; any other type fails here with a
					// ClassCastException.
					final OverheadCirculationConveyor cco = (OverheadCirculationConveyor) e1.createdEntity;
					final int rceNumber = cco.getRceNumber();
					final int unitNumber = cco.getUnitNumber();
					cco.setCirculationConveyorUnitNumber(unitNumber);

					// A conveyor whose RCE number or unit number is zero keeps its own circulation
					// unit number but is not recorded, so nothing on it inherits numbers.
					if (rceNumber != 0 && unitNumber != 0) {
						conveyorToRce.put(e1.conveyor, rceNumber);
						conveyorToUnit.put(e1.conveyor, unitNumber);
					}
				});

		for (final IntermediateAntSimEntity e : candidateEntities) {
			if (!(e.createdEntity instanceof AbstractOverheadEntity)) {
				continue;
			}

			final AbstractOverheadEntity createdEntity = (AbstractOverheadEntity) e.createdEntity;
			// Example: a waypoint on conveyor "C1" whose conveyor has RCE 3 and unit 7 gets
			// circulation unit 7 and RCE 3; other overhead entities on "C1" get only the unit 7.
			if (!e.conveyor.isEmpty() && conveyorToUnit.containsKey(e.conveyor)) {
				createdEntity.setCirculationConveyorUnitNumber(conveyorToUnit.get(e.conveyor));
				if (createdEntity instanceof OverheadWaypoint
						|| createdEntity instanceof OverheadLoadingBuffer
						|| createdEntity instanceof OverheadUnLoadingBuffer) {
					createdEntity.setRceNumber(conveyorToRce.get(e.conveyor));
				}
			}

			// Each switch copies its partner's unit number as it is at this moment, so only
			// numbers assigned before this call are carried over.
			if (createdEntity instanceof OverheadActiveDynamicBufferSwitch) {
				final OverheadActiveDynamicBufferSwitch activeSwitch = (OverheadActiveDynamicBufferSwitch) createdEntity;
				if (e.correspondingBufferSwitch != null) {
					final OverheadPassiveDynamicBufferSwitch passiveSwitch = (OverheadPassiveDynamicBufferSwitch) e.correspondingBufferSwitch.createdEntity;
					activeSwitch.setPassiveSwitchUnitNumber(passiveSwitch.getUnitNumber());
				}
			} else if (createdEntity instanceof OverheadPassiveDynamicBufferSwitch) {
				final OverheadPassiveDynamicBufferSwitch passiveSwitch = (OverheadPassiveDynamicBufferSwitch) createdEntity;
				if (e.correspondingBufferSwitch != null) {
					final OverheadActiveDynamicBufferSwitch activeSwitch = (OverheadActiveDynamicBufferSwitch) e.correspondingBufferSwitch.createdEntity;
					passiveSwitch.setActiveSwitchUnitNumber(activeSwitch.getUnitNumber());
				}
			}
		}
	}

	public void setRCEUnitInformation(final Set<RceUnit> rceUnits) {
		// Records are indexed by unit name, then by element type; a later record with the same
		// name and type replaces an earlier one.
		final Map<String, Map<OcsElementType, RceUnit>> unitRecords = new HashMap<>();

		for (final RceUnit rceUnit : rceUnits) {
			OcsElementType type;
			try {
				// A unit type string that names no OverheadUnitType constant makes valueOf throw
				// IllegalArgumentException, and the record is then filed under UNKNOWN.
				type = OcsElementType.get(OverheadUnitType.valueOf(rceUnit.getUnitType()));
			} catch (final IllegalArgumentException e) {
				type = OcsElementType.UNKNOWN;
			}
			unitRecords.computeIfAbsent(rceUnit.getUnitName(), m -> new HashMap<>())
					.put(type, rceUnit);
		}

		for (final IntermediateAntSimEntity entity : candidateEntities) {
			final String entityNameWithoutSuffix = entity.getNameWithoutSuffix();
			// Waypoints and UNKNOWN entities never take a record, so records filed under UNKNOWN
			// are never matched.
			if (entity.ocsElementType == OcsElementType.Waypoint || entity.ocsElementType == OcsElementType.UNKNOWN) {
				continue;
			}

			// Matching uses the id up to its first underscore, so an entity "U12_a" looks for
			// records named "U12".
			if (!unitRecords.containsKey(entityNameWithoutSuffix) ||
					!unitRecords.get(entityNameWithoutSuffix).containsKey(entity.ocsElementType)) {
				continue;
			}

			final RceUnit unit = unitRecords.get(entityNameWithoutSuffix).get(entity.ocsElementType);
			entity.rceUnit = unit;

			// Assumes each matched entity wraps an AbstractOverheadUnit.
			final AbstractOverheadUnit entityUnit = (AbstractOverheadUnit) entity.createdEntity;
			entityUnit.setRceNumber(unit.getRceNumber());
			entityUnit.setUnitNumber(unit.getUnitNumber());

			if (entity.createdEntity instanceof OverheadCarrierOutgoingModule) {
				final OverheadCarrierOutgoingModule carrierModule = (OverheadCarrierOutgoingModule) entity.createdEntity;
				// A NOK carrier module also takes the unit number of the same-named Nok record as
				// its full-state unit number.
				if (carrierModule.isNok() && unitRecords.get(entityNameWithoutSuffix).containsKey(OcsElementType.Nok)) {
					final RceUnit fullStateUnit = unitRecords.get(entityNameWithoutSuffix).get(OcsElementType.Nok);
					carrierModule.setFullStateUnitNumber(fullStateUnit.getUnitNumber());
				}
			}
		}
	}

	public Set<RceUnit> getUnmodelledUnits(final Set<RceUnit> rceUnits) {
		// Works on a copy, so the given set is left unchanged; entities with no record remove
		// null, which removes nothing.
		final Set<RceUnit> unmodelled = new HashSet<>(rceUnits);
		candidateEntities.forEach(e -> unmodelled.remove(e.rceUnit));
		return unmodelled;
	}

	public List<IntermediateAntSimEntity> getCandidateEntities() {
		// Returns the live list, not a copy.
		return candidateEntities;
	}
}
