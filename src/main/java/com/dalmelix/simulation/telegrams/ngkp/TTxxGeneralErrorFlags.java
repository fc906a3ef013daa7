/*
 * Enumerates named error flags, each tied to one bit (0 to 7) in one of two groups, and lets
 * callers fetch the flags of either group.
 */
package com.dalmelix.simulation.telegrams.ngkp;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

public enum TTxxGeneralErrorFlags {
    /**
     * Groups 1 and 2 each use bits 0 to 7 exactly once; the three entries described as "-" fill
     * bits 2 to 4 of group 2.
     */
    CONTOUR_ERROR_FRONT("Front",1, 0),
    CONTOUR_ERROR_BEHIND("Behind", 1, 1),
    CONTOUR_ERROR_LEFT("Left", 1,2),
    CONTOUR_ERROR_RIGHT("Right", 1, 3),
    CONTOUR_ERROR_TOP("Top", 1,4),
    CONTOUR_ERROR_CLEARANCE_WOOD("Clearance",1, 5),
    CONTOUR_ERROR_WOOD_GAP("Gap",1, 6),
    CONTOUR_ERROR_OVERLOADED("Overweight",1, 7),
    SCANNER_ERROR_1("Scanner 1",2, 0),
    SCANNER_ERROR_2("Scanner 2",2, 1),
    CONTOUR_ERROR_UNUSED1("-",2, 2),
    CONTOUR_ERROR_UNUSED2("-",2, 3),
    CONTOUR_ERROR_UNUSED3("-",2, 4),
    CONTOUR_ERROR_FLAPS("Flaps",2,5),
    UNEXPECTED_EMPTY("Empty",2,6),
    UNEXPECTED_NOT_EMPTY("Not empty",2,7);

    private String desc;
    private int group;
    private int bit;

    TTxxGeneralErrorFlags(String desc, int group, int bit) {
        this.desc = desc;
        this.group = group;
        this.bit = bit;
    }

    public String getDesc() {
        return desc;
    }

    public int getGroup() {
        return group;
    }

    public int getBit() {
        return bit;
    }


    /**
     * Filters all constants by group and returns them in declaration order, which here is also
     * ascending bit order; getErrorFlags2 does the same for group 2.
     */
    public static Collection<TTxxGeneralErrorFlags> getErrorFlags1() {
        return Arrays.asList(TTxxGeneralErrorFlags.values()).stream().filter(e -> e.getGroup() == 1).collect(Collectors.toList());
    }

    public static Collection<TTxxGeneralErrorFlags> getErrorFlags2() {
        return Arrays.asList(TTxxGeneralErrorFlags.values()).stream().filter(e -> e.getGroup() == 2).collect(Collectors.toList());
    }
}
