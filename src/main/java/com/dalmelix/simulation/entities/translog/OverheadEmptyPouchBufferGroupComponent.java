/*
 * Component of type EmptyPouchBufferGroup with a single boolean that flags a group as master.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.properties.BooleanProperty;

public class OverheadEmptyPouchBufferGroupComponent extends AbstractOverheadComponent {
    private static final long serialVersionUID = 1L;
    public static final String TYPE = "EmptyPouchBufferGroup";

    /**
     * Defaults to false, so groups are non-master unless it is set.
     */
    @BooleanProperty(tooltip = "True if this is a Master Emptypouchbuffer-Group")
    protected boolean master;

    @Override
    public String getType() {
        return TYPE;
    }

    public boolean isMaster() {
        return master;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }
}
