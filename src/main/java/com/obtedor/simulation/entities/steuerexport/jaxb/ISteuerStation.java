/*
 * Contract for named stations; by default each reports isPcxStation true and function point number
 * 0.
 */
package com.obtedor.simulation.entities.steuerexport.jaxb;

public interface ISteuerStation {
    String getStationName();

    default boolean isPcxStation() {
        return true;
    }

    default int getFunctionPointNumber() {
        return 0;
    }
}
