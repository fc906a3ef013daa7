/*
 * Lists the handling outcomes an input response can report for a pack, each constant paired with
 * the exact text read from or written to the XML attribute; value and fromValue convert between
 * the constant and that text.
 */
package com.dalmelix.simulation.telegrams.vmax.content;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "inputResponseHandlingEnumeration", namespace = "http://ssi-schaefer.com/rowa-wwks2")
@XmlEnum
public enum InputResponseHandlingEnumeration {

    @XmlEnumValue("Allowed")
    ALLOWED("Allowed"),
    @XmlEnumValue("AllowedForFridge")
    ALLOWED_FOR_FRIDGE("AllowedForFridge"),
    @XmlEnumValue("Rejected")
    REJECTED("Rejected"),
    @XmlEnumValue("RejectedNoExpiryDate")
    REJECTED_NO_EXPIRY_DATE("RejectedNoExpiryDate"),
    @XmlEnumValue("RejectedNoPickingIndicator")
    REJECTED_NO_PICKING_INDICATOR("RejectedNoPickingIndicator"),
    @XmlEnumValue("RejectedNoBatchNumber")
    REJECTED_NO_BATCH_NUMBER("RejectedNoBatchNumber"),
    @XmlEnumValue("RejectedNoStockLocation")
    REJECTED_NO_STOCK_LOCATION("RejectedNoStockLocation"),
    @XmlEnumValue("RejectedInvalidStockLocation")
    REJECTED_INVALID_STOCK_LOCATION("RejectedInvalidStockLocation");
    private final String value;

    InputResponseHandlingEnumeration(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants in declaration order with a case-sensitive equals, so "allowed" or any
     * unknown text throws IllegalArgumentException carrying that text, and a null argument matches
     * nothing and throws as well.
     */
    public static InputResponseHandlingEnumeration fromValue(String v) {
        for (InputResponseHandlingEnumeration c: InputResponseHandlingEnumeration.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
