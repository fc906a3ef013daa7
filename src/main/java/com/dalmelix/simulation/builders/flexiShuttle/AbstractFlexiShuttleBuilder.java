/*
 * Builds a shuttle storage layout as simulation entities. For each aisle it creates one AAC
 * entity, then racks and lift sections along both aisle sides, where each lift section holds a
 * lift with its transfer racks and transfer conveyors, and finally one shuttle per level of every
 * access level. build() runs the flow: defaults and presets, then template selection, preset and
 * confirm dialogs, then buildAisles. buildAisles walks the side-then-x sorted FlexiSegment list
 * from computeRackSegments and places each entity just after the previous one along the aisle.
 * Entities collect in entityList, and the per-aisle maps racks, rackTpss, rackTprs and aac are
 * filled before that aisle's shuttles are wired to them. startPort is a shared counter that each
 * lift, AAC and shuttle advances twice for its sender and receiver ports; after building, ID
 * clashes with the core are resolved and the settings are saved as a template.
 */
package com.dalmelix.simulation.builders.flexiShuttle;

import com.dalmelix.simulation.builders.EntityBuilder;
import com.dalmelix.simulation.builders.flexiShuttle.dialogs.BuilderErrorDialog;
import com.dalmelix.simulation.builders.flexiShuttle.dialogs.ConfirmDialog;
import com.dalmelix.simulation.builders.flexiShuttle.dialogs.ConflictDialog;
import com.dalmelix.simulation.builders.flexiShuttle.dialogs.PresetDialog;
import com.dalmelix.simulation.builders.flexiShuttle.dialogs.TemplateSelectionDialog;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.FlexiBuilderTemplate;
import com.dalmelix.simulation.editor.PojoListProperty;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.entities.AbstractRack2Blocked;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.entities.BinFlexiShuttle;
import com.dalmelix.simulation.entities.BinFlexiShuttleAAC;
import com.dalmelix.simulation.entities.BinFlexiShuttleLift;
import com.dalmelix.simulation.entities.BinFlexiShuttleRack;
import com.dalmelix.simulation.entities.BinFlexiShuttleTransferConveyor;
import com.dalmelix.simulation.entities.BinFlexiShuttleTransferRack;
import com.dalmelix.simulation.entities.DriveTrack;
import com.dalmelix.simulation.entities.FlexiPositionRange;
import com.dalmelix.simulation.entities.FlexiRoamingChargingStation;
import com.dalmelix.simulation.entities.FlexiShuttleLevelRestriction;
import com.dalmelix.simulation.entities.FlexiShuttleRoamingCrossing;
import com.dalmelix.simulation.entities.RoamingCoordinates;
import com.dalmelix.simulation.entities.mfs.MfsCompartmentHeight;
import com.dalmelix.simulation.entities.mfs.MfsCube;
import com.dalmelix.simulation.entities.mfs.MfsRackField;
import com.dalmelix.simulation.entities.mfs.SRMForkReachableCoordinates;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Most members are protected and non-final, so a subclass can replace hooks such as isMatrix,
 * buildSFA, buildShuttle, buildConnectingAisle, setShuttleSenderId and the dialog steps. The
 * builder keeps state between calls to build: fields set by dialogs, templates or setters are read
 * later by the build methods.
 */
public abstract class AbstractFlexiShuttleBuilder implements EntityBuilder {

    /**
     * When the selected template has this name, presetIOParameters, presetRackParameters and
     * initializeStorageRetrievalPositionsPreset keep the computed presets instead of copying
     * values from the template.
     */
    public static final String DEFAULT_TEMPLATE_NAME = "DEFAULT";
    /**
     * Arguments are aisle, side and rack number within the side. For example, aisle 101, side 1
     * and rack 2 format to "FRT101_Z102".
     */
    private static final String RACK_ID_PATTERN = "FRT%03d_Z%d%02d";
    /**
     * The first argument is the short name of the TransferRackType and the second is the
     * LIFT_NAME_PATTERN number of the lift, so a transfer rack's id carries the same number as its
     * lift.
     */
    private static final String TRANSFER_RACK_ID_PATTERN = "F%sL%s";
    /**
     * Arguments are aisle (three digits), side (one digit) and lift section (two digits), so (101,
     * 2, 1) gives "101201". Lifts, transfer racks and transfer conveyors all embed this number,
     * which ties them to one lift.
     */
    private static final String LIFT_NAME_PATTERN = "%03d%d%02d";
    /**
     * On a failed build this prefix and an underscore are placed before the template name, and the
     * settings are saved under the new name.
     */
    private static final String FAILED_ATTEMPT = "Failed Attempt";

    /**
     * Arguments are aisle, access level (two digits), drive level and track. (101, 1, 3, 1) gives
     * "SFV1010131". buildShuttle parses everything after the first three characters as an int, so
     * the part after the prefix must stay numeric and within int range.
     */
    protected static String SHUTTLE_ID_PATTERN = "SFV%03d%02d%d%d";
    private static final String LIFT_ID_PATTERN = "SFL";
    /**
     * The aisle number fills the three digits, so aisle 101 gives "SFA101000".
     */
    protected static String AAC_ID_PATTERN = "SFA%03d000";
    /**
     * The lift PLC number is formatted in and the result is parsed as an int: liftPlc 3 gives
     * "10131", which becomes 10131.
     */
    private static final String LIFT_SENDER_ID_PATTERN = "101%d1";
    /**
     * Arguments are rack level, aisle modulo 100 (two digits) and a constant 1. Level 5 in aisle
     * 101 gives "5011", which becomes 5011.
     */
    private static final String SHUTTLE_SENDER_ID_PATTERN = "%d%02d%d";
    /**
     * Compartment sizes are divided by 1000 when they become entity sizes and positions, and this
     * value is added on that same scale. It is used as the height per level, the height of a
     * conveyor and the spacing step between AAC entities.
     */
    protected static double SIZE = 1.0;
    /**
     * Shuttle footprint and the gap between the two rack sides: computeAisleWidth adds it once
     * between the two rack depths.
     */
    protected static double SHUTTLE_SIZE = 0.8;
    /**
     * Number of aisle sides looped over when default transfer conveyors are preset;
     * computeRackSegments uses a literal 2 for the same loop.
     */
    protected static int SIDES = 2;
    public static final String NAME = "BinFlexiShuttleBuilder";
    private static final String CATEGORY = "Bin";
    protected static final int DEFAULT_TRACK = 1;
    protected static final int DEFAULT_PILLAR_WIDTH = 70;
    /**
     * Initial value of the port counter. Each lift, AAC and shuttle pre-increments it twice, so
     * the first entity built gets ports 52001 and 52002.
     */
    protected static final int DEFAULT_PORT_RANGE = 52000;
    public static String DEFAULT_ORIENTATION = "y";
    protected static final int DEFAULT_REF_X = 115;
    protected static final int DEFAULT_RACK_SPACINGS = 110;
    protected static final int DEFAULT_BLOCK = 1;
    public static int REFERENCE_X = 100;
    protected static final int DEFAULT_CONVEYOR_LENGTH = 600;
    protected static final int DEFAULT_CONVEYOR_WIDTH = 800;
    /**
     * generateFields applies a reachable-X limit only when the value lies strictly inside a
     * field's start and stop, so -1 sets no limit on any field with non-negative coordinates.
     */
    protected static final int DEFAULT_MIN_REACHABLE_X = -1;
    protected static final int DEFAULT_MAX_REACHABLE_X = -1;
    protected static long DEFAULT_MAX_TU_WEIGHT = 50000L;
    protected static long DEFAULT_MAX_LOAD = 400000L;
    protected static long DEFAULT_MAX_FIELD_LOAD = 10240000L;
    /**
     * Applied only to storage transfer conveyors, through the trainBuildingTimeout field.
     */
    public static int DEFAULT_TRAIN_BUILDING_TIMEOUT = 15000;//15s
    protected static final int DEFAULT_COMPARTMENT_WIDTH = 3050;
    protected static final int DEFAULT_COMPARTMENT_DEPTH = 1250;
    protected static final int DEFAULT_COMPARTMENT_HEIGHT = 500;

    private static final long DEFAULT_LIFT_DELAY = 500L;
    private static final long DEFAULT_SHUTTLE_DELAY_X = 1000L;
    private static final long DEFAULT_SHUTTLE_DELAY_Z = 1200L;

    protected static String DEFAULT_DOMAIN = "flexi";
    protected static final int DEFAULT_MAX_GRIPPER_WIDTH = 900;


    /**
     * Level ranges whose stored compartment height replaces the computed uniform height in
     * generateCompartmentHeights.
     */
    protected List<MfsCompartmentHeight> specialHeights;
    /**
     * Each entry maps a range of rack field numbers on one side to a section name.
     * getRackSectionName reads it while fields are generated.
     */
    protected List<MatrixRackSectionConfiguration> rackSectionConfiguration = new ArrayList<>();
    /**
     * Aisle number to the racks built in that aisle. The list is raw, so readers go through
     * castList, which returns a typed copy. The copy is then put back into the map after
     * appending.
     */
    protected Map<Integer, List> racks;
    /**
     * Ordered output of computeRackSegments: side 1 segments by ascending xStart, then side 2.
     * buildAisles needs this order to know when to restart positions.
     */
    protected List<FlexiSegment> flexiSegments;

    /**
     * Every entity created in the current build, in creation order. buildAisles reads getLast() to
     * measure the rack it just placed, so entities must be appended right after they are built.
     */
    protected LinkedList<Entity> entityList;

    //preset 1
    protected double x;
    /**
     * Origin of the layout. Aisles grow from here along +x or +y, and segments run from here
     * toward -y in y orientation or -x otherwise.
     */
    protected double y;
    protected ConfirmDialog confirmDialog;
    /**
     * True lays the aisle along y, with the two sides separated in x. False lays it along x, and
     * for racks, lifts and transfer racks side 2 then takes the first side offset.
     */
    protected boolean yOrientation;
    protected int minLevelRack;
    protected int maxLevelRack;
    protected int minLevelTransferRack;
    protected int maxLevelTransferRack;
    /**
     * Consecutive level bands, each served by its own group of shuttles. Their overall minimum and
     * maximum drive the rack and transfer rack level presets, the charging ranges and the lower
     * bound of shuttle-space coordinates.
     */
    protected List<AccessLevel> accessLevels;
    /**
     * Running port counter, advanced while entities are built. At the end of build it is
     * overwritten with startPortInput.
     */
    protected int startPort;
    protected List<ChargingPosition> chargingPositions;
    protected List<CompartmentType> compartmentTypes;
    protected int trainBuildingTimeout;
    /**
     * AAC entity per aisle. buildShuttle adds drive tracks to aac.get(aisle), so each aisle's
     * entry must exist before its shuttles are built. initializeDefaults does not replace this
     * map.
     */
    protected Map<Integer, BinFlexiShuttleAAC> aac = new HashMap();
    //Rack
    protected Map<Integer, List> rackTpss;
    /**
     * Aisle number to the OUTPUT transfer racks of that aisle; rackTpss holds the INPUT ones.
     * buildShuttle reads both to link shuttles.
     */
    protected Map<Integer, List> rackTprs;
    protected int lhdCount, lhdPlaces, layer;
    /**
     * Aisle numbers in layout order. The index of an aisle in this list, via getAisleCount, sets
     * its lateral offset, so reordering the list moves aisles.
     */
    protected List<Integer> aisles;
    protected String physArea, floor;
    protected int aisleLayer;
    protected PresetDialog presetDialog;
    // IO tab
    protected int pillarWidth;
    /**
     * Layer of storage conveyors. When it or the retrieval layer equals aisleLayer, transfer
     * conveyors are pushed beyond the aisle block so they do not overlap the aisle.
     */
    protected int storageConveyorLayer;
    protected int retrievalConveyorLayer;
    protected List<Integer> conveyorMultiLayers;
    protected List<Integer> aisleMultiLayers;
    protected int retrievalLevel;
    protected int storageLevel;
    /**
     * Highest segment number found in any division. For example, divisions listing segments
     * "1","2" and "3" give 3.
     */
    protected int segments;
    /**
     * When true, getAisleCount returns size minus index, so offsets run from n down to 1 instead
     * of 0 to n-1.
     */
    protected boolean invertAisleCount;
    /**
     * User-defined split of each side into segments, each with a list of compartment-type tokens.
     * A list that contains the lift token becomes a lift section.
     */
    protected List<FlexiSegmentDivision> flexiSegmentDivisions;
    protected int sfaLayer;

