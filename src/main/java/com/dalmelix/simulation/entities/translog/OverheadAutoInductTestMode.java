package com.dalmelix.simulation.entities.translog;

/**
 * Auto induct test modes.
 */
public enum OverheadAutoInductTestMode {

    /** Disabled */
    DISABLED(0),
    /** Component */
    COMPONENT(1),
    /** All induct */
    ALL_INDUCT(2),
    /** All error */
    ALL_ERROR(3),
    /** Alternating */
    ALTERNATING(4);

    /**
     * Id used to select and report the mode, 0 to 4 as declared.
     */
    private int testId;

    /**
     * Creates type with given id.
     * @param id type identifier
     */
    private OverheadAutoInductTestMode(int id) {
        this.testId = id;
    }

    /**
     * @return auto induct test mode id.
     */
    public int getTestId() {
        return testId;
    }

    /**
     * @param value the auto induct test mode id
     * @return enum value for given id
     */
    public static OverheadAutoInductTestMode getEnum(int value) {
        // Ids are matched linearly. An unknown id falls back to DISABLED instead of failing.
        for (OverheadAutoInductTestMode e : values()) {
            if (e.getTestId() == value) {
                return e;
            }
        }
        return DISABLED;
    }
}
