/*
 * Pallet conveyor acting as a transfer point, carrying its own segment parameter object and a
 * transfer-point plugin. The plugin is created in the constructor, recreated in onLoad if null,
 * registered in configurePlugins and cloned with the entity. Input from an AbstractSRM2 always
 * counts as carrying tracking data. The details view adds one line showing the plugin's transfer
 * point id.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.AbstractSRM2;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Graphics;

public class SdxpPalletSRMTransferPoint extends SdxpPalletConveyor implements ISdxpSRMTransferPoint {

    private static final long serialVersionUID = 1L;

    @EmbeddedProperties(key="_", category="SDXP Segment / TransferPoint")
    @RuntimeState(embedded=true)
    protected CsSRMTransferPointPlugin tpPlugin;

    public SdxpPalletSRMTransferPoint() {
        super();
        // Each transfer point starts with a new segment parameter object in the inherited segParam
        // field.
        segParam = new CsSegmentParam();
        tpPlugin = new CsSRMTransferPointPlugin();
    }

    @Override
    public SdxpPalletSRMTransferPoint clone() {
        try {
            SdxpPalletSRMTransferPoint entity = (SdxpPalletSRMTransferPoint) super.clone();
            // No cast is needed here, as the plugin's clone already returns its own type.
            entity.tpPlugin = tpPlugin.clone();
            return entity;
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (tpPlugin == null) {
            tpPlugin = new CsSRMTransferPointPlugin();
        }
    }

    @Override
    public void configurePlugins() {
        super.configurePlugins();
        addPlugin(tpPlugin);
    }

    /**
     * Constant true, so the SRM branch in hasDataForTracking applies on every call.
     */
    public boolean hasLuIdPassedFromDevice() {
        return true;
    }

    @Override
	public boolean hasDataForTracking(Entity input) {
		// An AbstractSRM2 input counts as carrying tracking data; any other input falls back to
		// the superclass rule.
		if (hasLuIdPassedFromDevice() && (input instanceof AbstractSRM2)) {
			return true;
		}
		return super.hasDataForTracking(input);
	}

	@Override
    public int onAdditionalDetailsDraw(Graphics g, int yoff) {
        // Draws at the current row and then advances it: with yoff 2 the text goes at y 28 and 3
        // is returned, so the next drawer continues one row lower.
        drawRotatedString(g, tpPlugin.getTransferpointId(), 0, 4, yoff++ * 14);
        return yoff;
    }

    @Override
    public CsSRMTransferPointPlugin getTpPlugin() {
        return tpPlugin;
    }

}
