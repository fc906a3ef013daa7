/*
 * Pairs CIM and COM entities by a shared lane name and connects each complete pair.
 * copyNeededEntities takes every ungrabbed CIM or COM, derives lane names from their ids and grabs
 * the first entity found per name. evaluate reports and releases lanes missing either side and
 * removes them from laneNames. build must follow evaluate, since it looks up both ends of every
 * lane without null checks; it then aligns each pair to its CIM, passes both ends to
 * appendSwitchToConveyor and connects COM to CIM.
 */
package com.dalmelix.simulation.converters.ocs.builder.impl;

import com.dalmelix.simulation.converters.ocs.AntSimOcsAlignment;
import com.dalmelix.simulation.converters.ocs.AntSimOcsConnectionCreator;
import com.dalmelix.simulation.converters.ocs.AntSimOcsContext;
import com.dalmelix.simulation.converters.ocs.IntermediateAntSimEntity;
import com.dalmelix.simulation.converters.ocs.builder.AntSimOcsBuilder;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Builds lanes from matching COM and CIM pairs and their connections.
 *
 * COM - Carrier Outgoing Module
 * CIM - Carrier Ingoing Module
 */
public class LaneBuilder implements AntSimOcsBuilder {

	private final AntSimOcsContext context;

	List<IntermediateAntSimEntity> cims = new ArrayList<>();
	List<IntermediateAntSimEntity> coms = new ArrayList<>();

	/**
	 * Keyed by lane name, keeping only the first entity found per name.
	 */
	Map<String, IntermediateAntSimEntity> laneToCim = new HashMap<>();
	Map<String, IntermediateAntSimEntity> laneToCom = new HashMap<>();

	/**
	 * Names seen on either side; evaluate trims this set to lanes that have both.
	 */
	Set<String> laneNames = new HashSet<>();

	public LaneBuilder(final AntSimOcsContext context) {
		this.context = context;
		grabMatchingEntities(context.getCandidateEntities());
	}

	@Override
	public void copyNeededEntities(List<IntermediateAntSimEntity> entities) {
		// No id prefix is required here; only the grabber check keeps out entities that are
		// already grabbed.
		final List<IntermediateAntSimEntity> notGrabbedCandidates = entities.stream().filter(e -> e.grabber == null).collect(Collectors.toList());

		cims = notGrabbedCandidates.stream().filter(e -> e.ocsElementType == OcsElementType.CarrierIngoingModule).collect(Collectors.toList());
		coms = notGrabbedCandidates.stream().filter(e -> e.ocsElementType == OcsElementType.CarrierOutgoingModule).collect(Collectors.toList());

		cims.forEach(e -> {
			// The lazy group plus the optional B drops a single B before "_CIM": both "L12B_CIM"
			// and "L12_CIM" become "L12", matching "L12_COM". An id without "_CIM" stays
			// unchanged.
			final String laneName = e.createdEntity.getId().replaceFirst("([^_]*?)B?_CIM", "$1");
			if(!laneToCim.containsKey(laneName)){
				laneToCim.put(laneName, e);
			}
		});

		coms.forEach(e -> {
			final String laneName = e.createdEntity.getId().replaceFirst("([^_]*)_COM", "$1");
			if(!laneToCom.containsKey(laneName)){
				laneToCom.put(laneName, e);
			}
		});

		laneNames.addAll(laneToCim.keySet());
		laneNames.addAll(laneToCom.keySet());

		// Only entities kept in a map are grabbed.
		laneToCim.values().forEach(this::grab);
		laneToCom.values().forEach(this::grab);
	}

	@Override
	public void evaluate() {
		Set<String> incompleteLanes = new HashSet<>();

		// Each name came from one of the two maps, so at most one side can be missing.
		for (String laneName : laneNames) {
			if(!laneToCom.containsKey(laneName)) {
				context.summary.addIssue(getClass().getSimpleName(), "", laneName, "Lane without COM detected");
				incompleteLanes.add(laneName);
			}
			if(!laneToCim.containsKey(laneName)) {
				context.summary.addIssue(getClass().getSimpleName(), "", laneName, "Lane without CIM detected");
				incompleteLanes.add(laneName);
			}
		}

		// Releases the one side that was grabbed for each incomplete lane.
		laneToCom.entrySet().stream().filter(e -> incompleteLanes.contains(e.getKey())).forEach(e -> ungrab(e.getValue()));
		laneToCim.entrySet().stream().filter(e -> incompleteLanes.contains(e.getKey())).forEach(e -> ungrab(e.getValue()));

		laneNames.removeAll(incompleteLanes);
	}

	@Override
	public void build() {
		// Alignment and conveyor attachment both run before the COM-to-CIM connection is made.
		alignEntitiesToCim();
		connectLanesToConveyor();
		connectEntities();
	}

	private void connectEntities() {
		for (String lane : laneNames) {
			// Makes one connection per lane, from COM to CIM.
			AntSimOcsConnectionCreator.connect(laneToCom.get(lane), laneToCim.get(lane));
		}
	}

	private void alignEntitiesToCim() {
		final List<IntermediateAntSimEntity> laneEntities = new ArrayList<>();
		for (String lane : laneNames) {
			laneEntities.clear();
			laneEntities.add(laneToCim.get(lane));
			laneEntities.add(laneToCom.get(lane));
			AntSimOcsAlignment.alignToCim(laneEntities);
		}
	}

	private void connectLanesToConveyor() {
		for (String lane : laneNames) {
			final IntermediateAntSimEntity com = laneToCom.get(lane);
			final IntermediateAntSimEntity cim = laneToCim.get(lane);

			// Each end is given the direction pointing from the other end toward it.
			appendSwitchToConveyor(
				com,
				AntSimOcsAlignment.getDirectionFromAToB(cim, com),
				lane
			);
			appendSwitchToConveyor(
				cim,
				AntSimOcsAlignment.getDirectionFromAToB(com, cim),
				lane
			);
		}
	}

	@Override
	public AntSimOcsContext getContext() {
		return context;
	}

	@Override
	public String getName() {
		return getClass().getSimpleName();
	}

}
