/*
 * Shows the builder's flexi shuttle parameters in a property table for the user to edit, then
 * writes the edited values back into the same builder. execute first calls
 * initializeConfirmDialog, which registers the aisle, rack, transfer rack and WMS properties in
 * that order. Each section asks the builder for its presets just before reading them. On
 * confirmation, execute copies each value back by its key and triggers the builder's derived
 * computations: rack segments, rack depth and aisle width. The key constants tie together the
 * label shown, the value read back and the tooltip attached. Subclasses extend both
 * initializeConfirmDialog and execute on the shared confirmDialog.
 */
package com.dalmelix.simulation.builders.flexiShuttle.dialogs;

import com.dalmelix.simulation.builders.flexiShuttle.AbstractFlexiShuttleBuilder;
import com.dalmelix.simulation.builders.flexiShuttle.BlockedRackLocations;
import com.dalmelix.simulation.builders.flexiShuttle.CompartmentType;
import com.dalmelix.simulation.builders.flexiShuttle.FlexiSegmentDivision;
import com.dalmelix.simulation.builders.flexiShuttle.MatrixRackSectionConfiguration;
import com.dalmelix.simulation.builders.flexiShuttle.TransferConveyor;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.dialogs.BuilderDialog;
import com.dalmelix.simulation.editor.BooleanProperty;
import com.dalmelix.simulation.editor.IntegerListProperty;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.editor.PojoListProperty;
import com.dalmelix.simulation.editor.PropertyTable;
import com.dalmelix.simulation.editor.StringProperty;
import com.dalmelix.simulation.entities.mfs.MfsCompartmentHeight;

import javax.swing.JFrame;

public class ConfirmDialog {

    /**
     * Each key is at once the label shown in the dialog, the name used to read the value back in
     * execute and the target of its tooltip, so all three uses stay in step through the constant.
     */
    private static final String KEY_PHYS_AREA = "physArea:";
    private static final String KEY_FLOOR = "floor:";
    private static final String KEY_MIN_RACK_Y = "min Y level rack:";
    private static final String KEY_MAX_RACK_Y = "max Y level rack:";
    private static final String KEY_MIN_TP_Y = "min Y level transfer rack:";
    private static final String KEY_MAX_TP_Y = "max Y level transfer rack:";
    private static final String KEY_SR_POSITIONS = "storage and retrieval positions:";
    private static final String KEY_AISLES_ASSOCIATED = "aisles associated with flexi system:";
    private static final String KEY_COMPARTMENT_TYPES = "set compartment type dimensions:";
    private static final String KEY_RACK_SEGMENT_DIVISION = "set custom divisions for each segment and side:";
    private static final String KEY_RACK_SPECIAL_HEIGHTS = "set custom height for certain levels:";
    private static final String KEY_RACK_SECTION_CONFIGURATION = "set rack sections for rack fields (matrix):";
    private static final String KEY_STRAT_AREA = "strategic area:";
    private static final String KEY_WIP_RELEVANT = "wip relevant:";
    private static final String KEY_RACK_BLOCKADES = "rack blockades:";

    /**
     * Category names group the table: structure settings under one heading, the string and boolean
     * WMS values under the other.
     */
    private static final String FLEXI_STRUCTURE_CATEGORY = "Flexi system structure (mfs)";
    private static final String WMS_CATEGORY = "WMS Properties";
    /**
     * The builder supplies the preset values shown in the dialog and receives the edited values
     * afterwards; subclasses add their own properties to the same confirmDialog.
     */
    protected final AbstractFlexiShuttleBuilder builder;
    protected final BuilderDialog confirmDialog;
    protected Core core;



    public ConfirmDialog(Core core, AbstractFlexiShuttleBuilder builder) {
        this.builder = builder;
        this.core = core;

        // An invisible frame serves only as the owner of the property dialog, which is also handed
        // the builder.
        final JFrame frame = new JFrame("BinFlexiShuttleBuilder Confirm Dialog");
        confirmDialog = new BuilderDialog(frame, builder);
    }

    /**
     * Registers every property that execute later reads. A selected template other than the
     * default one overwrites the builder's aisles before the aisle list is registered, so the
     * dialog opens with the template's aisles. With no template or the default one, the builder's
     * current aisles are shown.
     */
    protected void initializeConfirmDialog() {
        // general setting of builder
        if (builder.getSelectedTemplate() != null) {
            if (!builder.getSelectedTemplate().getName().equals(AbstractFlexiShuttleBuilder.DEFAULT_TEMPLATE_NAME)) {

                builder.setAisles(builder.getSelectedTemplate().getAisles());

            }
        }

        //general dialog
        confirmDialog.addListProperty(KEY_AISLES_ASSOCIATED, builder.getAisles(), FLEXI_STRUCTURE_CATEGORY,
                new IntegerListProperty().nullable());

        // Each section first asks the builder to preset its parameters and then registers
        // properties seeded from those presets.
        initializeRackOptions();
        initializeIoOptions();
        initializeWmsOptions();


    }

