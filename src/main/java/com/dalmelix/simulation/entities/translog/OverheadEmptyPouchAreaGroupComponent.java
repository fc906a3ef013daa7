package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.properties.BooleanProperty;

/**
 * Component of type EmptyPouchAreaGroup holding one boolean, stored under property key "entry".
 */
public class OverheadEmptyPouchAreaGroupComponent extends AbstractOverheadComponent {

    private static final long serialVersionUID = 1L;
    private static final String TYPE = "EmptyPouchAreaGroup";

    /**
     * Defaults to false, so a group counts as an exit until it is set.
     */
    @BooleanProperty(key = "entry", tooltip = "True if this is an entry to the pouch area. Otherwise it's an exit")
    protected boolean entry;

    @Override
    public String getType() {
        return TYPE;
    }

    public boolean isEntry () {return entry;}
    public void setEntry(boolean entry) {this.entry = entry;}
}
