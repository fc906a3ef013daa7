/*
 * A pallet conveyor that also acts as a converter by embedding a CsConverterPlugin. The plugin is
 * copied on clone, recreated after load if missing, and registered in configurePlugins. The
 * IConverter callbacks onConvertedUp and onConvertedDown have empty bodies here.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.entities.IConverter;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.RuntimeState;

public class SdxpPalletConverter extends SdxpPalletConveyor implements IConverter {
	private static final long serialVersionUID = 1L;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@EmbeddedProperties(key = "_", category = "")
	@RuntimeState(embedded = true)
	protected CsConverterPlugin converterPlugin;

	public SdxpPalletConverter() {
		converterPlugin = new CsConverterPlugin();
	}

	@Override
	public SdxpPalletConverter clone() {
		try {
			var entity = (SdxpPalletConverter) super.clone();
			// A separate plugin copy keeps the clone's converter state apart from the original's.
			entity.converterPlugin = (CsConverterPlugin) converterPlugin.clone();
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
		if (converterPlugin == null) {
			// Models saved without the plugin get a default one, so converterPlugin is not null
			// after load.
			converterPlugin = new CsConverterPlugin();
		}
	}

	@Override
	public void configurePlugins() {
		super.configurePlugins();
		// The base plugins are registered first, then the converter.
		addPlugin(converterPlugin);
	}

	@Override
	public void onConvertedUp() {
	}

	@Override
	public void onConvertedDown() {
	}

}
