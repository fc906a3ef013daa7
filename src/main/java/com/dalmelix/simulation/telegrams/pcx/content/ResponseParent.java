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
 * Java class for response-parent complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="response-parent">
 * 	&lt;complexContent>
 * 		&lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * 			&lt;sequence>
 * 				&lt;element ref="{}sister" maxOccurs="unbounded" minOccurs="0" />
 * 			&lt;/sequence>
 * 			&lt;attribute name="number" type="{http://www.w3.org/2001/XMLSchema}string" />
 * 			&lt;attribute name="pieces" type="{http://www.w3.org/2001/XMLSchema}integer" />
 * 			&lt;attribute name="error" type="{http://www.w3.org/2001/XMLSchema}string" />
 * 			&lt;attribute name="key" type="{http://www.w3.org/2001/XMLSchema}string" />
 * 		&lt;/restriction>
 * 	&lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-parent", propOrder = {
		"sisters"
})
public class ResponseParent implements Serializable {

	private static final long serialVersionUID = 1L;
	// sister elements fill this list in document order. Callers modify it through getSisters(),
	// since there is no setter.
	@XmlElement(name = "sister")
	protected List<ResponseSister> sisters;
	// number is kept as text, so its exact characters are preserved rather than converted to a
	// numeric value.
	@XmlAttribute(name = "number")
	protected String number;
	// Unlike pieces on an order-verifier line, this is xs:integer bound to BigInteger: it cannot
	// overflow, and it is null when the attribute is missing.
	@XmlAttribute(name = "pieces")
	protected BigInteger pieces;
	@XmlAttribute(name = "error")
	protected String error;
	@XmlAttribute(name = "key")
	protected String key;

	/**
	 * Gets a list of sister elements.
	 * 
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object.
	 * 
	 * For example, to add a new item, do as follows:
	 * 
	 * getSisters().add(newItem);
	 * 
	 * 
	 * Objects of the following type(s) are allowed in the list
	 * {@link ResponseSister }
	 * 
	 */
	public List<ResponseSister> getSisters() {
		// Never returns null. The list created here persists, so elements added to the returned
		// list are marshalled with this parent.
		if (sisters == null) {
			sisters = new ArrayList<ResponseSister>();
		}
		return this.sisters;
	}

	/**
	 * Gets the value of the number property.
	 * 
	 * possible object is {@link String }
	 * 
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * 
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 */
	public void setNumber(String value) {
		this.number = value;
	}

	/**
	 * 
	 * 
	 * possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getPieces() {
		return pieces;
	}

	/**
	 * Sets the value of the pieces property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 */
	public void setPieces(BigInteger value) {
		this.pieces = value;
	}

	/**
	 * Gets the value of the error property.
	 * 
	 * possible object is {@link String }
	 * 
	 */
	public String getError() {
		return error;
	}

	/**
	 * Sets the value of the error property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 */
	public void setError(String value) {
		this.error = value;
	}

	/**
	 * Gets the value of the key property.
	 * 
	 * possible object is {@link String }
	 * 
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Sets the value of the key property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 */
	public void setKey(String value) {
		this.key = value;
	}
}