    /**
     * x coordinate, in the same units as compartment widths, at which the first segment of each
     * side starts. initializeChargingPositions also measures its two ranges from here.
     */
    protected int xReference;
    protected double liftAcceleration, liftForkSpeed, liftForkAcceleration;

    protected int liftSpeed;
    protected int shuttleSpeed;
    protected double shuttleAcceleration;
    protected double shuttleForkSpeed;
    protected double shuttleForkAcceleration;

    // presets
    protected int presetAisles;
    protected int presetMaxLevelRack;
    protected int presetMinLevelRack;
    protected int presetMaxLevelTransferRack;
    protected int presetMinLevelTransferRack;
    protected int presetAccessLevelSize;
    protected int presetLHDPlaces;
    protected int block;
    //calculated
    protected double rackDepth;
    /**
     * Distance from one aisle to the next, and the base for placing side-2 entities at aisleWidth
     * minus rackDepth from the aisle start.
     */
    protected double aisleWidth;
    // others
    protected double conveyorWidth;
    protected double conveyorLength;

    protected List<FlexiShuttleLevelRestriction> shuttleLevelRestrictions;
    protected String stratArea;
    protected String domain;
    /**
     * minReachableX and maxReachableX are copied into a rack field only when they fall strictly
     * inside it.
     */
    protected int minReachableX;
    protected int maxReachableX;

    /**
     * Handed to every lift built.
     */
    private List<Integer> doubleCycleExcludes;
    Core core;

    /**
     * Takes the deepest compartment type, adds the rack spacing and scales by 1000. A 1250 deepest
     * type gives (1250 + 110) / 1000 = 1.36. getAsInt throws NoSuchElementException when
     * compartmentTypes is empty, so compartment types must be set first.
     */
    public void computeRackDepth(){
        rackDepth = (compartmentTypes.stream().mapToInt(ct -> ct.getDepth()).max().getAsInt() + DEFAULT_RACK_SPACINGS) / 1000.0;
    }

    /**
     * Two rack depths plus the shuttle gap: with rackDepth 1.36 this is 2 * 1.36 + 0.8 = 3.52. It
     * reads rackDepth, so computeRackDepth must run first or the result uses a stale depth.
     */
    public void computeAisleWidth(){
        aisleWidth = 2 * rackDepth + SHUTTLE_SIZE;
    }

    /**
     * Each enum name is a token matched against segment-division entries and is also the key used
     * to look up its compartment type. Lift sections therefore need compartment types named after
     * these names.
     */
    public enum LiftSegmentType {
        STORAGE("FIL"), RETRIEVAL("FOL"), LIFT("SFL");

        private final String name;

        LiftSegmentType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getCategory() {
        return CATEGORY;
    }

    /**
     * Leaves collections unset; build calls initializeDefaults before a fresh run.
     */
    protected AbstractFlexiShuttleBuilder() {
    }

    /**
     * Puts the collections and scalar defaults back into a fresh state for a new build. aac,
     * accessLevels, aisles and transferPositionsList are left alone; the initialize and preset
     * methods rebuild the last three.
     */
    protected void initializeDefaults() {
        this.chargingPositions = new ArrayList<>();
        this.flexiSegmentDivisions = new ArrayList<>();
        this.compartmentTypes = new ArrayList<>();
        this.domain = DEFAULT_DOMAIN;
        this.block = DEFAULT_BLOCK;
        this.conveyorWidth = DEFAULT_CONVEYOR_WIDTH;
        this.conveyorLength = DEFAULT_CONVEYOR_LENGTH;
        this.startPort = DEFAULT_PORT_RANGE;
        this.minReachableX = DEFAULT_MIN_REACHABLE_X;
        this.maxReachableX = DEFAULT_MAX_REACHABLE_X;
        this.invertAisleCount = false;
        this.entityList = new LinkedList<>();
        this.racks = new HashMap();
        this.rackTpss = new HashMap();
        this.rackTprs = new HashMap();
        this.aisleMultiLayers = new ArrayList<>();
        this.conveyorMultiLayers = new ArrayList<>();
        this.specialHeights = new ArrayList<>();
        this.rackSectionConfiguration = new ArrayList<>();
        this.doubleCycleExcludes = new ArrayList<>();
        this.shuttleLevelRestrictions = new ArrayList<>();
        this.wipRelevant = false;
    }


    /**
     * Returns the generated entities, or an empty list when template selection yields null. A
     * thrown exception is caught, so the method still returns whatever entityList holds after the
     * failure handling.
     */
    @Override
    public List<Entity> build(Core _core, int _layer, double _x, double _y) {
        // Store core
        this.core = _core;
        // back is true after a failed attempt or a call to back(). The builder then skips
        // re-initialisation and template selection and reopens the dialogs with the state and
        // template it already has.
        if (!back) {
            initializeDefaults();
            this.sfaLayer = _layer;
            this.layer = _layer;
            this.retrievalConveyorLayer = _layer;
            this.storageConveyorLayer = _layer;
            this.x = _x;
            this.y = _y;

            initializeAisles();
            initializeAccessLevels();
            initializeChargingPositions();
            // Parses every segment entry with Integer.valueOf and takes the overall maximum.
            // Entries here are not yet trimmed, so a stray space throws NumberFormatException. An
            // empty division list makes getAsInt throw.
            segments = flexiSegmentDivisions.stream().mapToInt(rsd -> Collections.max(rsd.getSegments().stream().map(Integer::valueOf).collect(Collectors.toList()))).max().getAsInt();
            // The dialog receives this builder and may read or set its fields before it returns
            // the chosen template.
            TemplateSelectionDialog templateSelection = new TemplateSelectionDialog(core, this);
            this.selectedTemplate = templateSelection.executeTemplateSelectionDialog();
        }
        // A null template ends the build before any dialog or template save, leaving back
        // unchanged.
        if (selectedTemplate == null) {
            return new ArrayList<>();
        }
        // Aisles are built only when both the preset dialog and the confirm dialog return true.
        // Otherwise the method still runs the conflict check and the template save on whatever
        // entityList holds.
        try {
            if(executePresetDialog()) {
                if (executeConfirmDialog()) {
                    buildAisles();
                }
            }
        } catch (Exception e) {
            // On any exception it logs the error and marks the builder as back so the next call
            // reuses the entered values. It clears the partly built entities, renames the template
            // with the failure prefix, saves it and shows the error. If template is null, string
            // concatenation produces the suffix "null".
            core.logError(this, "Flexi aisle creation failed: " + e);
            // reset for the next attempt
            back = true;
            entityList.clear();
            template = FAILED_ATTEMPT + "_" + template;
            saveAsTemplate();
            BuilderErrorDialog errorDialog = new BuilderErrorDialog(this, core);
            errorDialog.execute(e);
        }

        // Maps each new entity whose id already exists in the core to that existing entity. The
        // map is handed to the conflict dialog together with the full entity list.
        Map<Entity, Entity> duplicates = new HashMap();
        for (Entity e : entityList) {
            // The id set is read from the core again for each entity.
            Set<String> entityIds = CoreUtils.idSet(core);
            if (!CoreUtils.isUniqueId(entityIds, e.getId())) {
                // A replaced transfer conveyor takes over the links of the old one. Plain
                // conveyors that fed from or into the old conveyor are re-linked to the new one.
                // Neighbours that are transfer conveyors are skipped, because
                // buildTransferConveyor already linked the new conveyors among themselves.
                if (e instanceof BinFlexiShuttleTransferConveyor) {
                    Entity oldEntity = core.getEntityById(e.getId());
                    // if transfer conveyor, keep links to the old conveyor
                    for (Entity oldOutput : oldEntity.getOutputs()) {
                        if (oldOutput instanceof AbstractConveyor) {
                            if (!(oldOutput instanceof BinFlexiShuttleTransferConveyor)) {
                                oldOutput.getOutputs().remove(oldEntity);
                                e.getOutputs().add(oldOutput);
                                oldOutput.getInputs().add(e);
                            }
                        }
                    }
                    for (Entity oldInput : oldEntity.getInputs()) {
                        if (oldInput instanceof AbstractConveyor) {
                            if (!(oldInput instanceof BinFlexiShuttleTransferConveyor)) {
                                oldInput.getInputs().remove(oldEntity);
                                e.getInputs().add(oldInput);
                                oldInput.getOutputs().add(e);
                            }
                        }
                    }
                }
                // Every clashing entity is recorded, including transfer conveyors whose links were
                // just moved.
                duplicates.put(e, core.getEntityById(e.getId()));
            }
        }
        if (!duplicates.isEmpty()) {
            ConflictDialog conflictDialog = new ConflictDialog(this, core);
            conflictDialog.executeConflictDialog(duplicates, entityList);
        }

        // update startPort with startPortInput
        startPort = startPortInput;
        // The settings are saved after every completed pass, including cancelled dialogs and the
        // failure path, where the template was already saved once and then cleared to null.
        saveAsTemplate();
        back = false;

        return entityList;
    }

    protected boolean executeConfirmDialog() {
        this.confirmDialog = new ConfirmDialog(core, this);
        return confirmDialog.execute();
    }

    protected boolean executePresetDialog(){
        this.presetDialog = new PresetDialog(core, this);
        return presetDialog.execute();
    }

    /**
     * Does nothing when no template name is set. Otherwise any template of the same name is
     * removed first, so names stay unique.
     */
    protected void saveAsTemplate() {
        if (template != null && !template.isEmpty()) {
            List<String> templateNames = core.getFlexiBuilderTemplates().stream().map(FlexiBuilderTemplate::getName).collect(Collectors.toList());
            if (templateNames.contains(template)) {
                core.removeFlexiBuilderTemplateByName(template);
            }
            core.getFlexiBuilderTemplates().add(new FlexiBuilderTemplate(template, this));
            // Sorts by case-sensitive String.compareTo on the name.
            core.getFlexiBuilderTemplates().sort((t1, t2) -> t1.getName().compareTo(t2.getName()));
            // Clearing the name stops a later call from saving the same settings again.
            template = null;
        }
    }

    /**
     * Splits levels 1..presetMaxLevelRack into bands of presetAccessLevelSize + 1 levels, with the
     * last band capped at the maximum. Max 20 and size 4 give 1-5, 6-10, 11-15 and 16-20; size 6
     * gives 1-7, 8-14 and 15-20. A maximum below 1 yields no bands, and getMinY and getMaxY then
     * throw.
     */
    protected void initializeAccessLevels() {
        accessLevels = new ArrayList<>();
        int accessLevelCount = 1;
        for (int level = 1; level <= presetMaxLevelRack; level += (presetAccessLevelSize + 1)) {
            accessLevels.add(new AccessLevel(accessLevelCount, level, level + presetAccessLevelSize >= presetMaxLevelRack ? presetMaxLevelRack : level + presetAccessLevelSize));
            accessLevelCount++;
        }
    }

    /**
     * Numbers aisles as block * 100 + index: block 1 with 3 aisles gives 101, 102 and 103.
     */
    protected void initializeAisles() {
        aisles = new ArrayList<>();
        for (int aisleIdx = 1; aisleIdx <= presetAisles; aisleIdx++) {
            aisles.add(block * 100 + aisleIdx);
        }
    }

    /**
     * Appends two fixed ranges, xReference..xReference+1000 and xReference+2400..xReference+3400.
     * Both span from the lowest to the highest access level. This needs accessLevels already
     * built, which is why build initialises access levels before charging positions.
     */
    protected void initializeChargingPositions() {
        Integer minY = getMinY();
        Integer maxY = getMaxY();
        chargingPositions.add(new ChargingPosition(xReference, xReference + 1000, minY, maxY));

        chargingPositions.add(new ChargingPosition((xReference + 2400), (xReference + 3400), minY, maxY));

    }

