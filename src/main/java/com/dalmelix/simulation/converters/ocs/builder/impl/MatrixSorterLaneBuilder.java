/*
 * Collects unclaimed CarrierIngoingModule, CarrierOutgoingModule and CarrierStop candidates whose
 * ids start with SOR. It rewrites CIM and COM ids into a common form, groups the entities into
 * lanes by name and builds a COM, CST, CIM chain per complete lane. copyNeededEntities fills and
 * grabs the per-lane maps. evaluate reports and releases lanes lacking any part. build aligns,
 * appends switches, connects and finally centres the CST. The build steps call get without null
 * checks and depend on evaluate having pruned laneNames.
 */
package com.dalmelix.simulation.converters.ocs.builder.impl;

import com.dalmelix.simulation.converters.ocs.AntSimOcsAlignment;
import com.dalmelix.simulation.converters.ocs.AntSimOcsConnectionCreator;
import com.dalmelix.simulation.converters.ocs.AntSimOcsContext;
import com.dalmelix.simulation.converters.ocs.IntermediateAntSimEntity;
import com.dalmelix.simulation.converters.ocs.builder.AntSimOcsBuilder;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.core.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Builds lanes for MiddleStations with {@link CarrierOutgoingModule}, {@link CarrierIngoingModule} and {@link CarrierStop}
 * <p>
 *     The lane consists of the entities: COM -&gt; CST -&gt; CIM
 * </p>
 */
public class MatrixSorterLaneBuilder implements AntSimOcsBuilder {
    private final AntSimOcsContext context;

    List<IntermediateAntSimEntity> cims = new ArrayList<>();
    List<IntermediateAntSimEntity> coms = new ArrayList<>();
    List<IntermediateAntSimEntity> csts = new ArrayList<>();

    Map<String, IntermediateAntSimEntity> laneToCim = new HashMap<>();
    Map<String, IntermediateAntSimEntity> laneToCom = new HashMap<>();
    Map<String, IntermediateAntSimEntity> laneToCst = new HashMap<>();

    Set<String> laneNames = new HashSet<>();

    /**
     * Creates a MatrixSorterLaneBuilder.
     * <p>
     *     The builder grabs applicable candidates.
     * </p>
     *
     * @param context context of the conversion process
     */
    public MatrixSorterLaneBuilder(AntSimOcsContext context) {
        this.context = context;
        grabMatchingEntities(context.getCandidateEntities());
    }

    /**
     * Rewrites ids in place: anything between a SORd-dd-dd prefix and _CIM becomes b, so
     * SOR1-02-03_CIM and SOR1-02-03x_CIM both become SOR1-02-03b_CIM; ids that do not match stay
     * unchanged.
     */
    private void checkCimsForSmallBSuffix(List<IntermediateAntSimEntity> list) {
        list.forEach(e -> e.createdEntity.setId(e.createdEntity.getId().replaceFirst("(SOR\\d-\\d\\d-\\d\\d).*_CIM", "$1b_CIM")));
    }

    /**
     * Drops anything between the SORd-dd-dd prefix and _COM, e.g. SOR1-02-03b_COM becomes
     * SOR1-02-03_COM.
     */
    private void checkComsForBSuffix(List<IntermediateAntSimEntity> list) {
        list.forEach(e -> e.createdEntity.setId(e.createdEntity.getId().replaceFirst("(SOR\\d-\\d\\d-\\d\\d).*_COM", "$1_COM")));
    }

    @Override
    public void copyNeededEntities(List<IntermediateAntSimEntity> entities) {
        // Only unclaimed entities whose id starts with SOR are considered.
        List<IntermediateAntSimEntity> notGrabbedCandidates = entities.stream()
                .filter(e -> e.grabber == null && e.createdEntity.getId().startsWith("SOR"))
                .collect(Collectors.toList());

        cims = notGrabbedCandidates.stream()
                .filter(e -> e.ocsElementType == OcsElementType.CarrierIngoingModule)
                .collect(Collectors.toList());
        coms = notGrabbedCandidates.stream()
                .filter(e -> e.ocsElementType == OcsElementType.CarrierOutgoingModule)
                .collect(Collectors.toList());
        csts = notGrabbedCandidates.stream()
                .filter(e -> e.ocsElementType == OcsElementType.CarrierStop)
                .collect(Collectors.toList());

        // Ids must be rewritten before the lane names below are taken, so that the CIM and COM of
        // one lane yield the same name; the renaming also applies to entities whose lanes are
        // later dropped.
        checkCimsForSmallBSuffix(cims);
        checkComsForBSuffix(coms);

        // Fresh maps replace those of any earlier call.
        laneToCim = new HashMap<>();
        laneToCom = new HashMap<>();
        laneToCst = new HashMap<>();

        cims.forEach(e -> {
            // Deleting b_CIM gives the lane name, so SOR1-02-03b_CIM becomes SOR1-02-03. An id
            // without b before _CIM is kept whole as the lane name, matches no COM or CST, and is
            // flagged by evaluate.
            String laneName = e.createdEntity.getId().replaceFirst("([^_]*)b_CIM", "$1");
            // The first entity per lane wins; duplicates stay ungrabbed.
            if (!laneToCim.containsKey(laneName)) {
                laneToCim.put(laneName, e);
            }
        });
        coms.forEach(e -> {
            // COM ids lose _COM and CST ids lose _CST. CST ids are not rewritten, so a CST joins a
            // lane only if its id before _CST already equals that lane name.
            String laneName = e.createdEntity.getId().replaceFirst("([^_]*)_COM", "$1");
            if (!laneToCom.containsKey(laneName)) {
                laneToCom.put(laneName, e);
            }
        });
        csts.forEach(e -> {
            String laneName = e.createdEntity.getId().replaceFirst("([^_]*)_CST", "$1");
            if (!laneToCst.containsKey(laneName)) {
                laneToCst.put(laneName, e);
            }
        });

        laneNames.addAll(laneToCim.keySet());
        laneNames.addAll(laneToCom.keySet());
        laneNames.addAll(laneToCst.keySet());

        laneToCim.values().forEach(this::grab);
        laneToCom.values().forEach(this::grab);
        laneToCst.values().forEach(this::grab);
    }

