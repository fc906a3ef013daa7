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
 * <p>Java class for announce-bb complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="announce-bb"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{}job" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="from" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="box" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="order" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-bb", propOrder = { "jobs" })
public class AnnounceBb implements Serializable {

    private static final long serialVersionUID = 1L;
    // The Java field jobs maps to the element name job. propOrder must name the field jobs, not
    // the element.
    @XmlElement(name = "job")
    protected List<AnnounceJob> jobs;
    // Attributes are not listed in propOrder, since it only orders elements. All three are plain
    // strings that are not checked, and null ones are omitted.
    @XmlAttribute(name = "from")
    protected String from;
    @XmlAttribute(name = "box")
    protected String box;
    @XmlAttribute(name = "order")
    protected String order;

    /**
     * Gets the value of the jobs property.
     * 
     * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the jobs property.
     * 
     * <p>For example, to add a new item, do as follows:
     * 
     * <pre>
     * getJobs().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link AnnounceJob }
     * 
     * 
     */
    public List<AnnounceJob> getJobs() {
        // The list is created on first access, so this never returns null. A null or empty list
        // writes no job element, and unmarshalling appends jobs in document order.
        if (jobs == null) {
            jobs = new ArrayList<AnnounceJob>();
        }
        return this.jobs;
    }

    /**
     * Gets the value of the from property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getFrom() {
        return from;
    }

    /**
     * Sets the value of the from property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setFrom(String value) {
        this.from = value;
    }

    /**
     * Gets the value of the box property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getBox() {
        return box;
    }

    /**
     * Sets the value of the box property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setBox(String value) {
        this.box = value;
    }

    /**
     * Gets the value of the order property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOrder() {
        return order;
    }

    /**
     * Sets the value of the order property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setOrder(String value) {
        this.order = value;
    }

}
