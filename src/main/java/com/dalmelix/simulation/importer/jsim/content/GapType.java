/*
 * Names the two gap directions a gap element may carry. Each constant name is also its XML text.
 */
package com.dalmelix.simulation.importer.jsim.content;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "gapType")
@XmlEnum
public enum GapType {

    BACKWARD,
    FORWARD;

    public String value() {
        return name();
    }

    /**
     * The match is case-sensitive, so forward or any other text makes valueOf throw
     * IllegalArgumentException.
     */
    public static GapType fromValue(String v) {
        return valueOf(v);
    }

}
