package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for announce-pemat-flags complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element ref="{}force" minOccurs="0"/>
 *         &lt;element ref="{}shake" minOccurs="0"/>
 *         &lt;element ref="{}manual" minOccurs="0"/>
 *         &lt;element ref="{}heavy" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-pemat-flags", propOrder = {

})
public class AnnouncePematFlags
    implements Serializable
{

    // Changing this value makes previously serialized instances fail to deserialize.
    private final static long serialVersionUID = 1L;
    // The empty propOrder matches the xs:all group above, so the four children may appear in any
    // order on input. Each may appear at most once. Each child is an empty marker: a non-null
    // field means the element is present. Setting a field to null drops its element on output.
    protected AnnounceForce force;
    protected AnnounceShake shake;
    protected AnnounceManual manual;
    protected AnnounceHeavy heavy;

    /**
     * Gets the value of the force property.
     * 
     * @return
     *     possible object is
     *     {@link AnnounceForce }
     *     
     */
    public AnnounceForce getForce() {
        return force;
    }

    /**
     * Sets the value of the force property.
     * 
     * @param value
     *     allowed object is
     *     {@link AnnounceForce }
     *     
     */
    public void setForce(AnnounceForce value) {
        this.force = value;
    }

    /**
     * Gets the value of the shake property.
     * 
     * @return
     *     possible object is
     *     {@link AnnounceShake }
     *     
     */
    public AnnounceShake getShake() {
        return shake;
    }

    /**
     * Sets the value of the shake property.
     * 
     * @param value
     *     allowed object is
     *     {@link AnnounceShake }
     *     
     */
    public void setShake(AnnounceShake value) {
        this.shake = value;
    }

    /**
     * Gets the value of the manual property.
     * 
     * @return
     *     possible object is
     *     {@link AnnounceManual }
     *     
     */
    public AnnounceManual getManual() {
        return manual;
    }

    /**
     * Sets the value of the manual property.
     * 
     * @param value
     *     allowed object is
     *     {@link AnnounceManual }
     *     
     */
    public void setManual(AnnounceManual value) {
        this.manual = value;
    }

    /**
     * Gets the value of the heavy property.
     * 
     * @return
     *     possible object is
     *     {@link AnnounceHeavy }
     *     
     */
    public AnnounceHeavy getHeavy() {
        return heavy;
    }

    /**
     * Sets the value of the heavy property.
     * 
     * @param value
     *     allowed object is
     *     {@link AnnounceHeavy }
     *     
     */
    public void setHeavy(AnnounceHeavy value) {
        this.heavy = value;
    }

}
