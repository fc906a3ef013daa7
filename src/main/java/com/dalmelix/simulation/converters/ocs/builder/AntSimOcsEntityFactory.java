/*
 * Creates overhead-conveyor simulation entities with fixed default settings, in two directions.
 * For source model entities, createOCSEntity asks OcsElementFactory for an element type and
 * dispatches to a per-type builder that copies position and layer from the geometry and derives id
 * and mfsName from the source name by stripping a prefix and a suffix and turning '+' into '-'.
 * For an existing Core, createIntermediateEntitiesFromCore wraps each entity in an
 * IntermediateAntSimEntity tagged with its element type and conveyor name. The no-argument
 * creators hold the defaults that several per-type builders start from.
 */
package com.dalmelix.simulation.converters.ocs.builder;

import com.google.common.base.Strings;
import com.dalmelix.simulation.converters.ocs.IntermediateAntSimEntity;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementFactory;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.translog.AbstractOverheadEntity;
import com.dalmelix.simulation.entities.translog.AbstractOverheadUnit;
import com.dalmelix.simulation.entities.translog.ConnectorRce;
import com.dalmelix.simulation.entities.translog.OverheadActiveDynamicBufferSwitch;
import com.dalmelix.simulation.entities.translog.OverheadCarrierControlReader;
import com.dalmelix.simulation.entities.translog.OverheadCarrierIngoingModule;
import com.dalmelix.simulation.entities.translog.OverheadCarrierOutgoingModule;
import com.dalmelix.simulation.entities.translog.OverheadCarrierStop;
import com.dalmelix.simulation.entities.translog.OverheadCirculationConveyor;
import com.dalmelix.simulation.entities.translog.OverheadController;
import com.dalmelix.simulation.entities.translog.OverheadLoadingBuffer;
import com.dalmelix.simulation.entities.translog.OverheadLoadingStation;
import com.dalmelix.simulation.entities.translog.OverheadMotorUnit;
import com.dalmelix.simulation.entities.translog.OverheadPassiveDynamicBufferSwitch;
import com.dalmelix.simulation.entities.translog.OverheadUnLoadingBuffer;
import com.dalmelix.simulation.entities.translog.OverheadUnloadingUnitV1;
import com.dalmelix.simulation.entities.translog.OverheadUnloadingUnitV2;
import com.dalmelix.simulation.entities.translog.OverheadWaypoint;

import java.util.List;
import java.util.stream.Collectors;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.context.entity.decorations.XTdeGeometry;

/**
 * Only static helpers and no fields, so calls share no state.
 */
public class AntSimOcsEntityFactory {
    /**
     * Like most creators here it sets input carrier distance 0.1; only the circulation conveyor,
     * connector and controller creators leave it unset. This one also sets buffer input port 1.
     */
    public static OverheadPassiveDynamicBufferSwitch createCdi() {
        OverheadPassiveDynamicBufferSwitch entity = new OverheadPassiveDynamicBufferSwitch();
        entity.setInputCarrierDistance(0.1);
        entity.setBufferInputPort(1);
        return entity;
    }

    public static OverheadActiveDynamicBufferSwitch createCdo() {
        OverheadActiveDynamicBufferSwitch entity = new OverheadActiveDynamicBufferSwitch();
        entity.setInputCarrierDistance(0.1);
        return entity;
    }

    /**
     * Also sets an open timeout of 15000; createOCSCst starts from these defaults.
     */
    public static OverheadCarrierStop createCst() {
        OverheadCarrierStop entity = new OverheadCarrierStop();
        entity.setInputCarrierDistance(0.1);
        entity.setOpenTimeout(15000);
        return entity;
    }

    public static OverheadWaypoint createWaypoint() {
        OverheadWaypoint entity = new OverheadWaypoint();
        entity.setInputCarrierDistance(0.1);
        return entity;
    }

