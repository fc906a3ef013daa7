/*
 * Binds the "response-config" type: a list of dispenser children, each a ResponseConfigDispenser,
 * and a from attribute.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-config", propOrder = {"dispenser"})
public class ResponseConfig {

    protected List<ResponseConfigDispenser> dispenser;
    // from is marked required, but nothing in this class checks it, so setFrom can still store
    // null.
    @XmlAttribute(name = "from", required = true)
    protected String from;

    public List<ResponseConfigDispenser> getDispenser() {
        // The list is made on the first call, so an element without dispenser children yields an
        // empty list, never null.
        if (dispenser == null) {
            dispenser = new ArrayList<>();
        }
        return this.dispenser;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String value) {
        this.from = value;
    }

}
