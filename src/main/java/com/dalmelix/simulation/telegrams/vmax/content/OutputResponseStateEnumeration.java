package com.dalmelix.simulation.telegrams.vmax.content;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for outputResponseStateEnumeration.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="outputResponseStateEnumeration">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Queued"/>
 *     &lt;enumeration value="Rejected"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "outputResponseStateEnumeration", namespace = "http://ssi-schaefer.com/rowa-wwks2")
@XmlEnum
public enum OutputResponseStateEnumeration {

    @XmlEnumValue("Queued")
    QUEUED("Queued"),
    @XmlEnumValue("Rejected")
    REJECTED("Rejected");
    private final String value;

    OutputResponseStateEnumeration(String v) {
        value = v;
    }

    /**
     * Returns the XML text, such as "Queued", which differs from name(), such as "QUEUED".
     */
    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match on the XML text. "queued", an unknown text or null throws
     * IllegalArgumentException.
     */
    public static OutputResponseStateEnumeration fromValue(String v) {
        for (OutputResponseStateEnumeration c: OutputResponseStateEnumeration.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