    public static OverheadLoadingStation createLoadingStation() {
        OverheadLoadingStation entity = new OverheadLoadingStation();
        entity.setInputCarrierDistance(0.1);
        return entity;
    }

    /**
     * createOCSUnloadingStation starts from these defaults and adds geometry and naming.
     */
    public static OverheadUnloadingUnitV2 createUnloadingStation() {
        OverheadUnloadingUnitV2 entity = new OverheadUnloadingUnitV2();
        entity.setInputCarrierDistance(0.1);
        return entity;
    }

    public static OverheadUnLoadingBuffer createUnLoadingBuffer() {
        OverheadUnLoadingBuffer entity = new OverheadUnLoadingBuffer();
        entity.setInputCarrierDistance(0.1);
        return entity;
    }

    public static OverheadLoadingBuffer createLoadingBuffer() {
        OverheadLoadingBuffer entity = new OverheadLoadingBuffer();
        entity.setInputCarrierDistance(0.1);
        return entity;
    }

    /**
     * Turns auto-interrupt off and starts the total conveyor length at 0.
     */
    public static OverheadCirculationConveyor createCirculationConveyor() {
        OverheadCirculationConveyor entity = new OverheadCirculationConveyor();
        entity.setAutoInterrupt(false);
        entity.setTotalConveyorLength(0);
        return entity;
    }

    public static ConnectorRce createConnectorRce() {
        return new ConnectorRce();
    }

    /**
     * Fixed controller settings: unit queue offset 10, receiver id 240 and the extended barcode
     * interface enabled.
     */
    public static OverheadController createController() {
        OverheadController entity = new OverheadController();
        entity.setUnitQueueOffset(10);
        entity.setReceiverId(240);
        entity.setExtendedBarcodeInterface(true);
        return entity;
    }

    /**
     * Builds one intermediate entity per Core entity, in the Core's order, each pointing back to
     * its original through createdEntity.
     */
    public static List<IntermediateAntSimEntity> createIntermediateEntitiesFromCore(Core core) {
        return core.getEntities().stream()
                .map(e -> {
                    IntermediateAntSimEntity entity = new IntermediateAntSimEntity();
                    entity.createdEntity = e;

                    // The first matching instanceof branch wins, so if one listed class extends
                    // another, this order decides the type; an entity matching none keeps whatever
                    // ocsElementType a new IntermediateAntSimEntity starts with.
                    if (e instanceof OverheadCarrierOutgoingModule) {
                        entity.ocsElementType = OcsElementType.CarrierOutgoingModule;
                    } else if (e instanceof OverheadCarrierIngoingModule) {
                        entity.ocsElementType = OcsElementType.CarrierIngoingModule;
                    } else if (e instanceof OverheadMotorUnit) {
                        entity.ocsElementType = OcsElementType.MotorUnit;
                    } else if (e instanceof OverheadUnLoadingBuffer) {
                        entity.ocsElementType = OcsElementType.UnLoadingBuffer;
                    } else if (e instanceof OverheadUnloadingUnitV1) {
                        entity.ocsElementType = OcsElementType.UnloadingUnitV1;
                    } else if (e instanceof OverheadUnloadingUnitV2) {
                        entity.ocsElementType = OcsElementType.UnloadingUnitV2;
                    } else if (e instanceof OverheadLoadingBuffer) {
                        entity.ocsElementType = OcsElementType.LoadingBuffer;
                    } else if (e instanceof OverheadLoadingStation) {
                        entity.ocsElementType = OcsElementType.LoadingStation;
                    } else if (e instanceof OverheadCarrierControlReader) {
                        entity.ocsElementType = OcsElementType.CarrierControlReader;
                    } else if (e instanceof OverheadPassiveDynamicBufferSwitch) {
                        entity.ocsElementType = OcsElementType.DynamicBufferIngoingSwitch;
                    } else if (e instanceof OverheadActiveDynamicBufferSwitch) {
                        entity.ocsElementType = OcsElementType.DynamicBufferOutgoingSwitch;
                    } else if (e instanceof OverheadWaypoint) {
                        entity.ocsElementType = OcsElementType.Waypoint;
                    } else if (e instanceof OverheadCirculationConveyor) {
                        entity.ocsElementType = OcsElementType.CirculationConveyor;
                    } else if (e instanceof OverheadCarrierStop) {
                        entity.ocsElementType = OcsElementType.CarrierStop;
                    }

                    // Only overhead entities are asked for a circulation conveyor; without one the
                    // conveyor field is left as it was.
                    if (e instanceof AbstractOverheadEntity) {
                        OverheadCirculationConveyor conveyor = ((AbstractOverheadEntity) e).getCirculationConveyor();
                        if (conveyor != null) {
                            // The conveyor is identified by its mfsName, falling back to its id
                            // when that name is null or empty.
                            entity.conveyor = Strings.isNullOrEmpty(conveyor.getMfsName()) ? conveyor.getId() : conveyor.getMfsName();
                        }
                    }

                    return entity;
                })
                .collect(Collectors.toList());
    }

