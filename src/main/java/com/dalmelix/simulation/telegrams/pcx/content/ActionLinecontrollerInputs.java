package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for action-linecontroller-inputs complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="action-linecontroller-inputs"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{}input" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "action-linecontroller-inputs", propOrder = { "inputs" })
public class ActionLinecontrollerInputs implements Serializable {

    private static final long serialVersionUID = 1L;
    // Each entry is written as one input element. A null or empty list writes none, and
    // unmarshalling appends entries in document order.
    @XmlElement(name = "input")
    protected List<ActionLinecontrollerInputsInput> inputs;

    /**
     * Gets the value of the inputs property.
     * 
     * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the inputs property.
     * 
     * <p>For example, to add a new item, do as follows:
     * 
     * <pre>
     * getInputs().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link ActionLinecontrollerInputsInput }
     * 
     * 
     */
    public List<ActionLinecontrollerInputsInput> getInputs() {
        // The list is created on first access, so this never returns null, even after reading a
        // message with no input elements.
        if (inputs == null) {
            inputs = new ArrayList<ActionLinecontrollerInputsInput>();
        }
        return this.inputs;
    }

}
