/*
 * Adds a "Roaming Parameters" category to the base preset dialog. initializePresetDialog first
 * lets the base class add its own fields, then adds six integer fields and one list field, each
 * seeded from the builder's current values. execute writes the edited values back into the builder
 * only when the base class's execute returns true. The string keys serve as both the visible
 * labels and the lookup keys, so execute relies on the properties that initializePresetDialog
 * added under the same keys.
 */
package com.dalmelix.simulation.builders.flexiShuttle.dialogs;

import com.dalmelix.simulation.builders.flexiShuttle.AbstractFlexiShuttleBuilder;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.editor.PojoListProperty;
import com.dalmelix.simulation.editor.PropertyTable;
import com.dalmelix.simulation.entities.FlexiRoamingChargingStation;

public class PresetDialogRoaming extends PresetDialog {

	public PresetDialogRoaming(Core core, AbstractFlexiShuttleBuilder builder) {
		super(core, builder);
	}

	/**
	 * Every field added below is put under this one category name, so they appear together in the
	 * dialog.
	 */
	public static final String ROAMING_PARAMETERS = "Roaming Parameters";
	/**
	 * Each key is used both when adding a field and when reading it back in execute, so changing
	 * one string changes the label and the lookup together.
	 */
	protected static final String KEY_MAX_ALLOWED_SHUTTLES_NAME = "maxAllowedShuttles:";
	protected static final String KEY_MIN_DISTANCE_SHUTTELS_NAME = "minDistanceShuttles:";
	protected static final String KEY_BOUNDARY_POINT_Z_NAME = "boundaryPointZ:";
	protected static final String KEY_CLEARANCE_DISTANCE_X_NAME = "clearanceDistanceX:";
	protected static final String KEY_CLEARANCE_DISTANCE_Z_NAME = "clearanceDistanceZ:";
	protected static final String KEY_ROAMING_CHARGING_STATIONS_NAME = "charging positions z:";
	protected static final String KEY_CONNECTING_AISLES_NAME = "number Of connecting aisles:";

	@Override
	public void initializePresetDialog() {
		// The base fields are added first, so the roaming fields come after them in the same
		// dialog.
		super.initializePresetDialog();

		// The last two arguments give the range 1 to Integer.MAX_VALUE; every integer field in
		// this category uses that same range.
		IntegerProperty maxAllowedShuttlesProperty = new IntegerProperty(KEY_MAX_ALLOWED_SHUTTLES_NAME, builder.getMaxAllowedShuttles(),
				1, Integer.MAX_VALUE);
		maxAllowedShuttlesProperty.setCategory(ROAMING_PARAMETERS);
		presetDialog.addProperty(maxAllowedShuttlesProperty);

		IntegerProperty minDistanceShuttlesProperty = new IntegerProperty(KEY_MIN_DISTANCE_SHUTTELS_NAME, builder.getMinDistanceShuttles(),
				1, Integer.MAX_VALUE);
		minDistanceShuttlesProperty.setCategory(ROAMING_PARAMETERS);
		presetDialog.addProperty(minDistanceShuttlesProperty);

		IntegerProperty boundaryPointZProperty = new IntegerProperty(KEY_BOUNDARY_POINT_Z_NAME, builder.getBoundaryPointZ(), 1, Integer.MAX_VALUE);
		boundaryPointZProperty.setCategory(ROAMING_PARAMETERS);
		presetDialog.addProperty(boundaryPointZProperty);

		IntegerProperty clearanceDistanceXProperty = new IntegerProperty(KEY_CLEARANCE_DISTANCE_X_NAME, builder.getClearanceDistanceX(), 1,
				Integer.MAX_VALUE);
		clearanceDistanceXProperty.setCategory(ROAMING_PARAMETERS);
		presetDialog.addProperty(clearanceDistanceXProperty);

		IntegerProperty clearanceDistanceZProperty = new IntegerProperty(KEY_CLEARANCE_DISTANCE_Z_NAME, builder.getClearanceDistanceZ(), 1,
				Integer.MAX_VALUE);
		clearanceDistanceZProperty.setCategory(ROAMING_PARAMETERS);
		presetDialog.addProperty(clearanceDistanceZProperty);

		// The charging stations are added as a list through addListProperty, which takes the
		// category as an argument instead of a setCategory call. PojoListProperty is given the
		// element class so that it can edit FlexiRoamingChargingStation entries.
		presetDialog.addListProperty(KEY_ROAMING_CHARGING_STATIONS_NAME, builder.getRoamingChargingStations(), ROAMING_PARAMETERS,
				new PojoListProperty<FlexiRoamingChargingStation>(FlexiRoamingChargingStation.class));

		IntegerProperty connectingAislesProperty = new IntegerProperty(KEY_CONNECTING_AISLES_NAME, builder.getConnectingAisles(), 1,
				Integer.MAX_VALUE);
		connectingAislesProperty.setCategory(ROAMING_PARAMETERS);
		presetDialog.addProperty(connectingAislesProperty);

	}

	@Override
	public boolean execute() {
		// The base result decides everything: when it is false, no setter runs, the builder keeps
		// its old values, and false is returned.
		boolean executePresetDialog = super.execute();
		if (executePresetDialog) {

			PropertyTable properties = presetDialog.getProperties();
			// Each value is cast to Integer because each field was created as an IntegerProperty
			// under the same key.
			builder.setMaxAllowedShuttles((Integer) properties.getProperty(KEY_MAX_ALLOWED_SHUTTLES_NAME).getValue());
			builder.setMinDistanceShuttles((Integer) properties.getProperty(KEY_MIN_DISTANCE_SHUTTELS_NAME).getValue());
			builder.setBoundaryPointZ((Integer) properties.getProperty(KEY_BOUNDARY_POINT_Z_NAME).getValue());
			builder.setClearanceDistanceX((Integer) properties.getProperty(KEY_CLEARANCE_DISTANCE_X_NAME).getValue());
			builder.setClearanceDistanceZ((Integer) properties.getProperty(KEY_CLEARANCE_DISTANCE_Z_NAME).getValue());
			// The list is read back with the same key and element class that were used when it was
			// added.
			builder.setRoamingChargingStations(
					presetDialog.getListProperty(KEY_ROAMING_CHARGING_STATIONS_NAME, FlexiRoamingChargingStation.class));
			// This one value is read through presetDialog.getProperty rather than through the
			// properties table used above.
			builder.setConnectingAisles((Integer) presetDialog.getProperty(KEY_CONNECTING_AISLES_NAME).getValue());
		}
		return executePresetDialog;
	}

}
