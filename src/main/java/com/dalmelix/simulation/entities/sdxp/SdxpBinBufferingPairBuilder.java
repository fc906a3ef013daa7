/*
 * Bin conveyor that adds a buffering pair builder plugin, whose properties are embedded under "_"
 * and whose runtime state is saved with the entity.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.RuntimeState;

public class SdxpBinBufferingPairBuilder extends SdxpBinConveyor {

	private static final long serialVersionUID = 1L;

	@EmbeddedProperties(key = "_", category = "SDXP Buffering Pair Builder")
	@RuntimeState(embedded=true)
	protected CsBufferingPairBuilderPlugin plugin = new CsBufferingPairBuilderPlugin();

	@Override
	public SdxpBinBufferingPairBuilder clone() {
		try {
			// The plugin is cloned too, so the copy does not share it; any failure is logged and
			// null is returned.
			SdxpBinBufferingPairBuilder entity = (SdxpBinBufferingPairBuilder) super.clone();
			entity.plugin = plugin.clone();
			return entity;
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onLoad() {
		super.onLoad();

		// An entity loaded without a plugin gets a fresh one, so configurePlugins always has one
		// to add.
		if (plugin == null) {
			plugin = new CsBufferingPairBuilderPlugin();
		}
	}

	@Override
	public void configurePlugins() {
		super.configurePlugins();

		// Added after the base class's plugins.
		addPlugin(plugin);
	}
}
