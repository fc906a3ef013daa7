/*
 * Sorter run states, each with a fixed integer code: 0 stopped, 1 running below nominal speed, 2
 * running at nominal speed.
 */
package com.dalmelix.simulation.entities.pickingsorter;

public enum PickingSorterStatus {
    STOPPED(0), RUNNING_NOTNOMINALSPEED(1), RUNNING_NOMINALSPEED(2);

    private final int value;

    PickingSorterStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
