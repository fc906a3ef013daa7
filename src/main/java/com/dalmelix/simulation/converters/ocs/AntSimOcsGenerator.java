/*
 * Turns every entity of the processing context into a simulation entity through the entity
 * factory. Each result is wrapped with its rotation, curve angle and element type, and the list
 * goes to an AntSimOcsSystemBuilder configured from this generator's fields. The chosen entities
 * are then added to the simulation core. generate is the entry point: it resets the invalid-entity
 * list, then runs the insertion on the Swing event dispatch thread and blocks until it finishes.
 * Entities the factory rejects are collected as invalid instead of stopping the run.
 */
package com.dalmelix.simulation.converters.ocs;

import com.raltaro.crosstalk.core.element.antsim.utilities.AntSimEntityUtil;
import com.dalmelix.simulation.converters.ocs.builder.AntSimOcsEntityFactory;
import com.dalmelix.simulation.converters.ocs.builder.AntSimOcsSystemBuilder;
import com.dalmelix.simulation.converters.ocs.builder.GeometryProvider;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementFactory;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.element.base.ProcessingElement;
import org.renbevan.core.element.generator.AbstractFileGenerator;
import org.renbevan.core.exception.XTProcessingException;
import org.renbevan.utility.common.IdentifierUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generator to create AntSim entities / elements from the XTalk context.
 */
public class AntSimOcsGenerator extends AbstractFileGenerator {
    public static final String TYPE = "Generator-AntSim";
    public static final String CROSSTALK_CONTEXT_PREFIX = "ctContext: ";

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(AntSimOcsGenerator.class);

    /**
     * Must be set through setSimulationCore before generate; otherwise insertion fails with a
     * NullPointerException that generate wraps in an XTProcessingException.
     */
    private transient Core core;
    /**
     * Stays null until generate runs; getInvalidEntityCount then reports 0.
     */
    private transient List<XTEntity> invalidEntities;
    private final String unitListPath;

    /**
     * These settings are read each time insertion runs and passed to the builder, so a change
     * takes effect on the next run.
     */
    private double scaleX = 1.0;
    private double scaleY = 1.0;
    private double scaleZ = 1.0;
    private boolean applyScaling = false;
    private boolean keepUnusedEntities = false;
    private boolean performRefinement = true;
    private int refinementAngle = 36;
    private boolean performPruning = true;
    private boolean insertRawDataIntoDescription = false;
    private boolean importRCEUnits = false;

    /**
     * Constructor
     */
    public AntSimOcsGenerator() {
        // Uses a random id and an empty unit list path.
        this(IdentifierUtility.generateRandomIdentifier(), "");
    }

    /**
     * Constructor
     *
     * @param id    The element ID
     * @param unitListPath The path to the list of units to import
     */
    public AntSimOcsGenerator(final String id, final String unitListPath) {
        super(id, TYPE);
        setMinPredecessors(0);
        this.unitListPath = unitListPath;
    }

    public Core getSimulationCore() {
        return core;
    }

    public void setSimulationCore(final Core core) {
        this.core = core;
    }

    public List<XTEntity> getInvalidEntities() {
        return invalidEntities;
    }

    protected void setInvalidEntities(final List<XTEntity> invalidEntities) {
        this.invalidEntities = invalidEntities;
    }

    public int getInvalidEntityCount() {
        return (getInvalidEntities() != null) ? getInvalidEntities().size() : 0;
    }

    @Override
    public void generate() throws XTProcessingException {
        try {
            logger.info("Generating and inserting [{}] XTalk entities into AntSim...", getContext().size());
            setInvalidEntities(new ArrayList<>());
            getTaskMonitor().logWork(25);
            // When called off the event dispatch thread, exceptions raised inside the inner call
            // arrive wrapped in an InvocationTargetException, so generate still sees them.
            insertSimulationEntitiesIntoCore(this, getSimulationCore());
            // The first count covers every entity in the core, including any that were there
            // before this run.
            logger.info("Inserted [{}] AntSim from [{}] XTalk with [{}] invalid entities.", getSimulationCore().getEntities().size(), getContext().size(), getInvalidEntityCount());
            getTaskMonitor().logDone();
        } catch (final Exception exception) {
            final String message = "Unable to generate AntSim entities. " + exception.getLocalizedMessage();
            logger.error(message, exception);
            throw new XTProcessingException(message, exception);
        }
    }

