/*
 * Pallet conveyor with an embedded wrapper action plugin. The constructor sets the plugin up as
 * the "wrap" action, with execution time 30000 and info replies on. The plugin is registered in
 * configurePlugins, cloned with the entity and recreated in onLoad when null. onDraw adds the
 * plugin's drawing of the item being wrapped after the base conveyor.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Graphics;

public class SdxpPalletWrapper extends SdxpPalletConveyor {

    private static final long serialVersionUID = 1L;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @EmbeddedProperties(key="wrapper", category="SDXP Pallet Wrapper")
    @RuntimeState(embedded=true)
    protected CsActionWrapper wrapperPlugin = new CsActionWrapper();

    public SdxpPalletWrapper() {
        super();
        // Settings applied to the plugin of every new instance; 30000L is passed unchanged to
        // setExecutionTime.
        wrapperPlugin.setActionName("wrap");
        wrapperPlugin.setExecutionTime(30000L);
        wrapperPlugin.setRpInfoReply(true);
    }

    @Override
    public SdxpPalletWrapper clone() {
        try {
            SdxpPalletWrapper entity = (SdxpPalletWrapper) super.clone();
            // Separate plugin copy, so wrapping state is not shared between original and clone.
            entity.wrapperPlugin = (CsActionWrapper) wrapperPlugin.clone();
            return entity;
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (wrapperPlugin == null) {
            wrapperPlugin = new CsActionWrapper();
        }
    }

    @Override
    public void configurePlugins() {
        super.configurePlugins();
        // Registered after the inherited plugins are configured.
        addPlugin(wrapperPlugin);
    }

    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        super.onDraw(g, viewport);
        // Called without the graphics or viewport, after the base conveyor has been drawn.
        wrapperPlugin.onDrawItemBeingWrapped();
    }
    
}
