/*
 * Lists dynamic buffer modes with numeric ids, maps an id back to its constant, and tells whether
 * an id is one of the test ids 2 to 6.
 */
package com.dalmelix.simulation.entities.translog;

import java.util.Arrays;
import java.util.List;

public enum OverheadDynamicBufferMode {
    P_OFF(0),
    P_ON(1),
    LOAD_BALANCE(2),
    STOCK_TAKING(3),
    ALL_EJECT(4),
    ALTERNATING(5),
    RANDOM(6),
    P_AUTO(7);

    private int modeId;
    private static List<Integer> testModes;

    static {
        testModes = Arrays.asList(2, 3, 4, 5, 6);
    }

    OverheadDynamicBufferMode(int id) {
        this.modeId = id;
    }

    public int getTestId() {
        return modeId;
    }

    /**
     * Searches values() in a linear scan. For example, getEnum(5) gives ALTERNATING and getEnum(9)
     * gives P_OFF.
     */
    public static OverheadDynamicBufferMode getEnum(int value) {
        for (OverheadDynamicBufferMode e : values()) {
            if (e.getTestId() == value) return e;
        }
        // unknown ids fall back to P_OFF
        return P_OFF;
    }

    /**
     * Works on raw ids: true for LOAD_BALANCE through RANDOM, false for P_OFF, P_ON and P_AUTO.
     */
    public static boolean isTestMode(int id) {
        return testModes.contains(id);
    }
}
