/*
 * JAXB binding for a sister element. It holds a single optional number attribute.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-sister")
public class AnnounceSister
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    /**
     * Kept as text exactly as read and null when the XML omits it.
     */
    @XmlAttribute(name = "number")
    protected String number;

    
    public String getNumber() {
        return number;
    }

    
    public void setNumber(String value) {
        this.number = value;
    }

}
