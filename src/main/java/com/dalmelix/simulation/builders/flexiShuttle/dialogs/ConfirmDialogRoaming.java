/*
 * Extends the flexi confirm dialog with a roaming section holding connecting-aisle coordinates,
 * crossing Z entries and crossing X values, and writes them to the builder after the base values.
 * The builder passed in has to be a FlexiShuttleRoamingBuilder, since initialization casts it to
 * preset the crossing Xs.
 */
package com.dalmelix.simulation.builders.flexiShuttle.dialogs;

import com.dalmelix.simulation.builders.flexiShuttle.AbstractFlexiShuttleBuilder;
import com.dalmelix.simulation.builders.flexiShuttle.FlexiShuttleRoamingBuilder;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.editor.IntegerListProperty;
import com.dalmelix.simulation.editor.PojoListProperty;
import com.dalmelix.simulation.entities.FlexiShuttleRoamingCrossing;
import com.dalmelix.simulation.entities.RoamingCoordinates;

public class ConfirmDialogRoaming extends ConfirmDialog {


    public static final String ROAMING_PARAMETERS = "Roaming Parameters";
    protected static final String KEY_CONNECTING_AISLE_COORDINATES_NAME = "ConnectingAisleCoordinates:";
    protected static final String KEY_CONNECTING_AISLE_CROSSINGS_Z_NAME = "crossingZs:";
    protected static final String KEY_CONNECTING_AISLE_CROSSINGS_X_NAME = "crossingXs:";

    public ConfirmDialogRoaming(Core core, AbstractFlexiShuttleBuilder builder) {
        super(core, builder);
    }


    /**
     * Crossing Xs are preset before any property is registered, so the crossing X list opens with
     * the preset values; the roaming section is added after all base sections.
     */
    @Override
    protected void initializeConfirmDialog() {
        // preset parameters

        ((FlexiShuttleRoamingBuilder) builder).presetCrossingXs();


        super.initializeConfirmDialog();



        // roaming parameters
        confirmDialog.addListProperty(KEY_CONNECTING_AISLE_COORDINATES_NAME, builder.getCoordinates(),
                ROAMING_PARAMETERS, new PojoListProperty(RoamingCoordinates.class));

        confirmDialog.addListProperty(KEY_CONNECTING_AISLE_CROSSINGS_Z_NAME, builder.getCrossingZs(), ROAMING_PARAMETERS,
                new PojoListProperty(FlexiShuttleRoamingCrossing.class));

        // Crossing Xs use the same nullable integer list editor as the aisle list.
        confirmDialog.addListProperty(KEY_CONNECTING_AISLE_CROSSINGS_X_NAME, builder.getCrossingXs(), ROAMING_PARAMETERS,
                new IntegerListProperty().nullable());



    }


    @Override
    public boolean execute() {
        // Roaming values are read back only when the base dialog was confirmed and its own values
        // are already stored; otherwise false is passed on unchanged.
        boolean executeConfirmDialog = super.execute();

        if (executeConfirmDialog) {
            // roaming part
            builder.setCoordinates(
                    confirmDialog.getListProperty(KEY_CONNECTING_AISLE_COORDINATES_NAME, RoamingCoordinates.class));

            builder.setCrossingZs(confirmDialog.getListProperty(KEY_CONNECTING_AISLE_CROSSINGS_Z_NAME,
                    FlexiShuttleRoamingCrossing.class));

            builder.setCrossingXs(
                    confirmDialog.getListProperty(KEY_CONNECTING_AISLE_CROSSINGS_X_NAME, Integer.class));

        }


        return executeConfirmDialog;

    }



}
