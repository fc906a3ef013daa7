/*
 * A JAXB type named response-size that gives three dimensions (length, height and width) as
 * BigInteger attributes. Each getter returns null when its attribute was absent. Nothing checks
 * that the values are positive or consistent with one another.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-size")
public class ResponseSize implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Declared before height and width, but XML attribute order carries no meaning, so this field
	 * order does not affect parsing.
	 */
	@XmlAttribute(name = "length")
	protected BigInteger length;
    @XmlAttribute(name = "height")
    protected BigInteger height;
    @XmlAttribute(name = "width")
    protected BigInteger width;

    public BigInteger getLength() {
        return length;
    }

    public void setLength(BigInteger value) {
        this.length = value;
    }

    public BigInteger getHeight() {
        return height;
    }

    public void setHeight(BigInteger value) {
        this.height = value;
    }

    public BigInteger getWidth() {
        return width;
    }

    public void setWidth(BigInteger value) {
        this.width = value;
    }

}
