/*
 * Component of type DynamicOrderBufferLoop with a single editable string, sorterTransfer, which
 * the getter and setter store and return unchanged.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.properties.StringProperty;

public class OverheadDynamicOrderBufferLoopComponent extends AbstractOverheadComponent {
    private static final long serialVersionUID = 1L;
    public static final String TYPE = "DynamicOrderBufferLoop";

    @StringProperty(tooltip="Name of the Transferlane after the Middlestoplanes to the Sorter")
    protected String sorterTransfer;

    @Override
    public String getType() {
        return TYPE;
    }

    public String getSorterTransfer() {
        return sorterTransfer;
    }

    /**
     * No validation is done, so null or any lane name is accepted as given.
     */
    public void setSorterTransfer(String sorterTransfer) {
        this.sorterTransfer = sorterTransfer;
    }
}