    /**
     * Takes the transfer rack level bounds from the access levels, or keeps the old values when
     * there are none, and lets a non-default template override them along with LHD places and the
     * I/O levels. It ends by replacing transferPositionsList with an empty list, which the default
     * branch of initializeStorageRetrievalPositionsPreset appends to.
     */
    public void presetIOParameters() {
        Optional<Integer> presetMaxLevelTransferRackOpt = accessLevels.stream().map(al -> al.maxLvl).max(Integer::compare);
        Optional<Integer> presetMinLevelTransferRackOpt = accessLevels.stream().map(al -> al.minLvl).min(Integer::compare);
        presetMaxLevelTransferRack = presetMaxLevelTransferRackOpt.isPresent() ? presetMaxLevelTransferRackOpt.get() : presetMaxLevelTransferRack;
        presetMinLevelTransferRack = presetMinLevelTransferRackOpt.isPresent() ? presetMinLevelTransferRackOpt.get() : presetMinLevelTransferRack;

        if (selectedTemplate != null && !selectedTemplate.getName().equals(DEFAULT_TEMPLATE_NAME)) {
            this.presetMaxLevelTransferRack = selectedTemplate.getMaxLevelTransferRack();
            this.presetMinLevelTransferRack = selectedTemplate.getMinLevelTransferRack();
            this.presetLHDPlaces = selectedTemplate.getLhdPlaces();
            this.storageLevel = selectedTemplate.getStorageLevel();
            this.retrievalLevel = selectedTemplate.getRetrievalLevel();
        }

        this.transferPositionsList = new ArrayList<>();
    }

    /**
     * A non-default template supplies the list directly. Otherwise, for each segment and side, the
     * first division that lists the segment and contains the lift token gets one STORAGE conveyor
     * at storageLevel and one RETRIEVAL conveyor at retrievalLevel, each presetLHDPlaces places
     * long.
     */
    public void initializeStorageRetrievalPositionsPreset() {
        if (this.selectedTemplate != null && !this.selectedTemplate.getName().equals(DEFAULT_TEMPLATE_NAME)) {
            this.transferPositionsList = this.selectedTemplate.getTransferPositionsList();
        } else {
            for (int segment = 1; segment <= segments; segment++) {
                for (int aisleSide = 1; aisleSide <= SIDES; aisleSide++) {
                    int finalSegment = segment;
                    int finalAisleSide = aisleSide;
                    Optional<FlexiSegmentDivision> optDivision = flexiSegmentDivisions.stream().filter(rackSegmentDivision ->
                            rackSegmentDivision.getSide() == finalAisleSide &&
                                    rackSegmentDivision.getSegments().contains(Integer.toString(finalSegment)) &&
                                    rackSegmentDivision.getSegmentDivision().contains(LiftSegmentType.LIFT.getName())).findFirst();
                    if (optDivision.isPresent()) {
                        // Both conveyors take the lift side where the retrieval token sits, and
                        // buildTransferConveyor uses that side to decide which way the conveyors
                        // are drawn.
                        transferPositionsList.add(new TransferConveyor(segment, this.storageLevel, getSideByDivision(optDivision.get().getSegmentDivision(), LiftSegmentType.RETRIEVAL.getName()), aisleSide, TransferConveyorType.STORAGE.toString(), presetLHDPlaces));
                        transferPositionsList.add(new TransferConveyor(segment, this.retrievalLevel, getSideByDivision(optDivision.get().getSegmentDivision(), LiftSegmentType.RETRIEVAL.getName()), aisleSide, TransferConveyorType.RETRIEVAL.toString(), presetLHDPlaces));
                    }
                }
            }
        }
    }

    /**
     * Maps a token's position in the division to a lift side. Index 0 gives side 1, index 1 gives
     * 2, index 2 gives 2 and index 3 gives 4, matching liftSide in buildLiftSection.
     * ["FIL","SFL","FOL"] with the retrieval token gives 2. A division without the lift token, or
     * without the wanted token, gives 1.
     */
    protected int getSideByDivision(List<String> rackDivision, String attachToType) {
        if (!rackDivision.contains(LiftSegmentType.LIFT.getName())) {
            return 1;
        }
        for (int index = 0; index < rackDivision.size(); index++) {
            int liftSide = index == 2 ? index : index + 1;
            if (rackDivision.get(index).equals(attachToType)) {
                return liftSide;
            }
        }
        return 1;
    }

    /**
     * Derives rack level bounds from the access levels; get() throws when there are none. A
     * non-default template then replaces compartment types, divisions, special heights, section
     * configuration and the level bounds.
     */
    public void presetRackParameters() {
        this.presetMaxLevelRack = accessLevels.stream().map(al -> al.maxLvl).max(Integer::compare).get();
        this.presetMinLevelRack = accessLevels.stream().map(al -> al.minLvl).min(Integer::compare).get();

        if (this.selectedTemplate != null && !this.selectedTemplate.getName().equals(DEFAULT_TEMPLATE_NAME)) {
            this.compartmentTypes = this.selectedTemplate.getCompartmentTypes();
            this.flexiSegmentDivisions = this.selectedTemplate.getFlexiSegmentDivisions();
            this.specialHeights = this.selectedTemplate.getSpecialHeights();
            this.rackSectionConfiguration = this.selectedTemplate.getRackSectionConfiguration();
            this.presetMinLevelRack = this.selectedTemplate.getMinLevelRack();
            this.presetMaxLevelRack = this.selectedTemplate.getMaxLevelRack();
        }
    }

    /**
     * Orders segments by side first, then by xStart. All of side 1 therefore comes before side 2,
     * which lets buildAisles detect a side change and restart its counters.
     */
    class RackComponentComparator implements Comparator<FlexiSegment> {

        @Override
        public int compare(FlexiSegment first, FlexiSegment second) {
            Integer sideA = first.getSide();
            Integer sideB = second.getSide();
            Integer xStartA = first.getxStart();
            Integer xStartB = second.getxStart();
            int sideComparison = sideA.compareTo(sideB);
            if (sideComparison != 0) {
                return sideComparison;
            } else {
                return xStartA.compareTo(xStartB);
            }
        }
    }

    /**
     * For each aisle it creates the AAC, then each rack or lift section in segment order, each
     * placed where the previous one ended. The shuttles come last, once the aisle's racks and
     * transfer racks are registered in the maps. flexiSegments must already be computed and the
     * aisles list filled.
     */
    private void buildAisles() {
        FlexiSegment prevComponent = new FlexiSegment(0, 0, 0, 0, "");
        int liftPlc = 1;
        if (!yOrientation) {
            // Reverses the field in place for x orientation, so the last aisle number gets index 0
            // and the smallest offset: [101,102,103] becomes [103,102,101].
            Collections.reverse(aisles);
        }
        // Starting from the first aisle means the first lift of the build never counts as an aisle
        // change in getNextLiftPlcNumber.
        int prevLiftComponentAisle = aisles.get(0);
        for (int aisleIdx = 0; aisleIdx < aisles.size(); aisleIdx++) {
            // Per-aisle counters. The position along the aisle, lift section number, rack number
            // and running rack field number restart for each aisle and again whenever the side
            // changes.
            double prevEndPosition = 0.0;
            int liftSection = 1;
            int no = 1;
            int fieldNo = 0;
            int prevLiftComponentSide = 1;
            int aisle = aisles.get(aisleIdx);
            // The AAC is registered before any shuttle of the aisle is built, because buildShuttle
            // adds drive tracks to it.
            Optional<BinFlexiShuttleAAC> sfaEntity = buildSFA(aisle, aisleIdx);
            if (sfaEntity.isPresent()) {
                aac.put(aisle, sfaEntity.get());
                entityList.add(sfaEntity.get());
            }

            for (FlexiSegment component : flexiSegments) {
                // get() throws if no division matches. Segments produced by computeRackSegments
                // from the same divisions always have a match.
                FlexiSegmentDivision rackDivision = flexiSegmentDivisions.stream().filter(rsd ->
                        rsd.getSide() == component.side &&
                                rsd.getSegments().contains(Integer.toString(component.getSegment()))).findFirst().get();
                // Advances the position past the previous component: by the segment width after a
                // lift section, or by the size along the aisle of the last entity added (the rack
                // just built) otherwise. The first segment reads the AAC entity's size here, but
                // the side reset below discards it.
                if (prevComponent.type.equals(FlexiSegmentType.LIFT_SECTION.toString())) {
                    prevEndPosition += prevComponent.getWidth();
                } else {
                    if (yOrientation) {
                        prevEndPosition += entityList.getLast().getSizey();
                    } else {
                        prevEndPosition += entityList.getLast().getSizex();
                    }
                }
                // The sentinel has side 0, so the first segment always resets. Later resets happen
                // at the switch from side 1 to side 2.
                if (prevComponent.side != component.side) {
                    prevEndPosition = 0.0;
                    liftSection = 1;
                    no = 1;
                    fieldNo = 0;
                }

                if (component.type.equals(FlexiSegmentType.RACK.toString())) {
                    // Racks are numbered per side starting at 1, and fieldNo comes back advanced
                    // by the number of fields the rack keeps. Field numbers therefore keep
                    // counting across consecutive racks.
                    fieldNo = buildRack(aisle, component.side, no++, component.xStart, component.xEnd, prevEndPosition, rackDivision, fieldNo);
                }
                if (component.type.equals(FlexiSegmentType.LIFT_SECTION.toString())) {
                    // The PLC number depends on the previous lift's number, aisle and side;
                    // prevLiftComponentSide restarts at 1 for each aisle.
                    liftPlc = getNextLiftPlcNumber(liftPlc, component, prevLiftComponentSide, aisle, prevLiftComponentAisle);
                    // A lift section consumes exactly one field number.
                    fieldNo = buildLiftSection(aisle, component, prevEndPosition, liftSection, fieldNo, liftPlc, rackDivision);
                    liftSection++;
                    prevLiftComponentSide = component.side;
                    prevLiftComponentAisle = aisle;
                }
                prevComponent = component;
            }

            // Builds one shuttle per level of each access level, with drive levels counting from 1
            // within the band. The band 6..10 gives shuttles on rack levels 6 to 10 with drive
            // levels 1 to 5.
            for (AccessLevel accessLevel : accessLevels) {
                int driveLevel = 0;
                for (int level = accessLevel.getMinLvl(); level <= accessLevel.getMaxLvl(); level++) {
                    buildShuttle(level, aisle, accessLevel.getAccessLvlNo(), ++driveLevel);
                }
            }
        }
        // Runs once after all aisles; the hook is empty here.
        buildConnectingAisle();
    }

    /**
     * Trims the division tokens, recomputes the segment count, then turns every division into a
     * FlexiSegment for each side and segment it lists. A segment's width is the sum of its
     * compartment widths. On each side, segments are laid end to end from xReference.
     */
    public void computeRackSegments() {
        flexiSegmentDivisions.forEach(rackSegmentDivision -> {
            // Replaces both lists with trimmed copies so that later equals and contains checks
            // match tokens entered with spaces.
            rackSegmentDivision.segmentDivision = rackSegmentDivision.getSegmentDivision().stream().map(division -> division = division.trim()).collect(Collectors.toList());
            rackSegmentDivision.segments = rackSegmentDivision.getSegments().stream().map(s -> s = s.trim()).collect(Collectors.toList());
        });
        this.segments = flexiSegmentDivisions.stream().mapToInt(rsd -> Collections.max(rsd.getSegments().stream().map(Integer::valueOf).collect(Collectors.toList()))).max().getAsInt();
        flexiSegments = new ArrayList<>();
        for (int aisleSide = 1; aisleSide <= 2; aisleSide++) {
            for (int segment = 1; segment <= this.segments; segment++) {
                for (FlexiSegmentDivision division : flexiSegmentDivisions) {
                    if (aisleSide == division.getSide() && division.getSegments().contains(Integer.toString(segment))) {
                        int width = 0;
                        int startX = xReference;
                        for (String type : division.getSegmentDivision()) {
                            // get() throws NoSuchElementException when a token has no compartment
                            // type of that name.
                            CompartmentType compartmentType = compartmentTypes.stream().filter(ct -> type.equals(ct.type)).findFirst().get();
                            width += compartmentType.getWidth();
                        }
                        int finalAisleSide = aisleSide;
                        // Chains segments on the same side. With xReference 115 and two 3050
                        // compartments, the first segment spans 115..6215 and the next starts at
                        // 6215.
                        if (flexiSegments.stream().filter(rci -> rci.side == finalAisleSide).findFirst().isPresent()) {
                            startX = flexiSegments.stream().filter(rci -> rci.side == finalAisleSide).mapToInt(rci -> rci.xEnd).max().getAsInt();
                        }
                        // Any division containing the lift token becomes a lift section; every
                        // other division becomes a rack.
                        if (division.getSegmentDivision().contains(LiftSegmentType.LIFT.getName())) {
                            flexiSegments.add(new FlexiSegment(segment, aisleSide, startX, startX + width, FlexiSegmentType.LIFT_SECTION.toString()));
                        } else {
                            flexiSegments.add(new FlexiSegment(segment, aisleSide, startX, startX + width, FlexiSegmentType.RACK.toString()));
                        }
                    }
                }
            }
        }
        // Sorting makes the order independent of the order in which divisions were listed.
        flexiSegments = flexiSegments.stream().sorted(new RackComponentComparator()).collect(Collectors.toList());
    }

