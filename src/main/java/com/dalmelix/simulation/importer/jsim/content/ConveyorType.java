/*
 * Lists the conveyor kinds a geometry attribute may name. Each constant's name is also its XML
 * text.
 */
package com.dalmelix.simulation.importer.jsim.content;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "conveyorType")
@XmlEnum
public enum ConveyorType {

    UNKNOWN,
    BIN,
    PAL;

    public String value() {
        return name();
    }

    /**
     * Throws IllegalArgumentException for any text other than UNKNOWN, BIN or PAL, and
     * NullPointerException for null.
     */
    public static ConveyorType fromValue(String v) {
        return valueOf(v);
    }

}
