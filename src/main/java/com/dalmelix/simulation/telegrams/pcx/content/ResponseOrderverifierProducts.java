package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for response-orderverifier-products complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="response-orderverifier-products">
 * 	&lt;complexContent>
 * 		&lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * 			&lt;sequence minOccurs="0">
 * 				&lt;element ref="{}product" maxOccurs="unbounded"
 * 					minOccurs="0" />
 * 			&lt;/sequence>
 * 		&lt;/restriction>
 * 	&lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-orderverifier-products", propOrder = {
    "products"
})
public class ResponseOrderverifierProducts implements Serializable{

	private static final long serialVersionUID = 1L;
	// Each product element becomes one entry, in document order; the field is null until a getter
	// or setter call.
	@XmlElement(name = "product")
	protected List<ResponseOrderverifierProductsProduct> products;

	// Keeps the caller's list reference, not a copy. Passing null lets getProducts() start a new
	// empty list on its next call.
	public final void setProducts(final List<ResponseOrderverifierProductsProduct> products) {
		this.products = products;
	}

	/**
	 * @return The response is a list of products
	 */
	public List<ResponseOrderverifierProductsProduct> getProducts() {
		if (products == null) {
			products = new ArrayList<ResponseOrderverifierProductsProduct>();
		}
		return this.products;
	}

}
