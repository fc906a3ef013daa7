/*
 * Builds and runs a property dialog that presets the parameters a flexi shuttle builder uses
 * before generating a system. initializePresetDialog can first copy a selected saved template into
 * the builder. It then creates one editor property per parameter, seeded from the builder's
 * current getters and grouped into categories, with tooltips registered under the same key
 * strings. execute runs that initialization, shows the dialog and, when a property table comes
 * back, writes every value back into the builder through its setters, looking each one up by the
 * same key constant. The builder is therefore both the source of the initial values and the
 * destination of the edited ones.
 */
package com.dalmelix.simulation.builders.flexiShuttle.dialogs;

import com.dalmelix.simulation.builders.flexiShuttle.AbstractFlexiShuttleBuilder;
import com.dalmelix.simulation.builders.flexiShuttle.AccessLevel;
import com.dalmelix.simulation.builders.flexiShuttle.ChargingPosition;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.FlexiBuilderTemplate;
import com.dalmelix.simulation.dialogs.BuilderDialog;
import com.dalmelix.simulation.editor.BooleanProperty;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.IntegerListProperty;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.editor.PojoListProperty;
import com.dalmelix.simulation.editor.PropertyTable;
import com.dalmelix.simulation.editor.StringProperty;
import com.dalmelix.simulation.entities.FlexiShuttleLevelRestriction;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFrame;

/**
 * Holds the builder, the dialog and the core; execute is the entry point, and the other methods
 * only fill the dialog before it is shown.
 */
public class PresetDialog {

    /**
     * Each key is both the label shown in the dialog and the name execute uses to read the value
     * back. The same string must be used for adding and for reading, and each key's text must stay
     * unique. Editing a key's text also changes the visible label.
     */
    private static final String KEY_TEMPLATE = "template:";
    private static final String KEY_BLOCK = "block/cluster number:";
    private static final String KEY_DOMAIN = "domain:";
    private static final String KEY_NUMBER_OF_AISLES_ASSOCIATED = "number of storage aisles:";
    private static final String KEY_MIN_REACHABLE_X = "min reachable x:";
    private static final String KEY_MAX_REACHABLE_X = "max reachable x:";
    private static final String KEY_PILLAR_WIDTH = "pillar width:";
    private static final String KEY_DOUBLE_CYCLE_EXCLUDES = "lift double cycle excludes:";
    private static final String KEY_ORIENTATION = "orientation (x/y):";
    private static final String KEY_ACCESS_LEVELS = "access level/drive level arangement:";
    private static final String KEY_SHUTTLE_STARTING_PORT = "first assigned port:";
    private static final String KEY_CHARGING_POSITIONS = "charging positions x:";
    private static final String KEY_PLACES_ON_LIFT = "places on lift lhd:";
    private static final String KEY_TRAIN_BUILDING_TIME = "train building timeout:";
    private static final String KEY_RETRIEVAL_CONVEYOR_LAYER = "draw retrieval conveyors in layer:";
    private static final String KEY_STORAGE_CONVEYOR_LAYER = "draw storage conveyors in layer:";
    private static final String KEY_AISLE_LAYER = "draw aisles in layer:";
    private static final String KEY_SFA_LAYER = "draw sfa in layer:";
    private static final String KEY_MULTILAYER_AISLE = "draw aisles in additional layers:";
    private static final String KEY_MULTILAYER_CONVEYOR = "draw transfer conveyors in additional layers:";
    private static final String KEY_X_COORDINATE = "place flexi system at x coordinate:";
    private static final String KEY_Y_COORDINATE = "place flexi system at y coordinate:";
    private static final String KEY_RETRIEVAL_LEVEL = "retrieval level:";
    private static final String KEY_STORAGE_LEVEL = "storage level:";
    private static final String KEY_INVERT_AISLE_COUNT = "inverts numeration of aisles:";
    private static final String KEY_CONVEYOR_LENGTH = "length of the transfer conveyor in mm:";
    private static final String KEY_CONVEYOR_WIDTH = "width of the transfer conveyor in mm:";
    private static final String KEY_SHUTTLE_LEVEL_RESTRICTIONS = "drive track restrictions:";
    private static final String KEY_MFS_SERVICE_NAME = "mfsServiceName:";

