/*
 * Component of type EmptyPouchArea that adds nothing beyond its type string.
 */
package com.dalmelix.simulation.entities.translog;

public class OverheadEmptyPouchAreaComponent extends AbstractOverheadComponent {

    private static final long serialVersionUID = 1L;
    public static final String TYPE = "EmptyPouchArea";

    @Override
    public String getType() {
        return TYPE;
    }
}
