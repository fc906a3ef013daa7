package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for response-orderverifier-products-product complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="response-orderverifier-products-product">
 * 	&lt;complexContent>
 * 		&lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * 			&lt;sequence>
 * 				&lt;element ref="{}barcode" maxOccurs="unbounded" minOccurs="0" />
 * 			&lt;/sequence>
 * 			&lt;attribute name="key" type="{http://www.w3.org/2001/XMLSchema}string" />
 * 			&lt;attribute name="error" type="{http://www.w3.org/2001/XMLSchema}string" />
 * 			&lt;attribute name="id" type="{http://www.w3.org/2001/XMLSchema}string" />
 * 			&lt;attribute name="maybe" type="{http://www.w3.org/2001/XMLSchema}string" />
 * 			&lt;attribute name="code" type="{http://www.w3.org/2001/XMLSchema}string" />
 * 			&lt;attribute name="code2" type="{http://www.w3.org/2001/XMLSchema}string" />
 * 		&lt;/restriction>
 * 	&lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-orderverifier-products-product")
public class ResponseOrderverifierProductsProduct implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * All six attributes bind as strings and are null when absent. key, id, code, code2 and maybe
	 * are independent, and this class enforces no relation between them.
	 */
	@XmlAttribute(name = "key")
	protected String key;
	@XmlAttribute(name = "error")
	protected String error;
	@XmlAttribute(name = "id")
	protected String id;
	@XmlAttribute(name = "maybe")
	protected String maybe;
	@XmlAttribute(name = "code")
	protected String code;
	@XmlAttribute(name = "code2")
	protected String code2;
	/**
	 * barcode elements fill this list in document order. No setter exists, so callers change it
	 * only through the list returned by getBarcodes().
	 */
	@XmlElement(name = "barcode")
	protected List<ResponseOrderverifierProductsProductBarcode> barcodes;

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
	 * allowed object is {@link String }
	 * 
	 */
	public void setKey(final String value) {
		this.key = value;
	}

	/**
	 * Gets the value of the error property.
	 * 
	 * possible object is {@link String }
	 * 
	 */
	public String getERROR() {
		// The XML attribute is error regardless of these method names; FIELD access uses the
		// annotated field, not getERROR or setERROR.
		return error;
	}

	/**
	 * Sets the value of the error property.
	 * 
	 * allowed object is {@link String }
	 * 
	 */
	public void setERROR(final String value) {
		this.error = value;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 * possible object is {@link String }
	 * 
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * allowed object is {@link String }
	 * 
	 */
	public void setId(final String value) {
		this.id = value;
	}

	/**
	 * Gets the value of the code property.
	 * 
	 * possible object is {@link String }
	 * 
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Sets the value of the code property.
	 * 
	 * allowed object is {@link String }
	 * 
	 */
	public void setCode(final String value) {
		this.code = value;
	}

	/**
	 * Gets the value of the code2 property.
	 * 
	 * possible object is {@link String }
	 * 
	 */
	public String getCode2() {
		return code2;
	}

	/**
	 * Sets the value of the code2 property.
	 * 
	 * allowed object is {@link String }
	 * 
	 */
	public void setCode2(final String value) {
		this.code2 = value;
	}

	/**
	 * Gets the value of the barcode property.
	 * 
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the barcode property.
	 * 
	 * For example, to add a new item, do as follows:
	 * 
	 * getBarcodes().add(newItem);
	 * 
	 * 
	 * Objects of the following type(s) are allowed in the list
	 * {@link ResponseOrderverifierProductsProductBarcode }
	 * 
	 */
	public List<ResponseOrderverifierProductsProductBarcode> getBarcodes() {
		// Never returns null. The new list stays attached, so additions through the returned
		// reference become part of this product.
		if (barcodes == null) {
			barcodes = new ArrayList<ResponseOrderverifierProductsProductBarcode>();
		}
		return this.barcodes;
	}

	/**
	 *
	 * Gets the value of the maybe property.
	 *
	 * @return maybe
	 */
	public String getMaybe() {
		// maybe is a plain string with no parsing, so its text is returned exactly as
		// unmarshalled, or null if absent.
		return maybe;
	}

	/**
	 *
	 * Sets the value of the maybe property.
	 */
	public void setMaybe(String maybe) {
		this.maybe = maybe;
	}

}
