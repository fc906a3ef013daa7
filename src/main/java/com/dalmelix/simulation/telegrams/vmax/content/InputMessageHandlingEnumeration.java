/*
 * Turns the handling result string of an input message into one of two constants for JAXB binding,
 * Completed or Aborted; value() and fromValue() convert between a constant and its string.
 */
package com.dalmelix.simulation.telegrams.vmax.content;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "inputMessageHandlingEnumeration", namespace = "http://ssi-schaefer.com/rowa-wwks2")
@XmlEnum
public enum InputMessageHandlingEnumeration {
    @XmlEnumValue("Completed")
    COMPLETED("Completed"),
    @XmlEnumValue("Aborted")
    ABORTED("Aborted");
    private final String value;

    InputMessageHandlingEnumeration(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * For example, fromValue("Aborted") returns ABORTED; any other text, including null, throws
     * IllegalArgumentException.
     */
    public static InputMessageHandlingEnumeration fromValue(String v) {
        for (InputMessageHandlingEnumeration c: InputMessageHandlingEnumeration.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
