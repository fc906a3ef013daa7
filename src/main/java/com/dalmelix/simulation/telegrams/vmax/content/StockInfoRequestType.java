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
 *                 Describes a request of pack information
 * 
 * 
 * <p>
 * Java class for stockInfoRequestType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="stockInfoRequestType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://warehouse.example/rowa-wwks2}Criteria" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="Id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Source" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" />
 *       &lt;attribute name="Destination" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" />
 *       &lt;attribute name="IncludePacks" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="IncludeArticleDetails" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stockInfoRequestType", namespace = "http://warehouse.example/rowa-wwks2", propOrder = "criterias")
public class StockInfoRequestType implements Serializable {

	/**
	 * Kept at 1 so earlier serialized instances stay readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Criteria is optional (minOccurs 0). A null or empty list writes no Criteria elements, and
	 * field access lets JAXB fill the list directly on read.
	 */
	@XmlElement(name = "Criteria", namespace = "http://ssi-schaefer.com/rowa-wwks2")
	protected List<StockInfoRequestCriteriaType> criterias;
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
	 * Null omits the attribute, so no default is applied here. Unboxing isIncludePacks() while it
	 * is null throws NullPointerException; callers must choose their own default.
	 */
	@XmlAttribute(name = "IncludePacks")
	protected Boolean includePacks;
	/**
	 * Same rules as IncludePacks: null means absent and is not the same as false.
	 */
	@XmlAttribute(name = "IncludeArticleDetails")
	protected Boolean includeArticleDetails;

	/**
	 * Gets the value of the criterias property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the criterias property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getCriterias().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link StockInfoRequestCriteriaType }
	 * 
	 * 
	 */
	public List<StockInfoRequestCriteriaType> getCriterias() {
		// The list is created on first call, so callers never get null. The field stays null until
		// this getter or unmarshalling fills it.
		if (criterias == null) {
			criterias = new ArrayList<StockInfoRequestCriteriaType>();
		}
		return this.criterias;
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

	/**
	 * Gets the value of the includePacks property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isIncludePacks() {
		return includePacks;
	}

	/**
	 * Sets the value of the includePacks property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setIncludePacks(Boolean value) {
		this.includePacks = value;
	}

	/**
	 * Gets the value of the includeArticleDetails property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isIncludeArticleDetails() {
		return includeArticleDetails;
	}

	/**
	 * Sets the value of the includeArticleDetails property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setIncludeArticleDetails(Boolean value) {
		this.includeArticleDetails = value;
	}

}
