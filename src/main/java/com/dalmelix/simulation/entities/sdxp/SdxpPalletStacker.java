/*
 * Pallet conveyor with an embedded stacker action plugin, which is created with the field,
 * restored on load if null, registered as a plugin and cloned with the entity. The plugin adds its
 * own detail drawing after the base details. It may also supply idle background and text colours;
 * where it returns null, the inherited colour is used instead.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Optional;

public class SdxpPalletStacker extends SdxpPalletConveyor {

    private static final long serialVersionUID = 1L;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @EmbeddedProperties(key="stacker", category="SDXP Stacker")
    @RuntimeState(embedded=true)
    protected CsActionStacker stackerPlugin = new CsActionStacker();

    @Override
    public SdxpPalletStacker clone() {
        try {
            SdxpPalletStacker entity = (SdxpPalletStacker) super.clone();
            // Separate plugin copy, so stacking state in the clone is independent of the original.
            entity.stackerPlugin = (CsActionStacker) stackerPlugin.clone();
            return entity;
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Guards against a null plugin after loading, since the field is left out of JSON when
        // null.
        if (stackerPlugin == null) {
            stackerPlugin = new CsActionStacker();
        }
    }

    @Override
    public void configurePlugins() {
        super.configurePlugins();
        // Registers the stacker after all inherited plugins are configured.
        addPlugin(stackerPlugin);
    }

    @Override
    public void onDetailsDraw(Graphics g, Viewport viewport) {
        super.onDetailsDraw(g, viewport);
        // Plugin details are painted after, and so over, the base conveyor details.
        stackerPlugin.onDetailsDraw(g, viewport);
    }

    @Override
    public Color getBackgroundColor() {
        stackerPlugin.getBackgroundColor();
        return super.getBackgroundColor();
    }

    @Override
    public Color getBackgroundColorIdle() {
        // A null plugin colour falls back to the inherited idle colour; orElse evaluates the
        // superclass call even when the plugin colour is used.
        return Optional.ofNullable(stackerPlugin.getBackgroundColorIdle()).orElse(super.getBackgroundColorIdle());
    }

    @Override
    public Color getTextColor() {
        // Same fallback rule as the idle colour: a plugin text colour wins whenever it is
        // non-null.
        return Optional.ofNullable(stackerPlugin.getTextColor()).orElse(super.getTextColor());
    }
}
