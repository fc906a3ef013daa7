/*
 * A pallet conveyor whose mover is a lift. It holds an embedded CsMoverPluginLift, exposes it
 * through getMoverPlugin, copies it on clone, and restores it after load when missing. It reports
 * itself as not fully attached to its neighbours.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.RuntimeState;

public class SdxpPalletLift extends SdxpPalletConveyor {
	private static final long serialVersionUID = 1L;
	
	/**
	 * NON_NULL leaves a null lift plugin out of the JSON; onLoad then recreates it.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@EmbeddedProperties(key = "lift", category = "")
	@RuntimeState(embedded = true)
	protected CsMoverPluginLift moverPlugin;
	
	public SdxpPalletLift() {
		moverPlugin = new CsMoverPluginLift();
	}
	
	@Override
	public SdxpPalletLift clone() {
		try {
			var entity = (SdxpPalletLift) super.clone();
			// A separate lift copy per clone, so mover state is not shared.
			entity.moverPlugin = (CsMoverPluginLift) moverPlugin.clone();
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
		if (moverPlugin == null) {
			moverPlugin = new CsMoverPluginLift();
		}
	}
	
	@Override
	public CsMoverPluginLift getMoverPlugin() {
		// The override returns the lift plugin in place of the inherited mover.
		return moverPlugin;
	}

	@Override
	public boolean isFullyAttachedNeighbour() {
		// Always false for this lift.
		return false;
	}
}
