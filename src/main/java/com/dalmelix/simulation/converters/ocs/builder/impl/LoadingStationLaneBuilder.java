/*
 * Collects unclaimed LoadingStation, CarrierIngoingModule and CarrierOutgoingModule candidates and
 * groups them into lanes keyed by a name cut from their ids. Each complete lane becomes a COM,
 * buffer, station, CIM chain. copyNeededEntities fills the per-lane maps and grabs the chosen
 * entities. evaluate reports and releases lanes that lack any of the three parts. build then
 * creates one buffer per remaining lane, positions and aligns the group, appends switches to the
 * conveyor and links the chain. Its steps call get on every map without null checks, so build
 * relies on evaluate having pruned laneNames first.
 */
package com.dalmelix.simulation.converters.ocs.builder.impl;

import com.dalmelix.simulation.converters.ocs.AntSimOcsAlignment;
import com.dalmelix.simulation.converters.ocs.AntSimOcsConnectionCreator;
import com.dalmelix.simulation.converters.ocs.AntSimOcsContext;
import com.dalmelix.simulation.converters.ocs.IntermediateAntSimEntity;
import com.dalmelix.simulation.converters.ocs.builder.AntSimOcsBuilder;
import com.dalmelix.simulation.converters.ocs.builder.AntSimOcsEntityFactory;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.OverheadLoadingBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Builds lanes for LoadingStations with {@link CarrierOutgoingModule} and {@link CarrierIngoingModule}
 * <p>
 *     The lane consists of the entities: COM -&gt; Buffer -&gt; Station -&gt; CIM
 * </p>
 */
public class LoadingStationLaneBuilder implements AntSimOcsBuilder {
    private final AntSimOcsContext context;

    /**
     * Candidate lists from the latest copyNeededEntities call; the CIM and COM lists hold only
     * entities whose id prefix equals a station lane name.
     */
    List<IntermediateAntSimEntity> stations = new ArrayList<>();
    List<IntermediateAntSimEntity> cims = new ArrayList<>();
    List<IntermediateAntSimEntity> coms = new ArrayList<>();

    /**
     * Maps a lane name to its entity; the first entity seen for a name is kept, and later
     * duplicates are neither stored nor grabbed.
     */
    Map<String, IntermediateAntSimEntity> laneToCim = new HashMap<>();
    Map<String, IntermediateAntSimEntity> laneToCom = new HashMap<>();
    /**
     * Filled only by createBuffers during build, with one new buffer per complete lane.
     */
    Map<String, IntermediateAntSimEntity> laneToBuffer = new HashMap<>();
    Map<String, IntermediateAntSimEntity> laneToStation = new HashMap<>();

    /**
     * Union of lane names from the CIM, COM and station maps; after evaluate it holds only lanes
     * present in all three.
     */
    Set<String> laneNames = new HashSet<>();

    /**
     * Creates a LoadingStationLaneBuilder.
     * <p>
     *     The builder grabs applicable candidates.
     * </p>
     *
     * @param context context of the conversion process
     */
    public LoadingStationLaneBuilder(AntSimOcsContext context) {
        this.context = context;
        grabMatchingEntities(context.getCandidateEntities());
    }

    @Override
    public void copyNeededEntities(List<IntermediateAntSimEntity> entities) {
        // Entities already claimed by another builder, shown by a non-null grabber, are skipped.
        List<IntermediateAntSimEntity> notGrabbedCandidates = entities.stream()
                .filter(e -> e.grabber == null)
                .collect(Collectors.toList());

        stations = notGrabbedCandidates.stream().filter(e -> e.ocsElementType == OcsElementType.LoadingStation).collect(Collectors.toList());

        // A station's lane name is its id without the first three characters, e.g. XYZL01 gives
        // L01; ids shorter than three characters throw StringIndexOutOfBoundsException.
        Set<String> station_name_suffix = stations.stream().map(station -> station.createdEntity.getId().substring(3)).collect(Collectors.toSet());

        // Keeps a CIM only if its id minus the last four characters, the length of _CIM, equals a
        // station lane name, e.g. L01_CIM gives L01; the COM filter below does the same with _COM.
        cims = notGrabbedCandidates.stream()
                .filter(e -> {
                    return e.ocsElementType == OcsElementType.CarrierIngoingModule
                            && station_name_suffix.contains(e.createdEntity.getId().substring(0, e.createdEntity.getId().length() - 4));
                })
                .collect(Collectors.toList());
        coms = notGrabbedCandidates.stream()
                .filter(e -> {
                    return e.ocsElementType == OcsElementType.CarrierOutgoingModule
                            && station_name_suffix.contains(e.createdEntity.getId().substring(0, e.createdEntity.getId().length() - 4));
                })
                .collect(Collectors.toList());

        cims.forEach(e -> {
            // Deleting the first _CIM gives the lane name, so L01_CIM becomes L01.
            String laneName = e.createdEntity.getId().replaceFirst("([^_]*)_CIM", "$1");
            // The first CIM per lane wins; a duplicate is left ungrabbed for other builders.
            if (!laneToCim.containsKey(laneName)) {
                laneToCim.put(laneName, e);
            }
        });
        coms.forEach(e -> {
            String laneName = e.createdEntity.getId().replaceFirst("([^_]*)_COM", "$1");
            if (!laneToCom.containsKey(laneName)) {
                laneToCom.put(laneName, e);
            }
        });
        stations.forEach(e -> {
            // Uses the same three-character cut as the suffix set, so the station, CIM and COM
            // names of one lane coincide.
            String laneName = e.createdEntity.getId().substring(3);
            if (!laneToStation.containsKey(laneName)) {
                laneToStation.put(laneName, e);
            }
        });

        laneNames.addAll(laneToCim.keySet());
        laneNames.addAll(laneToCom.keySet());
        laneNames.addAll(laneToStation.keySet());

        // Only map values are grabbed, so duplicates dropped above stay unclaimed.
        laneToCim.values().forEach(this::grab);
        laneToCom.values().forEach(this::grab);
        laneToStation.values().forEach(this::grab);
    }

