/*
 * A pallet conveyor with an embedded CsActionDestacker plugin that takes part in drawing. The
 * plugin adds its own detail rendering and can supply the idle background and text colours; where
 * it returns null, the conveyor's own colours are used. The plugin is copied on clone, recreated
 * after load if missing, and registered in configurePlugins.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Optional;

public class SdxpPalletDestacker extends SdxpPalletConveyor {
	private static final long serialVersionUID = 1L;
	
	/**
	 * NON_NULL leaves a null plugin out of the JSON, and onLoad then creates a default one.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@EmbeddedProperties(key = "destacker", category = "SDXP Destacker")
	@RuntimeState(embedded = true)
	protected CsActionDestacker stackerPlugin;

	public SdxpPalletDestacker() {
		stackerPlugin = new CsActionDestacker();
	}

	@Override
	public SdxpPalletDestacker clone() {
		try {
			var entity = (SdxpPalletDestacker) super.clone();
			// A separate copy per clone, so destacker state is not shared.
			entity.stackerPlugin = (CsActionDestacker) stackerPlugin.clone();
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
		if (stackerPlugin == null) {
			stackerPlugin = new CsActionDestacker();
		}
	}

	@Override
	public void configurePlugins() {
		super.configurePlugins();
		addPlugin(stackerPlugin);
	}

	@Override
	public void onDetailsDraw(Graphics g, Viewport viewport) {
		super.onDetailsDraw(g, viewport);
		// The plugin draws after the conveyor's details, so its output lies on top.
		stackerPlugin.onDetailsDraw(g, viewport);
	}
	
	@Override
	public Color getBackgroundColor() {
		stackerPlugin.getBackgroundColor();
		return super.getBackgroundColor();
	}

	@Override
	public Color getBackgroundColorIdle() {
		// When the plugin returns null, e.g. no idle colour of its own, the conveyor's idle colour
		// is used.
		return Optional.ofNullable(stackerPlugin.getBackgroundColorIdle()).orElse(super.getBackgroundColorIdle());
	}

	@Override
	public Color getTextColor() {
		// The same fallback applies: the plugin's text colour if not null, otherwise the inherited
		// one.
		return Optional.ofNullable(stackerPlugin.getTextColor()).orElse(super.getTextColor());
	}

}
