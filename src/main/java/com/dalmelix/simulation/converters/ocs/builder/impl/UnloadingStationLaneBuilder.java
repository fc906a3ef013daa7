/*
 * Groups ungrabbed unloading-station candidates into lanes made of a station, a carrier ingoing
 * module (CIM) and a carrier outgoing module (COM), keyed by a shared lane name. The calls run in
 * order: copyNeededEntities fills the lane maps and grabs the matches, evaluate reports and
 * releases incomplete lanes, and build adds a buffer to each remaining lane. The buffer is placed,
 * aligned and wired as COM → buffer → station → CIM. All steps share the lane maps and laneNames,
 * so build assumes evaluate has already removed every lane that lacks a part.
 */
package com.dalmelix.simulation.converters.ocs.builder.impl;

import com.dalmelix.simulation.converters.ocs.AntSimOcsAlignment;
import com.dalmelix.simulation.converters.ocs.AntSimOcsConnectionCreator;
import com.dalmelix.simulation.converters.ocs.AntSimOcsContext;
import com.dalmelix.simulation.converters.ocs.IntermediateAntSimEntity;
import com.dalmelix.simulation.converters.ocs.builder.AntSimOcsBuilder;
import com.dalmelix.simulation.converters.ocs.builder.AntSimOcsEntityFactory;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.OverheadUnLoadingBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class UnloadingStationLaneBuilder implements AntSimOcsBuilder {
    @Override
    public AntSimOcsContext getContext() {
        return context;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    private final AntSimOcsContext context;
    /**
     * The station, CIM and COM candidates found by the last copyNeededEntities call; the lane maps
     * below keep only the first of each per lane name.
     */
    List<IntermediateAntSimEntity> stations = new ArrayList<>();
    List<IntermediateAntSimEntity> cims = new ArrayList<>();
    List<IntermediateAntSimEntity> coms = new ArrayList<>();
    /**
     * The four lane maps share one key per lane, e.g. "L01" for station "CI2L01", CIM "L01_CIM"
     * and COM "L01_COM".
     */
    Map<String, IntermediateAntSimEntity> laneToCim = new HashMap<>();
    Map<String, IntermediateAntSimEntity> laneToCom = new HashMap<>();
    Map<String, IntermediateAntSimEntity> laneToBuffer = new HashMap<>();
    Map<String, IntermediateAntSimEntity> laneToStation = new HashMap<>();
    /**
     * Union of every lane name seen for any of the three parts; evaluate shrinks it to complete
     * lanes, and each build step iterates it.
     */
    Set<String> laneNames = new HashSet<>();

    public UnloadingStationLaneBuilder(AntSimOcsContext context) {
        this.context = context;

        grabMatchingEntities(context.getCandidateEntities());
    }

    @Override
    public void copyNeededEntities(List<IntermediateAntSimEntity> entities) {
        // Only entities no other builder has claimed (grabber == null) are considered.
        List<IntermediateAntSimEntity> notGrabbedCandidates = entities.stream().filter(e -> e.grabber == null).collect(Collectors.toList());
        stations = notGrabbedCandidates.stream()
                .filter(e -> e.ocsElementType == OcsElementType.UnloadingUnitV2)
                .collect(Collectors.toList());

        // The lane suffix is the station id with its first three characters dropped, e.g. "CI2L01"
        // gives "L01"; ids shorter than three characters make substring throw.
        Set<String> station_name_suffix = stations.stream()
                .map(station -> station.createdEntity.getId().substring(3))
                .collect(Collectors.toSet());

        cims = notGrabbedCandidates.stream()
                .filter(e -> e.ocsElementType == OcsElementType.CarrierIngoingModule)
                .filter(e -> station_name_suffix.contains(e.createdEntity.getId().substring(0, e.createdEntity.getId().length() - 4)))
                .collect(Collectors.toList());

        coms = notGrabbedCandidates.stream()
                .filter(e -> e.ocsElementType == OcsElementType.CarrierOutgoingModule)
                .filter(e -> station_name_suffix.contains(e.createdEntity.getId().substring(0, e.createdEntity.getId().length() - 4)))
                .collect(Collectors.toList());

        cims.forEach(e -> {
            // The regex removes the first "_CIM" together with the non-underscore run before it,
            // keeping that run, so "L01_CIM" gives "L01". When two CIMs produce the same lane
            // name, the first one in list order wins.
            String laneName = e.createdEntity.getId().replaceFirst("([^_]*)_CIM", "$1");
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
            String laneName = e.createdEntity.getId().substring(3);
            if (!laneToStation.containsKey(laneName)) {
                laneToStation.put(laneName, e);
            }
        });

        laneNames.addAll(laneToCim.keySet());
        laneNames.addAll(laneToCom.keySet());
        laneNames.addAll(laneToStation.keySet());

        // Only the entities kept in the maps are grabbed; duplicates dropped above stay free for
        // other builders.
        laneToCim.values().forEach(this::grab);
        laneToCom.values().forEach(this::grab);
        laneToStation.values().forEach(this::grab);
    }

    @Override
    public void evaluate() {
        // A lane missing any part is reported once per missing part, e.g. a lane with only a
        // station gets both the COM and the CIM issue.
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

        // Releases the parts that incomplete lanes did have, so other builders can still claim
        // them.
        laneToCom.entrySet().stream().filter(e -> incompleteLanes.contains(e.getKey())).forEach(e -> ungrab(e.getValue()));
        laneToCim.entrySet().stream().filter(e -> incompleteLanes.contains(e.getKey())).forEach(e -> ungrab(e.getValue()));
        laneToStation.entrySet().stream().filter(e -> incompleteLanes.contains(e.getKey())).forEach(e -> ungrab(e.getValue()));

        // After this, every name in laneNames has an entry in all three part maps, which the build
        // steps dereference without null checks.
        laneNames.removeAll(incompleteLanes);
    }

    @Override
    public void build() {
        // Order matters: the buffers must exist before alightToCim positions them and before
        // connectEntities links them.
        createBuffers();
        alightToCim();
        connectLanesToConveyor();
        connectEntities();
    }

    private void connectEntities() {
        for (String lane : laneNames) {
            // Links run along the unloading flow COM → buffer → station → CIM, matching the
            // addInput chain set in alightToCim.
            AntSimOcsConnectionCreator.connect(laneToCom.get(lane), laneToBuffer.get(lane));
            AntSimOcsConnectionCreator.connect(laneToBuffer.get(lane), laneToStation.get(lane));
            AntSimOcsConnectionCreator.connect(laneToStation.get(lane), laneToCim.get(lane));

            // The new buffer and the station take over the COM's conveyor, so the whole lane
            // shares one conveyor.
            laneToBuffer.get(lane).conveyor = laneToCom.get(lane).conveyor;
            laneToStation.get(lane).conveyor = laneToCom.get(lane).conveyor;
        }
    }

    private void connectLanesToConveyor() {
        for (String lane : laneNames) {
            IntermediateAntSimEntity com = laneToCom.get(lane);
            IntermediateAntSimEntity cim = laneToCim.get(lane);
            // Each end module gets a switch in the direction pointing from the opposite module
            // toward it.
            appendSwitchToConveyor(com, AntSimOcsAlignment.getDirectionFromAToB(cim, com), lane);
            appendSwitchToConveyor(cim, AntSimOcsAlignment.getDirectionFromAToB(com, cim), lane);
        }
    }

    private void createBuffers() {
        for (String name : laneNames) {
            // Creates one fresh buffer per complete lane, with id "<lane>_BUFFER"; it is wrapped
            // in a new intermediate entity so the rest of the build treats it like the grabbed
            // parts.
            OverheadUnLoadingBuffer buffer = AntSimOcsEntityFactory.createUnLoadingBuffer();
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

            // The station is moved to the CIM's layer, while the buffer below takes the COM's
            // layer.
            station.createdEntity.setLayer(cim.createdEntity.getLayer());

            // The buffer sits 75% of the way from the COM to the station, e.g. COM at (0,0) and
            // station at (8,4) give (6,3); its z comes from the station.
            double x = com.createdEntity.getPosx() + (station.createdEntity.getPosx() - com.createdEntity.getPosx()) * 0.75;
            double y = com.createdEntity.getPosy() + (station.createdEntity.getPosy() - com.createdEntity.getPosy()) * 0.75;
            buffer.createdEntity.setPos(x, y, station.createdEntity.getPosz());
            buffer.createdEntity.setLayer(com.createdEntity.getLayer());

            List<IntermediateAntSimEntity> group = new LinkedList<>();
            group.add(cim);
            group.add(com);
            group.add(station);
            group.add(buffer);

            // The CIM is listed first, and the whole group is passed to
            // AntSimOcsAlignment.alignToCim.
            AntSimOcsAlignment.alignToCim(group);

            buffer.createdEntity.addInput(com.createdEntity);
            station.createdEntity.addInput(buffer.createdEntity);
            cim.createdEntity.addInput(station.createdEntity);
        }
    }
}
