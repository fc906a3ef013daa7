package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Cancels the pick order of a tub; the tub is the only attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-cancel")
public class AnnounceCancel implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "tub")
	protected String tub;

	public String getTub() {
		return tub;
	}

	public void setTub(String value) {
		this.tub = value;
	}
}
