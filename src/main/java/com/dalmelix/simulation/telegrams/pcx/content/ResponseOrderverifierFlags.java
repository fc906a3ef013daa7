package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for response-orderverifier-flags complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="response-orderverifier-flags">
 * 	&lt;complexContent>
 * 		&lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * 			&lt;sequence>
 * 				&lt;element name="reading" minOccurs="0"/>
 * 				&lt;element name="missing" minOccurs="0"/>
 * 				&lt;element name="wrong" minOccurs="0"/>
 * 			&lt;/sequence>
 * 		&lt;/restriction>
 * 	&lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-orderverifier-flags", propOrder = {
    "reading", "missing", "wrong"
})
public class ResponseOrderverifierFlags implements Serializable {
	
    // Java serialization of this object also writes the three fields below, so any value set in
    // them must itself be serializable.
    private static final long serialVersionUID = 1L;
    
    // These fields have no annotation, so FIELD access binds each one as an element named after
    // the field. Renaming a field renames its element and requires the matching propOrder entry to
    // change too.
    ResponseReading reading;
    ResponseMissing missing; 
    ResponseWrong wrong; 
		
	/**
	 * Gets the value of the reading property.
	 * 
	 * possible object is {@link ResponseReading }
	 * 
	 */
	public ResponseReading getReading() {
		// Each getter returns null when its element was absent from the response.
		return reading;
	}

	/**
	 * Sets the value of the reading property.
	 * 
	 * allowed object is {@link ResponseReading }
	 * 
	 */
	public void setReading(ResponseReading value) {
		this.reading = value;
	}

	/**
	 * Gets the value of the missing property.
	 * 
	 * possible object is {@link ResponseMissing }
	 * 
	 */
	public ResponseMissing getMissing() {
		return missing;
	}

	/**
	 * Sets the value of the missing property.
	 * 
	 * allowed object is {@link ResponseMissing }
	 * 
	 */
	public void setMissing(ResponseMissing value) {
		this.missing = value;
	}

	/**
	 * Gets the value of the wrong property.
	 * 
	 * possible object is {@link ResponseWrong }
	 * 
	 */
	public ResponseWrong getWrong() {
		return wrong;
	}

	/**
	 * Sets the value of the wrong property.
	 * 
	 * allowed object is {@link ResponseWrong }
	 * 
	 */
	public void setWrong(ResponseWrong value) {
		this.wrong = value;
	}
	
}
