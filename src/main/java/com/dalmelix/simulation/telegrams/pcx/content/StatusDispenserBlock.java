/*
 * Binds a dispenser block element to three string attributes using field access.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A dispenser (number) or a range of dispensers (from, to) in a pemat status.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "status-dispenser-block")
public class StatusDispenserBlock implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Nothing here makes number and the from and to pair exclusive, so a block may carry all three
	 * and readers decide which to use. The values stay text, so from and to are not compared as
	 * numbers.
	 */
	@XmlAttribute(name = "number")
	protected String number;
	@XmlAttribute(name = "from")
	protected String from;
	@XmlAttribute(name = "to")
	protected String to;

	public String getNumber() {
		return number;
	}

	public void setNumber(String value) {
		this.number = value;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String value) {
		this.from = value;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String value) {
		this.to = value;
	}
}
