/*
 * JAXB binding for a red-lamp element. Its only content is an action attribute, kept as text.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-red-lamp")
public class AnnounceRedLamp
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    /**
     * Optional. It stays null when the XML omits the action attribute, and nothing checks its
     * allowed values.
     */
    @XmlAttribute(name = "action")
    protected String action;

    public String getAction() {
        return action;
    }

    public void setAction(String value) {
        this.action = value;
    }

}