    /**
     * Its property is limited to values from 0 to 2 in initializeDeviceConfigPropertiess.
     */
    private static final String KEY_LHDS = "lhds on lift:";

    /**
     * Target of all preset values: it is read to seed the dialog and written in execute, so it
     * carries state between the two phases.
     */
    protected final AbstractFlexiShuttleBuilder builder;

    /**
     * Collects every property, list property and tooltip by key; it is created once per
     * PresetDialog in the constructor.
     */
    protected final BuilderDialog presetDialog;

    /**
     * Supplies the saved flexi builder templates whose names are offered in the template choice.
     */
    protected Core core;

    /**
     * Creates the dialog around a new titled frame; no properties exist yet, they are added in
     * initializePresetDialog.
     */
    public PresetDialog(Core core, AbstractFlexiShuttleBuilder builder) {
        this.builder = builder;

        final JFrame frame = new JFrame("BinFlexiShuttleBuilder Preset Dialog");
        this.presetDialog = new BuilderDialog(frame);
        this.core = core;
    }

    /**
     * Fills the dialog. The template branch must run before any property is created, because each
     * property copies its initial value from a builder getter when it is constructed.
     */
    public void initializePresetDialog() {

        // Tooltips are registered by key before the matching properties are added.
        this.initalizeTooltipsForPresetDialog();

        // Offers the names of all templates known to the core as choices, with the empty string as
        // the initial value; with no templates the choice array is empty.
        final List<String> templateNames = core
                .getFlexiBuilderTemplates()
                .stream()
                .map(FlexiBuilderTemplate::getName)
                .collect(Collectors.toList());
        // The array is sized exactly to the list, so toArray fills this array instead of
        // allocating a new one.
        final String[] templateNameArray = new String[templateNames.size()];
        templateNames.toArray(templateNameArray);
        final StringProperty templateProperty = new StringProperty(KEY_TEMPLATE, "", templateNameArray);
        this.presetDialog.addProperty(templateProperty);

        // Defaults for the case without a template: orientation falls back to the builder default.
        // The train building timeout is reset to its default on every call, so a value from an
        // earlier run survives only if a template supplies it.
        String orientation = AbstractFlexiShuttleBuilder.DEFAULT_ORIENTATION;
        builder.setTrainBuildingTimeout(AbstractFlexiShuttleBuilder.DEFAULT_TRAIN_BUILDING_TIMEOUT);
        // Only a selected template whose name differs from the default template name overrides the
        // builder. Its values are copied field by field, so the properties created below show the
        // template's values. Orientation comes from the template flag: true gives "y", false gives
        // "x".
        if (builder.getSelectedTemplate() != null && !builder.getSelectedTemplate().getName().equals(AbstractFlexiShuttleBuilder.DEFAULT_TEMPLATE_NAME)) {
            orientation = builder.getSelectedTemplate().isyOrientation() ? "y" : "x";
            builder.setX(builder.getSelectedTemplate().getX());
            builder.setY(builder.getSelectedTemplate().getY());
            builder.setConveyorWidth(builder.getSelectedTemplate().getConveyorWidth());
            builder.setConveyorLength(builder.getSelectedTemplate().getConveyorLength());
            builder.setDomain(builder.getSelectedTemplate().getDomain());
            builder.setAisleLayer(builder.getSelectedTemplate().getAisleLayer());
            builder.setAisleMultiLayers(builder.getSelectedTemplate().getAisleMultiLayers());
            builder.setSfaLayer(builder.getSelectedTemplate().getSfaLayer());
            builder.setStartPort(builder.getSelectedTemplate().getStartPort());
            builder.setBlock(builder.getSelectedTemplate().getBlock());
            builder.setPresetAisles(builder.getSelectedTemplate().getPresetAisles());
            builder.setInvertAisleCount(builder.getSelectedTemplate().isInvertAisleCount());
            builder.setAccessLevels(builder.getSelectedTemplate().getAccessLevels());
            builder.setMinReachableX(builder.getSelectedTemplate().getMinReachableX());
            builder.setMaxReachableX(builder.getSelectedTemplate().getMaxReachableX());
            builder.setPillarWidth(builder.getSelectedTemplate().getPillarWidth());
            builder.setRetrievalLevel(builder.getSelectedTemplate().getRetrievalLevel());
            builder.setStorageLevel(builder.getSelectedTemplate().getStorageLevel());
            builder.setRetrievalConveyorLayer(builder.getSelectedTemplate().getRetrievalConveyorLayer());
            builder.setStorageConveyorLayer(builder.getSelectedTemplate().getStorageConveyorLayer());
            builder.setTrainBuildingTimeout(builder.getSelectedTemplate().getTrainBuildingTimeout());
            builder.setChargingPositions(builder.getSelectedTemplate().getChargingPositions());
            builder.setShuttleLevelRestrictions(builder.getSelectedTemplate().getShuttleLevelRestrictions());
            builder.setPresetLHDPlaces(builder.getSelectedTemplate().getPresetLHDPlaces());
            builder.setDoubleCycleExcludes(builder.getSelectedTemplate().getDoubleCycleExcludes());
            builder.setMfsServiceName(builder.getSelectedTemplate().getMfsServiceName());
        }

        // Limited to the choices "x" and "y"; execute turns the chosen text back into the
        // builder's y orientation flag.
        final StringProperty orientationInput = new StringProperty(KEY_ORIENTATION, orientation, new String[]{"x", "y"});
        orientationInput.setCategory("Positioning (sim)");
        this.presetDialog.addProperty(orientationInput);

        // Coordinates accept any finite double, negatives included. The lower bound is
        // -Double.MAX_VALUE because Double.MIN_VALUE is the smallest positive double, not the most
        // negative one.
        final DoubleProperty xCoordinateProperty = new DoubleProperty(KEY_X_COORDINATE, builder.getX(), -Double.MAX_VALUE, Double.MAX_VALUE);
        final DoubleProperty yCoordinateProperty = new DoubleProperty(KEY_Y_COORDINATE, builder.getY(), -Double.MAX_VALUE, Double.MAX_VALUE);
        xCoordinateProperty.setCategory("Positioning (sim)");
        yCoordinateProperty.setCategory("Positioning (sim)");
        this.presetDialog.addProperty(xCoordinateProperty);
        this.presetDialog.addProperty(yCoordinateProperty);

        // Transfer conveyor sizes in mm must be at least 1.0.
        final DoubleProperty conveyorWidthProperty = new DoubleProperty(KEY_CONVEYOR_WIDTH, builder.getConveyorWidth(), 1.0, Double.MAX_VALUE);
        final DoubleProperty conveyorLengthProperty = new DoubleProperty(KEY_CONVEYOR_LENGTH, builder.getConveyorLength(), 1.0, Double.MAX_VALUE);
        conveyorWidthProperty.setCategory("Conveyor size (sim)");
        conveyorLengthProperty.setCategory("Conveyor size (sim)");
        this.presetDialog.addProperty(conveyorWidthProperty);
        this.presetDialog.addProperty(conveyorLengthProperty);

        // Domain and MFS service name take no choice array, unlike orientation, which passes {"x",
        // "y"}.
        final StringProperty domainProperty = new StringProperty(KEY_DOMAIN, builder.getDomain(), null);
        domainProperty.setCategory("Separate saving (sim)");
        this.presetDialog.addProperty(domainProperty);

        final StringProperty mfsServiceNameProperty = new StringProperty(KEY_MFS_SERVICE_NAME, builder.getMfsServiceName(), null);
        mfsServiceNameProperty.setCategory("MFS service name (mfs)");
        this.presetDialog.addProperty(mfsServiceNameProperty);

        // Layer numbers start at 1; the sfa layer and both conveyor layers use the same lower
        // bound.
        final IntegerProperty aisleLayerProperty = new IntegerProperty(KEY_AISLE_LAYER, builder.getAisleLayer(), 1, Integer.MAX_VALUE);
        aisleLayerProperty.setCategory("Layer (sim)");
        this.presetDialog.addProperty(aisleLayerProperty);

        // List properties are added with a category and an element editor, here a nullable integer
        // list editor, which is also used for conveyor layers and double cycle excludes. execute
        // reads them back with getListProperty and the element class.
        this.presetDialog.addListProperty(KEY_MULTILAYER_AISLE, builder.getAisleMultiLayers(), "Layer (sim)", new IntegerListProperty().nullable());

        this.presetDialog.addTooltip(KEY_MULTILAYER_AISLE, "builder will create rack transfer rack shuttles and lifts displaying them in all configured layers.");

        final IntegerProperty sfaLayerProperty = new IntegerProperty(KEY_SFA_LAYER, builder.getSfaLayer(), 1, Integer.MAX_VALUE);
        this.presetDialog.addTooltip(KEY_SFA_LAYER, "builder will create sfa in configured layer.");

        sfaLayerProperty.setCategory("Layer (sim)");
        this.presetDialog.addProperty(sfaLayerProperty);

        // Ports start at 0. execute writes this value through setStartPortInput, while the
        // template branch above uses setStartPort.
        final IntegerProperty portNumberRangeInput = new IntegerProperty(KEY_SHUTTLE_STARTING_PORT, builder.getStartPort(), 0, Integer.MAX_VALUE);
        portNumberRangeInput.setCategory("Connections (sim)");
        this.presetDialog.addProperty(portNumberRangeInput);

        // Block number and aisle count take the full int range, so no bound rejects negative
        // values here.
        final IntegerProperty blockNoProperty = new IntegerProperty(KEY_BLOCK, builder.getBlock(), Integer.MIN_VALUE, Integer.MAX_VALUE);
        blockNoProperty.setCategory("Flexi system structure (mfs)");
        this.presetDialog.addProperty(blockNoProperty);

        final IntegerProperty numberOfAislesProperty = new IntegerProperty(KEY_NUMBER_OF_AISLES_ASSOCIATED, builder.getPresetAisles(), Integer.MIN_VALUE, Integer.MAX_VALUE);
        numberOfAislesProperty.setCategory("Flexi system structure (mfs)");
        this.presetDialog.addProperty(numberOfAislesProperty);

        final BooleanProperty invertAisleCountingProperty = new BooleanProperty(KEY_INVERT_AISLE_COUNT, builder.isInvertAisleCount());
        invertAisleCountingProperty.setCategory("Flexi system structure (mfs)");
        this.presetDialog.addProperty(invertAisleCountingProperty);

        // Access levels are edited as a list of AccessLevel objects through a generic object list
        // editor.
        this.presetDialog.addListProperty(KEY_ACCESS_LEVELS, builder.getAccessLevels(),
                "Flexi system structure (mfs)", new PojoListProperty<>(AccessLevel.class));

        // Min and max reachable x accept -1 as their lowest value. These and the following level
        // and pillar properties are created here but registered only after the conveyor layer
        // entries below.
        final IntegerProperty minReachableXProperty = new IntegerProperty(KEY_MIN_REACHABLE_X, builder.getMinReachableX(), -1, Integer.MAX_VALUE);
        minReachableXProperty.setCategory("Flexi system structure (mfs)");

        final IntegerProperty maxReachableXProperty = new IntegerProperty(KEY_MAX_REACHABLE_X, builder.getMaxReachableX(), -1, Integer.MAX_VALUE);
        maxReachableXProperty.setCategory("Flexi system structure (mfs)");

        final IntegerProperty pillarWidthProperty = new IntegerProperty(KEY_PILLAR_WIDTH, builder.getPillarWidth(), 1, Integer.MAX_VALUE);
        pillarWidthProperty.setCategory("Flexi system structure (mfs)");

        final IntegerProperty retrievalLevelProperty = new IntegerProperty(KEY_RETRIEVAL_LEVEL, builder.getRetrievalLevel(), 1, Integer.MAX_VALUE);
        retrievalLevelProperty.setCategory("Flexi system structure (mfs)");

        final IntegerProperty storageLevelProperty = new IntegerProperty(KEY_STORAGE_LEVEL, builder.getStorageLevel(), 1, Integer.MAX_VALUE);
        storageLevelProperty.setCategory("Flexi system structure (mfs)");

        final IntegerProperty retrievalConveyorLayerProperty = new IntegerProperty(KEY_RETRIEVAL_CONVEYOR_LAYER, builder.getRetrievalConveyorLayer(), 1, Integer.MAX_VALUE);
        final IntegerProperty storageConveyorLayerProperty = new IntegerProperty(KEY_STORAGE_CONVEYOR_LAYER, builder.getStorageConveyorLayer(), 1, Integer.MAX_VALUE);
        retrievalConveyorLayerProperty.setCategory("Layer (sim)");
        storageConveyorLayerProperty.setCategory("Layer (sim)");
        this.presetDialog.addProperty(retrievalConveyorLayerProperty);
        this.presetDialog.addProperty(storageConveyorLayerProperty);

        this.presetDialog.addListProperty(KEY_MULTILAYER_CONVEYOR, builder.getConveyorMultiLayers(), "Layer (sim)", new IntegerListProperty().nullable());

        // Registered here rather than where they were created; the properties were fully
        // configured above, so only the point of registration moves.
        this.presetDialog.addProperty(retrievalLevelProperty);
        this.presetDialog.addProperty(storageLevelProperty);
        this.presetDialog.addProperty(minReachableXProperty);
        this.presetDialog.addProperty(maxReachableXProperty);
        this.presetDialog.addProperty(pillarWidthProperty);

        // Device configuration entries come last and read the builder after any template values
        // have been copied into it.
        initializeDeviceConfigPropertiess();

    }