    /**
     * Returns 1 after any multiple of 4. Otherwise it returns previous + 1 when the aisle or side
     * changed, and 1 when both stayed the same. Examples: previous 1 with a side change gives 2;
     * previous 3 with an aisle change gives 4; previous 4 gives 1.
     */
    protected int getNextLiftPlcNumber(int previousLiftPlcNo, FlexiSegment component, int prevLiftComponentSide, int aisle, int prevAisle) {
        int nextPlcNo = 1;
        if (previousLiftPlcNo % 4 == 0) {
            nextPlcNo = 1;
        } else {
            if (prevAisle != aisle || prevLiftComponentSide != component.side) {
                previousLiftPlcNo++;
                nextPlcNo = previousLiftPlcNo;// next lift controller
            }
        }
        return nextPlcNo;
    }

    /**
     * Builds the lift, then a transfer rack for each storage or retrieval token in division order,
     * each starting where the previous one ended. It then builds the conveyors, adds the lift last
     * and returns fieldNo + 1.
     */
    private int buildLiftSection(int aisleNo, FlexiSegment component, double prevEndPosition, int liftSection, int fieldNo, int liftPlc, FlexiSegmentDivision rackDivision) {
        // Arguments are evaluated left to right, so with startPort at n the sender port is n+1 and
        // the receiver port is n+2.
        BinFlexiShuttleLift lift = buildLift(aisleNo, component, prevEndPosition, liftSection, ++startPort, ++startPort, liftPlc, rackDivision);
        double spawnPosition = prevEndPosition;
        int count = 0;
        for (String division : rackDivision.getSegmentDivision()) {
            // Token positions 1, 2 and 3 map to lift sides 1, 2 and 2, the same mapping as
            // getSideByDivision.
            int liftSide = ++count == 3 ? count - 1 : count;
            if (division.equals(LiftSegmentType.STORAGE.getName())) {
                spawnPosition = buildTransferRack(aisleNo, component, spawnPosition, lift, liftSection, rackDivision.getSegmentDivision(), TransferRackType.INPUT, liftSide);
            }
            if (division.equals(LiftSegmentType.RETRIEVAL.getName())) {
                spawnPosition = buildTransferRack(aisleNo, component, spawnPosition, lift, liftSection, rackDivision.getSegmentDivision(), TransferRackType.OUTPUT, liftSide);
            }
        }
        // Must follow the transfer-rack loop, because buildTransferConveyor reads the lift's first
        // input and first output as its transfer racks.
        buildTransferConveyor(aisleNo, lift, component, liftSection);
        entityList.add(lift);
        fieldNo++;
        return fieldNo;
    }

    /**
     * get() throws NoSuchElementException when no compartment type has that name.
     */
    private CompartmentType getCompartmentType(String s) {
        return compartmentTypes.stream().filter(ct -> s.equals(ct.type)).findFirst().get();
    }

    /**
     * Creates the lift for one lift section and places it at its centre along the aisle, on the
     * given side of the aisle. It also sets fork reach per load handling device and the step and
     * place dimensions taken from the compartment types.
     */
    private BinFlexiShuttleLift buildLift(int aisle, FlexiSegment component, double prevEndPosition, int liftSection, int senderPort, int receiverPort, int liftPlc, FlexiSegmentDivision flexiSegmentDivision) {


        BinFlexiShuttleLift lift = new BinFlexiShuttleLift();
        String number = String.format(LIFT_NAME_PATTERN, aisle, component.side, liftSection);

        lift.setId(LIFT_ID_PATTERN + number);
        lift.setSpace(BinFlexiShuttleTransferRack.LIFT_SPACE);
        lift.setRackingAisle(aisle);
        lift.setForkAcceleration(liftForkAcceleration);
        lift.setLiftAcceleration(liftAcceleration);
        lift.setLiftSpeed(liftSpeed);
        lift.setForkSpeed(liftForkSpeed);

        lift.setDomain(domain);
        lift.setPhysArea(physArea);
        lift.setFloor(floor);
        lift.setDoubleForkMovementTime(true);

        lift.setLayer(aisleLayer);
        lift.setMultiLayers(aisleMultiLayers);
        lift.setSizey(this.lhdCount);
        lift.setInvertx(false);
        lift.setInvertz(true);

        // isMatrix controls the integrated-lift flag. buildTransferRack reads that flag to switch
        // occupancy sensors off for integrated lifts.
        lift.setIntegratedLift(isMatrix());
        lift.setAdditionalDoubleCycleExcludes(this.doubleCycleExcludes);
        lift.setMfsServiceName(mfsServiceName);

        // Offset of the lift centre from the section start: the full widths of the tokens before
        // the lift plus half the lift width. With a 700 storage token and a 1000 lift this is 0.7
        // + 0.5 = 1.2.
        double sizeLiftEntity = rackDepth;
        double liftOffset = 0.0;
        for (String type : flexiSegmentDivision.getSegmentDivision()) {
            if (type.equals(LiftSegmentType.LIFT.getName())) {
                liftOffset += getCompartmentType(type).width / 2000.0;
                break;
            }
            liftOffset += getCompartmentType(type).width / 1000.0;
        }
        // The lift centre on the aisle axis, used as a negative offset from the origin.
        double spawnPosition = prevEndPosition + liftOffset;
        // With aisleWidth 3.52, rackDepth 1.36 and aisle index 1, side 1 sits at origin + 3.52 and
        // side 2 at origin + 3.52 + 2.16 = origin + 5.68.
        double offset = getAisleCount(aisle) * (aisleWidth);
        double positionSideOneX = x + offset;
        double positionSideTwoX = x + offset + (aisleWidth) - rackDepth;
        double positionSideOneY = y + offset;
        double positionSideTwoY = y + offset + (aisleWidth) - rackDepth;
        double sizeLift = getCompartmentType(LiftSegmentType.LIFT.getName()).getWidth() / 1000.0;

        // In y orientation the side picks the x position and the lift runs toward -y. Otherwise
        // the aisle runs toward -x, and side 2 takes the first side offset in y.
        if (yOrientation) {
            if (component.side == 1) {
                lift.setPosx(positionSideOneX);
            } else {
                lift.setPosx(positionSideTwoX);
            }
            lift.setPosy(y - spawnPosition);
            lift.setOrientation("x");
            lift.setSizex(sizeLiftEntity);
            lift.setSizey(sizeLift);
        } else {
            lift.setPosx(x - spawnPosition);
            if (component.side == 2) {
                lift.setPosy(positionSideOneY);
            } else {
                lift.setPosy(positionSideTwoY);
            }
            lift.setOrientation("y");
            lift.setInvertx(true);
            lift.setSizex(sizeLift);
            lift.setSizey(sizeLiftEntity);
        }
        // Sender id from the PLC number: PLC 2 gives "10121", which becomes 10121.
        lift.setSenderId(Integer.parseInt(String.format(LIFT_SENDER_ID_PATTERN, liftPlc)));
        lift.setReceiverId(201);
        lift.setSenderPort(senderPort);
        lift.setReceiverPort(receiverPort);
        lift.setPosz(0.0);
        lift.setNumber(liftSection);
        lift.setPlacesx(1);
        lift.setPlacesy(this.lhdCount);
        lift.setPlacesz(this.lhdPlaces);

        // One reach entry per load handling device. The first device reaches from the lowest
        // transfer rack level up to one below the top when there are several devices; device k > 1
        // reaches from min + k - 1 up to the top. With 2 devices on levels 1..20 this gives 1..19
        // and 2..20.
        ArrayList<SRMForkReachableCoordinates> forkReachableCoordinates = new ArrayList<>();
        int sizeTPR = getCompartmentType(LiftSegmentType.RETRIEVAL.getName()).getWidth();
        int sizeTPS = getCompartmentType(LiftSegmentType.STORAGE.getName()).getWidth();

        // The step uses the wider of the storage and retrieval compartments, the retrieval height
        // and the lift depth. The fork place dimension is the same size with half that depth.
        MfsCube coordinateStep = new MfsCube(Integer.max(sizeTPR, sizeTPS), getCompartmentType(LiftSegmentType.RETRIEVAL.getName()).getHeight(), getCompartmentType(LiftSegmentType.LIFT.getName()).getDepth());
        MfsCube forkPlaceDimensions = new MfsCube(Integer.max(sizeTPR, sizeTPS), getCompartmentType(LiftSegmentType.RETRIEVAL.getName()).getHeight(), getCompartmentType(LiftSegmentType.LIFT.getName()).getDepth() / 2);
        for(int lhd = 1; lhd <= this.lhdCount; lhd++) {
            forkReachableCoordinates.add(new SRMForkReachableCoordinates(lhd,
                    1,
                    1,lhd > 1 ? minLevelTransferRack + (lhd-1) : minLevelTransferRack,
                    lhd > 1 || this.lhdCount == 1 ? maxLevelTransferRack : maxLevelTransferRack - lhd,
                    Integer.max(sizeTPR, sizeTPS)));
        }
        lift.setForkReachableCoordinates(forkReachableCoordinates);
        lift.setCoordinateStep(coordinateStep);
        lift.setCoordinateStepTp(coordinateStep);
        lift.setForkPlaceDimension(forkPlaceDimensions);
        lift.setSizez(SIZE);

        return lift;
    }

    /**
     * Hook; this base returns false, so lifts built here are not marked as integrated.
     */
    protected boolean isMatrix() {
        return false;
    }

    protected boolean isRoaming() {
        return false;
    }

    /**
     * Returns the aisle's index for multiplying offsets. With three aisles and inversion on,
     * indices 0, 1 and 2 become 3, 2 and 1. An aisle missing from the list gives -1, or size + 1
     * when inverted.
     */
    protected double getAisleCount(int aisle) {
        int idx = aisles.indexOf(aisle);
        if (invertAisleCount) {
            return aisles.size() - idx;
        } else {
            return idx;
        }
    }

