/*
 * Binds a station element: three optional child elements written in the order flags, scale, size,
 * plus six string attributes. The attribute values stay text, so an order or box identifier is
 * never parsed or normalised. Any part left null is left out on marshal.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Station response for a box: where it came from, where it is and where it goes, with flags, scale and size.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-station", propOrder = {"flags", "scale", "size"})
public class ResponseStation implements Serializable {

	private static final long serialVersionUID = 1L;

	// The nested ResponseFlags is null when the telegram had no flags element, so check it before
	// reading any flag.
	protected ResponseFlags flags;
	protected ResponseScale scale;
	protected ResponseSize size;
	@XmlAttribute(name = "from")
	protected String from;
	@XmlAttribute(name = "to")
	protected String to;
	@XmlAttribute(name = "at")
	protected String at;
	@XmlAttribute(name = "box")
	protected String box;
	@XmlAttribute(name = "order")
	protected String order;
	// type is a string here, unlike the BigInteger type of a pickstart, so its text comes back
	// exactly as it was sent.
	@XmlAttribute(name = "type")
	protected String type;

	public ResponseFlags getFlags() {
		return flags;
	}

	public void setFlags(ResponseFlags value) {
		this.flags = value;
	}

	public ResponseScale getScale() {
		return scale;
	}

	public void setScale(ResponseScale value) {
		this.scale = value;
	}

	public ResponseSize getSize() {
		return size;
	}

	public void setSize(ResponseSize value) {
		this.size = value;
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

	public String getAt() {
		return at;
	}

	public void setAt(String value) {
		this.at = value;
	}

	public String getBox() {
		return box;
	}

	public void setBox(String value) {
		this.box = value;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String value) {
		this.order = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}
}