    /**
     * Rebuilds the dialog from the builder's current state and shows it. When a property table is
     * returned, it copies every value into the builder and returns true. A null table leaves the
     * builder as it was and returns false. Each cast must match the property type used for that
     * key in initializePresetDialog, otherwise a ClassCastException is thrown.
     */
    public boolean execute() {
        initializePresetDialog();
        final PropertyTable properties = this.presetDialog.execute();
        if (properties != null) {
            // The orientation text is checked against "x" and "y", with "y" passed as the fallback
            // argument. The flag is true only when the result equals "y", so choosing "x" sets it
            // to false.
            builder.setyOrientation(StringProperty
                    .parseString((String) properties.getProperty(KEY_ORIENTATION)
                            .getValue(), new String[]{"x", "y"}, "y").equals("y"));

            builder.setPillarWidth((Integer) properties.getProperty(KEY_PILLAR_WIDTH).getValue());
            builder.setRetrievalLevel((Integer) properties.getProperty(KEY_RETRIEVAL_LEVEL).getValue());
            builder.setStorageLevel((Integer) properties.getProperty(KEY_STORAGE_LEVEL).getValue());
            builder.setInvertAisleCount((Boolean) properties.getProperty(KEY_INVERT_AISLE_COUNT).getValue());
            // The x reference is always set to the builder constant; no dialog entry controls it.
            builder.setxReference(AbstractFlexiShuttleBuilder.REFERENCE_X);
            builder.setMinReachableX((Integer) properties.getProperty(KEY_MIN_REACHABLE_X).getValue());
            builder.setMaxReachableX((Integer) properties.getProperty(KEY_MAX_REACHABLE_X).getValue());
            builder.setPresetAisles((Integer) properties.getProperty(KEY_NUMBER_OF_AISLES_ASSOCIATED).getValue());
            builder.setBlock((Integer) properties.getProperty(KEY_BLOCK).getValue());
            builder.setDomain((String) properties.getProperty(KEY_DOMAIN).getValue());
            builder.setMfsServiceName((String) properties.getProperty(KEY_MFS_SERVICE_NAME).getValue());
            builder.setStorageConveyorLayer((Integer) properties.getProperty(KEY_STORAGE_CONVEYOR_LAYER).getValue());
            builder.setRetrievalConveyorLayer((Integer) properties.getProperty(KEY_RETRIEVAL_CONVEYOR_LAYER).getValue());
            builder.setAisleLayer((Integer) properties.getProperty(KEY_AISLE_LAYER).getValue());
            builder.setSfaLayer((Integer) properties.getProperty(KEY_SFA_LAYER).getValue());
            // List values are read from the dialog itself by key and element class, not from the
            // returned property table.
            builder.setAisleMultiLayers(this.presetDialog.getListProperty(KEY_MULTILAYER_AISLE, Integer.class));
            builder.setConveyorMultiLayers(this.presetDialog.getListProperty(KEY_MULTILAYER_CONVEYOR, Integer.class));
            builder.setStartPortInput((Integer) properties.getProperty(KEY_SHUTTLE_STARTING_PORT).getValue());
            builder.setConveyorLength((Double) properties.getProperty(KEY_CONVEYOR_LENGTH).getValue());
            builder.setConveyorWidth((Double) properties.getProperty(KEY_CONVEYOR_WIDTH).getValue());
            // Timeout, LHD places and LHD count come from the device configuration properties,
            // where LHD count is limited to 0 to 2.
            builder.setTrainBuildingTimeout((Integer) properties.getProperty(KEY_TRAIN_BUILDING_TIME).getValue());
            builder.setAccessLevels(this.presetDialog.getListProperty(KEY_ACCESS_LEVELS, AccessLevel.class));
            builder.setChargingPositions(this.presetDialog.getListProperty(KEY_CHARGING_POSITIONS, ChargingPosition.class));
            builder.setShuttleLevelRestrictions(this.presetDialog.getListProperty(KEY_SHUTTLE_LEVEL_RESTRICTIONS, FlexiShuttleLevelRestriction.class));
            // The places value is written with setLhdPlaces, although the property was seeded from
            // getPresetLHDPlaces.
            builder.setLhdPlaces((Integer) properties.getProperty(KEY_PLACES_ON_LIFT).getValue());
            builder.setLhdCount((Integer) properties.getProperty(KEY_LHDS).getValue());
            builder.setDoubleCycleExcludes(this.presetDialog.getListProperty(KEY_DOUBLE_CYCLE_EXCLUDES, Integer.class));

            // The template name is read from the dialog rather than from the table and handed to
            // setTemplate as a name.
            builder.setTemplate((String) this.presetDialog.getProperty(KEY_TEMPLATE).getValue());
            // Coordinates are written last, after all structural and device values.
            builder.setX((Double) properties.getProperty(KEY_X_COORDINATE).getValue());
            builder.setY((Double) properties.getProperty(KEY_Y_COORDINATE).getValue());

            return true;
        }
        return false;
    }