    /**
     * Builds one transfer rack next to the lift. INPUT racks are registered in rackTpss and as
     * lift inputs, OUTPUT racks in rackTprs and as lift outputs. Each rack gets a lift-space
     * coordinate and a shuttle-space coordinate. The return value is the position where the next
     * part of the section starts.
     */
    private double buildTransferRack(int aisle, FlexiSegment component, double prevEndPosition, BinFlexiShuttleLift lift, int liftSection, List<String> segmentDivision, TransferRackType rackType, int liftSide) {
        BinFlexiShuttleTransferRack rackTp = new BinFlexiShuttleTransferRack();

        rackTp.setDomain(domain);
        rackTp.setPhysArea(physArea);
        rackTp.setFloor(floor);

        rackTp.setLayer(aisleLayer);
        rackTp.setMultiLayers(aisleMultiLayers);
        rackTp.setOccupancySensors(!lift.isIntegratedLift());

        // Width and compartment type default to the retrieval token and switch to the storage
        // token for INPUT racks.
        int sizeTP = getCompartmentType(LiftSegmentType.RETRIEVAL.getName()).getWidth();
        int sizeLift = getCompartmentType(LiftSegmentType.LIFT.getName()).getWidth();
        CompartmentType compartmentType = getCompartmentType(LiftSegmentType.RETRIEVAL.getName());
        if (rackType.equals(TransferRackType.INPUT)) {
            sizeTP = getCompartmentType(LiftSegmentType.STORAGE.getName()).getWidth();
            compartmentType = getCompartmentType(LiftSegmentType.STORAGE.getName());
        }
        double offset = getAisleCount(aisle) * (aisleWidth);
        double positionSideOneX = x + offset;
        double positionSideTwoX = x + offset + (aisleWidth) - rackDepth;
        double positionSideOneY = y + offset;
        double positionSideTwoY = y + offset + (aisleWidth) - rackDepth;
        double liftSize = 0.0;
        double widthTpEntity = sizeTP / 1000.0;
        // The rack is centred half its width past the previous end.
        double spawnPosition = prevEndPosition + (widthTpEntity / 2);
        // Shuttle-space x range within the segment: a rack on lift side 1 starts at the segment
        // start. Any other side starts after one transfer rack width plus the lift width, where
        // this rack's own width is used for the first part.
        int firstX;
        if (liftSide == 1) {
            firstX = component.xStart;//get position left side
        } else {
            firstX = component.xStart + sizeTP + sizeLift;
        }
        int lastX = firstX + sizeTP;
        rackTp.getCoordinates().clear();

        rackTp.setSizez(minLevelTransferRack * SIZE);
        if (rackType.equals(TransferRackType.INPUT)) {
            if (yOrientation) {
                if (component.side == 1) {
                    rackTp.setPosx(positionSideOneX);
                } else {
                    rackTp.setPosx(positionSideTwoX);
                }
                rackTp.setPosy(y - spawnPosition);
                rackTp.setSizex(rackDepth);
                rackTp.setSizey(widthTpEntity);
                liftSize = lift.getSizey();
            } else {
                rackTp.setPosx(x - spawnPosition);
                if (component.side == 2) {
                    rackTp.setPosy(positionSideOneY);
                } else {
                    rackTp.setPosy(positionSideTwoY);
                }
                rackTp.setSizex(widthTpEntity);
                rackTp.setSizey(rackDepth);
                liftSize = lift.getSizex();
            }
            // castList hands back a fresh list, so the appended list has to be put back into the
            // map.
            List<BinFlexiShuttleTransferRack> aisleTp = castList(BinFlexiShuttleTransferRack.class, rackTpss.get(aisle));
            if (aisleTp == null || aisleTp.isEmpty()) {
                aisleTp = new ArrayList<>();
            }
            aisleTp.add(rackTp);
            rackTpss.put(aisle, aisleTp);
            lift.addInput(rackTp);
        }
        if (rackType.equals(TransferRackType.OUTPUT)) {
            if (yOrientation) {
                if (component.side == 1) {
                    rackTp.setPosx(positionSideOneX);
                } else {
                    rackTp.setPosx(positionSideTwoX);
                }
                rackTp.setPosy(y - spawnPosition);
                rackTp.setSizex(rackDepth);
                rackTp.setSizey(widthTpEntity);
                liftSize = lift.getSizey();
            } else {
                rackTp.setPosx(x - spawnPosition);
                if (component.side == 2) {
                    rackTp.setPosy(positionSideOneY);
                } else {
                    rackTp.setPosy(positionSideTwoY);
                }
                rackTp.setSizex(widthTpEntity);
                rackTp.setSizey(rackDepth);
                liftSize = lift.getSizex();
            }
            List<BinFlexiShuttleTransferRack> aisleTpr = castList(BinFlexiShuttleTransferRack.class, rackTprs.get(aisle));
            if (aisleTpr == null || aisleTpr.isEmpty()) {
                aisleTpr = new ArrayList<>();
            }
            aisleTpr.add(rackTp);
            rackTprs.put(aisle, aisleTpr);
            lift.addOutput(rackTp);
        }
        String space = BinFlexiShuttleTransferRack.LIFT_SPACE;
        // Lift-space coordinate: one x position on the given lift side, spanning the transfer rack
        // level range.
        rackTp.getCoordinates().add(new AbstractRack2Coordinates(space, aisle, liftSide, 1, 1, minLevelTransferRack, maxLevelTransferRack, 1, 1, !yOrientation, false, isInvertedDepth(liftSide, space)));
        rackTp.setCompartmentHeights(generateCompartmentHeights(this.minLevelTransferRack, this.maxLevelTransferRack, segmentDivision));

        // Shuttle-space coordinate: spans the segment's x range for this rack, from the lowest
        // access level up to maxLevelRack, over the compartment depth.
        int yMinShuttle = this.accessLevels.stream().mapToInt(al -> al.getMinLvl()).min().getAsInt();
        space = BinFlexiShuttleTransferRack.SHUTTLE_SPACE;
        rackTp.getCoordinates().add(new AbstractRack2Coordinates(space, aisle, component.side, firstX, lastX, yMinShuttle, maxLevelRack, 0, compartmentType.getDepth(), !yOrientation, false, isInvertedDepth(component.side, space)));

        entityList.add(rackTp);
        rackTp.setId(String.format(TRANSFER_RACK_ID_PATTERN, rackType.getShortName(), String.format(LIFT_NAME_PATTERN, aisle, component.side, liftSection)));
        rackTp.setPosz(0.0);
        rackTp.setSizez(this.maxLevelTransferRack * SIZE);
        rackTp.setShowSpace(BinFlexiShuttleTransferRack.SHUTTLE_SPACE);
        rackTp.setOrientation("y");

        // Next start equals this rack's width plus the lift's size along the aisle. For storage,
        // lift, retrieval, the retrieval rack therefore lands after the lift.
        return prevEndPosition + widthTpEntity + liftSize;
    }

    /**
     * In both orientations, side 2 is inverted in both spaces. In y orientation, shuttle space
     * also counts any side other than 1 as inverted.
     */
    boolean isInvertedDepth(int side, String space) {
        if (yOrientation) {
            if (space.equals(BinFlexiShuttleTransferRack.SHUTTLE_SPACE) && side != 1)
                return true;
            return space.equals(BinFlexiShuttleTransferRack.LIFT_SPACE) && side == 2;
        } else {
            if (space.equals(BinFlexiShuttleTransferRack.SHUTTLE_SPACE) && side == 2)
                return true;
            return space.equals(BinFlexiShuttleTransferRack.LIFT_SPACE) && side == 2;
        }
    }


    /**
     * For each conveyor definition matching the lift's side and segment, builds a chain of places.
     * Storage chains feed forward and every place also outputs to the lift; retrieval chains are
     * mirrored. Each level is then registered on the lift's transfer racks.
     */
    private void buildTransferConveyor(int aisleNo, BinFlexiShuttleLift lift, FlexiSegment component, int liftSection) {

        // Definitions come from transferPositionsList, so one of the preset methods or a setter
        // must have filled it.
        List<TransferConveyor> storageRetrievalPositionsLift = transferPositionsList.stream().filter(sr -> sr.aisleSide == component.getSide() && sr.segment == component.getSegment()).collect(Collectors.toList());

        for (TransferConveyor positionTp : storageRetrievalPositionsLift) {

            BinFlexiShuttleTransferConveyor prevTc = null;
            // Places are numbered from the far end: with 3 places the ids end in 3, 2, 1 in
            // creation order.
            for (int place = 0; place < positionTp.places; place++) {
                BinFlexiShuttleTransferConveyor tc = new BinFlexiShuttleTransferConveyor();
                tc.setDomain(domain);
                tc.setPhysArea(physArea);
                tc.setFloor(floor);

                // Used only when conveyors share the aisle layer. With 3 aisles and aisle index 1
                // the multiplier is 4, pushing conveyors 8 aisle widths out, past the whole block
                // of aisles.
                double multiplier = aisles.size() + getAisleCount(aisleNo);
                if (positionTp.getType().equals(TransferConveyorType.STORAGE.toString())) {
                    tc.setLayer(storageConveyorLayer);
                    tc.setMultiLayers(conveyorMultiLayers);
                    // Example id: aisle 101, side 1, lift section 1, level 3, place 2 of 2 gives
                    // "FSLTPS101101" then "03" then "2".
                    tc.setId(String.format("FSLTPS%s%02d%d", String.format(LIFT_NAME_PATTERN, aisleNo, positionTp.aisleSide, liftSection), positionTp.getLevel(), positionTp.places - place));
                    // From the second place on, each storage conveyor outputs to the lift and
                    // takes input from the previous place. The previous place gets the new one and
                    // then the lift as outputs, but only if it had no output yet.
                    if (prevTc != null) {
                        if (prevTc.getOutputEntity(0) == null) {
                            prevTc.addOutput(tc);
                            prevTc.addOutput(lift);
                        }
                        tc.addOutput(lift);
                        tc.addInput(prevTc);
                    }
                }
                if (positionTp.getType().equals(TransferConveyorType.RETRIEVAL.toString())) {
                    tc.setLayer(retrievalConveyorLayer);
                    tc.setMultiLayers(conveyorMultiLayers);
                    tc.setId(String.format("FSLTPR%s%02d%d", String.format(LIFT_NAME_PATTERN, aisleNo, positionTp.aisleSide, liftSection), positionTp.getLevel(), positionTp.places - place));
                    // Retrieval mirrors storage: each place takes input from the lift and feeds
                    // the previous place. The previous place first gains the lift and then the new
                    // place as inputs, if it had none.
                    if (prevTc != null) {
                        if (prevTc.getInputEntity(0) == null) {
                            prevTc.addInput(lift);
                            prevTc.addInput(tc);
                        }
                        tc.addInput(lift);
                        tc.addOutput(prevTc);
                    }
                }
                // Lift side 2 chains along the aisle direction; every other side chains against
                // it.
                if (positionTp.getLiftSide() == 2) {
                    drawTcInAisleDirection(tc, lift.getPosx(), lift.getPosy(), multiplier, positionTp.places - place, positionTp);
                } else {
                    drawTcAgainstAisleDirection(tc, lift.getPosx(), lift.getPosy(), multiplier, positionTp.places - place, positionTp);
                }

                // First output and first input of the lift, i.e. the retrieval and storage
                // transfer racks.
                List<BinFlexiShuttleTransferRack> tpRacks = Arrays.asList((BinFlexiShuttleTransferRack) lift.getOutputEntity(0), (BinFlexiShuttleTransferRack) lift.getInputEntity(0));
                for (BinFlexiShuttleTransferRack tp : tpRacks) {
                    if (tp.getTransferConveyors() == null) {
                        tp.setTransferConveyors(new ArrayList<>());
                    }
                    // A level is recorded once per transfer rack, and only on the rack whose
                    // lift-space side matches the conveyor's lift side.
                    if (!tp.getTransferConveyors().contains(positionTp.level) && tp.getCoordinate(BinFlexiShuttleTransferRack.LIFT_SPACE).getSide() == positionTp.getLiftSide()) {
                        tp.getTransferConveyors().add(positionTp.level);
                        // When that rack's shuttle space covers the level, the other transfer rack
                        // lists it as a bidirectional point. A level-3 conveyor on the retrieval
                        // rack with shuttle range 1..20 adds 3 to the storage rack's list.
                        if (tp.getCoordinate(BinFlexiShuttleTransferRack.SHUTTLE_SPACE) != null && tp.getCoordinate(BinFlexiShuttleTransferRack.SHUTTLE_SPACE).getFirsty() <= positionTp.getLevel() && tp.getCoordinate(BinFlexiShuttleTransferRack.SHUTTLE_SPACE).getLasty() >= positionTp.getLevel()) {

                            if (tpRacks.indexOf(tp) == 0) {
                                if (tpRacks.get(1).getBidirectionalTransferpoints() == null) {
                                    tpRacks.get(1).setBidirectionalTransferpoints(new ArrayList<>());
                                }
                                if (!tpRacks.get(1).getBidirectionalTransferpoints().contains(positionTp.getLevel())) {
                                    tpRacks.get(1).getBidirectionalTransferpoints().add(positionTp.getLevel());
                                }
                            } else {
                                if (tpRacks.get(0).getBidirectionalTransferpoints() == null) {
                                    tpRacks.get(0).setBidirectionalTransferpoints(new ArrayList<>());
                                }
                                if (!tpRacks.get(0).getBidirectionalTransferpoints().contains(positionTp.getLevel())) {
                                    tpRacks.get(0).getBidirectionalTransferpoints().add(positionTp.getLevel());
                                }
                            }

                        }
                    }
                }
                tc.setPosz(0.0);
                tc.setSizez(SIZE);//SIZE - 1Meter
                tc.setY(positionTp.getLevel());
                tc.setSide(positionTp.liftSide);
                if (positionTp.getType().equals(TransferConveyorType.STORAGE.toString())) {
                    tc.setTrainBuildingTimeout(trainBuildingTimeout);
                }
                // The previous place's default output port becomes the port of its first
                // transfer-conveyor output, which for a storage chain is the next place.
                if (prevTc != null) {
                    Optional<Entity> defaultOutOpt = prevTc.getOutputs().stream().filter(BinFlexiShuttleTransferConveyor.class::isInstance).findFirst();
                    if (defaultOutOpt.isPresent()) {
                        prevTc.setDefaultOutputPort(prevTc.getOutputPort(defaultOutOpt.get()));
                    }
                }
                prevTc = tc;
                entityList.add(tc);
            }
        }
    }