    private void initializeRackOptions() {
        //preset parameters
        builder.presetRackParameters();


        confirmDialog.addListProperty(KEY_COMPARTMENT_TYPES, builder.getCompartmentTypes(), FLEXI_STRUCTURE_CATEGORY,
                new PojoListProperty(com.dalmelix.simulation.builders.flexiShuttle.CompartmentType.class));

        confirmDialog.addListProperty(KEY_RACK_SEGMENT_DIVISION, builder.getFlexiSegmentDivisions(),
                FLEXI_STRUCTURE_CATEGORY, new PojoListProperty(FlexiSegmentDivision.class));

        confirmDialog.addListProperty(KEY_RACK_SPECIAL_HEIGHTS, builder.getSpecialHeights(), FLEXI_STRUCTURE_CATEGORY,
                new PojoListProperty<MfsCompartmentHeight>(MfsCompartmentHeight.class));

        confirmDialog.addListProperty(KEY_RACK_SECTION_CONFIGURATION, builder.getRackSectionConfiguration(),
                FLEXI_STRUCTURE_CATEGORY, new PojoListProperty(MatrixRackSectionConfiguration.class));

        // PROPERTY MINIMUM RACKING LEVEL
        IntegerProperty minLevelInput = new IntegerProperty(KEY_MIN_RACK_Y, builder.getPresetMinLevelRack(),
                1, Integer.MAX_VALUE);

        minLevelInput.setCategory(FLEXI_STRUCTURE_CATEGORY);
        confirmDialog.addProperty(minLevelInput);

        IntegerProperty maxLevelInput = new IntegerProperty(KEY_MAX_RACK_Y, builder.getPresetMaxLevelRack(), 1,
                Integer.MAX_VALUE);

        maxLevelInput.setCategory(FLEXI_STRUCTURE_CATEGORY);
        confirmDialog.addProperty(maxLevelInput);

        confirmDialog.addListProperty(KEY_RACK_BLOCKADES, builder.getBlockedLocations(), FLEXI_STRUCTURE_CATEGORY,
                new PojoListProperty(BlockedRackLocations.class));

    }

    private void initializeIoOptions() {
        // preset parameters
        builder.presetIOParameters();

        // PROPERTY MINIMUM TRANSFER RACKING LEVEL
        IntegerProperty minLevelInput = new IntegerProperty(KEY_MIN_TP_Y,
                builder.getPresetMinLevelTransferRack(), 0, Integer.MAX_VALUE);

        minLevelInput.setCategory(FLEXI_STRUCTURE_CATEGORY);
        confirmDialog.addProperty(minLevelInput);

        // PROPERTY MAXIMUM TRANSFER RACKING LEVEL
        IntegerProperty maxLevelInput = new IntegerProperty(KEY_MAX_TP_Y,
                builder.getPresetMaxLevelTransferRack(), 0, Integer.MAX_VALUE);

        maxLevelInput.setCategory(FLEXI_STRUCTURE_CATEGORY);
        confirmDialog.addProperty(maxLevelInput);



        // sets transfer positions list preset
        builder.initializeStorageRetrievalPositionsPreset();

        // PROPERTY FLEXI TRANSFER POSITIONS
        confirmDialog.addListProperty(KEY_SR_POSITIONS, builder.getTransferPositionsList(), FLEXI_STRUCTURE_CATEGORY,
                new PojoListProperty(TransferConveyor.class));


    }

    /**
     * The three WMS strings and the wip flag are seeded from the builder's current values; no
     * preset method is called for this section.
     */
    private void initializeWmsOptions() {

        // PROPERTY STRATEGIC AREA
        StringProperty strategicAreaInput = new StringProperty(KEY_STRAT_AREA,
                builder.getStratArea(), null);
        strategicAreaInput.setCategory(WMS_CATEGORY);
        confirmDialog.addProperty(strategicAreaInput);

        // PROPERTY PHYSICAL AREA
        StringProperty physAreaInput = new StringProperty(KEY_PHYS_AREA, builder.getPhysArea(), null);
        physAreaInput.setCategory(WMS_CATEGORY);
        confirmDialog.addProperty(physAreaInput);

        // PROPERTY FLOOR
        StringProperty floorInput = new StringProperty(KEY_FLOOR, builder.getFloor(), null);
        floorInput.setCategory(WMS_CATEGORY);
        confirmDialog.addProperty(floorInput);


        BooleanProperty wipRelevantInput = new BooleanProperty(KEY_WIP_RELEVANT, builder.isWipRelevant());
        wipRelevantInput.setCategory(WMS_CATEGORY);
        confirmDialog.addProperty(wipRelevantInput);



    }

