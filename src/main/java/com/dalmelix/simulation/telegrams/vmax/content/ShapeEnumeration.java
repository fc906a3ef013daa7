package com.dalmelix.simulation.telegrams.vmax.content;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for shapeEnumeration.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="shapeEnumeration">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Cuboid"/>
 *     &lt;enumeration value="Cylinder"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "shapeEnumeration", namespace = "http://ssi-schaefer.com/rowa-wwks2")
@XmlEnum
public enum ShapeEnumeration {

    @XmlEnumValue("Cuboid")
    CUBOID("Cuboid"),
    @XmlEnumValue("Cylinder")
    CYLINDER("Cylinder");
    private final String value;

    ShapeEnumeration(String v) {
        value = v;
    }

    /**
     * Returns the XML text, such as "Cuboid", which differs from name(), such as "CUBOID".
     */
    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match on the XML text. "cylinder", an unknown text or null throws
     * IllegalArgumentException.
     */
    public static ShapeEnumeration fromValue(String v) {
        for (ShapeEnumeration c: ShapeEnumeration.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