    @Override
    public void evaluate() {
        // Collects lanes missing a COM, CIM or station; a lane missing several parts gets one
        // issue per missing part but is listed once.
        Set<String> incompleteLanes = new HashSet<>();
        for (String laneName : laneNames) {
            if (!laneToCom.containsKey(laneName)) {
                context.summary.addIssue(getClass().getSimpleName(), "", laneName, "Station Lane without COM detected");
                incompleteLanes.add(laneName);
            }
            if (!laneToCim.containsKey(laneName)) {
                context.summary.addIssue(getClass().getSimpleName(), "", laneName, "Station without CIM detected");
                incompleteLanes.add(laneName);
            }
            if (!laneToStation.containsKey(laneName)) {
                context.summary.addIssue(getClass().getSimpleName(), "", laneName, "Station without CI2 detected");
                incompleteLanes.add(laneName);
            }
        }

        // Releases the parts that incomplete lanes did have, so other builders may take them.
        laneToCom.entrySet().stream()
                .filter(e -> incompleteLanes.contains(e.getKey()))
                .forEach(e -> ungrab(e.getValue()));
        laneToCim.entrySet().stream()
                .filter(e -> incompleteLanes.contains(e.getKey()))
                .forEach(e -> ungrab(e.getValue()));
        laneToStation.entrySet().stream()
                .filter(e -> incompleteLanes.contains(e.getKey()))
                .forEach(e -> ungrab(e.getValue()));
        // From here every lane name has an entry in all three maps, which build needs.
        laneNames.removeAll(incompleteLanes);
    }

    @Override
    public void build() {
        // createBuffers must run first because alightToCim and connectEntities read laneToBuffer;
        // connectEntities runs last and copies the COM's conveyor as it stands after the switch
        // step.
        createBuffers();
        alightToCim();
        connectLanesToConveyor();
        connectEntities();
    }

    private void connectEntities() {
        for (String lane : laneNames) {
            AntSimOcsConnectionCreator.connect(laneToCom.get(lane), laneToBuffer.get(lane));
            AntSimOcsConnectionCreator.connect(laneToBuffer.get(lane), laneToStation.get(lane));
            AntSimOcsConnectionCreator.connect(laneToStation.get(lane), laneToCim.get(lane));
            // The buffer and station take the COM's conveyor reference rather than a new one.
            laneToBuffer.get(lane).conveyor = laneToCom.get(lane).conveyor;
            laneToStation.get(lane).conveyor = laneToCom.get(lane).conveyor;
        }
    }

    private void connectLanesToConveyor() {
        for (String lane : laneNames) {
            IntermediateAntSimEntity com1 = laneToCom.get(lane);
            IntermediateAntSimEntity cim = laneToCim.get(lane);

            // Each end's direction points from the opposite end toward it: the COM uses CIM-to-COM
            // and the CIM uses COM-to-CIM.
            appendSwitchToConveyor(com1, AntSimOcsAlignment.getDirectionFromAToB(cim, com1), lane);
            appendSwitchToConveyor(cim, AntSimOcsAlignment.getDirectionFromAToB(com1, cim), lane);
        }
    }

    private void createBuffers() {
        for (String name : laneNames) {
            OverheadLoadingBuffer buffer = AntSimOcsEntityFactory.createLoadingBuffer();
            // Buffer ids follow the lane name, e.g. lane L01 gives L01_BUFFER.
            buffer.setId(name + "_BUFFER");
            IntermediateAntSimEntity intermediateBufferEntity = createNewEntity();
            intermediateBufferEntity.createdEntity = buffer;
            laneToBuffer.put(name, intermediateBufferEntity);
        }
    }

    private void alightToCim() {
        for (String name : laneNames) {
            IntermediateAntSimEntity station = laneToStation.get(name);
            IntermediateAntSimEntity buffer = laneToBuffer.get(name);
            IntermediateAntSimEntity com = laneToCom.get(name);
            IntermediateAntSimEntity cim = laneToCim.get(name);

            // The station takes the CIM's layer, while the buffer below takes the COM's.
            station.createdEntity.setLayer(cim.createdEntity.getLayer());

            //position buffer between COM and Station
            double x = com.createdEntity.getPosx() + (station.createdEntity.getPosx() - com.createdEntity.getPosx()) * 0.75;
            // The factor 0.75 places the buffer three quarters of the way from COM to station: COM
            // x=0 and station x=8 give x=6; z is copied from the station.
            double y = com.createdEntity.getPosy() + (station.createdEntity.getPosy() - com.createdEntity.getPosy()) * 0.75;
            buffer.createdEntity.setPos(x, y, station.createdEntity.getPosz());
            buffer.createdEntity.setLayer(com.createdEntity.getLayer());

            // The group is aligned only after the buffer position is set, so the alignment sees
            // that position.
            List<IntermediateAntSimEntity> group = new LinkedList<>();
            group.add(cim);
            group.add(com);
            group.add(station);
            group.add(buffer);

            AntSimOcsAlignment.alignToCim(group);

            // Input links follow the same COM, buffer, station, CIM order as connectEntities.
            buffer.createdEntity.addInput(com.createdEntity);
            station.createdEntity.addInput(buffer.createdEntity);
            cim.createdEntity.addInput(station.createdEntity);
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
