/*
 * Maps one line entry to five String attributes through JAXB field access. Count, from and to are
 * text too, so callers must parse them into numbers. Nothing here enforces which group of
 * attributes is filled; callers check which fields are non-null.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One entry of a line-controller line: gadget address and type, or a count of gadgets with an address range.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "lc-line-entry")
public class LcLineEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "addr")
	protected String addr;
	@XmlAttribute(name = "type")
	protected String type;
	@XmlAttribute(name = "count")
	protected String count;
	@XmlAttribute(name = "from")
	protected String from;
	@XmlAttribute(name = "to")
	protected String to;

	public String getAddr() {
		return addr;
	}

	public void setAddr(String value) {
		this.addr = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String value) {
		this.count = value;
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
