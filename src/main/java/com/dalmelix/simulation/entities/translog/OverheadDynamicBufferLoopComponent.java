/*
 * Component of type DynamicBufferLoop that adds nothing beyond its type string.
 */
package com.dalmelix.simulation.entities.translog;

public class OverheadDynamicBufferLoopComponent extends AbstractOverheadComponent {

    private static final long serialVersionUID = 1L;
    public static final String TYPE = "DynamicBufferLoop";

    @Override
    public String getType() {
        return TYPE;
    }
}
