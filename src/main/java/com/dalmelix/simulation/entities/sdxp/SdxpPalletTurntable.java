/*
 * Pallet conveyor that turns, implementing ITurner by handing turn notifications to an embedded
 * turntable mover plugin. The plugin is created with the field, recreated in onLoad if null and
 * cloned with the entity. onDraw paints the base conveyor first and the plugin's turntable graphic
 * after it. The entity never reports itself as fully attached to a neighbour.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.ITurner;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Graphics;

public class SdxpPalletTurntable extends SdxpPalletConveyor implements ITurner {

    private static final long serialVersionUID = 1L;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @EmbeddedProperties(key="turn", category="")
    @RuntimeState(embedded=true)
    protected CsMoverPluginTurntable moverPlugin = new CsMoverPluginTurntable();

    @Override
    public SdxpPalletTurntable clone() {
        try {
            SdxpPalletTurntable entity = (SdxpPalletTurntable) super.clone();
            // The copy gets its own turntable mover, so turning one entity does not change the
            // other.
            entity.moverPlugin = (CsMoverPluginTurntable) moverPlugin.clone();
            return entity;
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // A mover left out of the JSON because it was null is recreated, keeping onDraw and
        // onTurned from failing.
        if (moverPlugin == null) {
            moverPlugin = new CsMoverPluginTurntable();
        }
    }

    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        super.onDraw(g, viewport);
        // Drawn after super so the turntable graphic lies on top of the conveyor.
        moverPlugin.onDrawTurntable(g, viewport);
    }

    @Override
    public CsMoverPluginTurntable getMoverPlugin() {
        return moverPlugin;
    }

	@Override
	public boolean isFullyAttachedNeighbour() {
		// Always false for a turntable.
		return false;
	}

    @Override
    public void onTurned(double turnRotation) {
        // Only the plugin reacts to a turn; no superclass handling is called here.
        moverPlugin.onTurned(turnRotation);
    }
}
