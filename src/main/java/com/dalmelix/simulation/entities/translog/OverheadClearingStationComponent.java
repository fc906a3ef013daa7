/*
 * A clearing station component that reports its type name and holds a configurable list of
 * destination names for empty pouches, edited as a list property of strings.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.properties.ListProperty;

import java.util.List;

/**
 * ClearingStation component.
 */
public class OverheadClearingStationComponent extends AbstractOverheadComponent {
    private static final long serialVersionUID = 1L;
    /**
     * Returned by getType to identify this component kind.
     */
    public static final String TYPE = "ClearingStation";

    /**
     * Stays null until set; the setter stores the given list itself.
     */
    @ListProperty(clazz = String.class, tooltip = "List of possible destinations that empty pouches can reach from this Point")
    protected List<String> emptyDestinations;

    @Override
    public String getType() {
        return TYPE;
    }

    public List<String> getEmptyDestinations() {
        return this.emptyDestinations;
    }

    public void setEmptyDestinations(List<String> value) {
        this.emptyDestinations = value;
    }
}
