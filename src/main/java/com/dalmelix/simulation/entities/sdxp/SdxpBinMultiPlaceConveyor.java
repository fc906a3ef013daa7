/*
 * Bin conveyor with an embedded multi-place plugin that is built in the constructor with
 * fragmentation enabled, while the conveyor is switched to parallel transfer. The plugin is
 * replaced by its own copy on clone, recreated on load if missing, and registered after the
 * parent's plugins. Drawing and error on/off events go to the conveyor first and then to the
 * plugin with the same arguments, so both sides share one error state. getMultiPlacePlugin
 * satisfies ISdxpMultiPlaceConveyor.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Graphics;

public class SdxpBinMultiPlaceConveyor extends SdxpBinConveyor implements ISdxpMultiPlaceConveyor {
    private static final long serialVersionUID = 1L;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @EmbeddedProperties(key="_", category="SDXP Multi-Place Conveyor")
    @RuntimeState(embedded=true)
    protected CsMultiPlacePlugin multiPlacePlugin;

    public SdxpBinMultiPlaceConveyor() {
        // Turns on the inherited parallel-transfer flag for every instance this constructor
        // builds.
        this.parallelTransfer = true;
        this.multiPlacePlugin = new CsMultiPlacePlugin();
        this.multiPlacePlugin.setFragmentation(true);
    }
    
    @Override
    public SdxpBinMultiPlaceConveyor clone() {
        try {
            SdxpBinMultiPlaceConveyor entity = (SdxpBinMultiPlaceConveyor)super.clone();
            // A separate plugin copy keeps place occupancy in the clone from affecting the
            // original.
            entity.multiPlacePlugin = (CsMultiPlacePlugin)multiPlacePlugin.clone();
            return entity;
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
        }
        return null;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (this.multiPlacePlugin==null) this.multiPlacePlugin = new CsMultiPlacePlugin();
    }

    @Override
    public void configurePlugins() {
        super.configurePlugins();
        addPlugin(multiPlacePlugin);
    }

    @Override
    public void onDetailsDraw(Graphics g, Viewport viewport) {
        super.onDetailsDraw(g, viewport);
        this.multiPlacePlugin.onDetailsDraw(g, viewport);
    }

    @Override
    public void onErrorOn(Object ... argument) {
        // The parent handles the error first and the plugin then receives the same varargs array
        // unchanged.
        super.onErrorOn(argument);
        this.multiPlacePlugin.onErrorOn(argument);
    }

    @Override
    public void onErrorOff(Object ... argument) {
        // Mirrors onErrorOn, so clearing an error reaches both the conveyor and the plugin.
        super.onErrorOff(argument);
        this.multiPlacePlugin.onErrorOff(argument);
    }

    @Override
    public CsMultiPlacePlugin getMultiPlacePlugin() {
        return multiPlacePlugin;
    }

}
