/*
 * Adds an OverheadController for every non-zero RCE number used by the candidates that has no
 * controller yet. It also adds a single ConnectorRce if none exists, and places the new entities
 * on one layer with a ConveyorDataAlignment. It claims no candidates: copyNeededEntities and
 * evaluate do nothing, and build reads the context's candidate list directly.
 */
package com.dalmelix.simulation.converters.ocs.builder.impl;

import com.dalmelix.simulation.converters.ocs.AntSimOcsAlignment;
import com.dalmelix.simulation.converters.ocs.AntSimOcsContext;
import com.dalmelix.simulation.converters.ocs.IntermediateAntSimEntity;
import com.dalmelix.simulation.converters.ocs.builder.AntSimOcsBuilder;
import com.dalmelix.simulation.converters.ocs.builder.AntSimOcsEntityFactory;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.AbstractOverheadEntity;
import com.dalmelix.simulation.entities.translog.ConnectorRce;
import com.dalmelix.simulation.entities.translog.OverheadController;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Creates the RCE stuff: {@link OverheadController} and {@link ConnectorRce}.
 * <p>
 * !Works directly on intermediate elements. No need for grabbed candidates from input file!
 * </p>
 */
public class RceBuilder implements AntSimOcsBuilder {
    private final AntSimOcsContext context;

    /**
     * Creates a RceBuilder.
     *
     * @param context context of the conversion process
     */
    public RceBuilder(AntSimOcsContext context) {
        this.context = context;
    }

    /**
     * Empty because this builder works on all candidates without grabbing any.
     */
    @Override
    public void copyNeededEntities(List<IntermediateAntSimEntity> entities) {
    }

    @Override
    public void evaluate() {
    }

    /**
     * Finds the layer with the most LoadingStations.
     * Fallback: layer with most elements
     *
     * @return layer to place the rce entities at
     */
    private int findLayerForPlacement() {
        // Counts LoadingStations per layer, e.g. stations on layers 1, 1 and 2 give {1=2, 2=1},
        // and layer 1 is chosen.
        Map<Integer, Integer> layerToCount = new HashMap<>();
        context.getCandidateEntities().stream()
                .filter(e -> e.ocsElementType == OcsElementType.LoadingStation)
                .forEach(e -> layerToCount.put(e.createdEntity.getLayer(), layerToCount.getOrDefault(e.createdEntity.getLayer(), 0) + 1));

        // Fallback of no LoadingStations
        if (layerToCount.isEmpty()) {
            context.getCandidateEntities()
                    .forEach(e -> layerToCount.put(e.createdEntity.getLayer(), layerToCount.getOrDefault(e.createdEntity.getLayer(), 0) + 1));
        }
        // With no candidates at all, layer 0 is used.
        if (layerToCount.isEmpty()) {
            return 0;
        }
        // When counts are equal, the first maximum in HashMap iteration order wins.
        return Collections.max(layerToCount.entrySet(), Map.Entry.comparingByValue()).getKey();
    }

    @Override
    public void build() {
        int layer = findLayerForPlacement();
        // Existing entities on the chosen layer are passed to the alignment as its chain.
        List<IntermediateAntSimEntity> entitiesOfLayer = context.getCandidateEntities().stream()
                .filter(e -> e.createdEntity.getLayer() == layer)
                .collect(Collectors.toList());

        AntSimOcsAlignment.ConveyorDataAlignment alignmentData = new AntSimOcsAlignment.ConveyorDataAlignment();
        alignmentData.chain = entitiesOfLayer;

        // Every candidate must be an AbstractOverheadEntity; any other type throws
        // ClassCastException here.
        Set<Integer> rceNumbers =
                context.getCandidateEntities().stream()
                        .map(e -> ((AbstractOverheadEntity) e.createdEntity).getRceNumber())
                        .collect(Collectors.toSet());

        // rce number 0 gets no controller
        rceNumbers.remove(0);

        Set<Integer> rceNumbersOfAlreadyExistentController =
                context.getCandidateEntities().stream()
                        .filter(e -> e.createdEntity instanceof OverheadController)
                        .map(e -> ((OverheadController) e.createdEntity).getRceNumber())
                        .collect(Collectors.toSet());

        // missingRceNumbers is the same set object as rceNumbers, so removeAll changes both; e.g.
        // {1,2,3} with a controller for 2 leaves {1,3}.
        Set<Integer> missingRceNumbers = rceNumbers;
        missingRceNumbers.removeAll(rceNumbersOfAlreadyExistentController);

        // only add connectorRce, if it does not exist yet
        if (context.getCandidateEntities().stream().noneMatch(e -> e.createdEntity instanceof ConnectorRce)) {
            // The connector gets the fixed id ConnectorRce and the chosen layer.
            IntermediateAntSimEntity connectorEntity = createNewEntity();
            connectorEntity.createdEntity = AntSimOcsEntityFactory.createConnectorRce();
            connectorEntity.createdEntity.setId("ConnectorRce");
            connectorEntity.createdEntity.setLayer(layer);
            alignmentData.entitiesToAlign.add(connectorEntity);
        }

        // add missing controller
        for (int rceNumber : missingRceNumbers) {
            // Each controller derives its id, port and sender id from its RCE number, e.g. 3 gives
            // RceController3, port 4713 and sender id 3; the address is the loopback address.
            OverheadController controller = AntSimOcsEntityFactory.createController();
            controller.setId("RceController" + rceNumber);
            controller.setRceNumber(rceNumber);
            controller.setMfsIpAddress("127.0.0.1");
            controller.setMfsPortNumber(4710 + rceNumber);
            controller.setSenderId(rceNumber);
            controller.setLayer(layer);
            IntermediateAntSimEntity newEntity = createNewEntity();
            newEntity.createdEntity = controller;
            alignmentData.entitiesToAlign.add(newEntity);
        }

        // Alignment runs once, after every new entity has been queued.
        alignmentData.align();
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