    /**
     * Registers help texts by key; the sfa and multilayer aisle tooltips are added in
     * initializePresetDialog instead. Several texts contain <br> tags to break lines.
     */
    private void initalizeTooltipsForPresetDialog() {
        this.presetDialog.addTooltip(KEY_TEMPLATE,
                "if set the input done in this builder will saved as template and will be accessible next time.");
        this.presetDialog.addTooltip(KEY_BLOCK,
                "presets the superordinated id for this system also known as block or cluster number first digit of aisle number.");
        this.presetDialog.addTooltip(KEY_X_COORDINATE,
                "x coordinate from which the builder is beginning with calculating the placement (orientation y left lower corner x right upper corner)");
        this.presetDialog.addTooltip(KEY_Y_COORDINATE,
                "y coordinate from which the builder is beginning with calculating the placement (orientation y left lower corner x right upper corner)");
        this.presetDialog.addTooltip(KEY_DOMAIN,
                "optional all generated entities will be assigned to this \"domain\" name, <br>" +
                        "used when saving the model to separate files, one file per domain.<br>" +
                        "If left empty, the layer number is used as the domain name.");
        this.presetDialog.addTooltip(KEY_NUMBER_OF_AISLES_ASSOCIATED, "number of aisles preset in the confirm dialog.");
        this.presetDialog.addTooltip(KEY_INVERT_AISLE_COUNT, "builder presets aisles in decending order.");
        this.presetDialog.addTooltip(KEY_RETRIEVAL_LEVEL, "builder presets retrieval positions for this lvl.");
        this.presetDialog.addTooltip(KEY_STORAGE_LEVEL, "builder presets storage positions for this lvl.");
        this.presetDialog.addTooltip(KEY_PILLAR_WIDTH, "presets pillar width for compartment calculation.");
        this.presetDialog.addTooltip(KEY_MIN_REACHABLE_X, "presets the minimal reachable x coordinate defined in rack fields.");
        this.presetDialog.addTooltip(KEY_MAX_REACHABLE_X, "presets the maximum reachable x coordinate defined in rack fields.");
        this.presetDialog.addTooltip(KEY_CONVEYOR_WIDTH, "sets the width of created transfer conveyor entity in mm.");
        this.presetDialog.addTooltip(KEY_CONVEYOR_LENGTH, "sets the length of all created transfer conveyor entity in mm.");
        this.presetDialog.addTooltip(KEY_TRAIN_BUILDING_TIME, "sets train building time for all created lifts in ms.");
        this.presetDialog.addTooltip(KEY_ORIENTATION,
                "geometric orientation of the aisle:<br>" +
                        "x = east/west on the canvas<br>" +
                        "y = north/south on the canvas");
        this.presetDialog.addTooltip(KEY_AISLE_LAYER, "builder will create rack transfer rack shuttles and lifts in configured layer.");
        this.presetDialog.addTooltip(KEY_RETRIEVAL_CONVEYOR_LAYER, "builder will create retrieval conveyor in configured layer.");
        this.presetDialog.addTooltip(KEY_STORAGE_CONVEYOR_LAYER, "builder will create storage conveyor in configured layer.");

        this.presetDialog.addTooltip(KEY_MULTILAYER_CONVEYOR, "builder will create conveyors in configured layer.");
        this.presetDialog.addTooltip(KEY_SHUTTLE_STARTING_PORT,
                "starting port from which the builder will begin to assigne free ports " +
                        "for sender and receiver port for each device created.");
        this.presetDialog.addTooltip(KEY_ACCESS_LEVELS,
                "assigns levels to access levels.<br>" +
                        "This will result also in creation and assignment of shuttles in corresponding y level to the configured access level.");
        this.presetDialog.addTooltip(KEY_CHARGING_POSITIONS, "configures charging positions at rack for the specified x ranges.");

        this.presetDialog.addTooltip(KEY_SHUTTLE_LEVEL_RESTRICTIONS, "restricts the shuttles drive track for specified levels.");

        this.presetDialog.addTooltip(KEY_LHDS, "number of load handling devices (forks) on lift.");
        this.presetDialog.addTooltip(KEY_PLACES_ON_LIFT, "number of places on lift load handling device (fork).");
        this.presetDialog.addTooltip(KEY_DOUBLE_CYCLE_EXCLUDES, "Sets upper levels for all lifts where double cycles are not possible.");
    }

