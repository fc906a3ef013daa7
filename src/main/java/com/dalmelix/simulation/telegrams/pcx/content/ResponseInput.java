/*
 * Maps the "response-input" XML type: three attributes bind directly to fields, with state and
 * error typed as ResponseState and ResponseError rather than kept as plain strings.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-input")
public class ResponseInput implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Each attribute that is absent from the XML leaves its field null, so any of the three
	 * getters may return null after unmarshalling.
	 */
	@XmlAttribute(name = "device")
	protected String device;
	
	@XmlAttribute(name = "state")
	protected ResponseState state;
	
	@XmlAttribute(name = "error")
	protected ResponseError error;
	
	public String getDevice() {
		return device;
	}

	public void setDevice(String value) {
		this.device = value;
	} 

	public ResponseState getState() {
		return state;
	}

	public void setState(ResponseState value) {
		this.state = value;
	}

	public ResponseError getError() {
		return error;
	}

	public void setError(ResponseError value) {
		this.error = value;
	}
	
}
