/*
 * A JAXB type named response-ptt-query whose four values all travel as XML attributes: box, from
 * and at as text, and orientation as an integer. Plain getters and setters read and write the
 * fields without checks.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-ptt-query")
public class ResponsePttQuery implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@XmlAttribute(name = "box")
    protected String box;
    @XmlAttribute(name = "from")
    protected String from;
    @XmlAttribute(name = "at")
    protected String at;
    /**
     * BigInteger accepts integer text of any size without overflow. When the attribute is absent
     * the field stays null, so callers must check for null before doing arithmetic.
     */
    @XmlAttribute(name = "orientation")
    protected BigInteger orientation;

    public String getBox() {
        return box;
    }

    public void setBox(String value) {
        this.box = value;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String value) {
        this.from = value;
    }

    public String getAt() {
        return at;
    }

    public void setAt(String value) {
        this.at = value;
    }

    public BigInteger getOrientation() {
        return orientation;
    }

    public void setOrientation(BigInteger value) {
        this.orientation = value;
    }

}
