/*
 * Lists the completion states an output message can report, each paired with the text used in its
 * XML Status attribute; value and fromValue convert in each direction.
 */
package com.dalmelix.simulation.telegrams.vmax.content;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "outputMessageStatusEnumeration", namespace = "http://ssi-schaefer.com/rowa-wwks2")
@XmlEnum
public enum OutputMessageStatusEnumeration {

    @XmlEnumValue("Completed")
    COMPLETED("Completed"),
    @XmlEnumValue("Incomplete")
    INCOMPLETE("Incomplete"),
    @XmlEnumValue("Aborted")
    ABORTED("Aborted");

    private final String value;

    OutputMessageStatusEnumeration(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive exact lookup over the three constants, so "completed", other text or null
     * throws IllegalArgumentException with that text.
     */
    public static OutputMessageStatusEnumeration fromValue(String v) {
        for (OutputMessageStatusEnumeration c : OutputMessageStatusEnumeration.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
