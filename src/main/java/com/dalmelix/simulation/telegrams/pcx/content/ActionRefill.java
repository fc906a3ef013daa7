package com.dalmelix.simulation.telegrams.pcx.content;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for action-refill complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="action-refill"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{}dispenser" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "action-refill", propOrder = { "dispenser" })
public class ActionRefill {

    // required only marks the schema. An empty list still marshals and writes no dispenser
    // element, although the schema asks for at least one.
    @XmlElement(required = true)
    protected List<DispenserRefill> dispenser;

    /**
     * Gets the value of the dispenser property.
     * 
     * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the dispenser property.
     * 
     * <p>For example, to add a new item, do as follows:
     * 
     * <pre>
     * getDispenser().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link DispenserRefill }
     * 
     * 
     */
    public List<DispenserRefill> getDispenser() {
        // The list is created on first access, so this never returns null, even when no dispenser
        // element was read.
        if (dispenser == null) {
            dispenser = new ArrayList<DispenserRefill>();
        }
        return this.dispenser;
    }

}
