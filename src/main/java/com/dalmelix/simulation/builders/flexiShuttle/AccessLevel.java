package com.dalmelix.simulation.builders.flexiShuttle;

import java.io.Serializable;

/**
 * A numbered lift access level and the inclusive range of rack levels it covers.
 */
public class AccessLevel implements Serializable {
    private static final long serialVersionUID = 1L;
    protected int minLvl;     // Lowest level belonging to the access level
    protected int maxLvl;     // Highest level belonging to the access level
    protected int accessLvlNo; // Number of the lift access level (implicitly starts from 1, 2, 3;
                               // 2 means access level no. 2 regardless of the height)
    public AccessLevel() {}

    public AccessLevel(int accessLvlNo, int minLvl, int maxLvl) {
        this.minLvl = minLvl;
        this.maxLvl = maxLvl;
        this.accessLvlNo = accessLvlNo;
    }

    public int getMinLvl() {
        return minLvl;
    }

    public int getMaxLvl() {
        return maxLvl;
    }

    public int getAccessLvlNo() {
        return accessLvlNo;
    }

    /**
     * Same order as the constructor arguments, and the names must match the fields.
     */
    public static String[] getFieldNames() {
        return new String[] { "accessLvlNo", "minLvl", "maxLvl"};
    }
}