    /**
     * Tooltips are attached by key and cover every property of this class except wip relevant.
     * execute does not call this method, so it has to be invoked separately for the hints to
     * appear.
     */
    void initializeConfirmDialogTooltips() {

        // TOOLTIP AISLES PROPERTY
        confirmDialog.addTooltip(KEY_AISLES_ASSOCIATED,
                "aisle numbers of aisles which will be created by the builder in the order stored in that list.");
        confirmDialog.addTooltip(KEY_COMPARTMENT_TYPES,
                "presets types and cubatures of tp lift and compartments used in the aisle.");
        confirmDialog.addTooltip(KEY_RACK_SEGMENT_DIVISION, "presets the structure of the aisles.");
        confirmDialog.addTooltip(KEY_RACK_SPECIAL_HEIGHTS, "builder adds configured height classes to rack entities.");
        confirmDialog.addTooltip(KEY_RACK_SECTION_CONFIGURATION,
                "builder adds configured rack sections (matrix) to rack fields.");
        confirmDialog.addTooltip(KEY_MIN_RACK_Y, "minimum y level of rack.");
        confirmDialog.addTooltip(KEY_MAX_RACK_Y, "maximum y level of rack.");

        confirmDialog.addTooltip(KEY_STRAT_AREA, "sets strategic area for wms at rack entities.");
        confirmDialog.addTooltip(KEY_PHYS_AREA,
                "sets physical area for wms at all conveyors, rack and device entities created by builder.");
        confirmDialog.addTooltip(KEY_FLOOR,
                "sets floor for wms at all conveyors, rack and device entities created by builder.");
        confirmDialog.addTooltip(KEY_MIN_TP_Y, "minimum y level for transfer racks.");
        confirmDialog.addTooltip(KEY_MAX_TP_Y, "maximum y level for transfer racks.");
        confirmDialog.addTooltip(KEY_SR_POSITIONS,
                "configures storage and retrieval positions. This will lead to the creation of transfer conveyor for "
                        + "each place <br> configured in storage or retrieval alignment for the specified lift segment<br> and "
                        + "configures bidirectional and conveyor attached levels on the attached transfer rack "
                        + " on the specified lift side.");
        confirmDialog.addTooltip(KEY_RACK_BLOCKADES, "sets predefined permanent blockades for each aisle and side");
    }

    /**
     * Fills and shows the dialog, then copies the edited values into the builder and returns true.
     * Returns false when the dialog hands back no property table, in which case no edited value is
     * read. Presets and template aisles set during initialization stay in the builder either way.
     */
    public boolean  execute() {

        initializeConfirmDialog();
        PropertyTable properties = confirmDialog.execute();

        if (properties != null) {
            // Scalar values come from the returned table and are cast to the types their
            // properties were created with; list values are read from confirmDialog by key and
            // element class.
            builder.setMinLevelRack((Integer) properties.getProperty(KEY_MIN_RACK_Y).getValue());
            builder.setMaxLevelRack((Integer) properties.getProperty(KEY_MAX_RACK_Y).getValue());

            builder.setMinLevelTransferRack((Integer) properties.getProperty(KEY_MIN_TP_Y).getValue());
            builder.setMaxLevelTransferRack((Integer) properties.getProperty(KEY_MAX_TP_Y).getValue());

            builder.setAisles(confirmDialog.getListProperty(KEY_AISLES_ASSOCIATED, Integer.class));

            builder.setCompartmentTypes(
                    confirmDialog.getListProperty(KEY_COMPARTMENT_TYPES, CompartmentType.class));
            // Compartment type names are trimmed in place after the list is stored, so surrounding
            // spaces typed into the table do not reach the builder's entries.
            builder.getCompartmentTypes().forEach(compartmentType -> compartmentType.setType(compartmentType.getType().trim()));

            builder.setFlexiSegmentDivisions(
                    confirmDialog.getListProperty(KEY_RACK_SEGMENT_DIVISION, FlexiSegmentDivision.class));

            // Rack segments are computed as soon as the edited segment divisions are stored,
            // before the transfer positions and WMS values are set.
            builder.computeRackSegments();

            builder.setTransferPositionsList(
                    confirmDialog.getListProperty(KEY_SR_POSITIONS, TransferConveyor.class));



            builder.setPhysArea((String) properties.getProperty(KEY_PHYS_AREA).getValue());

            builder.setStratArea((String) properties.getProperty(KEY_STRAT_AREA).getValue());
            builder.setFloor((String) properties.getProperty(KEY_FLOOR).getValue());

            builder.setSpecialHeights(
                    confirmDialog.getListProperty(KEY_RACK_SPECIAL_HEIGHTS, MfsCompartmentHeight.class));

            builder.setRackSectionConfiguration(confirmDialog.getListProperty(KEY_RACK_SECTION_CONFIGURATION,
                    MatrixRackSectionConfiguration.class));

            // Rack depth and aisle width are computed only after compartment types, segment
            // divisions, special heights and rack section configuration have been written back;
            // the blockades and the wip flag follow afterwards.
            builder.computeRackDepth();
            builder.computeAisleWidth();
            builder.setBlockedLocations(confirmDialog.getListProperty(KEY_RACK_BLOCKADES, BlockedRackLocations.class));

            // The wip flag is read through confirmDialog rather than the returned table and cast
            // to Boolean, matching its BooleanProperty.
            builder.setWipRelevant((Boolean) confirmDialog.getProperty(KEY_WIP_RELEVANT).getValue());
            return true;
        }
        return false;
    }
}
