/*
 * Component of type DynamicOrderBuffer that adds nothing beyond its type string.
 */
package com.dalmelix.simulation.entities.translog;

public class OverheadDynamicOrderBufferComponent extends AbstractOverheadComponent {
    private static final long serialVersionUID = 1L;
    public static final String TYPE = "DynamicOrderBuffer";

    @Override
    public String getType() {
        return TYPE;
    }
}
