package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *                 Describes properties like deliveryNumber, batchNumber, expiryDate and shape of a pack
 *               
 * 
 * <p>
 * Java class for stockInfoMessagePackType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="stockInfoMessagePackType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="Id" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedLong" />
 *       &lt;attribute name="DeliveryNumber" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="BatchNumber" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="ExternalId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="ExpiryDate" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="StockInDate" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="ScanCode" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="SubItemQuantity" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" />
 *       &lt;attribute name="Depth" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" />
 *       &lt;attribute name="Width" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" />
 *       &lt;attribute name="Height" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" />
 *       &lt;attribute name="Shape" type="{http://warehouse.example/rowa-wwks2}shapeEnumeration" />
 *       &lt;attribute name="State" type="{http://warehouse.example/rowa-wwks2}availabilityEnumeration" />
 *       &lt;attribute name="IsInFridge" type="{http://www.w3.org/2001/XMLSchema}boolean" />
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
@XmlType(name = "stockInfoMessagePackType", namespace = "http://warehouse.example/rowa-wwks2")
public class StockInfoMessagePackType implements Serializable {

	/**
	 * Kept at 1 so earlier serialized instances stay readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An unsignedLong can reach 18446744073709551615, past long's 9223372036854775807, so it is
	 * held as a BigInteger. The setter accepts negative or larger values without checking. Though
	 * the attribute is required, id is null until it is set.
	 */
	@XmlAttribute(name = "Id", required = true)
	@XmlSchemaType(name = "unsignedLong")
	protected BigInteger id;
	/**
	 * DeliveryNumber, BatchNumber, ExternalId and ScanCode are optional free text. Null omits the
	 * attribute, and an empty string writes it with no value.
	 */
	@XmlAttribute(name = "DeliveryNumber")
	protected String deliveryNumber;
	@XmlAttribute(name = "BatchNumber")
	protected String batchNumber;
	@XmlAttribute(name = "ExternalId")
	protected String externalId;
	/**
	 * Dates are kept as plain strings with no parsing or format check. Whatever text is set is
	 * written unchanged, and comparing two dates here compares text, not time.
	 */
	@XmlAttribute(name = "ExpiryDate")
	protected String expiryDate;
	/**
	 * Same as ExpiryDate: the text is not checked, so the two dates may use different formats.
	 */
	@XmlAttribute(name = "StockInDate")
	protected String stockInDate;
	@XmlAttribute(name = "ScanCode")
	protected String scanCode;
	/**
	 * Null leaves the attribute out, while 0 is written as SubItemQuantity="0". Values run from 0
	 * to 4294967295, and the setter does not check that range.
	 */
	@XmlAttribute(name = "SubItemQuantity")
	@XmlSchemaType(name = "unsignedInt")
	protected Long subItemQuantity;
	/**
	 * Depth, Width and Height are each optional on their own. Any of them may be null while the
	 * others are set, so code that combines them must check each one before unboxing.
	 */
	@XmlAttribute(name = "Depth")
	@XmlSchemaType(name = "unsignedInt")
	protected Long depth;
	@XmlAttribute(name = "Width")
	@XmlSchemaType(name = "unsignedInt")
	protected Long width;
	@XmlAttribute(name = "Height")
	@XmlSchemaType(name = "unsignedInt")
	protected Long height;
	/**
	 * Shape and State use enum attributes, and a null value omits them. The XML text for each
	 * constant comes from those enums, not from the constant names.
	 */
	@XmlAttribute(name = "Shape")
	protected ShapeEnumeration shape;
	@XmlAttribute(name = "State")
	protected AvailabilityEnumeration state;
	/**
	 * The getter is named isIsInFridge because the field name already starts with "is". Null means
	 * absent and is not the same as false.
	 */
	@XmlAttribute(name = "IsInFridge")
	protected Boolean isInFridge;
	/**
	 * StockLocationId and MachineLocation are optional strings with no format check. Null omits
	 * them.
	 */
	@XmlAttribute(name = "StockLocationId")
	protected String stockLocationId;
	@XmlAttribute(name = "MachineLocation")
	protected String machineLocation;

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setId(BigInteger value) {
		this.id = value;
	}

	/**
	 * Gets the value of the deliveryNumber property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDeliveryNumber() {
		return deliveryNumber;
	}

	/**
	 * Sets the value of the deliveryNumber property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDeliveryNumber(String value) {
		this.deliveryNumber = value;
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
	 * Gets the value of the expiryDate property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getExpiryDate() {
		return expiryDate;
	}

	/**
	 * Sets the value of the expiryDate property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setExpiryDate(String value) {
		this.expiryDate = value;
	}

	/**
	 * Gets the value of the stockInDate property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStockInDate() {
		return stockInDate;
	}

	/**
	 * Sets the value of the stockInDate property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setStockInDate(String value) {
		this.stockInDate = value;
	}

	/**
	 * Gets the value of the scanCode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getScanCode() {
		return scanCode;
	}

	/**
	 * Sets the value of the scanCode property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setScanCode(String value) {
		this.scanCode = value;
	}

	/**
	 * Gets the value of the subItemQuantity property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getSubItemQuantity() {
		return subItemQuantity;
	}

	/**
	 * Sets the value of the subItemQuantity property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setSubItemQuantity(Long value) {
		this.subItemQuantity = value;
	}

	/**
	 * Gets the value of the depth property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getDepth() {
		return depth;
	}

	/**
	 * Sets the value of the depth property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setDepth(Long value) {
		this.depth = value;
	}

	/**
	 * Gets the value of the width property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getWidth() {
		return width;
	}

	/**
	 * Sets the value of the width property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setWidth(Long value) {
		this.width = value;
	}

	/**
	 * Gets the value of the height property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getHeight() {
		return height;
	}

	/**
	 * Sets the value of the height property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setHeight(Long value) {
		this.height = value;
	}

	/**
	 * Gets the value of the shape property.
	 * 
	 * @return possible object is {@link ShapeEnumeration }
	 * 
	 */
	public ShapeEnumeration getShape() {
		return shape;
	}

	/**
	 * Sets the value of the shape property.
	 * 
	 * @param value
	 *            allowed object is {@link ShapeEnumeration }
	 * 
	 */
	public void setShape(ShapeEnumeration value) {
		this.shape = value;
	}

	/**
	 * Gets the value of the state property.
	 * 
	 * @return possible object is {@link AvailabilityEnumeration }
	 * 
	 */
	public AvailabilityEnumeration getState() {
		return state;
	}

	/**
	 * Sets the value of the state property.
	 * 
	 * @param value
	 *            allowed object is {@link AvailabilityEnumeration }
	 * 
	 */
	public void setState(AvailabilityEnumeration value) {
		this.state = value;
	}

	/**
	 * Gets the value of the isInFridge property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isIsInFridge() {
		return isInFridge;
	}

	/**
	 * Sets the value of the isInFridge property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setIsInFridge(Boolean value) {
		this.isInFridge = value;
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
