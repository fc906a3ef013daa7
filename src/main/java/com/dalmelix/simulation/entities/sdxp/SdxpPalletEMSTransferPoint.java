/*
 * A pallet conveyor serving as an EMS transfer point. It answers the IEMSTransferpoint queries for
 * id, EMS number, area, location and place by delegating to an embedded CsEMSTransferPointPlugin.
 * onReset looks up the PalletEMSController for the plugin's EMS number, which getEmsController
 * then returns. Input from a PalletEMSVehicle counts as carrying tracking data. Get and put
 * readiness follow the conveyor's external readiness, and both are blocked while the conveyor is
 * in error.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.IEMSTransferpoint;
import com.dalmelix.simulation.entities.PalletEMSController;
import com.dalmelix.simulation.entities.PalletEMSVehicle;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.CoreUtils;

import java.awt.Graphics;

public class SdxpPalletEMSTransferPoint extends SdxpPalletConveyor implements IEMSTransferpoint {
	private static final long serialVersionUID = 1L;
	
	@EmbeddedProperties(key = "_", category = "SDXP Segment / TransferPoint")
	@RuntimeState(embedded = true)
	protected CsEMSTransferPointPlugin tpPlugin;

	@BooleanProperty(category = "SDXP Segment / TransferPoint", tooltip = "does this entity represent a virtual destination defined for use in transport telegrams?")
	protected boolean virtual;
	
	/**
	 * Resolved on each reset and not persisted.
	 */
	protected transient PalletEMSController emsController;

	public SdxpPalletEMSTransferPoint() {
		// Transfer points start with their own CsSegmentParam instance.
		segParam = new CsSegmentParam();
		tpPlugin = new CsEMSTransferPointPlugin();
		virtual = false;
	}

	@Override
	public SdxpPalletEMSTransferPoint clone() {
		try {
			var entity = (SdxpPalletEMSTransferPoint) super.clone();
			entity.tpPlugin = tpPlugin.clone();
			return entity;
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onLoad() {
		super.onLoad();
		// upgrade old version
		if (tpPlugin == null) {
			// Gives older saved models a default transfer point plugin.
			tpPlugin = new CsEMSTransferPointPlugin();
		}
	}

	@Override
	public void onReset() {
		super.onReset();
		// Looked up again on each reset, so a changed EMS number in the plugin takes effect.
		emsController = CoreUtils.getPalletEMSController(core, tpPlugin.getEmsNumber());
	}

	@Override
	public void configurePlugins() {
		super.configurePlugins();
		addPlugin(tpPlugin);
	}

	public boolean hasLuIdPassedFromDevice() {
		// Always true here, so hasDataForTracking accepts any PalletEMSVehicle input without
		// consulting the parent.
		return true;
	}

	@Override
	public boolean hasDataForTracking(Entity input) {
		if (hasLuIdPassedFromDevice() && input instanceof PalletEMSVehicle) {
			return true;
		}
		// Any input other than an EMS vehicle falls back to the parent's tracking rule.
		return super.hasDataForTracking(input);
	}

	@Override
	public boolean canHandleTuTypeErrors() {
		// The plugin decides whether TU type errors can be handled and which item types count as
		// present.
		return tpPlugin.canHandleTuTypeErrors();
	}

	@Override
	public boolean hasItem(int type) {
		return tpPlugin.hasItemOfTTType(type);
	}

	@Override
	public int onAdditionalDetailsDraw(Graphics g, int yoff) {
		// Draws the id on the current 14-pixel row and returns the next row index, e.g. yoff 2
		// draws at 28 and returns 3.
		drawRotatedString(g, tpPlugin.getTransferpointId(), 0, 4, yoff++ * 14);
		return yoff;
	}

	public CsEMSTransferPointPlugin getTpPlugin() {
		return tpPlugin;
	}

	// ---------------------- IEMSTransferpoint interface implementation:

	@Override
	public String getTransferpointId() {
		return tpPlugin.getTransferpointId();
	}

	@Override
	public boolean isReadyForGet(Item item) {
		// override this for special purpose, otherwise inhibit getItem when in error
		return readyForExternalOutput(item) && !isError();
	}
	
	@Override
	public boolean isReadyForPut(Item item) {
		// override this for special purpose, otherwise inhibit putItem when in error
		return readyForExternalInput(item) && !isError();
	}

	@Override
	public int getEmsNumber() {
		return tpPlugin.getEmsNumber();
	}

	@Override
	public int getArea() {
		return tpPlugin.getArea();
	}

	@Override
	public int getLocation() {
		return tpPlugin.getLocation();
	}

	@Override
	public int getPlace() {
		return tpPlugin.getPlace();
	}

	@Override
	public boolean isVirtual() {
		return virtual;
	}

	@Override
	public boolean isConveyorSystem(int csNumber) {
		// Always false, so a number-based conveyor system check never decides the match; the other
		// properties do.
		return false; // we know nothing about drives -> accept tp if other properties match
	}

	@Override
	public boolean isConveyorSystem(String csName) {
		// A null name never matches; otherwise the name must equal conveyorSystem exactly.
		return csName != null && csName.equals(conveyorSystem);
	}

	@Override
	public PalletEMSController getEmsController() {
		return emsController;
	}

}
