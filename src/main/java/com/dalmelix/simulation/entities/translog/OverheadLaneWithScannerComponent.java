/*
 * Component of type LaneWithScanner that adds nothing beyond its type string.
 */
package com.dalmelix.simulation.entities.translog;

public class OverheadLaneWithScannerComponent extends AbstractOverheadComponent {
    private static final long serialVersionUID = 1L;
    public static final String TYPE = "LaneWithScanner";

    @Override
    public String getType() {
        return TYPE;
    }
}