    /**
     * Adds the lift and shuttle device settings under one category. Charging positions and level
     * restrictions are object lists, LHD count is bounded from 0 to 2, places and timeout start at
     * 0, and double cycle excludes use a nullable integer list.
     */
    private void initializeDeviceConfigPropertiess() {

        this.presetDialog.addListProperty(KEY_CHARGING_POSITIONS, builder.getChargingPositions(),
                "Device Configuration (mfs)", new PojoListProperty<ChargingPosition>(ChargingPosition.class));

        this.presetDialog.addListProperty(KEY_SHUTTLE_LEVEL_RESTRICTIONS, builder.getShuttleLevelRestrictions(),
                "Device Configuration (mfs)", new PojoListProperty<FlexiShuttleLevelRestriction>(FlexiShuttleLevelRestriction.class));

        // Accepts at most two load handling devices on a lift.
        final IntegerProperty lhds = new IntegerProperty(KEY_LHDS, builder.getLhdCount(), 0, 2);
        lhds.setCategory("Device Configuration (mfs)");
        this.presetDialog.addProperty(lhds);

        final IntegerProperty lhdPlacesInput = new IntegerProperty(KEY_PLACES_ON_LIFT, builder.getPresetLHDPlaces(), 0, Integer.MAX_VALUE);
        lhdPlacesInput.setCategory("Device Configuration (mfs)");
        this.presetDialog.addProperty(lhdPlacesInput);

        this.presetDialog.addListProperty(KEY_DOUBLE_CYCLE_EXCLUDES, builder.getDoubleCycleExcludes(),
                "Device Configuration (mfs)", new IntegerListProperty().nullable());

        // Seeded from the builder, which initializePresetDialog has already set to the default
        // timeout or to the template's timeout.
        final IntegerProperty trainBuildingTimeoutInput = new IntegerProperty(KEY_TRAIN_BUILDING_TIME, builder.getTrainBuildingTimeout(), 0, Integer.MAX_VALUE);
        trainBuildingTimeoutInput.setCategory("Device Configuration (mfs)");
        this.presetDialog.addProperty(trainBuildingTimeoutInput);
    }

}
