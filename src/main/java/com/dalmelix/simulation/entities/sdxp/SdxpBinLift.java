/*
 * Extends the bin conveyor with an embedded lift mover plugin. The plugin is replaced by its own
 * copy on clone and recreated on load when absent. getMoverPlugin exposes it under its narrower
 * lift type. The entity always reports that it is not a fully attached neighbour.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.RuntimeState;

public class SdxpBinLift extends SdxpBinConveyor {
    private static final long serialVersionUID = 1L;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @EmbeddedProperties(key="lift", category="")
    @RuntimeState(embedded=true)
    protected CsMoverPluginLift moverPlugin = new CsMoverPluginLift();


    @Override
    public SdxpBinLift clone() {
        try {
            SdxpBinLift entity = (SdxpBinLift)super.clone();
            entity.moverPlugin = (CsMoverPluginLift)moverPlugin.clone();
            return entity;
        } catch (Exception e) {
            // A failed copy is logged and yields null instead of throwing.
            core.logError(this, "unable to clone entity: " + e.toString(), e);
        }
        return null;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (this.moverPlugin==null) this.moverPlugin = new CsMoverPluginLift();
    }

    @Override
    public CsMoverPluginLift getMoverPlugin() {
        return moverPlugin;
    }

    @Override
    public boolean isFullyAttachedNeighbour() {
        // Returns false unconditionally, whatever lies next to the lift.
        return false;
    }
}
