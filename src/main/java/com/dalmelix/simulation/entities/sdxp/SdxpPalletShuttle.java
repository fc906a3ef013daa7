/*
 * Pallet conveyor whose movement is handled by an embedded shuttle mover plugin. The plugin is
 * created with the field, recreated in onLoad if loading left it null, and cloned with the entity.
 * Left and right rotations run the superclass handling first and then the mover's, and the entity
 * never reports itself as fully attached to a neighbour.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.RuntimeState;

public class SdxpPalletShuttle extends SdxpPalletConveyor {

    private static final long serialVersionUID = 1L;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @EmbeddedProperties(key="shuttle", category="")
    @RuntimeState(embedded=true)
    protected CsMoverPluginShuttle moverPlugin = new CsMoverPluginShuttle();

    @Override
    public SdxpPalletShuttle clone() {
        try {
            SdxpPalletShuttle entity = (SdxpPalletShuttle) super.clone();
            // Gives the copy its own mover rather than sharing the reference left by super.clone.
            entity.moverPlugin = (CsMoverPluginShuttle) moverPlugin.clone();
            return entity;
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Needed because a null mover is omitted from JSON and would otherwise fail the rotation
        // calls.
        if (moverPlugin == null) {
            moverPlugin = new CsMoverPluginShuttle();
        }
    }

    @Override
    public void onRotateLeft() {
        super.onRotateLeft();
        // The superclass rotation always runs before the mover's; the right rotation keeps the
        // same order.
        moverPlugin.onRotateLeft();
    }

    @Override
    public void onRotateRight() {
        super.onRotateRight();
        moverPlugin.onRotateRight();
    }

    @Override
    public CsMoverPluginShuttle getMoverPlugin() {
        return moverPlugin;
    }

	@Override
	public boolean isFullyAttachedNeighbour() {
		// Always false for this type.
		return false;
	}

}