    /**
     * Places conveyors in the aisle direction from the lift position. Retrieval conveyors shift
     * sideways by 1.5 conveyor widths and side-2 conveyors by SIZE more. When conveyors share the
     * aisle layer they are pushed past the aisles; otherwise they sit on the lift's own line.
     */
    private void drawTcInAisleDirection(BinFlexiShuttleTransferConveyor tc, double posX, double posY, double multiplier, int place, TransferConveyor conveyor) {
        double normalizedConveyorWidth = conveyorWidth / 1000.0;
        double normalizedConveyorLength = conveyorLength / 1000.0;
        // With width 0.8, retrieval conveyors shift by 1.2 and storage conveyors by 0, plus 1.0
        // for aisle side 2.
        double offset = conveyor.getType().equals(TransferConveyorType.RETRIEVAL.toString()) ? 3 * normalizedConveyorWidth / 2 : 0;
        offset = offset + (conveyor.getAisleSide() == 2 ? SIZE : 0.0);
        if (aisleLayer == retrievalConveyorLayer || aisleLayer == storageConveyorLayer) {
            if (yOrientation) {
                tc.setPosx(posX + (2 * multiplier * (aisleWidth)) + normalizedConveyorWidth + offset);
                // The place number counts down, so place 1 lands on the lift position and each
                // higher place one conveyor length further toward negative coordinates.
                tc.setPosy(posY - (normalizedConveyorLength * place) + normalizedConveyorLength);
                tc.setSizex(normalizedConveyorWidth);
                tc.setSizey(normalizedConveyorLength);
            } else {
                tc.setPosx(posX - (normalizedConveyorLength * place) + normalizedConveyorLength);
                tc.setPosy(posY + (2 * multiplier * (aisleWidth)) + normalizedConveyorWidth + offset);
                tc.setSizex(normalizedConveyorLength);
                tc.setSizey(normalizedConveyorWidth);
            }
        } else {
            if (yOrientation) {
                tc.setPosx(posX);
                tc.setPosy(posY - (normalizedConveyorLength * place) + normalizedConveyorLength);
                tc.setSizex(normalizedConveyorWidth);
                tc.setSizey(normalizedConveyorLength);
            } else {
                tc.setPosx(posX - (normalizedConveyorLength * place) + normalizedConveyorLength);
                tc.setPosy(posY);
                tc.setSizex(normalizedConveyorLength);
                tc.setSizey(normalizedConveyorWidth);
            }
        }
    }

    /**
     * Mirrors drawTcInAisleDirection, but places grow toward positive coordinates, starting one
     * length beyond the first place's own length.
     */
    private void drawTcAgainstAisleDirection(BinFlexiShuttleTransferConveyor tc, double posX, double posY, double multiplier, int place, TransferConveyor conveyor) {
        double normalizedConveyorWidth = conveyorWidth / 1000.0;
        double normalizedConveyorLength = conveyorLength / 1000.0;
        double offset = conveyor.getType().equals(TransferConveyorType.RETRIEVAL.toString()) ? 3 * normalizedConveyorWidth / 2 : 0;
        offset = offset + (conveyor.getAisleSide() == 2 ? SIZE : 0.0);
        if (aisleLayer == retrievalConveyorLayer || aisleLayer == storageConveyorLayer) {
            if (yOrientation) {
                tc.setPosx(posX + (2 * multiplier * (aisleWidth)) + normalizedConveyorWidth + offset);
                // With length 0.6, place 1 sits at the lift position + 1.2 and place 2 at + 1.8.
                tc.setPosy(posY + (normalizedConveyorLength * place) + normalizedConveyorLength);
                tc.setSizex(normalizedConveyorWidth);
                tc.setSizey(normalizedConveyorLength);
            } else {
                tc.setPosx(posX + (normalizedConveyorLength * place) + normalizedConveyorLength);
                tc.setPosy(posY + (2 * multiplier * (aisleWidth)) + normalizedConveyorWidth + offset);
                tc.setSizex(normalizedConveyorLength);
                tc.setSizey(normalizedConveyorWidth);
            }
        } else {
            if (yOrientation) {
                tc.setPosx(posX);
                tc.setPosy(posY + (normalizedConveyorLength * place) + normalizedConveyorLength);
                tc.setSizex(normalizedConveyorWidth);
                tc.setSizey(normalizedConveyorLength);
            } else {
                tc.setPosx(posX + (normalizedConveyorLength * place) + normalizedConveyorLength);
                tc.setPosy(posY);
                tc.setSizex(normalizedConveyorLength);
                tc.setSizey(normalizedConveyorWidth);
            }
        }
    }

    /**
     * Creates the AAC entity for one aisle with charging ranges, level restrictions and two new
     * ports. This base always returns a present Optional.
     */
    protected Optional<BinFlexiShuttleAAC> buildSFA(int aisleNo, int aisleIdx) {
        BinFlexiShuttleAAC sfaEntity = new BinFlexiShuttleAAC();
        sfaEntity.setDomain(domain);
        sfaEntity.setId(String.format(AAC_ID_PATTERN, aisleNo));
        sfaEntity.setAac(aisleNo);
        sfaEntity.setLayer(sfaLayer);
        sfaEntity.addChargingPositionRanges(getChargingPositionRanges());
        sfaEntity.setShuttleLevelRestrictions(this.shuttleLevelRestrictions);

        if (yOrientation) {
            // AAC entities step one SIZE per aisle index, one unit off the origin on the other
            // axis.
            sfaEntity.setPosx(this.x + (SIZE * getAisleCount(aisleNo)));
            sfaEntity.setPosy(this.y + (SIZE * 1));
        } else {
            sfaEntity.setPosx(this.x + SIZE * 1);
            sfaEntity.setPosy(this.y - (SIZE * getAisleCount(aisleNo)));
        }
        sfaEntity.setPosz(0);
        sfaEntity.setSizex(0.6);
        sfaEntity.setSizey(0.6);
        sfaEntity.setSizez(0.6);
        // Sender id is 70 plus the aisle number, so aisle 101 gives 171.
        sfaEntity.setSenderId(70 + aisleNo);
        sfaEntity.setReceiverId(201);
        sfaEntity.setSenderPort(++startPort);
        sfaEntity.setReceiverPort(++startPort);
        sfaEntity.setMfsServiceName(mfsServiceName);
        sfaEntity.setWipRelevant(this.wipRelevant);

        return Optional.of(sfaEntity);
    }

    /**
     * Builds one rack for a segment. It attaches the blocked locations that overlap the segment,
     * sets size and position, adds a shuttle-space coordinate, fields and compartment heights, and
     * registers the rack under its aisle. Returns the rack field counter advanced by the fields
     * kept.
     */
    private int buildRack(int aisle, int side, int no, int xStart, int xEnd, double prevEndPosition, FlexiSegmentDivision
            flexiSegmentDivision, int fieldNo
            ) {
        BinFlexiShuttleRack rack = new BinFlexiShuttleRack();

        rack.setDomain(domain);
        rack.setPhysArea(physArea);
        rack.setFloor(floor);

        rack.setId(String.format(RACK_ID_PATTERN, aisle, side, no));
        rack.setStratArea(stratArea);

        rack.setLayer(aisleLayer);
        rack.setMultiLayers(aisleMultiLayers);

        // blockedLocations must be set beforehand. A location matches when it lies inside the
        // segment or when either segment end falls inside it.
        List<AbstractRack2Blocked> blocked = blockedLocations.stream().
                filter(bl1 -> bl1.getAisle() == aisle &&
                        bl1.getSide() == side &&
                        (
                                (bl1.getFirstx() >= xStart && bl1.getLastx() <= xEnd) ||
                                        ((xStart >= bl1.getFirstx()) && xStart <= bl1.getLastx()) ||
                                        (xEnd >= bl1.getFirstx() && xEnd <= bl1.getLastx())
                        )
                ).map(bl1 -> bl1.getRack2Blocked()).collect(Collectors.toList());

        // Matches are clipped to the segment: a block from 5000 to 8000 on a rack from 115 to 6215
        // becomes 5000..6215. The setters act on the objects that getRack2Blocked returned.
        for (AbstractRack2Blocked bl : blocked) {
            if (bl.getFirstx() < xStart) {
                bl.setFirstx(xStart);
            }
            if (bl.getLastx() > xEnd) {
                bl.setLastx(xEnd);
            }
        }
        rack.setBlocked(blocked);


        // A 6100-wide segment becomes a rack 6.1 long, centred 3.05 past the previous end.
        double size = Math.abs(xEnd - xStart);
        double spawnPosition = prevEndPosition + (size / 2000.0);
        double offset = getAisleCount(aisle) * (aisleWidth);
        double positionSideOneX = x + offset;
        // rackDepth + SHUTTLE_SIZE equals aisleWidth - rackDepth, so racks line up with lifts and
        // transfer racks on side 2.
        double positionSideTwoX = x + offset + (rackDepth + SHUTTLE_SIZE);
        double positionSideOneY = y + offset;
        double positionSideTwoY = y + offset + (rackDepth + SHUTTLE_SIZE);
        if (yOrientation) {
            if (side == 1) {
                rack.setPosx(positionSideOneX);
            } else {
                rack.setPosx(positionSideTwoX);
            }
            rack.setPosy(y - spawnPosition);
            rack.setSizex(rackDepth);
            rack.setSizey(size / 1000.0);
            rack.setOrientation("y");
        } else {
            rack.setPosx(x - spawnPosition);
            if (side == 2) {
                rack.setPosy(positionSideOneY);
            } else {
                rack.setPosy(positionSideTwoY);
            }
            rack.setSizex(size / 1000.0);
            rack.setSizey(rackDepth);
            rack.setOrientation("x");
        }
        rack.setPosz(0.0);
        rack.setSizez(10.0 * SIZE);
        // from rack, use it as coordinate for changing shuttle entity from one segment to the other
        rack.getCoordinates().clear();
        int yMin = accessLevels.stream().mapToInt(al -> al.getMinLvl()).min().getAsInt();
        // The coordinate depth comes from the first compartment type in the list, whatever the
        // segment's tokens are.
        rack.getCoordinates().add(new AbstractRack2Coordinates(BinFlexiShuttleTransferRack.SHUTTLE_SPACE, aisle, side, xStart, xEnd, yMin, this.maxLevelRack, 0, compartmentTypes.get(0).depth, !yOrientation, false, isInvertedDepth(side, BinFlexiShuttleTransferRack.SHUTTLE_SPACE)));
        // Field numbers continue from fieldNo; only the fields kept are counted into the returned
        // value.
        List<MfsRackField> fields = generateFields(xStart, flexiSegmentDivision.getSegmentDivision(), fieldNo, side);
        fieldNo += fields.size();
        rack.setRackFields(fields);
        rack.setCompartmentHeights(generateCompartmentHeights(this.minLevelRack, this.maxLevelRack, flexiSegmentDivision.getSegmentDivision()));

        entityList.add(rack);
        // The typed copy is written back, because castList never returns the list stored in the
        // map.
        List<BinFlexiShuttleRack> aisleRacks = castList(BinFlexiShuttleRack.class, racks.get(aisle));
        if (aisleRacks == null || aisleRacks.isEmpty()) {
            aisleRacks = new ArrayList<>();
        }
        aisleRacks.add(rack);
        racks.put(aisle, aisleRacks);
        return fieldNo;
    }

    /**
     * One charging range per charging position, each passed with the flag true.
     */
    protected List<FlexiPositionRange> getChargingPositionRanges() {
        return chargingPositions.stream().map(chargingPosition ->
                new FlexiPositionRange(
                        chargingPosition.getxMin(),
                        chargingPosition.getxMax(),
                        chargingPosition.getyMin(),
                        chargingPosition.getyMax(),
                        true)).collect(Collectors.toList());
    }