    /**
     * Any type without its own case, such as LoadingBuffer or CirculationConveyor, falls through
     * to the default branch and becomes a generic waypoint.
     */
    public static Entity createOCSEntity(XTEntity xtEntity) {
        OcsElementType type = OcsElementFactory.getOcsElementType(xtEntity);

        switch (type) {
            case CarrierIngoingModule:
                return createOcsCim(xtEntity);
            case CarrierOutgoingModule:
                return createOcsCom(xtEntity);
            case MotorUnit:
                return createOcsMotor(xtEntity);
            case CarrierControlReader:
                return createOCSReader(xtEntity);
            case UnloadingUnitV2:
                return createOCSUnloadingStation(xtEntity);
            case LoadingStation:
                return createOCSLoadingStation(xtEntity);
            case DynamicBufferOutgoingSwitch:
                return createOcsCdo(xtEntity);
            case DynamicBufferIngoingSwitch:
                return createOcsCdi(xtEntity);
            case CarrierStop:
                return createOCSCst(xtEntity);
            // The Waypoint type gets a prefix-stripped id, while the default branch keeps the
            // whole source name.
            case Waypoint:
                return createCirculationConveyorWaypoint(xtEntity);
            default:
                return createOCSWaypoint(xtEntity);
        }
    }

    /**
     * Copies x, y and z, then forces z to 0 so every entity ends at z 0 whatever the source
     * height; the layer comes from geometry level 0.
     */
    private static void setGeometryProperties(final Entity entity, final XTdeGeometry geometry) {
        entity.setPos(geometry.getPosX(), geometry.getPosY(), geometry.getPosZ());
        entity.setPosz(0);
        entity.setLayer(geometry.getLevel(0));
    }

    /**
     * Without a NAME attribute the entity keeps its default id and mfsName.
     */
    private static void setNameForSwitch(
            final AbstractOverheadUnit entity,
            final XTEntity xtEntity,
            final String suffix
    ) {
        if (xtEntity.has(XTEntity.NAME)) {
            String name = xtEntity.get(XTEntity.NAME).toString();
            // Keeps the text between the first and last '+', dropping one trailing 'B'; X+ABCB+Y
            // gives ABC. A name that does not match stays whole.
            name = name.replaceFirst("[^+]*\\+([^+].*[^B])B?\\+[^+]*", "$1");
            entity.setMfsName(name.replace('+', '-'));
            // The suffix goes only onto the id, and '+' is replaced after appending, so both share
            // one dashed base; X+A+CB+Y with _CIM gives mfsName A-C and id A-C_CIM.
            name += suffix;
            name = name.replace('+', '-');
            entity.setId(name);
        }
    }

