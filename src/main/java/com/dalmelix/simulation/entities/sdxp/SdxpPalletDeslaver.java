/*
 * A pallet conveyor carrying an embedded CsActionDeslaver plugin. The plugin is deep-copied on
 * clone, recreated after load if absent, registered in configurePlugins, and asked to draw its
 * buffered items after the conveyor's own items.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Graphics;

public class SdxpPalletDeslaver extends SdxpPalletConveyor {
	private static final long serialVersionUID = 1L;

	@EmbeddedProperties(key = "_", category = "SDXP Deslaver")
	@RuntimeState(embedded = true)
	protected CsActionDeslaver deslaverPlugin;

	public SdxpPalletDeslaver() {
		deslaverPlugin = new CsActionDeslaver();
	}
	
	@Override
	public SdxpPalletDeslaver clone() {
		try {
			var entity = (SdxpPalletDeslaver) super.clone();
			// Gives the clone its own deslaver state instead of sharing the original's.
			entity.deslaverPlugin = deslaverPlugin.clone();
			return entity;
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onLoad() {
		super.onLoad();
		if (deslaverPlugin == null) {
			// Restores a default plugin for saved models that lack one.
			deslaverPlugin = new CsActionDeslaver();
		}
	}

	@Override
	public void configurePlugins() {
		super.configurePlugins();
		addPlugin(deslaverPlugin);
	};

	@Override
	public void onItemsDraw(Graphics g, Viewport viewport, boolean randomColors, double minx, double miny, double maxx,
			double maxy) {
		super.onItemsDraw(g, viewport, randomColors, minx, miny, maxx, maxy);
		// Drawn after super, so buffered items appear on top of the conveyor's items.
		deslaverPlugin.onBufferItemsDraw(g, viewport, randomColors, minx, miny, maxx, maxy);
	}

	public CsActionDeslaver getDeslaverPlugin() {
		// Returns the live plugin instance, not a copy.
		return deslaverPlugin;
	}
}
