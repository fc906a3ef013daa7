/*
 * Extends the pallet conveyor with one embedded multi-place plugin and forwards lifecycle, error
 * and detail-drawing hooks to it after the superclass has handled them. The plugin is created in
 * the constructor, recreated in onLoad when loading left the field null, and registered through
 * configurePlugins. It is cloned along with the entity, so the two do not share it.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Graphics;

public class SdxpPalletMultiPlaceConveyor extends SdxpPalletConveyor implements ISdxpMultiPlaceConveyor {

    private static final long serialVersionUID = 1L;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @EmbeddedProperties(key="_", category="SDXP Multi-Place Conveyor")
    @RuntimeState(embedded=true)
    protected CsMultiPlacePlugin multiPlacePlugin;

    public SdxpPalletMultiPlaceConveyor() {
        super();
        // Every new instance starts with the inherited parallelTransfer flag set to true.
        parallelTransfer = true;
        multiPlacePlugin = new CsMultiPlacePlugin();
    }

    @Override
    public SdxpPalletMultiPlaceConveyor clone() {
        try {
            SdxpPalletMultiPlaceConveyor entity = (SdxpPalletMultiPlaceConveyor) super.clone();
            // Replaces the plugin reference carried over by super.clone with a separate clone, so
            // original and copy do not share plugin state.
            entity.multiPlacePlugin = (CsMultiPlacePlugin) multiPlacePlugin.clone();
            return entity;
        } catch (Exception e) {
            // On any failure the error is logged and null is returned, so callers must cope with a
            // null copy.
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The field is left out of JSON when null, so it can come back null; a fresh plugin keeps
        // the unguarded forwarding calls below from failing.
        if (multiPlacePlugin == null) {
            multiPlacePlugin = new CsMultiPlacePlugin();
        }
    }

    @Override
    public void configurePlugins() {
        super.configurePlugins();
        // Added only after the inherited plugins have been configured.
        addPlugin(multiPlacePlugin);
    }

    @Override
    public void onDetailsDraw(Graphics g, Viewport viewport) {
        super.onDetailsDraw(g, viewport);
        multiPlacePlugin.onDetailsDraw(g, viewport);
    }

    @Override
    public void onErrorOn(Object... argument) {
        super.onErrorOn(argument);
        multiPlacePlugin.onErrorOn(argument);
    }

    @Override
    public void onErrorOff(Object... argument) {
        super.onErrorOff(argument);
        multiPlacePlugin.onErrorOff(argument);
    }

    @Override
    public CsMultiPlacePlugin getMultiPlacePlugin() {
        return multiPlacePlugin;
    }
}
