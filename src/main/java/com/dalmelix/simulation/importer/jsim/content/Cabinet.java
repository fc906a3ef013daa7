/*
 * Plain data holder for one cabinet element of an imported geometry, bound to XML by field access
 * so the binding library fills the fields directly. Each XML attribute maps to one field, and the
 * class holds no logic beyond getters and setters. Coordinates and sizes are kept as BigInteger,
 * rotation as a primitive double.
 */
package com.dalmelix.simulation.importer.jsim.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A cabinet of the JSim geometry, with the attributes that sensors and locations have.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cabinet")
public class Cabinet implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * length and nodeId are optional attributes, so they stay null when the element omits them;
	 * callers must check before unwrapping.
	 */
	@XmlAttribute(name = "length")
	protected BigInteger length;
	@XmlAttribute(name = "nodeId")
	protected BigInteger nodeId;
	@XmlAttribute(name = "type", required = true)
	protected String type;
	@XmlAttribute(name = "name", required = true)
	protected String name;
	/**
	 * BigInteger accepts a number of any size, so turning x, y or z into an int or long is left to
	 * the caller, and intValue silently keeps only the low 32 bits.
	 */
	@XmlAttribute(name = "x", required = true)
	protected BigInteger x;
	@XmlAttribute(name = "y", required = true)
	protected BigInteger y;
	@XmlAttribute(name = "z", required = true)
	protected BigInteger z;
	/**
	 * As a primitive, rotation is never null and reads 0.0 until it is set, unlike the BigInteger
	 * fields.
	 */
	@XmlAttribute(name = "rotation", required = true)
	protected double rotation;
	@XmlAttribute(name = "width", required = true)
	protected BigInteger width;

	public BigInteger getLength() {
		return length;
	}

	public void setLength(BigInteger value) {
		this.length = value;
	}

	public BigInteger getNodeId() {
		return nodeId;
	}

	public void setNodeId(BigInteger value) {
		this.nodeId = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public BigInteger getX() {
		return x;
	}

	public void setX(BigInteger value) {
		this.x = value;
	}

	public BigInteger getY() {
		return y;
	}

	public void setY(BigInteger value) {
		this.y = value;
	}

	public BigInteger getZ() {
		return z;
	}

	public void setZ(BigInteger value) {
		this.z = value;
	}

	public double getRotation() {
		return rotation;
	}

	public void setRotation(double value) {
		this.rotation = value;
	}

	public BigInteger getWidth() {
		return width;
	}

	public void setWidth(BigInteger value) {
		this.width = value;
	}

}
