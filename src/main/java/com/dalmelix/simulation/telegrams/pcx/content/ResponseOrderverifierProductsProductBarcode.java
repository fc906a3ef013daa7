/*
 * Binds one barcode element to three string attributes using field access; code, type and info are
 * kept as raw text, and each is null when its attribute is missing.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One barcode of a verified product.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-orderverifier-products-product-barcode")
public class ResponseOrderverifierProductsProductBarcode implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Nothing ties type to the form of code, so any pair is accepted as given.
	 */
	@XmlAttribute(name = "code")
	protected String code;
	@XmlAttribute(name = "type")
	protected String type;
	@XmlAttribute(name = "info")
	protected String info;

	public String getCode() {
		return code;
	}

	public void setCode(String value) {
		this.code = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String value) {
		this.info = value;
	}
}
