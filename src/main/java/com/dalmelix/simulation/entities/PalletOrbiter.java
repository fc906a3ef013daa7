package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.properties.PropertyTooltip;

public class PalletOrbiter extends PalletSRM2 {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * <p>Specifies the X coordinate limit of the maintenance station
	 * for this orbiter, or a value &lt;= 0 if no maintenance station exists.
	 */
	@PropertyTooltip("If orbiter has a maintenance station, enter the maximum X coordinate of the station here.<br>" +
			"A value <= 0 means that there is no maintenance station.")
	protected int maintenanceStationXLimit;
	
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("maintenanceStationXLimit", maintenanceStationXLimit, -1, "MFS");
	}
	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		// Any value <= 0 means there is no maintenance station, so callers must check the sign
		// before using it as a coordinate.
		maintenanceStationXLimit = getIntegerProperty("maintenanceStationXLimit");
	}
	
	public int getMaintenanceStationXLimit() {
		return this.maintenanceStationXLimit;
	}
}
