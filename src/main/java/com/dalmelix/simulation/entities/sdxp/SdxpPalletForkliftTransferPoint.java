/*
 * A pallet conveyor acting as a forklift transfer point, with an embedded
 * CsForkliftTransferPointPlugin. The plugin is copied on clone, restored after load, registered in
 * configurePlugins, and its transfer point id is drawn in the details. The class also rewrites
 * inherited storage parameter tooltips to fit forklift roles.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Graphics;
import java.util.Arrays;
import java.util.Map;

public class SdxpPalletForkliftTransferPoint extends SdxpPalletConveyor {
	private static final long serialVersionUID = 1L;

	@EmbeddedProperties(key = "_", category = "SDXP Segment / TransferPoint")
	@RuntimeState(embedded = true)
	protected CsForkliftTransferPointPlugin tpPlugin;

	public SdxpPalletForkliftTransferPoint() {
		segParam = new CsSegmentParam();
		tpPlugin = new CsForkliftTransferPointPlugin();
	}

	@Override
	public SdxpPalletForkliftTransferPoint clone() {
		try {
			var entity = (SdxpPalletForkliftTransferPoint) super.clone();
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
			tpPlugin = new CsForkliftTransferPointPlugin();
		}
	}

	@Override
	public Map<String, String> getPropertyTooltips() {
		// The map returned by super is modified and returned.
		var tooltips = super.getPropertyTooltips();
		// change SP Parameter tooltips according to special behaviour in Forklift Transferpoint
		for (var field : Arrays.asList("SP/occupiedRepeatTime", "SP/emptyRepeatTime")) {
			tooltips.put(field, tooltips.get(field).replaceFirst("transfer storage", "conveyor retrieval point"));
		}
		for (var field : Arrays.asList("SP/requestRepeatTime")) {
			tooltips.put(field, tooltips.get(field).replaceFirst("transfer retrieval", "conveyor storage point"));
		}
		return tooltips;
	}

	@Override
	public void configurePlugins() {
		super.configurePlugins();
		addPlugin(tpPlugin);
	}

	public boolean hasLuIdPassedFromDevice() {
		// Returns false, so this transfer point reports that LU ids are not passed on from the
		// device.
		return false;
	}

	@Override
	public int onAdditionalDetailsDraw(Graphics g, int yoff) {
		// Uses the same row layout as the EMS transfer point: it draws at yoff * 14 and returns
		// yoff + 1.
		drawRotatedString(g, tpPlugin.getTransferpointId(), 0, 4, yoff++ * 14);
		return yoff;
	}

	public CsForkliftTransferPointPlugin getTpPlugin() {
		return tpPlugin;
	}

}
