/*
 * Binds the twelve capability names used in the XML to enum constants, so a capability attribute
 * is always read and written as one of these fixed strings. value() returns a constant's string,
 * and fromValue() turns a string back into its constant.
 */
package com.dalmelix.simulation.telegrams.vmax.content;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "capabilityEnumeration", namespace = "http://ssi-schaefer.com/rowa-wwks2")
@XmlEnum
public enum CapabilityEnumeration {

    @XmlEnumValue("KeepAlive")
    KEEP_ALIVE("KeepAlive"),
    @XmlEnumValue("Status")
    STATUS("Status"),
    @XmlEnumValue("Input")
    INPUT("Input"),
    @XmlEnumValue("InitiateInput")
    INITIATE_INPUT("InitiateInput"),
    @XmlEnumValue("ArticleMaster")
    ARTICLE_MASTER("ArticleMaster"),
    @XmlEnumValue("StockDelivery")
    STOCK_DELIVERY("StockDelivery"),
    @XmlEnumValue("StockInfo")
    STOCK_INFO("StockInfo"),
    @XmlEnumValue("Output")
    OUTPUT("Output"),
    @XmlEnumValue("TaskInfo")
    TASK_INFO("TaskInfo"),
    @XmlEnumValue("TaskCancel")
    TASK_CANCEL("TaskCancel"),
    @XmlEnumValue("Configuration")
    CONFIGURATION("Configuration"),
    @XmlEnumValue("StockLocationInfo")
    STOCK_LOCATION_INFO("StockLocationInfo");
    private final String value;

    CapabilityEnumeration(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches exactly, so "keepAlive" or null throws an IllegalArgumentException carrying the
     * rejected text.
     */
    public static CapabilityEnumeration fromValue(String v) {
        for (CapabilityEnumeration c: CapabilityEnumeration.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
