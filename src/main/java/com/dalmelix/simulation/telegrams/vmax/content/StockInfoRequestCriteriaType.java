package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *                 Describes criterias like articleId, batchNumber, ... for filtering fetched article information
 *               
 * 
 * <p>
 * Java class for stockInfoRequestCriteriaType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="stockInfoRequestCriteriaType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="ArticleId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="BatchNumber" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="ExternalId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="StockLocationId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="MachineLocation" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stockInfoRequestCriteriaType", namespace = "http://warehouse.example/rowa-wwks2")
public class StockInfoRequestCriteriaType implements Serializable {

	/**
	 * Kept at 1 so earlier serialized instances stay readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every attribute here is optional. An instance with all fields null is still valid and
	 * marshals to an empty Criteria element.
	 */
	@XmlAttribute(name = "ArticleId")
	protected String articleId;
	/**
	 * Null omits an attribute, while an empty string writes it with no value, so the two produce
	 * different XML. The same holds for each field in this class.
	 */
	@XmlAttribute(name = "BatchNumber")
	protected String batchNumber;
	@XmlAttribute(name = "ExternalId")
	protected String externalId;
	/**
	 * StockLocationId and MachineLocation carry the same attribute names as on
	 * StockInfoMessagePackType. Both are plain strings here with no format check.
	 */
	@XmlAttribute(name = "StockLocationId")
	protected String stockLocationId;
	@XmlAttribute(name = "MachineLocation")
	protected String machineLocation;

	/**
	 * Gets the value of the articleId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getArticleId() {
		return articleId;
	}

	/**
	 * Sets the value of the articleId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setArticleId(String value) {
		this.articleId = value;
	}

	/**
	 * Gets the value of the batchNumber property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getBatchNumber() {
		return batchNumber;
	}

	/**
	 * Sets the value of the batchNumber property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setBatchNumber(String value) {
		this.batchNumber = value;
	}

	/**
	 * Gets the value of the externalId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getExternalId() {
		return externalId;
	}

	/**
	 * Sets the value of the externalId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setExternalId(String value) {
		this.externalId = value;
	}

	/**
	 * Gets the value of the stockLocationId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStockLocationId() {
		return stockLocationId;
	}

	/**
	 * Sets the value of the stockLocationId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setStockLocationId(String value) {
		this.stockLocationId = value;
	}

	/**
	 * Gets the value of the machineLocation property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMachineLocation() {
		return machineLocation;
	}

	/**
	 * Sets the value of the machineLocation property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setMachineLocation(String value) {
		this.machineLocation = value;
	}

}
