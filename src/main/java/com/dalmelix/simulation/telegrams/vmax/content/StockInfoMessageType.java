package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *                 Describes a stock info message carrying a list of articles
 *               
 * 
 * <p>
 * Java class for stockInfoMessageType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="stockInfoMessageType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://warehouse.example/rowa-wwks2}Article" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="Id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Source" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" />
 *       &lt;attribute name="Destination" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stockInfoMessageType", namespace = "http://warehouse.example/rowa-wwks2", propOrder = "articles")
public class StockInfoMessageType implements Serializable {

	/**
	 * Kept at 1 so earlier serialized instances stay readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Article is required and the schema has no minOccurs here, so at least one Article is
	 * expected. A null or empty list writes no Article element, so add one before marshalling.
	 */
	@XmlElement(name = "Article", namespace = "http://ssi-schaefer.com/rowa-wwks2", required = true)
	protected List<StockInfoMessageArticleType> articles;
	/**
	 * Required, but id stays null until set.
	 */
	@XmlAttribute(name = "Id", required = true)
	protected String id;
	/**
	 * An unsignedInt reaches 4294967295, past int's range, hence long. The primitive reads 0 when
	 * never set, and the setter does not range-check.
	 */
	@XmlAttribute(name = "Source", required = true)
	@XmlSchemaType(name = "unsignedInt")
	protected long source;
	@XmlAttribute(name = "Destination", required = true)
	@XmlSchemaType(name = "unsignedInt")
	protected long destination;

	/**
	 * Gets the value of the articles property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the articles property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getArticles().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link StockInfoMessageArticleType }
	 * 
	 * 
	 */
	public List<StockInfoMessageArticleType> getArticles() {
		// The list is created on first call, so callers never get null. The field stays null until
		// this getter or unmarshalling fills it.
		if (articles == null) {
			articles = new ArrayList<StockInfoMessageArticleType>();
		}
		return this.articles;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * Gets the value of the source property.
	 * 
	 */
	public long getSource() {
		return source;
	}

	/**
	 * Sets the value of the source property.
	 * 
	 */
	public void setSource(long value) {
		this.source = value;
	}

	/**
	 * Gets the value of the destination property.
	 * 
	 */
	public long getDestination() {
		return destination;
	}

	/**
	 * Sets the value of the destination property.
	 * 
	 */
	public void setDestination(long value) {
		this.destination = value;
	}

}