    private static void setNameForMotor(
            final AbstractOverheadUnit entity,
            final XTEntity xtEntity,
            final String suffix
    ) {
        if (xtEntity.has(XTEntity.NAME)) {
            String name = xtEntity.get(XTEntity.NAME).toString();
            // Drops only the text up to and including the first '+'; X+M+1 becomes M+1, so mfsName
            // and id are M-1 with an empty suffix. setNameForReader applies the same rule.
            name = name.replaceFirst("[^+]*\\+([^+].*)", "$1");
            entity.setMfsName(name.replace('+', '-'));
            name += suffix;
            name = name.replace('+', '-');
            entity.setId(name);
        }
    }

    private static void setNameForReader(
            final AbstractOverheadUnit entity,
            final XTEntity xtEntity,
            final String suffix
    ) {
        if (xtEntity.has(XTEntity.NAME)) {
            String name = xtEntity.get(XTEntity.NAME).toString();
            name = name.replaceFirst("[^+]*\\+([^+].*)", "$1");
            entity.setMfsName(name.replace('+', '-'));
            name += suffix;
            name = name.replace('+', '-');
            entity.setId(name);
        }
    }

    private static void setNameForStation(
            final AbstractOverheadUnit entity,
            final XTEntity xtEntity,
            final String suffix
    ) {
        // Reads the mfp:mfsNames attribute instead of NAME, then applies the same first-'+'
        // stripping as the motor and reader helpers.
        if (xtEntity.has("mfp:mfsNames")) {
            String name = xtEntity.get("mfp:mfsNames").toString();
            name = name.replaceFirst("[^+]*\\+([^+].*)", "$1");
            entity.setMfsName(name.replace('+', '-'));
            name += suffix;
            name = name.replace('+', '-');
            entity.setId(name);
        }
    }

    // -------------------------------------------------- OCS Entities --------------------------------------------------

    public static Entity createOcsCim(XTEntity xtEntity) {
        // Uses switch-style naming with suffix _CIM; the end separations timeout of 5000 is set
        // only for this type.
        OverheadCarrierIngoingModule cim = new OverheadCarrierIngoingModule();
        XTdeGeometry geometry = xtEntity.asGeometry();

        setGeometryProperties(cim, geometry);
        setNameForSwitch(cim, xtEntity, "_CIM");

        cim.setInputCarrierDistance(0.1);
        cim.setEndSeparationsTimeout(5000);

        return cim;
    }

    /**
     * With an empty suffix the motor's id and mfsName end up equal.
     */
    public static Entity createOcsMotor(XTEntity xtEntity) {
        OverheadMotorUnit motor = new OverheadMotorUnit();
        XTdeGeometry geometry = xtEntity.asGeometry();

        setGeometryProperties(motor, geometry);
        setNameForMotor(motor, xtEntity, "");

        motor.setInputCarrierDistance(0.1);

        return motor;
    }

    /**
     * Same switch-style naming as createOcsCim with suffix _COM, plus accumulation output port 1.
     */
    public static Entity createOcsCom(XTEntity xtEntity) {
        OverheadCarrierOutgoingModule com = new OverheadCarrierOutgoingModule();
        XTdeGeometry geometry = xtEntity.asGeometry();

        setGeometryProperties(com, geometry);
        setNameForSwitch(com, xtEntity, "_COM");

        com.setInputCarrierDistance(0.1);
        com.setAccumulationOutputPort(1);

        return com;
    }

    /**
     * Readers are named like motors, so id equals mfsName.
     */
    public static Entity createOCSReader(XTEntity xtEntity) {
        OverheadCarrierControlReader reader = new OverheadCarrierControlReader();
        XTdeGeometry geometry = xtEntity.asGeometry();

        setGeometryProperties(reader, geometry);
        setNameForReader(reader, xtEntity, "");

        reader.setInputCarrierDistance(0.1);

        return reader;
    }

