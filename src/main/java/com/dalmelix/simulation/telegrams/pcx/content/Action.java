package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for action complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="action"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;choice&gt;
 *         &lt;element ref="{}reboot" minOccurs="0"/&gt;
 *         &lt;element ref="{}restart" minOccurs="0"/&gt;
 *         &lt;element ref="{}reset" minOccurs="0"/&gt;
 *         &lt;element ref="{}disconnect" minOccurs="0"/&gt;
 *         &lt;element ref="{}serial" minOccurs="0"/&gt;
 *         &lt;element ref="{}outputs" minOccurs="0"/&gt;
 *         &lt;element ref="{}inputs" minOccurs="0"/&gt;
 *         &lt;element ref="{}pemat" minOccurs="0"/&gt;
 *       &lt;/choice&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "action", propOrder = {})
@XmlRootElement(name = "action")
public class Action implements Serializable {

    private static final long serialVersionUID = 1L;
    // Each field maps to a child element of the same name. The schema allows at most one child,
    // but the setters do not clear the others, so set only one. The empty propOrder leaves element
    // order to the binding.
    protected ActionReboot reboot;
    protected ActionRestart restart;
    protected ActionReset reset;
    protected ActionDisconnect disconnect;
    // Renaming this field changes the element name, and PCXTelegramBinder would then no longer
    // find "<serial data=" to escape the data.
    protected ActionLinecontrollerSerial serial;
    protected ActionLinecontrollerOutputs outputs;
    protected ActionLinecontrollerInputs inputs;
    protected ActionPemat pemat;

    /**
     * Gets the value of the reboot property.
     * 
     * @return possible object is {@link ActionReboot }
     * 
     */
    public ActionReboot getReboot() {
        // Returns null when the message had no reboot element. Every getter here behaves the same
        // way, and a null field is left out when marshalled.
        return reboot;
    }

    /**
     * Sets the value of the reboot property.
     * 
     * @param value allowed object is {@link ActionReboot }
     * 
     */
    public void setReboot(ActionReboot value) {
        this.reboot = value;
    }

    /**
     * Gets the value of the restart property.
     * 
     * @return possible object is {@link ActionRestart }
     * 
     */
    public ActionRestart getRestart() {
        return restart;
    }

    /**
     * Sets the value of the restart property.
     * 
     * @param value allowed object is {@link ActionRestart }
     * 
     */
    public void setRestart(ActionRestart value) {
        this.restart = value;
    }

    /**
     * Gets the value of the reset property.
     * 
     * @return possible object is {@link ActionReset }
     * 
     */
    public ActionReset getReset() {
        return reset;
    }

    /**
     * Sets the value of the reset property.
     * 
     * @param value allowed object is {@link ActionReset }
     * 
     */
    public void setReset(ActionReset value) {
        this.reset = value;
    }

    /**
     * Gets the value of the disconnect property.
     * 
     * @return possible object is {@link ActionDisconnect }
     * 
     */
    public ActionDisconnect getDisconnect() {
        return disconnect;
    }

    /**
     * Sets the value of the disconnect property.
     * 
     * @param value allowed object is {@link ActionDisconnect }
     * 
     */
    public void setDisconnect(ActionDisconnect value) {
        this.disconnect = value;
    }

    /**
     * Gets the value of the serial property.
     * 
     * @return possible object is {@link ActionLinecontrollerSerial }
     * 
     */
    public ActionLinecontrollerSerial getSerial() {
        return serial;
    }

    /**
     * Sets the value of the serial property.
     * 
     * @param value allowed object is {@link ActionLinecontrollerSerial }
     * 
     */
    public void setSerial(ActionLinecontrollerSerial value) {
        // The data string is stored unchanged. PCXTelegramBinder escapes it only when marshalling.
        this.serial = value;
    }

    /**
     * Gets the value of the outputs property.
     * 
     * @return possible object is {@link ActionLinecontrollerOutputs }
     * 
     */
    public ActionLinecontrollerOutputs getOutputs() {
        return outputs;
    }

    /**
     * Sets the value of the outputs property.
     * 
     * @param value allowed object is {@link ActionLinecontrollerOutputs }
     * 
     */
    public void setOutputs(ActionLinecontrollerOutputs value) {
        this.outputs = value;
    }

    /**
     * Gets the value of the inputs property.
     * 
     * @return possible object is {@link ActionLinecontrollerInputs }
     * 
     */
    public ActionLinecontrollerInputs getInputs() {
        return inputs;
    }

    /**
     * Sets the value of the inputs property.
     * 
     * @param value allowed object is {@link ActionLinecontrollerInputs }
     * 
     */
    public void setInputs(ActionLinecontrollerInputs value) {
        this.inputs = value;
    }

    /**
     * Gets the value of the pemat property.
     * 
     * @return possible object is {@link ActionPemat }
     * 
     */
    public ActionPemat getPemat() {
        return pemat;
    }

    /**
     * Sets the value of the pemat property.
     * 
     * @param value allowed object is {@link ActionPemat }
     * 
     */
    public void setPemat(ActionPemat value) {
        this.pemat = value;
    }

}
