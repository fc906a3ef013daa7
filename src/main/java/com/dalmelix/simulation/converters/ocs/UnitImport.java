/*
 * Assigns RCE and unit numbers to overhead entities of a Core, either from a CSV unit list
 * (importUnits) or from generated records (createRandomUnits). Both paths wrap core entities as
 * intermediate entities and tag them with conveyor names by walking outputs from circulation
 * conveyors, matching waypoints and outgoing modules; they also pair dynamic-buffer switches. The
 * records then go to AntSimOcsContext, its unmodelled records go to the first MfsConfiguration,
 * and OverheadControllers receive the distinct RCE numbers. Entities left with zero numbers are
 * reported, and every entity then gets change and reset callbacks.
 */
package com.dalmelix.simulation.converters.ocs;

import com.dalmelix.simulation.converters.ocs.builder.AntSimOcsEntityFactory;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.mfs.MfsConfiguration;
import com.dalmelix.simulation.entities.mfs.RceUnit;
import com.dalmelix.simulation.entities.translog.AbstractOverheadEntity;
import com.dalmelix.simulation.entities.translog.AbstractOverheadUnit;
import com.dalmelix.simulation.entities.translog.OverheadCarrierOutgoingModule;
import com.dalmelix.simulation.entities.translog.OverheadController;
import com.dalmelix.simulation.entities.translog.OverheadUnitType;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.LoggerFactory;

public class UnitImport {

	/**
	 * Generated RCE numbers are the module number plus this offset, e.g. module "7" gives RCE 107
	 * and the single-module case gives 101.
	 */
	private static final int RANDOM_RCE_NUMBER_OFFSET = 100;

