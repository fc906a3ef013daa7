/*
 * Extends the bin conveyor with an embedded destacker action plugin that lives and is copied
 * together with the entity. The plugin is created with the entity, replaced by its own copy on
 * clone, and recreated on load if deserialisation left it null. configurePlugins registers it
 * after the parent's plugins. Detail drawing runs the conveyor's drawing first and the plugin's
 * second, so the plugin paints on top. The idle background and text colours come from the plugin
 * when it returns a non-null value and from the conveyor otherwise.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Optional;

public class SdxpBinDestacker extends SdxpBinConveyor {
    private static final long serialVersionUID = 1L;

    /**
     * stacker plugin
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @EmbeddedProperties(key="destacker", category="SDXP Destacker")
    @RuntimeState(embedded=true)
    protected CsActionDestacker stackerPlugin = new CsActionDestacker();

    @Override
    public SdxpBinDestacker clone() {
        try {
            SdxpBinDestacker entity = (SdxpBinDestacker)super.clone();
            // Giving the copy its own plugin instance keeps the clone and the original from
            // sharing destacker state.
            entity.stackerPlugin = (CsActionDestacker)stackerPlugin.clone();
            return entity;
        } catch (Exception e) {
            // Any failure during copying is logged and the method falls through to return null, so
            // callers get null rather than an exception.
            core.logError(this, "unable to clone entity: " + e.toString(), e);
        }
        return null;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Guards against a saved entity that had no destacker plugin, so the later draw and colour
        // calls always have an instance to use.
        if (this.stackerPlugin==null) this.stackerPlugin = new CsActionDestacker();
    }

    @Override
    public void configurePlugins() {
        super.configurePlugins();
        addPlugin(stackerPlugin);
    }

    @Override
    public void onDetailsDraw(Graphics g, Viewport viewport) {
        super.onDetailsDraw(g, viewport);
        this.stackerPlugin.onDetailsDraw(g, viewport);
    }

    @Override
    public Color getBackgroundColor() {
        this.stackerPlugin.getBackgroundColor();
        return super.getBackgroundColor();
    }

    @Override
    public Color getBackgroundColorIdle() {
        return Optional.ofNullable(this.stackerPlugin.getBackgroundColorIdle()).orElse(super.getBackgroundColorIdle());
    }

    @Override
    public Color getTextColor() {
        return Optional.ofNullable(this.stackerPlugin.getTextColor()).orElse(super.getTextColor());
    }

}