    /**
     * Creates the shuttle for one rack level. It places the shuttle in its aisle, registers a
     * drive track on the aisle's AAC and links the shuttle both ways to the aisle's racks and
     * transfer racks. Output transfer racks are linked only when they have no transfer conveyor on
     * this level.
     */
    protected void buildShuttle(int racky, int aisle, int accessLevel, int driveLevel) {
        BinFlexiShuttle shuttle = new BinFlexiShuttle();

        shuttle.setForkAcceleration(shuttleForkAcceleration);
        shuttle.setForkSpeed(shuttleForkSpeed);
        shuttle.setTravelAcceleration(shuttleAcceleration);
        shuttle.setTravelSpeed(shuttleSpeed);

        shuttle.setDomain(domain);
        shuttle.setPhysArea(physArea);
        shuttle.setFloor(floor);

        shuttle.setDoubleForkMovementTime(true);
        shuttle.setMaxGripperWidth(DEFAULT_MAX_GRIPPER_WIDTH);

        shuttle.setLayer(aisleLayer);
        shuttle.setMultiLayers(aisleMultiLayers);
        // The serial number is the fixed prefix, a counter that keeps rising across builds, and
        // the shuttle id.
        shuttle.setSerialNumber("ANTSIM_SERIAL_" + (++shuttleSerialNumber) + String.format(SHUTTLE_ID_PATTERN, aisle, accessLevel, driveLevel, DEFAULT_TRACK));

        // The shuttle is centred half a rack depth plus half a shuttle from the aisle start, 1.08
        // with rackDepth 1.36. Along the aisle it moves by the same 1.08 per level, so level 3
        // sits 3.24 from the origin.
        double offset = (getAisleCount(aisle)) * (aisleWidth);
        if (yOrientation) {
            shuttle.setPosx(x + offset + ((rackDepth / 2.0) + (SHUTTLE_SIZE / 2.0)));
            shuttle.setPosy(y - ((rackDepth / 2.0) + (SHUTTLE_SIZE / 2.0)) * racky);

            shuttle.setOrientation("y");
        } else {
            shuttle.setPosx(x - ((rackDepth / 2.0) + (SHUTTLE_SIZE / 2.0)) * racky);
            shuttle.setPosy(y + offset + ((rackDepth / 2.0) + (SHUTTLE_SIZE / 2.0)));

            shuttle.setOrientation("x");
        }

        shuttle.setPosz(0.0);
        shuttle.setSizex(SHUTTLE_SIZE);
        shuttle.setSizey(SHUTTLE_SIZE);
        shuttle.setSizez(SHUTTLE_SIZE);
        shuttle.setId(String.format(SHUTTLE_ID_PATTERN, aisle, accessLevel, driveLevel, DEFAULT_TRACK));
        shuttle.setAccessLevel(accessLevel);
        shuttle.setDriveLevel(driveLevel);
        shuttle.setRackingAisle(aisle);
        // Drops the three-character prefix of the id: "SFV1010131" gives 1010131. The same value
        // is used again as the shuttle number below.
        shuttle.setShuttleNumber(Integer.parseInt(shuttle.getId().substring(3)));
        shuttle.setDeviceType(1);
        shuttle.setSpace(BinFlexiShuttleTransferRack.SHUTTLE_SPACE);
        // Needs the aisle's AAC in the aac map, otherwise get returns null.
        aac.get(aisle).getDriveTracks().add(new DriveTrack(aisle, racky, accessLevel, driveLevel));

        //filter and get rack of aisle
        List<BinFlexiShuttleRack> rackOfAisle = castList(BinFlexiShuttleRack.class, racks.get(aisle));
        // Maps missing an entry for this aisle yield empty lists through castList, so the loops
        // then add no links.
        for (BinFlexiShuttleRack rack : rackOfAisle) {
            shuttle.addInput(rack);
            shuttle.addOutput(rack);
        }

        List<BinFlexiShuttleTransferRack> rackTpssOfAisle = castList(BinFlexiShuttleTransferRack.class, rackTpss.get(aisle));
        for (BinFlexiShuttleTransferRack rackTp : rackTpssOfAisle) {
            shuttle.addInput(rackTp);
            shuttle.addOutput(rackTp);
        }

        // Each output transfer rack must already hold a transfer conveyor list, which
        // buildTransferConveyor creates.
        List<BinFlexiShuttleTransferRack> rackTprsOfAisle = castList(BinFlexiShuttleTransferRack.class, rackTprs.get(aisle));
        for (BinFlexiShuttleTransferRack rackTp : rackTprsOfAisle) {
            if (!rackTp.getTransferConveyors().contains(racky)) {
                shuttle.addOutput(rackTp);
                shuttle.addInput(rackTp);
            }
        }

        // Sender id first, then two new ports.
        setShuttleSenderId(shuttle, racky, aisle);
        shuttle.setReceiverId(201);
        shuttle.setNumber(Integer.parseInt(shuttle.getId().substring(3)));
        shuttle.setSenderPort(++startPort);
        shuttle.setReceiverPort(++startPort);

        entityList.add(shuttle);
    }

    /**
     * Empty hook called once after every aisle is built.
     */
    protected void buildConnectingAisle() {
    }

    /**
     * Level 12 in aisle 101 formats as "12011", which becomes 12011.
     */
    protected void setShuttleSenderId(BinFlexiShuttle shuttle, int racky, int aisle) {
        shuttle.setSenderId(Integer.parseInt(String.format(SHUTTLE_SENDER_ID_PATTERN, racky, aisle % 100, 1)));
    }

    /**
     * Creates one field per division token, each inset by half a pillar width at both ends.
     * Consecutive fields are separated by one full pillar. Field numbers continue from fieldNo,
     * and a section name is looked up for each field.
     */
    List<MfsRackField> generateFields(int firstX, List<String> rackDivision, int fieldNo, int side) {
        List<MfsRackField> fields = new ArrayList<>();
        MfsRackField prevField = null;
        for (int idx = 0; idx < rackDivision.size(); idx++) {
            final int finalIdx = idx;
            String division = rackDivision.get(finalIdx);
            CompartmentType compartmentType = compartmentTypes.stream().filter(ct -> ct.type.equals(division)).findFirst().get();

            MfsRackField field = new MfsRackField();
            int startX;
            // With pillar 70, start 115 and width 3050 the first field spans 150..3130. The next
            // starts from 3130 + 35, giving 3200..6180. Odd pillar widths are halved with integer
            // division.
            if (idx == 0) {
                startX = firstX;
            } else {
                startX = Integer.parseInt(prevField.getStopx()) + pillarWidth / 2;
            }
            field.setStartx(Integer.toString(startX + pillarWidth / 2));
            field.setStopx(Integer.toString(startX + compartmentType.width - pillarWidth / 2));
            field.setOffsetToFirstDepthSupport(compartmentType.depthSupportOffset);
            field.setIntervalOfDepthSupport(compartmentType.depthSupportInterval);
            field.setDistanceToNextDepthSupportGroup(compartmentType.distanceToNextDepthSupportGroup);

            fieldNo ++;
            field.setRackFieldNumber(fieldNo);
            String rackSection = getRackSectionName(side, field.getRackFieldNumber());
            field.setRackSection(rackSection);

            field.setMaxTuWeight(compartmentType.getMaxTuFieldWeight());
            field.setMaxLoad(compartmentType.getMaxLoad());
            field.setMaxFieldLoad(compartmentType.getMaxFieldLoad());

            // Limits are applied only when strictly inside the field, so a limit equal to a field
            // edge is ignored.
            if(field.getStartxAsInt() < minReachableX && minReachableX < field.getStopxAsInt()){
                field.setMinReachableX(minReachableX);
            }
            if(field.getStartxAsInt() < maxReachableX && maxReachableX < field.getStopxAsInt()){
                field.setMaxReachableX(maxReachableX);
            }

            // An "EMPTY" token still takes up space and a field number but is left out of the
            // result.
            if(!rackDivision.get(idx).equals("EMPTY")) {
                fields.add(field);
            }
            prevField = field;
        }

        return fields;
    }

    /**
     * findAny returns some matching configuration. Overlapping ranges on the same side leave the
     * choice open. Without a match the name is an empty string.
     */
    private String getRackSectionName(int side, int rackFieldNumber) {
        return rackSectionConfiguration.stream()
                .filter(cfg -> cfg.getFromRackFieldIdx() <= rackFieldNumber && rackFieldNumber <= cfg.getToRackFieldIdx() &&
                        cfg.getSide() == side)
                .findAny().map(MatrixRackSectionConfiguration::getRackSection).orElse("");
    }

    /**
     * Builds per-level heights from minlevel to maxlevel using the tallest compartment among the
     * tokens. Special height ranges replace those levels as whole entries.
     */
    private List<MfsCompartmentHeight> generateCompartmentHeights(int minlevel, int maxlevel, List<String>
            rackDivision) {
        List<MfsCompartmentHeight> heights = new ArrayList<>();
        // get() throws when a token has no compartment type.
        int height = 0;
        for (String division : rackDivision) {
            height = Math.max(compartmentTypes.stream().filter(rt -> rt.type.equals(division)).findFirst().get().getHeight(), height);
        }
        // Levels 1..6 with a special range 3..4 give entries for 1, 2, the 3..4 special, 5 and 6.
        // A special range that reaches past maxlevel is still added whole.
        for (int level = minlevel; level <= maxlevel; ) {
            MfsCompartmentHeight mfsHeight = new MfsCompartmentHeight();
            int finalLevel = level;
            Optional<MfsCompartmentHeight> specialHeight = specialHeights.stream().filter(sh -> finalLevel >= (sh.getStartyAsInt()) && finalLevel <= sh.getStopyAsInt()).findFirst();
            if (specialHeight.isPresent()) {
                heights.add(specialHeight.get());
                // The filter guarantees level <= stop, so stop + 1 always moves forward and the
                // loop ends.
                level = specialHeight.get().getStopyAsInt();
                level++;
            } else {
                mfsHeight.setHeight(height);
                mfsHeight.setStarty(Integer.toString(level));
                mfsHeight.setStopy(Integer.toString(level));
                level++;
                heights.add(mfsHeight);
            }
        }
        return heights;
    }

    /**
     * Reruns build in back mode with the stored core, layer and origin. It skips initialisation
     * and template selection and reopens the preset dialog.
     */
    public void back() {
        setBack(true);
        build(core, getLayer(), getX(), getY());
    }

    /**
     * Returns a new list with each element cast, or a new empty list for null. A wrongly typed
     * element throws ClassCastException.
     */
    public static <T> List<T> castList(Class<? extends T> clazz, Collection<?> c) {

        if (c == null) {
            return new ArrayList<>();
        }
        // The copy is sized to the source; changes to it never reach the source collection.
        List<T> r = new ArrayList<T>(c.size());
        for (Object o : c)
            r.add(clazz.cast(o));
        return r;
    }

    /**
     * Wraps the class in a PojoListProperty, presumably for editing lists of that type.
     */
    public <T> PojoListProperty<T> createPojoListProperty(Class<T> clazz) {
        return new PojoListProperty<>(clazz);
    }

    public List<MfsCompartmentHeight> getSpecialHeights() {
        return specialHeights;
    }

    public List<MatrixRackSectionConfiguration> getRackSectionConfiguration() {
        return rackSectionConfiguration;
    }

    public Map<Integer, List> getRacks() {
        return racks;
    }

    public List<FlexiSegment> getFlexiSegments() {
        return flexiSegments;
    }

