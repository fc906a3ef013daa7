/*
 * Maps the "response-lc-line" XML type: seven string attributes bind to fields, and a nested enum
 * lists error codes, each paired with its lowercase text.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-lc-line")
public class ResponseLcLine implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	@XmlAttribute(name = "id")
	protected String id;
	
	@XmlAttribute(name = "nr")
	protected String nr;
	
	@XmlAttribute(name = "addr")
	protected String addr;
	
	@XmlAttribute(name = "display")
	protected String display;
	
	/**
	 * The error attribute is a plain String, and nothing in this class converts it to or from
	 * PCXErrorCode.
	 */
	@XmlAttribute(name = "error")
	protected String error;
	
	@XmlAttribute(name = "nr2")
	protected String nr2;
	
	@XmlAttribute(name = "addr2")
	protected String addr2;
	
	/**
	 * Each constant stores its lowercase text; for example, OK yields "ok" from toString.
	 */
	public enum PCXErrorCode{
		OK("ok"),
		INACTIVE("inactive"),
		CHANGED("changed"),
		BLANK("blank"),
		RESET("reset"),
		INDEX("index"),
		UNKNOWN("unknown"),
		INVALID("invalid"),
		DISPLAY("display"),
		LED("led"),
		BUTTON("button"),
		REPLENISH("replenish"),
		ABORTED("aborted"),
		CANCEL("cancel"),
		/**
		 * A trailing comma before the semicolon is legal Java and adds no constant.
		 */
		BAD("bad"),;
	
		private final String text;
		
		private PCXErrorCode(String text) {
	        this.text = text;
	    }
		
		/**
		 * Overriding toString changes string output only. name() and valueOf still use the
		 * uppercase constant names, so valueOf("ok") throws IllegalArgumentException.
		 */
		@Override
	    public String toString() {
	        return text;
	    }
	}

	
	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}
	
	public String getNr() {
		return nr;
	}

	public void setNr(String value) {
		this.nr = value;
	}

	/**
	 * The accessor name differs from the XML: this returns the "addr" attribute, and getAddress2
	 * returns "addr2".
	 */
	public String getAddress() {
		return addr;
	}

	public void setAddress(String value) {
		this.addr = value;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String value) {
		this.display = value;
	}

	public String getError() {
		return error;
	}

	public void setError(String value) {
		this.error = value;
	}

	public String getNr2() {
		return nr2;
	}

	public void setNr2(String value) {
		this.nr2 = value;
	}

	public String getAddress2() {
		return addr2;
	}

	public void setAddress2(String value) {
		this.addr2 = value;
	}
	
}
