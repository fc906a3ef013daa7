/*
 * Contract for named stations; by default each reports isSdxpStation true and function point
 * number and position 0.
 */
package com.obtedor.simulation.entities.steuerexport.jaxb;

public interface ISdxpStation {
    String getStationName();

    default boolean isSdxpStation() {
        return true;
    }

    default int getFunctionPointNumber() {
        return 0;
    }

    default int getFunctionPointPosition() {
        return 0;
    }
}
