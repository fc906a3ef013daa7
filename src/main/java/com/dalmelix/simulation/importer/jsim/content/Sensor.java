package com.dalmelix.simulation.importer.jsim.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for sensor complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="sensor">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="length" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="nodeId" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="x" use="required" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="y" use="required" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="z" use="required" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="rotation" use="required" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="width" use="required" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sensor")
public class Sensor implements Serializable {

	/**
	 * Changing this value makes previously serialized Sensor instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * With FIELD access, JAXB writes these fields directly, so the setters are not called during
	 * unmarshalling.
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
	 * xsd:integer is unbounded, so coordinates are held as BigInteger rather than int. Callers
	 * that narrow them to int must handle out-of-range values themselves.
	 */
	@XmlAttribute(name = "x", required = true)
	protected BigInteger x;
	@XmlAttribute(name = "y", required = true)
	protected BigInteger y;
	@XmlAttribute(name = "z", required = true)
	protected BigInteger z;
	/**
	 * A primitive double has no null state, so a missing rotation attribute reads as 0.0. That
	 * cannot be told apart from an explicit rotation of zero.
	 */
	@XmlAttribute(name = "rotation", required = true)
	protected double rotation;
	/**
	 * Width is a required BigInteger like x, y and z, while length is optional and may be null.
	 */
	@XmlAttribute(name = "width", required = true)
	protected BigInteger width;

	/**
	 * Gets the value of the length property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getLength() {
		return length;
	}

	/**
	 * Sets the value of the length property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setLength(BigInteger value) {
		this.length = value;
	}

	/**
	 * Gets the value of the nodeId property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getNodeId() {
		return nodeId;
	}

	/**
	 * Sets the value of the nodeId property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setNodeId(BigInteger value) {
		this.nodeId = value;
	}

	/**
	 * Gets the value of the type property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setType(String value) {
		this.type = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the x property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getX() {
		return x;
	}

	/**
	 * Sets the value of the x property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setX(BigInteger value) {
		this.x = value;
	}

	/**
	 * Gets the value of the y property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getY() {
		return y;
	}

	/**
	 * Sets the value of the y property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setY(BigInteger value) {
		this.y = value;
	}

	/**
	 * Gets the value of the z property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getZ() {
		return z;
	}

	/**
	 * Sets the value of the z property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setZ(BigInteger value) {
		this.z = value;
	}

	/**
	 * Gets the value of the rotation property.
	 * 
	 */
	public double getRotation() {
		return rotation;
	}

	/**
	 * Sets the value of the rotation property.
	 * 
	 */
	public void setRotation(double value) {
		this.rotation = value;
	}

	/**
	 * Gets the value of the width property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getWidth() {
		return width;
	}

	/**
	 * Sets the value of the width property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setWidth(BigInteger value) {
		this.width = value;
	}

}