    /**
     * Starts from createUnloadingStation defaults, so input carrier distance is already 0.1, and
     * takes its name from mfp:mfsNames.
     */
    public static Entity createOCSUnloadingStation(final XTEntity entity) {
        OverheadUnloadingUnitV2 station = createUnloadingStation();
        XTdeGeometry geometry = entity.asGeometry();

        setGeometryProperties(station, geometry);
        setNameForStation(station, entity, "");

        return station;
    }

    /**
     * Same as the unloading station but from createLoadingStation defaults.
     */
    public static Entity createOCSLoadingStation(final XTEntity entity) {
        OverheadLoadingStation station = createLoadingStation();
        XTdeGeometry geometry = entity.asGeometry();

        setGeometryProperties(station, geometry);
        setNameForStation(station, entity, "");

        return station;
    }

    public static Entity createOcsCdo(final XTEntity entity) {
        OverheadActiveDynamicBufferSwitch cdo = createCdo();
        XTdeGeometry geometry = entity.asGeometry();

        setGeometryProperties(cdo, geometry);

        String name = entity.get(XTEntity.NAME).toString();
        // Keeps the text between the first and last '+', dropping one trailing 'R'; X+D5R+Y gives
        // mfsName D5 and id D5_CDO.
        name = name.replaceFirst("[^+]*\\+([^+].*[^R])R{0,1}\\+[^+]*", "$1");
        cdo.setMfsName(name.replace('+', '-'));
        name += "_CDO";
        name = name.replace('+', '-');
        cdo.setId(name);

        return cdo;
    }

    public static Entity createOcsCdi(final XTEntity entity) {
        OverheadPassiveDynamicBufferSwitch cdi = createCdi();
        XTdeGeometry geometry = entity.asGeometry();

        setGeometryProperties(cdi, geometry);

        String name = entity.get(XTEntity.NAME).toString();
        // Same stripping as createOcsCdo, so X+D5R+Y gives id D5_CDI.
        name = name.replaceFirst("[^+]*\\+([^+].*[^R])R{0,1}\\+[^+]*", "$1");
        cdi.setMfsName(name.replace('+', '-'));
        name += "_CDI";
        name = name.replace('+', '-');
        cdi.setId(name);

        return cdi;
    }

    public static Entity createOCSCst(final XTEntity entity) {
        OverheadCarrierStop cst = createCst();
        XTdeGeometry geometry = entity.asGeometry();

        setGeometryProperties(cst, geometry);

        String name = entity.get(XTEntity.NAME).toString();
        // Same shape but drops one trailing lowercase 'b'; X+S1b+Y gives mfsName S1 and id S1_CST.
        name = name.replaceFirst("[^+]*\\+([^+].*[^b])b{0,1}\\+[^+]*", "$1");
        cst.setMfsName(name.replace('+', '-'));
        name += "_CST";
        name = name.replace('+', '-');
        cst.setId(name);

        return cst;
    }

    public static Entity createCirculationConveyorWaypoint(XTEntity xtEntity) {
        OverheadWaypoint waypoint = createWaypoint();
        XTdeGeometry geometry = xtEntity.asGeometry();

        setGeometryProperties(waypoint, geometry);

        // Uses getName() rather than the NAME attribute and strips up to the first '+'; only the
        // id is set, never mfsName.
        String name = xtEntity.getName().replaceFirst("[^+]*\\+([^+].*)", "$1");
        name = name.replace('+', '-');
        waypoint.setId(name);

        return waypoint;
    }

    /**
     * Creates a generic Waypoint entity.
     *
     * @param xtEntity
     * @return Waypoint
     */
    public static Entity createOCSWaypoint(XTEntity xtEntity) {
        OverheadWaypoint waypoint = createWaypoint();
        XTdeGeometry geometry = xtEntity.asGeometry();

        setGeometryProperties(waypoint, geometry);

        // Keeps the whole name and only turns '+' into '-', so X+W+1 becomes X-W-1.
        waypoint.setId(xtEntity.getName().replace('+', '-'));

        return waypoint;
    }
}