	public static void importUnits(Core core, String path) {
		// IMPORTANT: Update this list if other Entities should or should not be
		// considered
		List<IntermediateAntSimEntity> presentEntities = AntSimOcsEntityFactory.createIntermediateEntitiesFromCore(core)
				.stream()
				.filter(entity -> entity.ocsElementType != OcsElementType.MotorUnit
						&& entity.ocsElementType != OcsElementType.UNKNOWN)
				.collect(Collectors.toList());
		// Tags are written into the same intermediate objects that the context is built from
		// below, so this inference must run first.
		inferConnectivityByName(presentEntities);

		Set<RceUnit> unitRecords = null;
		try {
			// On any read or parse failure the stack trace is printed and unitRecords stays null;
			// then nothing is assigned, reported or reset.
			unitRecords = readUnitsFromCsv(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (unitRecords != null) {
			AntSimOcsContext ocsContext = new AntSimOcsContext(presentEntities);
			ocsContext.setRCEUnitInformation(unitRecords);
			ocsContext.polishUnits();
			setUnmodelledUnits(core, ocsContext, unitRecords);
			updateControllers(core, unitRecords);

			ocsContext.getCandidateEntities().stream()
					.filter(e -> (e.ocsElementType != OcsElementType.MotorUnit)).forEach(e -> {
						if (e.createdEntity instanceof AbstractOverheadUnit) {
							AbstractOverheadUnit unit = (AbstractOverheadUnit) e.createdEntity;
							// A value of 0 counts as unset: a unit needs both an RCE and a unit
							// number, while a plain overhead entity needs only an RCE number.
							if (unit.getRceNumber() == 0 || unit.getUnitNumber() == 0) {
								ocsContext.summary.addIssue(UnitImport.class.getSimpleName(), e.createdEntity.getId(),
										"AbstractOverheadUnit", "Used entity without unit information");
							}
						} else if (e.createdEntity instanceof AbstractOverheadEntity) {
							final AbstractOverheadEntity unit = (AbstractOverheadEntity) e.createdEntity;
							if (unit.getRceNumber() == 0) {
								ocsContext.summary.addIssue(UnitImport.class.getSimpleName(), e.createdEntity.getId(),
										"AbstractOverheadEntity", "Used entity without unit information");
							}
						}
					});

			// The report is built twice, once for standard output and once for the logger.
			System.out.println(ocsContext.summary.getTextualReport());
			LoggerFactory.getLogger(Core.LOGGER_ANTSIM)
					.info(ocsContext.summary.getTextualReport());

			// Callbacks run for every entity of the core, not only for those that received
			// numbers.
			for (final Entity entity : core.getEntities()) {
				entity.onAttributesChanged();
				entity.onPropertiesChanged();
				entity.onReset();
			}
		}
	}

	/**
	 * Same pipeline as importUnits, but the records come from generateUnitRecords, so there is no
	 * null case to guard.
	 */
	public static void createRandomUnits(Core core) {
		// IMPORTANT: Update this list if other Entities should or should not be
		// considered
		List<IntermediateAntSimEntity> presentEntities = AntSimOcsEntityFactory.createIntermediateEntitiesFromCore(core)
				.stream()
				.filter(entity -> entity.ocsElementType != OcsElementType.MotorUnit
						&& entity.ocsElementType != OcsElementType.UNKNOWN)
				.collect(Collectors.toList());

		inferConnectivityByName(presentEntities);

		Set<RceUnit> unitRecords = generateUnitRecords(core);
		AntSimOcsContext ocsContext = new AntSimOcsContext(presentEntities);
		ocsContext.setRCEUnitInformation(unitRecords);
		ocsContext.polishUnits();
		setUnmodelledUnits(core, ocsContext, unitRecords);
		updateControllers(core, unitRecords);

		ocsContext.getCandidateEntities().stream().filter(e -> e.ocsElementType != OcsElementType.MotorUnit)
				.forEach(e -> {
					if (e.createdEntity instanceof AbstractOverheadUnit) {
						AbstractOverheadUnit unit = (AbstractOverheadUnit) e.createdEntity;
						if (unit.getRceNumber() == 0 || unit.getUnitNumber() == 0) {
							ocsContext.summary.addIssue(UnitImport.class.getSimpleName(), e.createdEntity.getId(),
									"AbstractOverheadUnit", "Used entity without unit information");
						}
					} else if (e.createdEntity instanceof AbstractOverheadEntity) {
						final AbstractOverheadEntity unit = (AbstractOverheadEntity) e.createdEntity;
						if (unit.getRceNumber() == 0) {
							ocsContext.summary.addIssue(UnitImport.class.getSimpleName(), e.createdEntity.getId(),
									"AbstractOverheadEntity", "Used entity without unit information");
						}
					}
				});

		System.out.println(ocsContext.summary.getTextualReport());
		LoggerFactory.getLogger(Core.LOGGER_ANTSIM)
				.info(ocsContext.summary.getTextualReport());

		for (final Entity entity : core.getEntities()) {
			entity.onAttributesChanged();
			entity.onPropertiesChanged();
			entity.onReset();
		}
	}

	/**
	 * Every MfsConfiguration is first reset to an empty set, then only the first in the returned
	 * list receives the unmodelled records; with no configuration, getUnmodelledUnits is not
	 * called.
	 */
	private static void setUnmodelledUnits(Core core, AntSimOcsContext ocsContext, Set<RceUnit> unitRecords) {
		List<MfsConfiguration> configs = core.getEntitiesByClass(MfsConfiguration.class);
		if (!configs.isEmpty()) {
			configs.forEach(c -> c.setAdditionalRceUnits(new HashSet<>()));
			Set<RceUnit> unmodelledUnits = ocsContext.getUnmodelledUnits(unitRecords);
			configs.get(0).setAdditionalRceUnits(unmodelledUnits);
		}
	}

	/**
	 * Pairs the ascending distinct RCE numbers with the controllers sorted by id, index by index,
	 * and reuses each RCE number as the sender id. Example: RCEs 101, 101, 103 and controllers C2,
	 * C1, C3 give C1=101 and C2=103, and C3 keeps its values.
	 */
	private static void updateControllers(Core core, Set<RceUnit> unitRecords) {
		List<Integer> rceNumbers = unitRecords.stream().mapToInt(RceUnit::getRceNumber).distinct().sorted().boxed()
				.collect(Collectors.toList());
		List<OverheadController> controllers = core.getEntitiesByClass(OverheadController.class).stream()
				.sorted(Comparator.comparing(Entity::getId)).collect(Collectors.toList());
		int count = Math.min(rceNumbers.size(), controllers.size());
		for (int i = 0; i < count; i++) {
			int rceNumber = rceNumbers.get(i);
			OverheadController controller = controllers.get(i);
			controller.setRceNumber(rceNumber);
			controller.setSenderId(rceNumber);
		}

	}

	/**
	 * Copies this entity's conveyor tag forward along a chain, recursing once per step. A single
	 * output is followed directly, and two outputs only on an outgoing module. Any other output
	 * count, an output outside the map or an already tagged target ends the walk.
	 */
	private static void propagateWaypointConveyorInformation(IntermediateAntSimEntity intermediateAntSimEntity,
			Map<Entity, IntermediateAntSimEntity> entityToIntermediateAntSimEntity) {
		if (intermediateAntSimEntity.createdEntity.getOutputs().isEmpty()) {
			return;
		}

		if (intermediateAntSimEntity.createdEntity.getOutputs().size() == 1) {
			// Outputs filtered out of the entity list, such as motor units, are absent from the
			// map, so this check guards the get below.
			if (!entityToIntermediateAntSimEntity
					.containsKey(intermediateAntSimEntity.createdEntity.getOutputs().get(0))) {
				return;
			}
			IntermediateAntSimEntity nextIntermediateEntity = entityToIntermediateAntSimEntity
					.get(intermediateAntSimEntity.createdEntity.getOutputs().get(0));
			if (!nextIntermediateEntity.conveyor.isEmpty()) {
				return;
			}
			nextIntermediateEntity.conveyor = intermediateAntSimEntity.conveyor;

			propagateWaypointConveyorInformation(nextIntermediateEntity, entityToIntermediateAntSimEntity);
		} else if (intermediateAntSimEntity.createdEntity.getOutputs().size() == 2) {
			if (!(intermediateAntSimEntity.createdEntity instanceof OverheadCarrierOutgoingModule)) {
				return;
			}
			OverheadCarrierOutgoingModule entity = (OverheadCarrierOutgoingModule) intermediateAntSimEntity.createdEntity;
			if (entity.getAccumulationOutputPort() < 0
					|| entity.getAccumulationOutputPort() >= intermediateAntSimEntity.createdEntity.getOutputs()
							.size()) {
				return;
			}
			// With exactly two outputs the other port is taken: accumulation port 0 gives 1, and 1
			// gives 0.
			int nonAccumulationOutputPort = entity.getAccumulationOutputPort() == 0 ? 1 : 0;
			IntermediateAntSimEntity nextIntermediateEntity = entityToIntermediateAntSimEntity
					.get(intermediateAntSimEntity.createdEntity.getOutputs().get(nonAccumulationOutputPort));
			if (nextIntermediateEntity == null || !nextIntermediateEntity.conveyor.isEmpty()) {
				return;
			}
			nextIntermediateEntity.conveyor = intermediateAntSimEntity.conveyor;
			propagateWaypointConveyorInformation(nextIntermediateEntity, entityToIntermediateAntSimEntity);
		}
	}

	/**
	 * Breadth-first spread from the start entity, with the LinkedList used as a FIFO queue. Each
	 * mapped, untagged output that is not a carrier ingoing module receives the start entity's tag
	 * and is queued. Ingoing modules and already tagged entities therefore bound the region.
	 */
	private static void propagateOutgoingSwitchConveyorInformation(IntermediateAntSimEntity intermediateAntSimEntity,
			Map<Entity, IntermediateAntSimEntity> entityToIntermediateAntSimEntity) {
		List<Entity> toVisitList = new LinkedList<>();
		toVisitList.add(intermediateAntSimEntity.createdEntity);

		while (!toVisitList.isEmpty()) {
			Entity entity = toVisitList.remove(0);
			if (!entityToIntermediateAntSimEntity.containsKey(entity)) {
				continue;
			}
			for (Entity output : entity.getOutputs()) {
				if (!entityToIntermediateAntSimEntity.containsKey(output)) {
					continue;
				}
				IntermediateAntSimEntity intermediateAntSimOutput = entityToIntermediateAntSimEntity.get(output);
				if (intermediateAntSimOutput.conveyor.isEmpty() && !(intermediateAntSimOutput.ocsElementType == OcsElementType.CarrierIngoingModule)) {
					intermediateAntSimOutput.conveyor = intermediateAntSimEntity.conveyor;
					toVisitList.add(output);
				}
			}
		}
	}

	/**
	 * Passes run in a fixed order, and later passes depend on tags set by earlier ones. Conveyors
	 * and name-matching waypoints are tagged first. Waypoints push their tag downstream, and
	 * tagged outgoing modules then push theirs into their accumulation branch. Finally, ingoing
	 * dynamic-buffer switches are paired with outgoing ones.
	 */
	private static void inferConnectivityByName(List<IntermediateAntSimEntity> presentEntities) {
		List<IntermediateAntSimEntity> conveyors = presentEntities.stream()
				.filter(entity -> entity.ocsElementType == OcsElementType.CirculationConveyor)
				.collect(Collectors.toList());
		conveyors.forEach(c -> c.conveyor = c.getNameWithoutSuffix());
		Set<String> conveyorNames = presentEntities.stream()
				.filter(entity -> entity.ocsElementType == OcsElementType.CirculationConveyor)
				.map(IntermediateAntSimEntity::getNameWithoutSuffix).collect(Collectors.toSet());
		// Collectors.toMap throws IllegalStateException if two intermediate entities wrap the same
		// created entity.
		Map<Entity, IntermediateAntSimEntity> entityToIntermediateAntSimEntity = presentEntities.stream()
				.collect(Collectors.toMap(e -> e.createdEntity, e -> e));

		// A waypoint is tagged only when its suffix-stripped name equals a circulation conveyor's
		// suffix-stripped name.
		List<IntermediateAntSimEntity> waypoints = presentEntities.stream()
				.filter(entity -> entity.ocsElementType == OcsElementType.Waypoint
						&& conveyorNames.contains(entity.getNameWithoutSuffix()))
				.collect(Collectors.toList());
		waypoints.forEach(w -> w.conveyor = w.getNameWithoutSuffix());

		for (IntermediateAntSimEntity w : waypoints) {
			// Only the first output is examined, and a waypoint feeding another waypoint starts no
			// propagation here.
			if (w.createdEntity.getOutputs().isEmpty()
					|| !entityToIntermediateAntSimEntity.containsKey(w.createdEntity.getOutputs().get(0))
					|| entityToIntermediateAntSimEntity.get(w.createdEntity.getOutputs().get(0))
							.ocsElementType == OcsElementType.Waypoint) {
				continue;
			}
			Entity output = w.createdEntity.getOutputs().get(0);
			IntermediateAntSimEntity intermediateAntSimEntity = entityToIntermediateAntSimEntity.get(output);
			if (intermediateAntSimEntity.conveyor.isEmpty()) {
				intermediateAntSimEntity.conveyor = w.conveyor;
				propagateWaypointConveyorInformation(intermediateAntSimEntity, entityToIntermediateAntSimEntity);
			}
		}

		// This list is taken once after the waypoint pass, so an outgoing module first tagged
		// inside the loop below does not start a branch of its own.
		List<IntermediateAntSimEntity> outgoingSwitchesWithConveyorInfo = presentEntities.stream()
				.filter(entity -> entity.ocsElementType == OcsElementType.CarrierOutgoingModule
						&& !entity.conveyor.isEmpty())
				.collect(Collectors.toList());

		for (IntermediateAntSimEntity e : outgoingSwitchesWithConveyorInfo) {
			// The cast requires every CarrierOutgoingModule element to wrap an
			// OverheadCarrierOutgoingModule; an accumulation port outside the output range skips
			// the module.
			OverheadCarrierOutgoingModule entity = (OverheadCarrierOutgoingModule) e.createdEntity;
			if (entity.getOutputs().isEmpty() || entity.getAccumulationOutputPort() < 0
					|| entity.getAccumulationOutputPort() >= entity.getOutputs().size()) {
				continue;
			}
			Entity output = entity.getOutputs().get(entity.getAccumulationOutputPort());
			if (!entityToIntermediateAntSimEntity.containsKey(output)) {
				continue;
			}
			IntermediateAntSimEntity intermediateAntSimEntity = entityToIntermediateAntSimEntity.get(output);
			if (!intermediateAntSimEntity.conveyor.isEmpty()) {
				continue;
			}
			intermediateAntSimEntity.conveyor = e.conveyor;
			propagateOutgoingSwitchConveyorInformation(intermediateAntSimEntity, entityToIntermediateAntSimEntity);
		}

		// Every ingoing buffer switch is considered whatever its tag, but a pair forms only when
		// its first output is directly an outgoing buffer switch, and the link is set on both
		// sides.
		List<IntermediateAntSimEntity> passiveDynamicBufferSwitchesWithConveyorInfo = presentEntities.stream()
				.filter(entity -> entity.ocsElementType == OcsElementType.DynamicBufferIngoingSwitch)
				.collect(Collectors.toList());
		for (IntermediateAntSimEntity e : passiveDynamicBufferSwitchesWithConveyorInfo) {
			AbstractOverheadEntity entity = (AbstractOverheadEntity) e.createdEntity;
			if (entity.getOutputs().isEmpty()){
				continue;
			}
			Entity output = entity.getOutputs().get(0);
			if (!entityToIntermediateAntSimEntity.containsKey(output)) {
				continue;
			}
			IntermediateAntSimEntity intermediateAntSimEntity = entityToIntermediateAntSimEntity.get(output);
			if (intermediateAntSimEntity.ocsElementType != OcsElementType.DynamicBufferOutgoingSwitch) {
				continue;
			}

			e.correspondingBufferSwitch = intermediateAntSimEntity;
			intermediateAntSimEntity.correspondingBufferSwitch = e;
		}
	}

	/**
	 * Derives a module key from the name. Example: "CO-12A-3" loses "CO-" to give "12A-3", then
	 * everything from the first hyphen to give "12A", then all but the first digit run to give
	 * "12". A name without digits yields an empty key, which later counts as non-numeric.
	 */
	private static String getModule(IntermediateAntSimEntity entity) {
		String name = entity.getNameWithoutSuffix();
		if (name.startsWith("CO-") || name.startsWith("TF-") || name.startsWith("CR-") || name.startsWith("WS-")) {
			name = name.substring(3);
		}
		name = name.replaceFirst("^([^-]*)-?.*$", "$1"); // group before first hyphen
		name = name.replaceFirst("^[^\\d]*(\\d*).*$", "$1"); // first run of digits
		return name;
	}

	/**
	 * Hands out unit numbers 1, 2, 3 and so on; isAvailable turns false once 999 has been
	 * supplied, so numbers stay within 1 to 999.
	 */
	private static class UnitSupplier {
		private int i = 0;

		public boolean isAvailable() {
			return i < 999;
		}

		public Integer supply() {
			i++;
			return i;
		}
	}

	/**
	 * Unlike the connectivity pass, waypoints are excluded here as well. Only AbstractOverheadUnit
	 * entities receive records. Each module draws unit numbers from the supplier of its RCE, so
	 * modules that map to the same RCE share one counter.
	 */
	private static Set<RceUnit> generateUnitRecords(Core core) {

		Set<RceUnit> unitRecords = new HashSet<>();

		// IMPORTANT: Update this list if other Entities should or should not be
		// considered
		List<IntermediateAntSimEntity> presentEntities = AntSimOcsEntityFactory.createIntermediateEntitiesFromCore(core)
				.stream()
				.filter(entity -> entity.ocsElementType != OcsElementType.Waypoint
						&& entity.ocsElementType != OcsElementType.MotorUnit
						&& entity.ocsElementType != OcsElementType.UNKNOWN)
				.collect(Collectors.toList());

		Map<String, List<IntermediateAntSimEntity>> moduleToEntityList;
		// Up to 999 entities all go into module "1"; an outgoing module that takes a second record
		// can still exhaust the supplier early.
		if (presentEntities.size() <= 999) {
			moduleToEntityList = new HashMap<>();
			moduleToEntityList.put("1", new ArrayList<>(presentEntities));
		} else {
			// Above 999 entities they are grouped by getModule; e.g. names "CO-12A" and "TF-12B"
			// both land in module "12".
			moduleToEntityList = presentEntities.stream().collect(Collectors.groupingBy(UnitImport::getModule));
		}

		System.out.println("Number of modules: " + moduleToEntityList.size());
		Map<String, Integer> moduleToRce = new HashMap<>();
		Map<Integer, UnitSupplier> rceToFreeUnitNumber = new HashMap<>();

		Set<String> notNumericModules = new HashSet<>();
		for (String s : moduleToEntityList.keySet()) {
			if (!moduleToRce.containsKey(s)) {
				try {
					// A numeric key becomes its own RCE base, so "012" and "12" both map to 12 and
					// share a supplier below.
					int moduleNumber = Integer.parseInt(s);
					moduleToRce.put(s, moduleNumber);
				} catch (NumberFormatException e) {
					notNumericModules.add(s);
				}
			}
		}
		for (String s : notNumericModules) {
			// Each non-numeric key takes one more than the current maximum, e.g. keys "3", "7" and
			// "" give "" the value 8, and a further non-numeric key would get 9. HashSet order
			// decides which key gets which number.
			moduleToRce.put(s, moduleToRce.values().stream().mapToInt(v -> v).max().orElse(0) + 1);
		}

		for (Integer rce : moduleToRce.values()) {
			if (!rceToFreeUnitNumber.containsKey(rce)) {
				rceToFreeUnitNumber.put(rce, new UnitSupplier());
			}
		}

		for (String k : moduleToEntityList.keySet()) {
			int rce = moduleToRce.get(k);
			UnitSupplier unitSupplier = rceToFreeUnitNumber.get(rce);
			for (IntermediateAntSimEntity entity : moduleToEntityList.get(k)) {
				// Once the supplier is exhausted, the remaining entities of this module get no
				// record and are later reported as lacking unit information.
				if (!unitSupplier.isAvailable()) {
					break;
				}
				if (!(entity.createdEntity instanceof AbstractOverheadUnit)) {
					continue;
				}
				final int rceNumber = rce + RANDOM_RCE_NUMBER_OFFSET;
				final String unitName = entity.getNameWithoutSuffix();
				final String unitType = ((AbstractOverheadUnit) entity.createdEntity).getUnitTypeString();
				final int unitNumber = unitSupplier.supply();
				RceUnit unit = new RceUnit(unitName, unitType, rceNumber, unitNumber);
				unitRecords.add(unit);
				if (entity.createdEntity instanceof OverheadCarrierOutgoingModule) {
					final OverheadCarrierOutgoingModule com = (OverheadCarrierOutgoingModule) entity.createdEntity;
					// A NOK outgoing module gets, while unit numbers remain, a second record of
					// type FUL with the same name and RCE and the next unit number.
					if (com.isNok() && unitSupplier.isAvailable()) {
						final int unitNumberFul = unitSupplier.supply();
						RceUnit unitFul = new RceUnit(unitName, OverheadUnitType.FUL.name(), rceNumber, unitNumberFul);
						unitRecords.add(unitFul);
					}
				}
			}
		}

		return unitRecords;
	}

	/**
	 * Reads lines until one contains "rce_nr" or "rcenumber", compared in lowercase with quotes
	 * removed. That line fixes the column indexes, and any header name that is absent leaves an
	 * index of -1. If no header is found, the scan consumes the whole file and an empty set is
	 * returned. A missing file throws FileNotFoundException from the Scanner.
	 */
	public static Set<RceUnit> readUnitsFromCsv(String filePath) throws FileNotFoundException {
		final File unitListFile = new File(filePath);
		Set<RceUnit> rceUnits = new HashSet<>();

		try (Scanner myReader = new Scanner(unitListFile)) {
			int rceNrIdx = -1;
			int unitNrIdx = -1;
			int nameIdx = -1;
			int typeIdx = -1;
			while (myReader.hasNextLine()) {
				final String line = myReader.nextLine();
				String[] data = line.split(",");
				List<String> lowerCaseData = Arrays.stream(data).map(String::toLowerCase)
						.map((s) -> s.replaceAll("\"", "")).collect(Collectors.toList());
				if (lowerCaseData.contains("rce_nr") || lowerCaseData.contains("rcenumber")) {

					if (lowerCaseData.contains("rce_nr")) {
						rceNrIdx = lowerCaseData.indexOf("rce_nr");
					} else {
						rceNrIdx = lowerCaseData.indexOf("rcenumber");
					}
					if (lowerCaseData.contains("unit_nr")) {
						unitNrIdx = lowerCaseData.indexOf("unit_nr");
					} else {
						unitNrIdx = lowerCaseData.indexOf("unitnumber");
					}
					if (lowerCaseData.contains("unit_typ")) {
						typeIdx = lowerCaseData.indexOf("unit_typ");
					} else {
						typeIdx = lowerCaseData.indexOf("unittype");
					}
					nameIdx = lowerCaseData.indexOf("name");

					break;
				}
			}

			while (myReader.hasNextLine()) {
				final String line = myReader.nextLine();
				// The limit of 13 keeps any commas beyond the thirteenth field inside the last
				// element; numeric fields are parsed as they stand, so they must be unquoted.
				String[] data = line.split(",", 13);
				if (data[0].isEmpty()) {
					continue;
				}
				String unitName = data[nameIdx].replaceAll("\"", "");
				String unitType;
				try {
					// A numeric type code is turned into an OverheadUnitType name; any other type
					// text is kept as written, including quotes.
					unitType = OverheadUnitType.valueOf(Integer.parseInt(data[typeIdx])).name();
				} catch (NumberFormatException e) {
					unitType = data[typeIdx];
				}
				// The numbers are parsed before the empty-name check, so a malformed number throws
				// even on a line that would otherwise be skipped.
				int rceNumber = Integer.parseInt(data[rceNrIdx]);
				int unitNumber = Integer.parseInt(data[unitNrIdx]);

				if (unitName.isEmpty() || unitName.equals("\"\"")) {
					continue;
				}

				rceUnits.add(new RceUnit(unitName, unitType, rceNumber, unitNumber));
			}
		}
		return rceUnits;
	}
}
