/*
 * Maps the two availability strings used in the XML to enum constants for JAXB binding; value()
 * gives a constant's string and fromValue() finds the constant whose string matches exactly.
 */
package com.dalmelix.simulation.telegrams.vmax.content;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "availabilityEnumeration", namespace = "http://ssi-schaefer.com/rowa-wwks2")
@XmlEnum
public enum AvailabilityEnumeration {
    @XmlEnumValue("Available")
    AVAILABLE("Available"),
    @XmlEnumValue("NotAvailable")
    NOT_AVAILABLE("NotAvailable");
    private final String value;

    AvailabilityEnumeration(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans values() in order and matches case-sensitively, so "available" or null throws
     * IllegalArgumentException instead of returning null.
     */
    public static AvailabilityEnumeration fromValue(String v) {
        for (AvailabilityEnumeration c: AvailabilityEnumeration.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
