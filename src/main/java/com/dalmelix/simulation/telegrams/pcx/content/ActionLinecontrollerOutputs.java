package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for action-linecontroller-outputs complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="action-linecontroller-outputs"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{}output" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "action-linecontroller-outputs", propOrder = { "outputs" })
public class ActionLinecontrollerOutputs implements Serializable {

    private static final long serialVersionUID = 1L;
    // Each entry is written as one output element. A null or empty list writes none, and
    // unmarshalling appends entries in document order.
    @XmlElement(name = "output")
    protected List<ActionLinecontrollerOutputsOutput> outputs;

    /**
     * Gets the value of the outputs property.
     * 
     * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the outputs property.
     * 
     * <p>For example, to add a new item, do as follows:
     * 
     * <pre>
     * getOutputs().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link ActionLinecontrollerOutputsOutput }
     * 
     * 
     */
    public List<ActionLinecontrollerOutputsOutput> getOutputs() {
        // The list is created on first access, so this never returns null, even after reading a
        // message with no output elements.
        if (outputs == null) {
            outputs = new ArrayList<ActionLinecontrollerOutputsOutput>();
        }
        return this.outputs;
    }

}
