/*
 * Bin conveyor that acts as a transfer point, holding its own segment parameters and an SCS
 * transfer-point plugin. Whether it is a point of interest decides how the plugin takes part. If
 * it is not, configurePlugins registers the plugin with the entity. If it is, onReset resets the
 * plugin directly with this entity. The SCS number, aisle and x, y and z coordinates required by
 * ISCSTransferpoint are all read from the plugin. The details view adds one rotated line showing
 * the plugin's transfer-point id.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.entities.ISCSTransferpoint;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Graphics;

public class SdxpBinSCSTransferPoint extends SdxpBinConveyor implements ISCSTransferpoint {
    private static final long serialVersionUID = 1L;

    @EmbeddedProperties(key="_", category="SDXP Segment / TransferPoint")
    @RuntimeState(embedded=true)
    protected CsSCSTransferPointPlugin tpPlugin;

    public SdxpBinSCSTransferPoint() {
        this.segParam = new CsSegmentParam();
        this.tpPlugin = new CsSCSTransferPointPlugin();
    }

    @Override
    public SdxpBinSCSTransferPoint clone() {
        try {
            SdxpBinSCSTransferPoint entity = (SdxpBinSCSTransferPoint)super.clone();
            entity.tpPlugin = tpPlugin.clone();
            return entity;
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
        }
        return null;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (this.tpPlugin==null) this.tpPlugin = new CsSCSTransferPointPlugin();
    }

    @Override
    public void configurePlugins() {
        super.configurePlugins();
        // Together with the check in onReset, a given entity either registers the plugin or resets
        // it itself, never both.
        if (!this.isPointOfInterest()) {
            addPlugin(tpPlugin);
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        if (this.isPointOfInterest()) {
            // The entity passes itself so the plugin can reset against this transfer point.
            this.tpPlugin.onReset(this);
        }
    }
    
    @Override
    public int onAdditionalDetailsDraw(Graphics g, int yoff) {
        // Draws at the current offset times 14 and returns the next offset. For example, yoff 3
        // draws at y 42 and returns 4 for the following line.
        this.drawRotatedString(g, this.tpPlugin.getTransferpointId(), 0, 4, (yoff++)*14);
        return yoff;
    }

    public CsSCSTransferPointPlugin getTpPlugin() {
        return tpPlugin;
    }

    // implements ISCSTransferpoint
    @Override
    public int getScsNumber() {
        return this.tpPlugin.getScsNumber();
    }

    @Override
    public int getScsAisle() {
        // The interface's aisle value comes from the plugin's aisle number.
        return this.tpPlugin.getAisleNumber();
    }

    @Override
    public int getScsX() {
        return this.tpPlugin.getX();
    }

    @Override
    public int getScsY() {
        return this.tpPlugin.getY();
    }

    @Override
    public int getScsZ() {
        return this.tpPlugin.getZ();
    }

}
