/*
 * Component of type DynamicBuffer that stores two location strings: calledLocation, which has a
 * getter and a setter, and onTheWayLocation, which is read through its getter.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.properties.StringProperty;

public class OverheadDynamicBufferComponent extends AbstractOverheadComponent {

    private static final long serialVersionUID = 1L;
    /**
     * Returned by getType to identify this component kind.
     */
    public static final String TYPE = "DynamicBuffer";


    @StringProperty(tooltip = "When Pouch is send out of DYN WMS is informed that Pouch is now in this location")
    protected String calledLocation;

    @StringProperty(tooltip = "If the pouch gets send to the dnyamic buffer, we'll inform directly WMS about this new pouch via this set location")
    protected String onTheWayLocation;

    @Override
    public String getType() {
        return TYPE;
    }

    public String getCalledLocation() {
        return calledLocation;
    }

    public String getOnTheWayLocation() {
        return onTheWayLocation;
    }

    public void setCalledLocation(String calledLocation) {
        this.calledLocation = calledLocation;
    }
}