    public void insertSimulationEntitiesIntoCore(final ProcessingElement source, final Core core)
            throws InterruptedException, InvocationTargetException {
        // Off the dispatch thread the method schedules itself on it and waits; on that thread the
        // check passes, so the else branch runs exactly once.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    insertSimulationEntitiesIntoCore(source, core);
                } catch (final RuntimeException exception) {
                    throw exception;
                } catch (final Exception exception) {
                    throw new RuntimeException(exception);
                }
            });
        } else {
            final List<IntermediateAntSimEntity> simIntermediateEntities = source.getContext().getAll().stream()
                    .map(entity -> {
                        final Entity created = createSimulationEntities(entity);

                        if (created == null) {
                            // Relies on invalidEntities having been set, as generate does; without
                            // that, a rejected entity raises a NullPointerException here.
                            getInvalidEntities().add(entity);
                            return null;
                        }

                        final IntermediateAntSimEntity intermediateAntSimEntity = new IntermediateAntSimEntity();

                        if (insertRawDataIntoDescription) {
                            // Example: raw text "a b c" becomes "a\nb\nc", one token per line.
                            created.setDescription(entity.toString().replace(' ', '\n'));
                        }

                        intermediateAntSimEntity.createdEntity = created;
                        intermediateAntSimEntity.setRotation(GeometryProvider.getRotation(entity));
                        intermediateAntSimEntity.setCurveAngle(GeometryProvider.getCurveAngle(entity));
                        intermediateAntSimEntity.ocsElementType = OcsElementFactory.getOcsElementType(entity);

                        return intermediateAntSimEntity;
                    }).filter(Objects::nonNull).collect(Collectors.toList());

            // All settings must be applied before build, which is the step that uses them.
            final AntSimOcsSystemBuilder systemBuilder = new AntSimOcsSystemBuilder(simIntermediateEntities);
            systemBuilder.setRefineWaypoints(performRefinement);
            systemBuilder.setRefinementAngle(refinementAngle);
            systemBuilder.setPruneWaypoints(performPruning);
            systemBuilder.setUnitListPath(unitListPath);
            systemBuilder.setSetRCEUnits(importRCEUnits);

            systemBuilder.setScaleX(scaleX);
            systemBuilder.setScaleY(scaleY);
            systemBuilder.setScaleZ(scaleZ);
            systemBuilder.setApplyScaling(applyScaling);

            systemBuilder.build();

            final List<Entity> simEntities;

            // Either every entity the builder holds is inserted, or only the ones it reports as
            // used.
            if (keepUnusedEntities) {
                simEntities = systemBuilder.getAllEntities().stream()
                        .map(e -> e.createdEntity)
                        .collect(Collectors.toList());
            } else {
                simEntities = systemBuilder.getUsedEntities().stream()
                        .map(e -> e.createdEntity)
                        .collect(Collectors.toList());
            }

            logger.info("...created [{}] AntSim entities.  Inserting them into core...", simEntities.size());

            for (final Entity asEntity : simEntities) {
                // Set the entity's host name
                AntSimEntityUtil.setHostName(asEntity, false);

                // Unique entity ID
                if (core.getEntity(asEntity.getId()) != null) {
                    asEntity.setId(asEntity.getId() + "_" + UUID.randomUUID().toString());
                }

                // Add the entity to the core
                core.addEntity(asEntity);
            }

            // Reset all entities of the core
            logger.info("Resetting all entities...");
            // Every entity in the core is reset, not only the new ones, in the order attributes,
            // properties, reset.
            for (final Entity asEntity : core.getEntities()) {
                logger.info("Resetting " + asEntity.getId());
                asEntity.onAttributesChanged();
                asEntity.onPropertiesChanged();
                asEntity.onReset();
            }
        }
    }

    /**
     * Creates the entities for the simulation.
     *
     * @param xtEntity The XTalk entity for which to create the corresponding AntSim entities.
     * @return The entity for AntSim
     */
    private Entity createSimulationEntities(final XTEntity xtEntity) {
        // Turning a factory exception into null lets the remaining entities still convert; the
        // caller counts a null result as invalid.
        try {
            return AntSimOcsEntityFactory.createOCSEntity(xtEntity);
        } catch (final Exception exception) {
            logger.error("Unable to load entity [{}].", xtEntity, exception);
            return null;
        }
    }

    public double getScaleX() {
        return scaleX;
    }

    public void setScaleX(double scaleX) {
        this.scaleX = scaleX;
    }

    public double getScaleY() {
        return scaleY;
    }

    public void setScaleY(double scaleY) {
        this.scaleY = scaleY;
    }

    public double getScaleZ() {
        return scaleZ;
    }

    public void setScaleZ(double scaleZ) {
        this.scaleZ = scaleZ;
    }

    public boolean isApplyScaling() {
        return applyScaling;
    }

    public void setApplyScaling(boolean applyScaling) {
        this.applyScaling = applyScaling;
    }

    public boolean isKeepUnusedEntities() {
        return keepUnusedEntities;
    }

    public void setKeepUnusedEntities(boolean keepUnusedEntities) {
        // Chooses whether insertion takes all builder entities or only the used ones.
        this.keepUnusedEntities = keepUnusedEntities;
    }

    public boolean isPerformRefinement() {
        return performRefinement;
    }

    public void setPerformRefinement(boolean performRefinement) {
        this.performRefinement = performRefinement;
    }

    public int getRefinementAngle() {
        return refinementAngle;
    }

    public void setRefinementAngle(int refinementAngle) {
        this.refinementAngle = refinementAngle;
    }

    public boolean isPerformPruning() {
        return performPruning;
    }

    public void setPerformPruning(boolean performPruning) {
        this.performPruning = performPruning;
    }

    public boolean isInsertRawDataIntoDescription() {
        return insertRawDataIntoDescription;
    }

    public void setInsertRawDataIntoDescription(boolean insertRawDataIntoDescription) {
        this.insertRawDataIntoDescription = insertRawDataIntoDescription;
    }

    public boolean isImportRCEUnits() {
        return importRCEUnits;
    }

    public void setImportRCEUnits(boolean importRCEUnits) {
        // Passed to the builder's setSetRCEUnits together with unitListPath.
        this.importRCEUnits = importRCEUnits;
    }
}
