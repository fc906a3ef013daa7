/*
 * Claims every unclaimed CarrierControlReader candidate and, during build, hands each one to
 * connectToConveyor; evaluate has nothing to check.
 */
package com.dalmelix.simulation.converters.ocs.builder.impl;

import com.dalmelix.simulation.converters.ocs.AntSimOcsContext;
import com.dalmelix.simulation.converters.ocs.IntermediateAntSimEntity;
import com.dalmelix.simulation.converters.ocs.builder.AntSimOcsBuilder;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Builds carrier control reader.
 */
public class ReaderBuilder implements AntSimOcsBuilder {
    private final AntSimOcsContext context;
    /**
     * Replaced, not extended, by each copyNeededEntities call.
     */
    List<IntermediateAntSimEntity> readers = new ArrayList<>();

    /**
     * Creates a ReaderBuilder.
     * <p>
     *     The builder grabs applicable candidates.
     * </p>
     *
     * @param context context of the conversion process
     */
    public ReaderBuilder(AntSimOcsContext context) {
        this.context = context;
        grabMatchingEntities(context.getCandidateEntities());
    }

    @Override
    public void copyNeededEntities(List<IntermediateAntSimEntity> entities) {
        // Readers already claimed by another builder are skipped.
        List<IntermediateAntSimEntity> notGrabbedCandidates = entities.stream()
                .filter(e -> e.grabber == null)
                .collect(Collectors.toList());
        readers = notGrabbedCandidates.stream().filter(e -> e.ocsElementType == OcsElementType.CarrierControlReader).collect(Collectors.toList());
        // All matched readers are grabbed; no duplicate or completeness check applies.
        readers.forEach(this::grab);
    }

    @Override
    public void evaluate() {
    }

    @Override
    public void build() {
        connectReadersToConveyor();
    }

    private void connectReadersToConveyor() {
        for (IntermediateAntSimEntity reader : readers) {
            // Readers are connected one at a time, in list order.
            connectToConveyor(reader);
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
