/*
 * Component of type EmptyPouchBuffer that adds nothing beyond its type string.
 */
package com.dalmelix.simulation.entities.translog;

public class OverheadEmptyPouchBufferComponent extends AbstractOverheadComponent {
    private static final long serialVersionUID = 1L;
    public static final String TYPE = "EmptyPouchBuffer";

    @Override
    public String getType() {
        return TYPE;
    }
}
