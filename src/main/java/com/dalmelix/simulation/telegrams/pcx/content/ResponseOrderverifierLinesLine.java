package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for response-orderverifier-Lines-line complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="response-orderverifier-Lines-line">
 * 	&lt;complexContent>
 * 		&lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * 			&lt;sequence>
 * 
 * 			&lt;/sequence>
 * 			&lt;attribute name="key" type="{http://www.w3.org/2001/XMLSchema}string" />
 * 			&lt;attribute name="pieces" type="{http://www.w3.org/2001/XMLSchema}string" />
 * 			&lt;attribute name="error" type="{http://www.w3.org/2001/XMLSchema}string" />
 * 		&lt;/restriction>
 * 	&lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-orderverifier-Lines-line") 
public class ResponseOrderverifierLinesLine implements Serializable
{

    private static final long serialVersionUID = 1L;
    /**
     * All three attributes are bound as strings, so pieces is not parsed as a number here. Text
     * passes through unchanged, and absent attributes stay null.
     */
    @XmlAttribute(name = "key")
    protected String key;
    @XmlAttribute(name = "pieces")
    protected String pieces;
    @XmlAttribute(name = "error")
    protected String error;

    /**
     * Gets the value of the key property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getKey() {
        return key;
    }

    /**
     * Sets the value of the key property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setKey(final String value) {
        key = value;
    }

    /**
     * Gets the value of the pieces property.
     * 
     */
    public String getPieces() {
        return pieces;
    }

    /**
     * Sets the value of the pieces property.
     *
     */
    public void setPieces(final String value) {
        pieces = value;
    }

    /**
     * Gets the value of the error property.
     * 
     */
    public String getERROR() {
        return error;
    }

    /**
     * Sets the value of the error property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setERROR(final String value) {
        error = value;
    }

}
