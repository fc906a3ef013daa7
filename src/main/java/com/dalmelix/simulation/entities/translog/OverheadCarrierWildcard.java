package com.dalmelix.simulation.entities.translog;

/*
 *
 * This enum represents wildcards that are accepted by the simulation as carrierId
 * in some of the telegrams.
 */
public enum OverheadCarrierWildcard {

    /**
     * Ids are compared against numeric carrier ids, and 0 means DELETE. Every id must stay unique,
     * because lookups return the first match.
     */
    CARRIER_WILDCARD_DELETE(0),
    CARRIER_WILDCARD_RANDOM(999990),
    CARRIER_WILDCARD_ALL(999991),
    CARRIER_WILDCARD_EVEN(999992),
    CARRIER_WILDCARD_ODD(999993),
    CARRIER_WILDCARD_TOO_LONG(999994),
    CARRIER_WILDCARD_TOO_CLOSE(999995),
    CARRIER_WILDCARD_BAD_READ(999997),
    CARRIER_WILDCARD_GOOD_READ(999998),
    CARRIER_WILDCARD_REQUEST(666666);

    private int wildcardId;

    private OverheadCarrierWildcard(int id) {
        this.wildcardId = id;
    }

    /**
     * Get wildcardId value.
     *
     * @return wildcardId
     */
    public int getWildcardId() {
        return wildcardId;
    }

    /**
     * Get enum for {@link OverheadCarrierWildcard} based on its actual integer value.
     *
     * @param value returns {@link OverheadCarrierWildcard} with integer value equals to value
     */
    public static OverheadCarrierWildcard getEnum(int value) {
        // This returns null for any id that is not a wildcard, so callers must handle ordinary
        // carrier ids.
        for (OverheadCarrierWildcard e : values()) {
            if (e.getWildcardId() == value) {
                return e;
            }
        }

        return null;
    }

    /**
     * Get enum correspondent to String parameter
     *
     * @param name String value of enum object
     *
     * @return {@link OverheadCarrierWildcard} with value equals to name
     */
    public static OverheadCarrierWildcard getWildcardByName(String name) {
        for (OverheadCarrierWildcard wildcard : OverheadCarrierWildcard.values()) {
            // This compares the constant name exactly, case included. A null or unknown name falls
            // back to CARRIER_WILDCARD_DELETE instead of null.
            if (wildcard.toString().equals(name)) {
                return wildcard;
            }
        }

        return OverheadCarrierWildcard.CARRIER_WILDCARD_DELETE;
    }

    /**
     * Get all wildcard values enum toString result.
     *
     * @return a String[] with the wildcard values
     */
    public static String[] stringValues() {
        // The array follows declaration order, the same order as values().
        String[] strings = new String[values().length];
        int index = 0;
        for (OverheadCarrierWildcard e : values()) {
            strings[index] = e.toString();
            index++;
        }

        return strings;
    }
}
