/*
 * Collects, for each dynamic-buffer lane, the four modules whose ids start with "DYN" (CIM, COM,
 * CDI, CDO), then builds that lane's geometry and connections. Each lane is keyed by the name left
 * after stripping the type suffix from a module's id. copyNeededEntities fills the per-type maps
 * and grabs the chosen entities. evaluate reports and releases every lane that lacks any of the
 * four and drops it from laneNames. build then aligns the modules, attaches them to conveyors,
 * generates a passive loop of waypoints and wires the connections. The maps keep entries of
 * dropped lanes, so the lane getters and every build step read only lanes still in laneNames.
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

public class DynamicBufferLaneBuilder implements AntSimOcsBuilder {

  /**
   * Default distance between the CDI–CDO line and the outer leg of the passive lane; half of it is
   * the sideways offset of the first and last waypoints.
   */
  public static final double DEFAULT_WIDTH = 800.0;
  private final AntSimOcsContext context;

  /**
   * Per-type candidate lists are replaced on each copyNeededEntities call, while the laneTo maps
   * below hold at most one entity per lane and type.
   */
  List<IntermediateAntSimEntity> cims = new ArrayList<>();
  List<IntermediateAntSimEntity> coms = new ArrayList<>();
  List<IntermediateAntSimEntity> cdis = new ArrayList<>();
  List<IntermediateAntSimEntity> cdos = new ArrayList<>();
  Map<String, IntermediateAntSimEntity> laneToCim = new HashMap<>();
  Map<String, IntermediateAntSimEntity> laneToCom = new HashMap<>();
  Map<String, IntermediateAntSimEntity> laneToCdi = new HashMap<>();
  Map<String, IntermediateAntSimEntity> laneToCdo = new HashMap<>();
  /**
   * Filled only by createPassiveLane, in path order from the CDO side to the CDI side, and empty
   * before build runs.
   */
  Map<String, List<IntermediateAntSimEntity>> laneToWaypoints = new HashMap<>();
  /**
   * Union of lane names found in any of the four maps; after evaluate it holds only lanes that
   * have all four modules.
   */
  Set<String> laneNames = new HashSet<>();
  /**
   * Refinement is off by default; when on, createPassiveLane inserts interpolated waypoints into
   * both outer corners using refinementAngle.
   */
  private boolean applyRefinement = false;
  private double width = DEFAULT_WIDTH;
  private int refinementAngle = AntSimOcsAlignment.REFINEMENT_ANGLE;

  public DynamicBufferLaneBuilder(AntSimOcsContext context) {
    this.context = context;
    grabMatchingEntities(context.getCandidateEntities());
  }

  @Override
  public void copyNeededEntities(final List<IntermediateAntSimEntity> entities) {
    // Only entities no other builder has claimed (grabber null) and whose created id starts with
    // "DYN" are considered.
    List<IntermediateAntSimEntity> notGrabbedCandidates =
        entities.stream()
            .filter(e -> e.grabber == null && e.createdEntity.getId().startsWith("DYN"))
            .collect(Collectors.toList());

    cims =
        notGrabbedCandidates.stream()
            .filter(e -> e.ocsElementType == OcsElementType.CarrierIngoingModule)
            .collect(Collectors.toList());

    coms =
        notGrabbedCandidates.stream()
            .filter(e -> e.ocsElementType == OcsElementType.CarrierOutgoingModule)
            .collect(Collectors.toList());

    cdis =
        notGrabbedCandidates.stream()
            .filter(e -> e.ocsElementType == OcsElementType.DynamicBufferIngoingSwitch)
            .collect(Collectors.toList());

    cdos =
        notGrabbedCandidates.stream()
            .filter(e -> e.ocsElementType == OcsElementType.DynamicBufferOutgoingSwitch)
            .collect(Collectors.toList());

    cims.forEach(
        e -> {
          // Strips the type suffix to get the lane key, so "DYN01_CIM" becomes "DYN01"; an id
          // without "_CIM" is kept whole as its own key.
          String laneName = e.createdEntity.getId().replaceFirst("([^_]*)_CIM", "$1");
          // With duplicate lane names the first entity in list order is kept, and only that one
          // is grabbed below.
          if (!laneToCim.containsKey(laneName)) {
            laneToCim.put(laneName, e);
          }
        });

    coms.forEach(
        e -> {
          String laneName = e.createdEntity.getId().replaceFirst("([^_]*)_COM", "$1");
          if (!laneToCom.containsKey(laneName)) {
            laneToCom.put(laneName, e);
          }
        });
    cdis.forEach(
        e -> {
          String laneName = e.createdEntity.getId().replaceFirst("([^_]*)_CDI", "$1");
          if (!laneToCdi.containsKey(laneName)) {
            laneToCdi.put(laneName, e);
          }
        });

    cdos.forEach(
        e -> {
          String laneName = e.createdEntity.getId().replaceFirst("([^_]*)_CDO", "$1");
          if (!laneToCdo.containsKey(laneName)) {
            laneToCdo.put(laneName, e);
          }
        });

    // A lane is listed here if any one of its modules exists; completeness is checked later in
    // evaluate.
    laneNames.addAll(laneToCim.keySet());
    laneNames.addAll(laneToCom.keySet());
    laneNames.addAll(laneToCdi.keySet());
    laneNames.addAll(laneToCdo.keySet());

    // Only the map values are grabbed, so duplicates of a lane and type stay free for other
    // builders.
    laneToCim.values().forEach(this::grab);
    laneToCom.values().forEach(this::grab);
    laneToCdi.values().forEach(this::grab);
    laneToCdo.values().forEach(this::grab);
  }

  @Override
  public void evaluate() {
    // A lane missing several modules gets one issue per missing module but is recorded only once
    // here.
    Set<String> incompleteLanes = new HashSet<>();
    for (String laneName : laneNames) {
      if (!laneToCom.containsKey(laneName)) {
        context.summary.addIssue(
            getClass().getSimpleName(),
            "",
            laneName,
            "DynamicBuffer lane without COM detected");
        incompleteLanes.add(laneName);
      }
      if (!laneToCim.containsKey(laneName)) {
        context.summary.addIssue(
            getClass().getSimpleName(),
            "",
            laneName,
            "DynamicBuffer lane without CIM detected");
        incompleteLanes.add(laneName);
      }
      if (!laneToCdi.containsKey(laneName)) {
        context.summary.addIssue(
            getClass().getSimpleName(),
            "",
            laneName,
            "DynamicBuffer lane without CDI detected");
        incompleteLanes.add(laneName);
      }
      if (!laneToCdo.containsKey(laneName)) {
        context.summary.addIssue(
            getClass().getSimpleName(),
            "",
            laneName,
            "DynamicBuffer lane without CDO detected");
        incompleteLanes.add(laneName);
      }
    }
    // Releasing the entities of incomplete lanes lets other builders claim them; the map entries
    // stay, which is why later steps filter by laneNames.
    laneToCom.entrySet().stream()
        .filter(e -> incompleteLanes.contains(e.getKey()))
        .forEach(e -> ungrab(e.getValue()));
    laneToCim.entrySet().stream()
        .filter(e -> incompleteLanes.contains(e.getKey()))
        .forEach(e -> ungrab(e.getValue()));
    laneToCdi.entrySet().stream()
        .filter(e -> incompleteLanes.contains(e.getKey()))
        .forEach(e -> ungrab(e.getValue()));
    laneToCdo.entrySet().stream()
        .filter(e -> incompleteLanes.contains(e.getKey()))
        .forEach(e -> ungrab(e.getValue()));
    laneNames.removeAll(incompleteLanes);
  }

  @Override
  public void build() {
    // Order matters: createPassiveLane reads CDI and CDO positions after the alignment step, and
    // connectEntities needs the waypoint lists that createPassiveLane puts into laneToWaypoints.
    alignEntitiesToCim();
    connectLanesToConveyor();
    createPassiveLane();
    connectEntities();
  }

  @Override
  public List<IntermediateAntSimEntity> getWayPoints() {
    // Waypoints of lanes dropped by evaluate are excluded, and before build the result is empty
    // because the map has not been filled.
    return laneToWaypoints.entrySet().stream()
        .filter(e -> laneNames.contains(e.getKey()))
        .flatMap(e -> e.getValue().stream())
        .collect(Collectors.toList());
  }

  @Override
  public List<IntermediateAntSimEntity> getCims() {
    // The module getters use the same lane filter; their list order follows HashMap iteration, not
    // input order.
    return laneToCim.entrySet().stream()
        .filter(e -> laneNames.contains(e.getKey()))
        .map(Map.Entry::getValue)
        .collect(Collectors.toList());
  }

  @Override
  public List<IntermediateAntSimEntity> getComs() {
    return laneToCom.entrySet().stream()
        .filter(e -> laneNames.contains(e.getKey()))
        .map(Map.Entry::getValue)
        .collect(Collectors.toList());
  }

  @Override
  public List<IntermediateAntSimEntity> getCdis() {
    return laneToCdi.entrySet().stream()
        .filter(e -> laneNames.contains(e.getKey()))
        .map(Map.Entry::getValue)
        .collect(Collectors.toList());
  }

  @Override
  public List<IntermediateAntSimEntity> getCdos() {
    return laneToCdo.entrySet().stream()
        .filter(e -> laneNames.contains(e.getKey()))
        .map(Map.Entry::getValue)
        .collect(Collectors.toList());
  }

  private void connectEntities() {
    for (String lane : laneNames) {
      // The switches are linked directly and also through the passive lane chain built below.
      AntSimOcsConnectionCreator.connect(laneToCdi.get(lane), laneToCdo.get(lane));
      // A copy is extended so the stored list keeps only generated waypoints; the chain becomes
      // CDO, WP_1 … WP_n, CDI, with each element connected to the next.
      List<IntermediateAntSimEntity> waypointsCopy = new ArrayList<>(laneToWaypoints.get(lane));
      waypointsCopy.add(0, laneToCdo.get(lane));
      waypointsCopy.add(laneToCdi.get(lane));
      for (int i = 0; i < waypointsCopy.size() - 1; i++) {
        AntSimOcsConnectionCreator.connect(waypointsCopy.get(i), waypointsCopy.get(i + 1));
      }

      AntSimOcsConnectionCreator.connect(laneToCom.get(lane), laneToCdi.get(lane));
      AntSimOcsConnectionCreator.connect(laneToCdo.get(lane), laneToCim.get(lane));

      // The whole lane takes the COM's conveyor; waypointsCopy already contains the CDO and CDI,
      // so the loop sets them again to the same value.
      String conveyor = laneToCom.get(lane).conveyor;
      laneToCdi.get(lane).conveyor = conveyor;
      laneToCdo.get(lane).conveyor = conveyor;
      for (IntermediateAntSimEntity intermediateAntSimEntity : waypointsCopy) {
        intermediateAntSimEntity.conveyor = conveyor;
      }
      // Each switch points to its partner on the same lane.
      laneToCdi.get(lane).correspondingBufferSwitch = laneToCdo.get(lane);
      laneToCdo.get(lane).correspondingBufferSwitch = laneToCdi.get(lane);
    }
  }

  private void alignEntitiesToCim() {
    // One list is reused and cleared for each lane, with the CIM always first in what alignToCim
    // receives.
    List<IntermediateAntSimEntity> laneEntities = new ArrayList<>();
    for (String lane : laneNames) {
      laneEntities.clear();
      laneEntities.add(laneToCim.get(lane));
      laneEntities.add(laneToCom.get(lane));
      laneEntities.add(laneToCdi.get(lane));
      laneEntities.add(laneToCdo.get(lane));
      AntSimOcsAlignment.alignToCim(laneEntities);
    }
  }

  /**
   * Creates a passive lane of waypoints running beside the line between the CDI and the CDO,
   * optionally refined with interpolated waypoints in the corners.
   */
  private void createPassiveLane() {
    for (String lane : laneNames) {
      Entity cdo = laneToCdo.get(lane).createdEntity;
      Entity cdi = laneToCdi.get(lane).createdEntity;

      // Y is negated on read and again on write, so the geometry below works in a frame with y
      // flipped relative to the stored positions.
      double x1 = cdi.getPosx();
      double y1 = -cdi.getPosy();
      double x2 = cdo.getPosx();
      double y2 = -cdo.getPosy();

      // unit vector from cdiS to cdoS
      double dir1X = x2 - x1;
      double dir1Y = y2 - y1;
      double dir1Length = Math.sqrt(dir1X * dir1X + dir1Y * dir1Y);

      // Expects CDI and CDO at different positions, because the length is used as a divisor.
      dir1X /= dir1Length;
      dir1Y /= dir1Length;

      // vector orthogonal to cdiS -> cdoS
      double dir2X = -dir1Y;
      double dir2Y = dir1X;

      double widthHalf = width / 2.0;
      // Example: CDI at (0,0), CDO at (10000,0), width 800 gives half 400, d=(1,0), n=(0,1), so
      // WP1=(10000,400), WP2=(9600,800), WP3=(400,800), WP4=(0,400), and WP1 is stored with posy
      // -400.
      double waypoint1X = x2 + dir2X * widthHalf;
      double waypoint1Y = y2 + dir2Y * widthHalf;
      double waypoint2X = x2 + 2 * dir2X * widthHalf - dir1X * widthHalf;
      double waypoint2Y = y2 + 2 * dir2Y * widthHalf - dir1Y * widthHalf;
      double waypoint3X = x1 + 2 * dir2X * widthHalf + dir1X * widthHalf;
      double waypoint3Y = y1 + 2 * dir2Y * widthHalf + dir1Y * widthHalf;
      double waypoint4X = x1 + dir2X * widthHalf;
      double waypoint4Y = y1 + dir2Y * widthHalf;

      // Any list left from an earlier build call for this lane is replaced.
      laneToWaypoints.put(lane, new ArrayList<>());

      IntermediateAntSimEntity waypoint1 = createNewEntity();
      waypoint1.createdEntity = AntSimOcsEntityFactory.createWaypoint();
      // Every generated waypoint takes the CDO's layer.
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

      // Interpolated points for the corner from waypoint1 to waypoint2 are requested before ids
      // are assigned, so they can be numbered between those two.
      List<IntermediateAntSimEntity> interpolatedWayPoints = new ArrayList<>();
      if (isApplyRefinement()) {
        interpolatedWayPoints =
            AntSimOcsAlignment.getInterpolatedWaypoints(90, refinementAngle, waypoint1, waypoint2);
      }

      // Ids run in path order; for lane "DYN01" with two interpolated points per corner, the ids
      // are DYN01_WP_1 through DYN01_WP_8, with waypoint2 as WP_4 and waypoint3 as WP_5.
      int suffix = 1;
      waypoint1.createdEntity.setId(lane + "_WP_" + (suffix++));
      laneToWaypoints.get(lane).add(waypoint1);

      if (isApplyRefinement()) {
        for (IntermediateAntSimEntity entity : interpolatedWayPoints) {
          entity.createdEntity.setId(lane + "_WP_" + (suffix++));
          grab(entity);
          // The interpolated waypoints are grabbed and appended to the context's candidate list
          // here, but the four corner waypoints are not.
          getContext().getCandidateEntities().add(entity);
          laneToWaypoints.get(lane).add(entity);
        }
      }

      waypoint2.createdEntity.setId(lane + "_WP_" + (suffix++));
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

      // The list is reused for the second corner, between waypoint3 and waypoint4.
      if (isApplyRefinement()) {
        interpolatedWayPoints =
            AntSimOcsAlignment.getInterpolatedWaypoints(90, refinementAngle, waypoint3, waypoint4);
      }
      waypoint3.createdEntity.setId(lane + "_WP_" + (suffix++));

      laneToWaypoints.get(lane).add(waypoint3);

      if (isApplyRefinement()) {
        for (IntermediateAntSimEntity entity : interpolatedWayPoints) {
          entity.createdEntity.setId(lane + "_WP_" + (suffix++));
          grab(entity);
          getContext().getCandidateEntities().add(entity);
          laneToWaypoints.get(lane).add(entity);
        }
      }

      waypoint4.createdEntity.setId(lane + "_WP_" + (suffix++));
      laneToWaypoints.get(lane).add(waypoint4);
    }
  }

  private void connectLanesToConveyor() {
    for (String lane : laneNames) {
      IntermediateAntSimEntity com = laneToCom.get(lane);
      IntermediateAntSimEntity cim = laneToCim.get(lane);
      // Each end module is given the direction pointing away from the other one: COM gets the
      // CIM-to-COM direction and CIM gets the COM-to-CIM direction.
      appendSwitchToConveyor(com, AntSimOcsAlignment.getDirectionFromAToB(cim, com), lane);
      appendSwitchToConveyor(cim, AntSimOcsAlignment.getDirectionFromAToB(com, cim), lane);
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

  /**
   * createPassiveLane reads this during build, so it must be set before build to take effect.
   */
  public void setApplyRefinement(boolean applyRefinement) {
    this.applyRefinement = applyRefinement;
  }

  public double getWidth() {
    return width;
  }

  /**
   * Read only by createPassiveLane, so changing it after build does not move waypoints that
   * already exist.
   */
  public void setWidth(double width) {
    this.width = width;
  }

  public int getRefinementAngle() {
    return refinementAngle;
  }

  /**
   * Passed to getInterpolatedWaypoints only when refinement is on.
   */
  public void setRefinementAngle(int refinementAngle) {
    this.refinementAngle = refinementAngle;
  }
}
