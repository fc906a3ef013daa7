/*
 * Binds a pickstart element: an optional operations child plus four attributes. type and
 * orientation are parsed as integers, while tub and location stay text. Field access means the XML
 * comes from the fields, and the accessors only serve Java code.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Reports that picking started for a tub, with the operations to do.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-pickstart", propOrder = {"operations"})
public class ResponsePickstart implements Serializable {

	private static final long serialVersionUID = 1L;

	// The only child element and the sole entry in propOrder; when it is null it is left out on
	// marshal, and the getter returns null, not an empty holder.
	protected ResponseOperations operations;
	// BigInteger gives an unbounded integer range; a missing type attribute leaves null, not zero.
	@XmlAttribute(name = "type")
	protected BigInteger type;
	@XmlAttribute(name = "tub")
	protected String tub;
	@XmlAttribute(name = "orientation")
	protected BigInteger orientation;
	@XmlAttribute(name = "location")
	protected String location;

	public ResponseOperations getOperations() {
		return operations;
	}

	public void setOperations(ResponseOperations value) {
		this.operations = value;
	}

	public BigInteger getType() {
		return type;
	}

	public void setType(BigInteger value) {
		this.type = value;
	}

	public String getTub() {
		return tub;
	}

	public void setTub(String value) {
		this.tub = value;
	}

	public BigInteger getOrientation() {
		return orientation;
	}

	public void setOrientation(BigInteger value) {
		this.orientation = value;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String value) {
		this.location = value;
	}
}