    public LinkedList<Entity> getEntityList() {
        return entityList;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public boolean isyOrientation() {
        return yOrientation;
    }

    public int getMinLevelRack() {
        return minLevelRack;
    }

    public int getMaxLevelRack() {
        return maxLevelRack;
    }

    public int getMinLevelTransferRack() {
        return minLevelTransferRack;
    }

    public int getMaxLevelTransferRack() {
        return maxLevelTransferRack;
    }

    public List<AccessLevel> getAccessLevels() {
        return accessLevels;
    }

    public int getStartPort() {
        return startPort;
    }

    public List<ChargingPosition> getChargingPositions() {
        return chargingPositions;
    }

    public List<CompartmentType> getCompartmentTypes() {
        return compartmentTypes;
    }

    public int getTrainBuildingTimeout() {
        return trainBuildingTimeout;
    }

    public Map<Integer, BinFlexiShuttleAAC> getAac() {
        return aac;
    }

    public int getLhdCount() {
        return lhdCount;
    }

    public int getLhdPlaces() {
        return lhdPlaces;
    }

    public int getLayer() {
        return layer;
    }

    public List<Integer> getAisles() {
        return aisles;
    }

    public String getPhysArea() {
        return physArea;
    }

    public String getFloor() {
        return floor;
    }

    public int getAisleLayer() {
        return aisleLayer;
    }

    public int getPillarWidth() {
        return pillarWidth;
    }

    public int getStorageConveyorLayer() {
        return storageConveyorLayer;
    }

    public int getRetrievalConveyorLayer() {
        return retrievalConveyorLayer;
    }

    public List<Integer> getConveyorMultiLayers() {
        return conveyorMultiLayers;
    }

    public List<Integer> getAisleMultiLayers() {
        return aisleMultiLayers;
    }

    public int getRetrievalLevel() {
        return retrievalLevel;
    }

    public int getStorageLevel() {
        return storageLevel;
    }

    public int getSegments() {
        return segments;
    }

    public boolean isInvertAisleCount() {
        return invertAisleCount;
    }

    public List<FlexiSegmentDivision> getFlexiSegmentDivisions() {
        return flexiSegmentDivisions;
    }

    public int getSfaLayer() {
        return sfaLayer;
    }

    public double getLiftAcceleration() {
        return liftAcceleration;
    }

    public int getLiftSpeed() {
        return liftSpeed;
    }

    public int getPresetAisles() {
        return presetAisles;
    }

    public int getPresetMaxLevelRack() {
        return presetMaxLevelRack;
    }

    public int getPresetMinLevelRack() {
        return presetMinLevelRack;
    }

    public int getPresetMaxLevelTransferRack() {
        return presetMaxLevelTransferRack;
    }

    public int getPresetMinLevelTransferRack() {
        return presetMinLevelTransferRack;
    }

    public int getPresetAccessLevelSize() {
        return presetAccessLevelSize;
    }

    public int getPresetLHDPlaces() {
        return presetLHDPlaces;
    }

    public int getBlock() {
        return block;
    }

    public double getConveyorWidth() {
        return conveyorWidth;
    }

    public double getConveyorLength() {
        return conveyorLength;
    }

    public List<FlexiShuttleLevelRestriction> getShuttleLevelRestrictions() {
        return shuttleLevelRestrictions;
    }

    public String getStratArea() {
        return stratArea;
    }

    public String getDomain() {
        return domain;
    }

    public int getMinReachableX() { return minReachableX; }

    public int getMaxReachableX() { return maxReachableX; }

    public List<Integer> getDoubleCycleExcludes() {
        return this.doubleCycleExcludes;
    }

    /**
     * Reads the same field as getTransferPositionsList.
     */
    public List<TransferConveyor> getTransferPositionList() {
        return transferPositionsList;
    }

    public boolean isWipRelevant() {
        return wipRelevant;
    }

    public void setWipRelevant(boolean wipRelevant) {
        this.wipRelevant = wipRelevant;
    }

    public String getMfsServiceName() {
        return mfsServiceName;
    }

    public void setTrainBuildingTimeout(int trainBuildingTimeout) {
        this.trainBuildingTimeout = trainBuildingTimeout;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setyOrientation(boolean yOrientation) {
        this.yOrientation = yOrientation;
    }

    public void setMinLevelRack(int minLevelRack) {
        this.minLevelRack = minLevelRack;
    }

    public void setMaxLevelRack(int maxLevelRack) {
        this.maxLevelRack = maxLevelRack;
    }

    public void setMinLevelTransferRack(int minLevelTransferRack) {
        this.minLevelTransferRack = minLevelTransferRack;
    }

    public void setMaxLevelTransferRack(int maxLevelTransferRack) {
        this.maxLevelTransferRack = maxLevelTransferRack;
    }

    public void setStartPort(int startPort) {
        this.startPort = startPort;
    }

    public int getMaxAllowedShuttles() {
        return maxAllowedShuttles;
    }

    public void setMaxAllowedShuttles(int maxAllowedShuttles) {
        this.maxAllowedShuttles = maxAllowedShuttles;
    }

    public FlexiBuilderTemplate getSelectedTemplate() {
        return selectedTemplate;
    }

    public void setPresetAisles(int presetAisles) {
        this.presetAisles = presetAisles;
    }

    public void setPresetLHDPlaces(int presetLHDPlaces) {
        this.presetLHDPlaces = presetLHDPlaces;
    }

    public void setBlock(int block) {
        this.block = block;
    }

    public void setConveyorWidth(double conveyorWidth) {
        this.conveyorWidth = conveyorWidth;
    }

    public void setConveyorLength(double conveyorLength) {
        this.conveyorLength = conveyorLength;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setMinReachableX(int minReachableX) {
        this.minReachableX = minReachableX;
    }

    public void setMaxReachableX(int maxReachableX) {
        this.maxReachableX = maxReachableX;
    }

    public void setSpecialHeights(List<MfsCompartmentHeight> specialHeights) {
        this.specialHeights = specialHeights;
    }

    public void setRackSectionConfiguration(List<MatrixRackSectionConfiguration> rackSectionConfiguration) {
        this.rackSectionConfiguration = rackSectionConfiguration;
    }

    public void setRacks(Map<Integer, List> racks) {
        this.racks = racks;
    }

    public void setEntityList(LinkedList<Entity> entityList) {
        this.entityList = entityList;
    }

    public void setAccessLevels(List<AccessLevel> accessLevels) {
        this.accessLevels = accessLevels;
    }

    public void setChargingPositions(List<ChargingPosition> chargingPositions) {
        this.chargingPositions = chargingPositions;
    }

    public void setCompartmentTypes(List<CompartmentType> compartmentTypes) {
        this.compartmentTypes = compartmentTypes;
    }

    public void setAac(Map<Integer, BinFlexiShuttleAAC> aac) {
        this.aac = aac;
    }

    public void setLhdCount(int lhdCount) {
        this.lhdCount = lhdCount;
    }

    public void setLhdPlaces(int lhdPlaces) {
        this.lhdPlaces = lhdPlaces;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setAisles(List<Integer> aisles) {
        this.aisles = aisles;
    }

    public void setPhysArea(String physArea) {
        this.physArea = physArea;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setAisleLayer(int aisleLayer) {
        this.aisleLayer = aisleLayer;
    }

    public void setPillarWidth(int pillarWidth) {
        this.pillarWidth = pillarWidth;
    }

    public void setStorageConveyorLayer(int storageConveyorLayer) {
        this.storageConveyorLayer = storageConveyorLayer;
    }

    public void setRetrievalConveyorLayer(int retrievalConveyorLayer) {
        this.retrievalConveyorLayer = retrievalConveyorLayer;
    }

    public void setConveyorMultiLayers(List<Integer> conveyorMultiLayers) {
        this.conveyorMultiLayers = conveyorMultiLayers;
    }

    public void setAisleMultiLayers(List<Integer> aisleMultiLayers) {
        this.aisleMultiLayers = aisleMultiLayers;
    }

    public void setRetrievalLevel(int retrievalLevel) {
        this.retrievalLevel = retrievalLevel;
    }

    public void setStorageLevel(int storageLevel) {
        this.storageLevel = storageLevel;
    }

    public void setSegments(int segments) {
        this.segments = segments;
    }

    public void setInvertAisleCount(boolean invertAisleCount) {
        this.invertAisleCount = invertAisleCount;
    }

    public void setFlexiSegmentDivisions(List<FlexiSegmentDivision> flexiSegmentDivisions) {
        this.flexiSegmentDivisions = flexiSegmentDivisions;
    }

    public void setSfaLayer(int sfaLayer) {
        this.sfaLayer = sfaLayer;
    }

    public void setxReference(int xReference) {
        this.xReference = xReference;
    }

    public void setLiftAcceleration(double liftAcceleration) {
        this.liftAcceleration = liftAcceleration;
    }

    public void setLiftSpeed(int liftSpeed) {
        this.liftSpeed = liftSpeed;
    }

    public void setShuttleLevelRestrictions(List<FlexiShuttleLevelRestriction> shuttleLevelRestrictions) {
        this.shuttleLevelRestrictions = shuttleLevelRestrictions;
    }

    public void setStratArea(String stratArea) {
        this.stratArea = stratArea;
    }

    public void setBlockedLocations(List<BlockedRackLocations> blockedLocations) {
        this.blockedLocations = blockedLocations;
    }

    public void setMfsServiceName(String mfsServiceName) {
        this.mfsServiceName = mfsServiceName;
    }

    /**
     * Takes effect at the end of build, when it replaces the port counter.
     */
    public void setStartPortInput(int startPortInput) {
        this.startPortInput = startPortInput;
    }

    public void setMinDistanceShuttles(int minDistanceShuttles) {
        this.minDistanceShuttles = minDistanceShuttles;
    }

    public void setBoundaryPointZ(int boundaryPointZ) {
        this.boundaryPointZ = boundaryPointZ;
    }

    public void setClearanceDistanceX(int clearanceDistanceX) {
        this.clearanceDistanceX = clearanceDistanceX;
    }

    public void setClearanceDistanceZ(int clearanceDistanceZ) {
        this.clearanceDistanceZ = clearanceDistanceZ;
    }

    public void setRoamingChargingStations(List<FlexiRoamingChargingStation> roamingChargingStations) {
        this.roamingChargingStations = roamingChargingStations;
    }

    public void setConnectingAisles(int connectingAisles) {
        this.connectingAisles = connectingAisles;
    }

    public void setCoordinates(List<RoamingCoordinates> coordinates) {
        this.coordinates = coordinates;
    }

    public void setCrossingZs(List<FlexiShuttleRoamingCrossing> crossingZs) {
        this.crossingZs = crossingZs;
    }

    public void setCrossingXs(List<Integer> crossingXs) {
        this.crossingXs = crossingXs;
    }

    public void setDoubleCycleExcludes(List<Integer> doubleCycleExcludes) {
        this.doubleCycleExcludes = doubleCycleExcludes;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public int getMinDistanceShuttles() {
        return minDistanceShuttles;
    }

    public int getBoundaryPointZ() {
        return boundaryPointZ;
    }

    public int getClearanceDistanceX() {
        return clearanceDistanceX;
    }

    public int getClearanceDistanceZ() {
        return clearanceDistanceZ;
    }

    public List<FlexiRoamingChargingStation> getRoamingChargingStations() {
        return roamingChargingStations;
    }

    public int getConnectingAisles() {
        return connectingAisles;
    }

    public List<RoamingCoordinates> getCoordinates() {
        return coordinates;
    }

    public List<FlexiShuttleRoamingCrossing> getCrossingZs() {
        return crossingZs;
    }

    public List<Integer> getCrossingXs() {
        return crossingXs;
    }

    public boolean isBack() {
        return back;
    }

    /**
     * True makes the next build skip initialisation and template selection.
     */
    public void setBack(boolean back) {
        this.back = back;
    }

    public List<BlockedRackLocations> getBlockedLocations() {
        return blockedLocations;
    }

    //------------Service Names used by MFS----------------
    protected String mfsServiceName;

    /**
     * Conveyor definitions per segment and side, consumed by buildTransferConveyor.
     */
    protected List<TransferConveyor> transferPositionsList;

    /**
     * Set on failure and by back(), and cleared at the end of each completed build.
     */
    protected boolean back = false;

    /**
     * Candidate blocked ranges that buildRack filters per aisle and side and clips to each rack.
     */
    protected List<BlockedRackLocations> blockedLocations;


    public List<TransferConveyor> getTransferPositionsList() {
        return transferPositionsList;
    }

    public void setTransferPositionsList(List<TransferConveyor> transferPositionsList) {
        this.transferPositionsList = transferPositionsList;
    }


    /**
     * Port start applied when a build finishes, so the next build numbers ports from it.
     */
    protected int startPortInput;
    /**
     * initializeDefaults does not reset it, so serial numbers keep rising across builds.
     */
    protected int shuttleSerialNumber;
    protected int maxAllowedShuttles;
    protected int minDistanceShuttles;
    protected int boundaryPointZ;
    protected int clearanceDistanceX;
    protected int clearanceDistanceZ;
    protected List<FlexiRoamingChargingStation> roamingChargingStations;
    protected int connectingAisles;
    protected List<RoamingCoordinates> coordinates;
    protected List<FlexiShuttleRoamingCrossing> crossingZs;
    protected List<Integer> crossingXs;
    protected boolean wipRelevant;
    /**
     * Name used by saveAsTemplate, set to null once saved.
     */
    private String template;
    /**
     * Any template whose name differs from DEFAULT overrides presets when the preset methods run.
     */
    private FlexiBuilderTemplate selectedTemplate;

    public void setSelectedTemplate(FlexiBuilderTemplate selectedTemplate) {
        this.selectedTemplate = selectedTemplate;
    }

    /**
     * Lowest level of any access level; Collections.min throws NoSuchElementException when there
     * are none.
     */
    public Integer getMinY() {
        List<Integer> minYs = accessLevels.stream().mapToInt(d -> d.getMinLvl()).boxed().collect(Collectors.toList());
        return Collections.min(minYs);
    }

    /**
     * Highest level of any access level; throws NoSuchElementException on an empty list.
     */
    public Integer getMaxY() {
        List<Integer> maxYs = accessLevels.stream().mapToInt(d -> d.getMaxLvl()).boxed().collect(Collectors.toList());
        return Collections.max(maxYs);
    }

}
