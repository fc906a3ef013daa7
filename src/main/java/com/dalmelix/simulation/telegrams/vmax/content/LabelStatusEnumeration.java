/*
 * Lists the label states an output pack can report, each tied to the text used in its XML
 * LabelStatus attribute; value and fromValue convert between constant and text.
 */
package com.dalmelix.simulation.telegrams.vmax.content;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "labelStatusEnumeration", namespace = "http://ssi-schaefer.com/rowa-wwks2")
@XmlEnum
public enum LabelStatusEnumeration {

    @XmlEnumValue("Labelled")
    LABELLED("Labelled"),
    @XmlEnumValue("NotLabelled")
    NOT_LABELLED("NotLabelled"),
    @XmlEnumValue("LabelError")
    LABEL_ERROR("LabelError");

    private final String value;

    LabelStatusEnumeration(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match over the three constants, so "labelled", unknown text or null
     * throws IllegalArgumentException.
     */
    public static LabelStatusEnumeration fromValue(String v) {
        for (LabelStatusEnumeration c : LabelStatusEnumeration.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