    @Override
    public void evaluate() {
        // Each missing part adds its own issue, and any gap drops the lane and releases whichever
        // parts it had grabbed.
        Set<String> incompleteLanes = new HashSet<>();
        for (String laneName : laneNames) {
            if (!laneToCom.containsKey(laneName)) {
                context.summary.addIssue(getClass().getSimpleName(), "", laneName, "MiddleStopLane without COM detected");
                incompleteLanes.add(laneName);
            }
            if (!laneToCim.containsKey(laneName)) {
                context.summary.addIssue(getClass().getSimpleName(), "", laneName, "MiddleStopLane without CIM detected");
                incompleteLanes.add(laneName);
            }
            if (!laneToCst.containsKey(laneName)) {
                context.summary.addIssue(getClass().getSimpleName(), "", laneName, "MiddleStopLane without CST detected");
                incompleteLanes.add(laneName);
            }
        }

        laneToCom.entrySet().stream()
                .filter(e -> incompleteLanes.contains(e.getKey()))
                .forEach(e -> ungrab(e.getValue()));
        laneToCim.entrySet().stream()
                .filter(e -> incompleteLanes.contains(e.getKey()))
                .forEach(e -> ungrab(e.getValue()));
        laneToCst.entrySet().stream()
                .filter(e -> incompleteLanes.contains(e.getKey()))
                .forEach(e -> ungrab(e.getValue()));
        laneNames.removeAll(incompleteLanes);
    }

    @Override
    public void build() {
        // centerCst runs last, so the CST midpoint uses the COM and CIM positions after alignment.
        alignEntitiesToCim();
        connectLanesToConveyor();
        connectEntities();
        centerCst();
    }

    private void centerCst() {
        // place CST at center between COM and CIM
        for (String lane : laneNames) {
            Entity cst = laneToCst.get(lane).createdEntity;
            Entity com = laneToCom.get(lane).createdEntity;
            Entity cim = laneToCim.get(lane).createdEntity;

            // Takes the midpoint of COM and CIM in x and y, e.g. COM (0,0) and CIM (10,4) give
            // (5,2); z is left unchanged.
            cst.setPosx((com.getPosx() + cim.getPosx()) * 0.5);
            cst.setPosy((com.getPosy() + cim.getPosy()) * 0.5);
        }
    }

    private void alignEntitiesToCim() {
        List<IntermediateAntSimEntity> laneEntities = new ArrayList<>();
        for (String lane : laneNames) {
            // The list is reused and cleared for each lane.
            laneEntities.clear();
            laneEntities.add(laneToCim.get(lane));
            laneEntities.add(laneToCom.get(lane));
            laneEntities.add(laneToCst.get(lane));

            AntSimOcsAlignment.alignToCim(laneEntities);
        }
    }

    private void connectEntities() {
        for (String lane : laneNames) {
            AntSimOcsConnectionCreator.connect(laneToCom.get(lane), laneToCst.get(lane));
            AntSimOcsConnectionCreator.connect(laneToCst.get(lane), laneToCim.get(lane));
            // The CST shares the COM's conveyor as it stands after connectLanesToConveyor.
            laneToCst.get(lane).conveyor = laneToCom.get(lane).conveyor;
        }
    }

    private void connectLanesToConveyor() {
        for (String lane : laneNames) {
            IntermediateAntSimEntity com = laneToCom.get(lane);
            IntermediateAntSimEntity cim = laneToCim.get(lane);

            // Each end's direction points from the opposite end toward it.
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
        return this.getClass().getSimpleName();
    }
}
