package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for response-operations complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="response-operations">
 * 	&lt;complexContent>
 * 		&lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * 			&lt;sequence>
 * 				&lt;element name="op" type="{}response-op" maxOccurs="unbounded" />
 * 			&lt;/sequence>
 * 			&lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 * 			&lt;attribute name="compartment" type="{http://www.w3.org/2001/XMLSchema}integer" />
 * 			&lt;attribute name="remaining" type="{http://www.w3.org/2001/XMLSchema}integer" />
 * 			&lt;attribute name="desired" type="{http://www.w3.org/2001/XMLSchema}integer" />
 * 			&lt;attribute name="error" type="{http://www.w3.org/2001/XMLSchema}string" />
 * 			&lt;attribute name="source" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 * 		&lt;/restriction>
 * 	&lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-operations", propOrder = {
		"ops"
})
public class ResponseOperations implements Serializable {

	// Changing this value stops Java deserialization of instances written with the current one;
	// JAXB does not use it.
	private static final long serialVersionUID = 1L;
	// FIELD access makes JAXB read and write this field directly, bypassing getOps(). required
	// only shapes a generated schema; unmarshalling without a schema still accepts a response with
	// no op elements.
	@XmlElement(name = "op", required = true)
	protected List<ResponseOp> ops;
	@XmlAttribute(name = "name")
	protected String name;
	// xs:integer maps to BigInteger, so large values cannot overflow; the field stays null when
	// the attribute is absent.
	@XmlAttribute(name = "compartment")
	protected BigInteger compartment;
	@XmlAttribute(name = "remaining")
	protected BigInteger remaining;
	@XmlAttribute(name = "desired")
	protected BigInteger desired;
	@XmlAttribute(name = "error")
	protected String error;
	// This is a Boolean wrapper, not a primitive: it is null when the attribute is absent, and
	// unboxing isSource() to boolean then throws NullPointerException.
	@XmlAttribute(name = "source")
	protected Boolean source;

	/**
	 * 
	 * @return the live list of operations
	 */
	public List<ResponseOp> getOps() {
		// Never returns null. The empty list created here stays attached, so items added to the
		// returned list become part of this object.
		if (ops == null) {
			ops = new ArrayList<ResponseOp>();
		}
		return this.ops;
	}

	/**
	 * 
	 * Gets the value of the name property.
	 */
	public String getName() {
		return name;
	}

	/**
	 * 
	 * 
	 * @param value
	 *            allowed object is String
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * 
	 * Gets the value of the compartment property.
	 */
	public BigInteger getCompartment() {
		return compartment;
	}

	/**
	 * 
	 * @param value
	 *            allowed object is BigInteger
	 */
	public void setCompartment(BigInteger value) {
		this.compartment = value;
	}

	/**
	 * 
	 * @return the value of the remaining property
	 */
	public BigInteger getRemaining() {
		return remaining;
	}

	/**
	 * 
	 * @param value
	 *            allowed object is BigInteger
	 */
	public void setRemaining(BigInteger value) {
		this.remaining = value;
	}

	/**
	 * 
	 * Gets the value of the desired property.
	 */
	public BigInteger getDesired() {
		return desired;
	}

	/**
	 * 
	 * @param value
	 *            allowed object is BigInteger
	 */
	public void setDesired(BigInteger value) {
		this.desired = value;
	}

	/**
	 * 
	 * Gets the value of the error property.
	 */
	public String getError() {
		return error;
	}

	/**
	 * 
	 * @param value
	 *            allowed object is String
	 */
	public void setError(String value) {
		this.error = value;
	}

	/**
	 * 
	 * Gets the value of the source property.
	 */
	public Boolean isSource() {
		return source;
	}

	/**
	 * 
	 * @param value
	 *            allowed object is Boolean
	 */
	public void setSource(Boolean value) {
		this.source = value;
	}

}
