/*
 * Binds a keep-alive message that carries only a required Id and numeric Source and Destination
 * attributes, with no child elements.
 */
package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "keepAliveType", namespace = "http://ssi-schaefer.com/rowa-wwks2")
public class KeepAliveType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "Id", required = true)
    protected String id;
    /**
     * Source and Destination are primitive longs: an unset value reads and marshals as 0, and long
     * rather than int holds unsignedInt values up to 4294967295.
     */
    @XmlAttribute(name = "Source", required = true)
    @XmlSchemaType(name = "unsignedInt")
    protected long source;
    @XmlAttribute(name = "Destination", required = true)
    @XmlSchemaType(name = "unsignedInt")
    protected long destination;

    public KeepAliveType() {

    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public long getSource() {
        return source;
    }

    public void setSource(long value) {
        this.source = value;
    }

    public long getDestination() {
        return destination;
    }

    public void setDestination(long value) {
        this.destination = value;
    }

}
