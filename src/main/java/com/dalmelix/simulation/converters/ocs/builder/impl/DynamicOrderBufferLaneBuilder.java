/*
 * Groups dynamic order buffer entities into lanes and builds each complete lane's loop and its
 * connections. copyNeededEntities collects ungrabbed CIM and CST entities whose ids start with
 * "BATCH", and COM, CDI and CDO entities whose ids start with "DOB". It gives each one a shared
 * lane name and grabs the ones it keeps. evaluate reports and releases every lane missing any of
 * the five parts and removes it from laneNames. build must come after evaluate, because each build
 * step looks up all five parts of every remaining lane, and the getters return only lanes still in
 * laneNames.
 */
package com.dalmelix.simulation.converters.ocs.builder.impl;

import com.dalmelix.simulation.converters.ocs.AntSimOcsAlignment;
import com.dalmelix.simulation.converters.ocs.AntSimOcsConnectionCreator;
import com.dalmelix.simulation.converters.ocs.AntSimOcsContext;
import com.dalmelix.simulation.converters.ocs.IntermediateAntSimEntity;
import com.dalmelix.simulation.converters.ocs.builder.AntSimOcsBuilder;
import com.dalmelix.simulation.converters.ocs.builder.AntSimOcsEntityFactory;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.core.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class DynamicOrderBufferLaneBuilder implements AntSimOcsBuilder {

	/**
	 * Default lane width in the entities' position units; createPassiveLane places the loop at
	 * half of this value and at all of it beside the CDO-CDI segment.
	 */
	public static final double DEFAULT_WIDTH = 800d;
	private final AntSimOcsContext context;

	/**
	 * Per-type candidate lists, replaced on each copyNeededEntities call; the maps below keep only
	 * the first entity found for each lane name.
	 */
	List<IntermediateAntSimEntity> cims = new ArrayList<>();
	List<IntermediateAntSimEntity> coms = new ArrayList<>();
	List<IntermediateAntSimEntity> cdis = new ArrayList<>();
	List<IntermediateAntSimEntity> cdos = new ArrayList<>();
	List<IntermediateAntSimEntity> csts = new ArrayList<>();

	/**
	 * Keyed by lane name, so that all five parts of one lane share a key: COM, CDI and CDO ids
	 * lose their type suffix, and CIM and CST ids are rewritten from the "BATCH" form to the "DOB"
	 * form.
	 */
	Map<String, IntermediateAntSimEntity> laneToCim = new HashMap<>();
	Map<String, IntermediateAntSimEntity> laneToCom = new HashMap<>();
	Map<String, IntermediateAntSimEntity> laneToCdi = new HashMap<>();
	Map<String, IntermediateAntSimEntity> laneToCdo = new HashMap<>();
	Map<String, IntermediateAntSimEntity> laneToCst = new HashMap<>();
	/**
	 * Filled by createPassiveLane with each lane's loop waypoints in chain order; the CDO and CDI
	 * are not in these lists.
	 */
	Map<String, List<IntermediateAntSimEntity>> laneToWaypoints = new HashMap<>();

	/**
	 * Holds names seen on a CIM, COM, CDI or CDO, never on a CST alone; evaluate trims it to
	 * complete lanes, and every build step and getter iterates only what remains.
	 */
	Set<String> laneNames = new HashSet<>();

	/**
	 * Read only during build, so these setters take effect only if called before it.
	 */
	private boolean applyRefinement = false;
	private double width = DEFAULT_WIDTH;
	private int refinementAngle = AntSimOcsAlignment.REFINEMENT_ANGLE;

	public DynamicOrderBufferLaneBuilder(final AntSimOcsContext context) {
		this.context = context;
		// Hands the context's candidate entities to the interface's grabMatchingEntities as soon
		// as the builder is created.
		grabMatchingEntities(context.getCandidateEntities());
	}

	@Override
	public void copyNeededEntities(final List<IntermediateAntSimEntity> entities) {
		// The grabber == null check skips entities that are already grabbed.
		final List<IntermediateAntSimEntity> notGrabbedDOBSwitchCandidates = entities.stream()
			.filter(e -> e.grabber == null && e.createdEntity.getId().startsWith("DOB")).collect(Collectors.toList());
		final List<IntermediateAntSimEntity> notGrabbedBatchCandidates = entities.stream()
			.filter(e -> e.grabber == null && e.createdEntity.getId().startsWith("BATCH")).collect(Collectors.toList());

		cims = notGrabbedBatchCandidates.stream().filter(e -> e.ocsElementType == OcsElementType.CarrierIngoingModule)
			.collect(Collectors.toList());
		coms = notGrabbedDOBSwitchCandidates.stream()
			.filter(e -> e.ocsElementType == OcsElementType.CarrierOutgoingModule).collect(Collectors.toList());
		cdis = notGrabbedDOBSwitchCandidates.stream()
			.filter(e -> e.ocsElementType == OcsElementType.DynamicBufferIngoingSwitch).collect(Collectors.toList());
		cdos = notGrabbedDOBSwitchCandidates.stream()
			.filter(e -> e.ocsElementType == OcsElementType.DynamicBufferOutgoingSwitch).collect(Collectors.toList());
		csts = notGrabbedBatchCandidates.stream().filter(e -> e.ocsElementType == OcsElementType.CarrierStop)
			.collect(Collectors.toList());

		cims.forEach(e -> {
			// Example: "BATCH1-23_CIM" becomes "DOB1-23", the same key as "DOB1-23_COM". An id
			// that does not fit the one-digit, dash, two-digit form stays unchanged and becomes a
			// lane of its own, which evaluate then reports as incomplete.
			final String laneName = e.createdEntity.getId().replaceFirst("BATCH(\\d-\\d\\d)_CIM", "DOB$1");
			// The first entity per lane name wins; later duplicates are neither mapped nor
			// grabbed.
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

		cdis.forEach(e -> {
			final String laneName = e.createdEntity.getId().replaceFirst("([^_]*)_CDI", "$1");
			if(!laneToCdi.containsKey(laneName)){
				laneToCdi.put(laneName, e);
			}
		});

		cdos.forEach(e -> {
			final String laneName = e.createdEntity.getId().replaceFirst("([^_]*)_CDO", "$1");
			if(!laneToCdo.containsKey(laneName)){
				laneToCdo.put(laneName, e);
			}
		});

		csts.forEach(e -> {
			final String laneName = e.createdEntity.getId().replaceFirst("BATCH(\\d-\\d\\d)_CST", "DOB$1");
			if(!laneToCst.containsKey(laneName)){
				laneToCst.put(laneName, e);
			}
		});

		// CST keys are left out, so a CST whose name matches no other part never creates a lane.
		laneNames.addAll(laneToCim.keySet());
		laneNames.addAll(laneToCom.keySet());
		laneNames.addAll(laneToCdi.keySet());
		laneNames.addAll(laneToCdo.keySet());

		// Grabbing happens after all maps are filled. Only entities kept in a map are grabbed, and
		// a CST only if its lane name is known.
		laneToCim.values().forEach(this::grab);
		laneToCom.values().forEach(this::grab);
		laneToCdi.values().forEach(this::grab);
		laneToCdo.values().forEach(this::grab);
		laneToCst.entrySet().stream().filter(e -> laneNames.contains(e.getKey())).forEach(e -> grab(e.getValue()));
	}

	@Override
	public void evaluate() {
		Set<String> incompleteLanes = new HashSet<>();

		// Each missing part adds its own issue, so a lane lacking two parts yields two issues but
		// is removed only once.
		for (String laneName : laneNames) {
			if (!laneToCom.containsKey(laneName)) {
				context.summary.addIssue(getClass().getSimpleName(), "", laneName, "DynamicOrderBuffer lane without COM detected");
				incompleteLanes.add(laneName);
			}
			if (!laneToCim.containsKey(laneName)) {
				context.summary.addIssue(getClass().getSimpleName(), "", laneName, "DynamicOrderBuffer lane without CIM detected");
				incompleteLanes.add(laneName);
			}
			if (!laneToCdi.containsKey(laneName)) {
				context.summary.addIssue(getClass().getSimpleName(), "", laneName, "DynamicOrderBuffer lane without CDI detected");
				incompleteLanes.add(laneName);
			}
			if (!laneToCdo.containsKey(laneName)) {
				context.summary.addIssue(getClass().getSimpleName(), "", laneName, "DynamicOrderBuffer lane without CDO detected");
				incompleteLanes.add(laneName);
			}
			if (!laneToCst.containsKey(laneName)) {
				context.summary.addIssue(getClass().getSimpleName(), "", laneName, "DynamicOrderBuffer lane without CST detected");
				incompleteLanes.add(laneName);
			}
		}

		// Releases the grabbed parts of incomplete lanes; a stray CST that was never grabbed is
		// not in laneNames and so is not touched.
		laneToCom.entrySet().stream().filter(e -> incompleteLanes.contains(e.getKey())).forEach(e -> ungrab(e.getValue()));
		laneToCim.entrySet().stream().filter(e -> incompleteLanes.contains(e.getKey())).forEach(e -> ungrab(e.getValue()));
		laneToCdi.entrySet().stream().filter(e -> incompleteLanes.contains(e.getKey())).forEach(e -> ungrab(e.getValue()));
		laneToCdo.entrySet().stream().filter(e -> incompleteLanes.contains(e.getKey())).forEach(e -> ungrab(e.getValue()));
		laneToCst.entrySet().stream().filter(e -> incompleteLanes.contains(e.getKey())).forEach(e -> ungrab(e.getValue()));

		// From here on, laneNames holds only lanes with all five parts; the build steps rely on
		// this when they call get without null checks.
		laneNames.removeAll(incompleteLanes);
	}

	@Override
	public void build() {
		// The order matters: createPassiveLane fills laneToWaypoints, and connectEntities copies
		// those lists, so running connectEntities first would pass null to the ArrayList
		// constructor. connectEntities also reads the COM conveyor only after
		// connectLanesToConveyor has run.
		alignEntitiesToCim();
		connectLanesToConveyor();
		createPassiveLane();
		connectEntities();
	}

	@Override
	public List<IntermediateAntSimEntity> getWayPoints() {
		// laneToWaypoints gets entries only during build, so before build this returns an empty
		// list.
		return laneToWaypoints.entrySet().stream().filter(e -> laneNames.contains(e.getKey()))
			.flatMap(e -> e.getValue().stream())
			.collect(Collectors.toList());
	}

	@Override
	public List<IntermediateAntSimEntity> getCims() {
		// Filtering by laneNames hides parts of lanes that evaluate dropped; the other three
		// getters do the same.
		return laneToCim.entrySet().stream().filter(e -> laneNames.contains(e.getKey())).map(Map.Entry::getValue).collect(Collectors.toList());
	}

	@Override
	public List<IntermediateAntSimEntity> getComs() {
		return laneToCom.entrySet().stream().filter(e -> laneNames.contains(e.getKey())).map(Map.Entry::getValue).collect(Collectors.toList());
	}

	@Override
	public List<IntermediateAntSimEntity> getCdis() {
		return laneToCdi.entrySet().stream().filter(e -> laneNames.contains(e.getKey())).map(Map.Entry::getValue).collect(Collectors.toList());
	}

	@Override
	public List<IntermediateAntSimEntity> getCdos() {
		return laneToCdo.entrySet().stream().filter(e -> laneNames.contains(e.getKey())).map(Map.Entry::getValue).collect(Collectors.toList());
	}

	private void connectEntities() {
		for (String lane : laneNames) {
			// The resulting connections per lane are COM to CDI, CDI to CDO directly, CDO through
			// the waypoints back to CDI, and CDO to CIM.
			AntSimOcsConnectionCreator.connect(laneToCdi.get(lane), laneToCdo.get(lane));

			// Working on a copy keeps the two switches out of laneToWaypoints, so getWayPoints
			// still returns only waypoints.
			final List<IntermediateAntSimEntity> waypointsCopy = new ArrayList<>(laneToWaypoints.get(lane));
			waypointsCopy.add(0, laneToCdo.get(lane));
			waypointsCopy.add(laneToCdi.get(lane));
			// Example: with WP_1 to WP_4 the chain is CDO, WP_1, WP_2, WP_3, WP_4, CDI, which
			// makes five connections.
			for (int i = 0; i < waypointsCopy.size() - 1; i++) {
				AntSimOcsConnectionCreator.connect(waypointsCopy.get(i), waypointsCopy.get(i+1));
			}
			AntSimOcsConnectionCreator.connect(laneToCom.get(lane), laneToCdi.get(lane));
			AntSimOcsConnectionCreator.connect(laneToCdo.get(lane), laneToCim.get(lane));

			// The CDI, the CDO and every waypoint take the COM's conveyor value.
			final String conveyor = laneToCom.get(lane).conveyor;
			laneToCdi.get(lane).conveyor = conveyor;
			laneToCdo.get(lane).conveyor = conveyor;
			for (IntermediateAntSimEntity intermediateAntSimEntity : waypointsCopy) {
				intermediateAntSimEntity.conveyor = conveyor;
			}

			// Links the two switches to each other in both directions.
			laneToCdi.get(lane).correspondingBufferSwitch = laneToCdo.get(lane);
			laneToCdo.get(lane).correspondingBufferSwitch = laneToCdi.get(lane);
		}
	}

	private void alignEntitiesToCim() {
		final List<IntermediateAntSimEntity> laneEntities = new ArrayList<>();
		for (String lane : laneNames) {
			laneEntities.clear();
			// The CIM is always first in the list handed to alignToCim.
			laneEntities.add(laneToCim.get(lane));
			laneEntities.add(laneToCom.get(lane));
			laneEntities.add(laneToCdi.get(lane));
			laneEntities.add(laneToCdo.get(lane));
			laneEntities.add(laneToCst.get(lane));
			AntSimOcsAlignment.alignToCim(laneEntities);
		}
	}

	/**
	 * Places four waypoints beside the CDO-CDI segment, offset by the lane width,
	 * forming the loop from CDO back to CDI.
	 */
	private void createPassiveLane() {
		for (String lane : laneNames) {
			final Entity cdo = laneToCdo.get(lane).createdEntity;
			final Entity cdi = laneToCdi.get(lane).createdEntity;

			// Y is negated so the vector math runs in a y-up frame; each result is negated back
			// when it is stored.
			final double x1 = cdi.getPosx();
			final double y1 = -cdi.getPosy();
			final double x2 = cdo.getPosx();
			final double y2 = -cdo.getPosy();

			double dir1X = x2 - x1;
			double dir1Y = y2 - y1;
			// Normalising makes dir1 a unit vector from CDI to CDO; if both switches share a
			// position the length is zero and every coordinate becomes NaN.
			final double dir1Length = Math.sqrt(dir1X * dir1X + dir1Y * dir1Y);
			dir1X = dir1X / dir1Length;
			dir1Y = dir1Y / dir1Length;

			// dir2 is dir1 turned 90 degrees counter-clockwise in the y-up frame, which is the
			// side the loop is placed on.
			final double dir2X = - dir1Y;
			final double dir2Y = dir1X;

			final double widthHalf = width / 2d;
			// Worked example: CDI at (0,0), CDO at (1000,0), width 800 so half is 400, dir1 (1,0)
			// and dir2 (0,1). This gives WP1 (1000,400), WP2 (600,800), WP3 (400,800) and WP4
			// (0,400), stored with posy -400, -800, -800 and -400.
			final double waypoint1X = x2 + dir2X * widthHalf;
			final double waypoint1Y = y2 + dir2Y * widthHalf;

			final double waypoint2X = x2 + 2d * dir2X * widthHalf - dir1X * widthHalf;
			final double waypoint2Y = y2 + 2d * dir2Y * widthHalf - dir1Y * widthHalf;

			final double waypoint3X = x1 + 2d * dir2X * widthHalf + dir1X * widthHalf;
			final double waypoint3Y = y1 + 2d * dir2Y * widthHalf + dir1Y * widthHalf;

			final double waypoint4X = x1 + dir2X * widthHalf;
			final double waypoint4Y = y1 + dir2Y * widthHalf;

			// Replaces any earlier list for this lane.
			laneToWaypoints.put(lane, new ArrayList<>());

			// Every waypoint takes the CDO's layer.
			IntermediateAntSimEntity waypoint1 = createNewEntity();
			waypoint1.createdEntity = AntSimOcsEntityFactory.createWaypoint();
			waypoint1.createdEntity.setLayer(cdo.getLayer());
			waypoint1.createdEntity.setPosx(waypoint1X);
			waypoint1.createdEntity.setPosy(-waypoint1Y);
			waypoint1.ocsElementType = OcsElementType.Waypoint;

			IntermediateAntSimEntity waypoint2 = createNewEntity();
			waypoint2.createdEntity = AntSimOcsEntityFactory.createWaypoint();
			waypoint2.createdEntity.setLayer(cdo.getLayer());
			waypoint2.createdEntity.setPosx(waypoint2X);
			waypoint2.createdEntity.setPosy(-waypoint2Y);
			waypoint2.ocsElementType = OcsElementType.Waypoint;

			List<IntermediateAntSimEntity> interpolatedWayPoints = new ArrayList<>();
			// With refinement on, getInterpolatedWaypoints supplies extra points between WP1 and
			// WP2, given 90 and refinementAngle.
			if(isApplyRefinement()) {
				interpolatedWayPoints = AntSimOcsAlignment.getInterpolatedWaypoints(90, refinementAngle, waypoint1, waypoint2);
			}

			// One counter numbers all of a lane's waypoints in chain order: without refinement the
			// ids run from lane_WP_1 to lane_WP_4, and with refinement the interpolated points
			// take the numbers in between.
			int suffix = 1;
			waypoint1.createdEntity.setId(lane + "_WP_" + suffix++);
			laneToWaypoints.get(lane).add(waypoint1);

			if(isApplyRefinement()) {
				for (IntermediateAntSimEntity entity : interpolatedWayPoints) {
					entity.createdEntity.setId(lane + "_WP_" + suffix++);
					// Only the interpolated points are grabbed and added to the context's
					// candidates here.
					grab(entity);
					getContext().getCandidateEntities().add(entity);
					laneToWaypoints.get(lane).add(entity);
				}
			}

			waypoint2.createdEntity.setId(lane + "_WP_" + suffix++);
			laneToWaypoints.get(lane).add(waypoint2);


			IntermediateAntSimEntity waypoint3 = createNewEntity();
			waypoint3.createdEntity = AntSimOcsEntityFactory.createWaypoint();
			waypoint3.createdEntity.setLayer(cdo.getLayer());
			waypoint3.createdEntity.setPosx(waypoint3X);
			waypoint3.createdEntity.setPosy(-waypoint3Y);
			waypoint3.ocsElementType = OcsElementType.Waypoint;

			IntermediateAntSimEntity waypoint4 = createNewEntity();
			waypoint4.createdEntity = AntSimOcsEntityFactory.createWaypoint();
			waypoint4.createdEntity.setLayer(cdo.getLayer());
			waypoint4.createdEntity.setPosx(waypoint4X);
			waypoint4.createdEntity.setPosy(-waypoint4Y);
			waypoint4.ocsElementType = OcsElementType.Waypoint;

			if(isApplyRefinement()) {
				// The interpolated list is recomputed for the WP3-WP4 run; with refinement off it
				// stays the empty list created above.
				interpolatedWayPoints = AntSimOcsAlignment.getInterpolatedWaypoints(90, refinementAngle, waypoint3, waypoint4);
			}
			waypoint3.createdEntity.setId(lane + "_WP_" + suffix++);

			// The list order WP1, first interpolated run, WP2, WP3, second run, WP4 is the order
			// in which connectEntities chains them.
			laneToWaypoints.get(lane).add(waypoint3);

			if(isApplyRefinement()) {
				for (IntermediateAntSimEntity entity : interpolatedWayPoints) {
					entity.createdEntity.setId(lane + "_WP_" + suffix++);
					grab(entity);
					getContext().getCandidateEntities().add(entity);
					laneToWaypoints.get(lane).add(entity);
				}
			}
			waypoint4.createdEntity.setId(lane + "_WP_" + suffix++);
			laneToWaypoints.get(lane).add(waypoint4);

		}
	}

	private void connectLanesToConveyor() {
		for (String lane : laneNames) {
			final IntermediateAntSimEntity com = laneToCom.get(lane);
			final IntermediateAntSimEntity cim = laneToCim.get(lane);

			// Each end is given the direction pointing from the other end toward it: COM gets CIM
			// to COM, and CIM gets COM to CIM.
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

	public boolean isApplyRefinement() {
		return applyRefinement;
	}

	public void setApplyRefinement(boolean applyRefinement) {
		this.applyRefinement = applyRefinement;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public int getRefinementAngle() {
		return refinementAngle;
	}

	public void setRefinementAngle(int refinementAngle) {
		this.refinementAngle = refinementAngle;
	}
}
