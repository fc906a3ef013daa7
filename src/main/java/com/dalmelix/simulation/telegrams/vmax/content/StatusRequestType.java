package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *                 Describes a status request
 * 
 * 
 * <p>
 * Java class for statusRequestType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="statusRequestType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="Id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Source" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" />
 *       &lt;attribute name="Destination" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" />
 *       &lt;attribute name="IncludeDetails" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "statusRequestType", namespace = "http://warehouse.example/rowa-wwks2")
public class StatusRequestType implements Serializable {

	/**
	 * Kept at 1 so Java serialization still accepts instances written before compatible field
	 * changes. Changing it makes all earlier serialized data unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * With field access JAXB reads and writes these fields directly, so any logic added to the
	 * setters does not run during unmarshalling. Marking Id as required does not fill it; id stays
	 * null until it is set.
	 */
	@XmlAttribute(name = "Id", required = true)
	protected String id;
	/**
	 * An unsignedInt can reach 4294967295, which is past int's 2147483647, so it is held in a
	 * long. Being primitive, it reads 0 when never set and cannot express an absent attribute. The
	 * setter does not check for negatives or values above that range.
	 */
	@XmlAttribute(name = "Source", required = true)
	@XmlSchemaType(name = "unsignedInt")
	protected long source;
	@XmlAttribute(name = "Destination", required = true)
	@XmlSchemaType(name = "unsignedInt")
	protected long destination;
	/**
	 * This is a wrapper so that null leaves the attribute out of the XML. Unboxing the getter's
	 * result while it is null throws NullPointerException.
	 */
	@XmlAttribute(name = "IncludeDetails")
	protected Boolean includeDetails;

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
	 * Gets the value of the includeDetails property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isIncludeDetails() {
		return includeDetails;
	}

	/**
	 * Sets the value of the includeDetails property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setIncludeDetails(Boolean value) {
		this.includeDetails = value;
	}

}
