package com.dalmelix.simulation.telegrams.vmax.content;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for senderTypeEnumeration.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="senderTypeEnumeration">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="IMS"/>
 *     &lt;enumeration value="Robot"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "senderTypeEnumeration", namespace = "http://ssi-schaefer.com/rowa-wwks2")
@XmlEnum
public enum SenderTypeEnumeration {

    IMS("IMS"),
    @XmlEnumValue("Robot")
    ROBOT("Robot");
    private final String value;

    SenderTypeEnumeration(String v) {
        value = v;
    }

    /**
     * Returns the XML text, which for ROBOT is "Robot" rather than name().
     */
    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match on the XML text. "Ims", an unknown text or null throws
     * IllegalArgumentException.
     */
    public static SenderTypeEnumeration fromValue(String v) {
        for (SenderTypeEnumeration c: SenderTypeEnumeration.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
