/*
 * A JAXB type named response-reader that carries three text attributes (at, slot and reason)
 * through plain getters and setters. A missing attribute leaves its field null when the XML is
 * read.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-reader")
public class ResponseReader implements Serializable{

	private static final long serialVersionUID = 1L;
	
	 @XmlAttribute(name = "at")
	 protected String at;
	 /**
	  * Stored as a String, so any text is accepted and no numeric range is enforced.
	  */
	 @XmlAttribute(name = "slot")
	 protected String slot;
	 @XmlAttribute(name = "reason")
	 protected String reason;

	    public String getAt() {
	        return at;
	    }

	    public void setAt(String value) {
	        this.at = value;
	    }

	    public String getSlot() {
	        return slot;
	    }

	    public void setSlot(String value) {
	        this.slot = value;
	    }

	    public String getReason() {
	        return reason;
	    }

	    public void setReason(String value) {
	        this.reason = value;
	    }

}
