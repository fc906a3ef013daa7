/*
 * Bin conveyor that acts as an SRM transfer point, with its own segment parameters and an SRM
 * transfer-point plugin. The plugin is copied on clone, recreated on load if missing, and always
 * registered after the parent's plugins. The details view adds one rotated line with the plugin's
 * transfer-point id. getTpPlugin satisfies ISdxpSRMTransferPoint.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Graphics;

public class SdxpBinSRMTransferPoint extends SdxpBinConveyor implements ISdxpSRMTransferPoint {
    private static final long serialVersionUID = 1L;

    @EmbeddedProperties(key="_", category="SDXP Segment / TransferPoint")
    @RuntimeState(embedded=true)
    protected CsSRMTransferPointPlugin tpPlugin;

    public SdxpBinSRMTransferPoint() {
        this.segParam = new CsSegmentParam();
        this.tpPlugin = new CsSRMTransferPointPlugin();
    }

    @Override
    public SdxpBinSRMTransferPoint clone() {
        try {
            SdxpBinSRMTransferPoint entity = (SdxpBinSRMTransferPoint)super.clone();
            entity.tpPlugin = tpPlugin.clone();
            return entity;
        } catch (Exception e) {
            // A failed copy is logged and the method returns null.
            core.logError(this, "unable to clone entity: " + e.toString(), e);
        }
        return null;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (this.tpPlugin==null) this.tpPlugin = new CsSRMTransferPointPlugin();
    }

    @Override
    public void configurePlugins() {
        super.configurePlugins();
        addPlugin(tpPlugin);
    }

    @Override
    public int onAdditionalDetailsDraw(Graphics g, int yoff) {
        // Uses the same 14-pixel line step as other detail lines. An input of 0 draws at y 0 and
        // returns 1.
        this.drawRotatedString(g, this.tpPlugin.getTransferpointId(), 0, 4, (yoff++)*14);
        return yoff;
    }

    @Override
    public CsSRMTransferPointPlugin getTpPlugin() {
        return tpPlugin;
    }
}
