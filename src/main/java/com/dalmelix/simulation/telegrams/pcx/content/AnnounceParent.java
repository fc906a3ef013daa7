/*
 * JAXB binding for a parent element. It has an optional number attribute and exactly one sister
 * child element, which the schema requires.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-parent", propOrder = {
    "sister"
})
public class AnnounceParent
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    // Required only in the generated schema. Unmarshalling XML that has no sister element without
    // validation leaves this null, so readers should check it.
    @XmlElement(required = true)
    protected AnnounceSister sister;
    // Optional text attribute, null when absent. It is independent of the sister's own number
    // attribute.
    @XmlAttribute(name = "number")
    protected String number;

    public AnnounceSister getSister() {
        return sister;
    }

    public void setSister(AnnounceSister value) {
        this.sister = value;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String value) {
        this.number = value;
    }

}
