package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for outputRequestDetailsType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="outputRequestDetailsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="Priority" type="priorityEnumeration" />
 *       &lt;attribute name="OutputDestination" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" />
 *       &lt;attribute name="OutputPoint" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "outputRequestDetailsType", namespace = "http://ssi-schaefer.com/rowa-wwks2")
public class OutputRequestDetailsType implements Serializable{

	/**
	 * Java serialization compares this number. Kept at 1L, fields added later load as null or 0
	 * from older streams.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Optional attribute, so null means no Priority was sent.
	 */
	@XmlAttribute(name = "Priority")
    protected PriorityEnumeration priority;
    /**
     * Required unsignedInt held as long because 4294967295 exceeds int. A missing attribute reads
     * as 0 unless the schema is validated.
     */
    @XmlAttribute(name = "OutputDestination", required = true)
    @XmlSchemaType(name = "unsignedInt")
    protected long outputDestination;
    /**
     * Boxed so that an absent OutputPoint stays null rather than 0.
     */
    @XmlAttribute(name = "OutputPoint")
    @XmlSchemaType(name = "unsignedInt")
    protected Long outputPoint;

    /**
     * Gets the value of the priority property.
     * 
     * @return
     *     possible object is
     *     {@link PriorityEnumeration }
     *     
     */
    public PriorityEnumeration getPriority() {
        return priority;
    }

    /**
     * Sets the value of the priority property.
     * 
     * @param value
     *     allowed object is
     *     {@link PriorityEnumeration }
     *     
     */
    public void setPriority(PriorityEnumeration value) {
        this.priority = value;
    }

    /**
     * Gets the value of the outputDestination property.
     * 
     */
    public long getOutputDestination() {
        return outputDestination;
    }

    /**
     * Sets the value of the outputDestination property.
     * 
     */
    public void setOutputDestination(long value) {
        // No range check. Values outside 0 to 4294967295 are written as given.
        this.outputDestination = value;
    }

    /**
     * Gets the value of the outputPoint property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getOutputPoint() {
        return outputPoint;
    }

    /**
     * Sets the value of the outputPoint property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setOutputPoint(Long value) {
        this.outputPoint = value;
    }

}
