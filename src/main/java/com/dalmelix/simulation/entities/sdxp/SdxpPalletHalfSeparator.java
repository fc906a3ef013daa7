/*
 * A pallet conveyor with an embedded CsActionItemSeparator plugin. The plugin is copied on clone,
 * recreated after load if missing, registered in configurePlugins, and draws its buffered items
 * over the conveyor's own items.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Graphics;

public class SdxpPalletHalfSeparator extends SdxpPalletConveyor {
	private static final long serialVersionUID = 1L;

	@EmbeddedProperties(key = "_", category = "SDXP Half-Pallet Separator")
	@RuntimeState(embedded = true)
	protected CsActionItemSeparator separatorPlugin;

	public SdxpPalletHalfSeparator() {
		separatorPlugin = new CsActionItemSeparator();
	}
	
	@Override
	public SdxpPalletHalfSeparator clone() {
		try {
			var entity = (SdxpPalletHalfSeparator) super.clone();
			// Gives the clone its own separator state instead of sharing the original's.
			entity.separatorPlugin = separatorPlugin.clone();
			return entity;
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onLoad() {
		super.onLoad();
		if (separatorPlugin == null) {
			// Restores a default plugin for saved models that lack one.
			separatorPlugin = new CsActionItemSeparator();
		}
	}

	@Override
	public void configurePlugins() {
		super.configurePlugins();
		addPlugin(separatorPlugin);
	};

	@Override
	public void onItemsDraw(Graphics g, Viewport viewport, boolean randomColors, double minx, double miny, double maxx,
			double maxy) {
		super.onItemsDraw(g, viewport, randomColors, minx, miny, maxx, maxy);
		// Runs after super, so buffered items are drawn on top of conveyor items.
		separatorPlugin.onBufferItemsDraw(g, viewport, randomColors, minx, miny, maxx, maxy);
	}

	public CsActionItemSeparator getSeparatorPlugin() {
		// Returns the live plugin instance, not a copy.
		return separatorPlugin;
	}
}
