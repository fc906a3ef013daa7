/*
 * Holds the single device attribute of one input entry listed by RequestListenIo. JAXB binds the
 * field directly, and a missing attribute leaves it null.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "request-input")
public class RequestInput
		implements
			Serializable
{
	
	private static final long serialVersionUID = 1L;
	
	@XmlAttribute(name = "device")
	protected String	device;
	
	public String getDevice() {
		
		return device;
	}
	
	public void setDevice(final String value) {
		
		this.device = value;
	}

}
