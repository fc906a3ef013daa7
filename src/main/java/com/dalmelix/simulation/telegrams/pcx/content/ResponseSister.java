/*
 * A JAXB type named response-sister with four attributes: number, error and key as text, and
 * pieces as a BigInteger. Getters and setters pass values through without validation, so each
 * field is null when its attribute is missing.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-sister")
public class ResponseSister implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@XmlAttribute(name = "number")
    protected String number;
    /**
     * With BigInteger, a piece count of any size parses. Nothing checks the sign, so negative
     * values are kept as given.
     */
    @XmlAttribute(name = "pieces")
    protected BigInteger pieces;
    @XmlAttribute(name = "error")
    protected String error;
    @XmlAttribute(name = "key")
    protected String key;

    public String getNumber() {
        return number;
    }

    public void setNumber(String value) {
        this.number = value;
    }

    public BigInteger getPieces() {
        return pieces;
    }

    public void setPieces(BigInteger value) {
        this.pieces = value;
    }

    public String getError() {
        return error;
    }

    public void setError(String value) {
        this.error = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
    }

}
