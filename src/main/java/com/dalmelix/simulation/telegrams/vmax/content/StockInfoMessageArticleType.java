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
 *                 Describes properties like name and dosage form of an article
 * 
 * 
 * <p>
 * Java class for stockInfoMessageArticleType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="stockInfoMessageArticleType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://warehouse.example/rowa-wwks2}Pack" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="Id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="DosageForm" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="PackagingUnit" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="MaxSubItemQuantity" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" />
 *       &lt;attribute name="Quantity" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stockInfoMessageArticleType", namespace = "http://warehouse.example/rowa-wwks2", propOrder = "packs")
public class StockInfoMessageArticleType implements Serializable {

	/**
	 * Kept at 1 so earlier serialized instances stay readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Field access makes JAXB fill this list directly when reading. A null or empty list writes no
	 * Pack elements, which minOccurs 0 allows.
	 */
	@XmlElement(name = "Pack", namespace = "http://ssi-schaefer.com/rowa-wwks2")
	protected List<StockInfoMessagePackType> packs;
	/**
	 * Required by the schema, but id stays null until set. Nothing here rejects a missing value.
	 */
	@XmlAttribute(name = "Id", required = true)
	protected String id;
	/**
	 * Name, DosageForm and PackagingUnit are optional. Null leaves the attribute out, while an
	 * empty string writes it with no value, so the two produce different XML.
	 */
	@XmlAttribute(name = "Name")
	protected String name;
	@XmlAttribute(name = "DosageForm")
	protected String dosageForm;
	@XmlAttribute(name = "PackagingUnit")
	protected String packagingUnit;
	/**
	 * The wrapper type lets null mean the attribute is absent. Values run from 0 to 4294967295,
	 * which is past int's 2147483647, hence Long. The setter does not check that range. Unboxing a
	 * null result throws NullPointerException.
	 */
	@XmlAttribute(name = "MaxSubItemQuantity")
	@XmlSchemaType(name = "unsignedInt")
	protected Long maxSubItemQuantity;
	/**
	 * Optional like the one above, and null is not the same as 0: 0 is written out as
	 * Quantity="0", while null writes nothing.
	 */
	@XmlAttribute(name = "Quantity")
	@XmlSchemaType(name = "unsignedInt")
	protected Long quantity;

	/**
	 * Gets the value of the packs property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the packs property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getPacks().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link StockInfoMessagePackType }
	 * 
	 * 
	 */
	public List<StockInfoMessagePackType> getPacks() {
		// The list is created on first call, so callers never get null. The field stays null until
		// this getter or unmarshalling fills it.
		if (packs == null) {
			packs = new ArrayList<StockInfoMessagePackType>();
		}
		return this.packs;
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
	 * Gets the value of the dosageForm property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDosageForm() {
		return dosageForm;
	}

	/**
	 * Sets the value of the dosageForm property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDosageForm(String value) {
		this.dosageForm = value;
	}

	/**
	 * Gets the value of the packagingUnit property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPackagingUnit() {
		return packagingUnit;
	}

	/**
	 * Sets the value of the packagingUnit property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPackagingUnit(String value) {
		this.packagingUnit = value;
	}

	/**
	 * Gets the value of the maxSubItemQuantity property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getMaxSubItemQuantity() {
		return maxSubItemQuantity;
	}

	/**
	 * Sets the value of the maxSubItemQuantity property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setMaxSubItemQuantity(Long value) {
		this.maxSubItemQuantity = value;
	}

	/**
	 * Gets the value of the quantity property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getQuantity() {
		return quantity;
	}

	/**
	 * Sets the value of the quantity property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setQuantity(Long value) {
		this.quantity = value;
	}

}
