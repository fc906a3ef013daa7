package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for announce complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="announce"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{}verifier" minOccurs="0"/&gt;
 *         &lt;element ref="{}pemat" minOccurs="0"/&gt;
 *         &lt;element ref="{}lc" minOccurs="0"/&gt;
 *         &lt;element ref="{}compare" minOccurs="0"/&gt;
 *         &lt;element ref="{}ptt" minOccurs="0"/&gt;
 *         &lt;element ref="{}bb" minOccurs="0"/&gt;
 *         &lt;element ref="{}labeling" minOccurs="0"/&gt;
 *         &lt;element ref="{}station" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce", propOrder = { "verifier", "pemat", "lc", "compare", "ptt", "bb", "labeling", "station" })
@XmlRootElement(name = "announce")
public class Announce implements Serializable {

    private static final long serialVersionUID = 1L;
    // Each field maps to a child element of the same name; lc is the element name for
    // AnnounceLinecontroller. Every child is optional, and null fields are omitted. propOrder must
    // list these exact field names, or building the JAXB context fails.
    protected AnnounceOrderverifier verifier;
    protected AnnouncePemat pemat;
    protected AnnounceLinecontroller lc;
    protected AnnounceCompare compare;
    protected AnnouncePtt ptt;
    protected AnnounceBb bb;
    protected AnnounceLabeling labeling;
    protected AnnounceStation station;

    /**
     * Gets the value of the verifier property.
     * 
     * @return possible object is {@link AnnounceOrderverifier }
     * 
     */
    public AnnounceOrderverifier getVerifier() {
        // Returns null when the message had no verifier element. Every other getter here behaves
        // the same way.
        return verifier;
    }

    /**
     * Sets the value of the verifier property.
     * 
     * @param value allowed object is {@link AnnounceOrderverifier }
     * 
     */
    public void setVerifier(AnnounceOrderverifier value) {
        this.verifier = value;
    }

    /**
     * Gets the value of the pemat property.
     * 
     * @return possible object is {@link AnnouncePemat }
     * 
     */
    public AnnouncePemat getPemat() {
        return pemat;
    }

    /**
     * Sets the value of the pemat property.
     * 
     * @param value allowed object is {@link AnnouncePemat }
     * 
     */
    public void setPemat(AnnouncePemat value) {
        this.pemat = value;
    }

    /**
     * Gets the value of the lc property.
     * 
     * @return possible object is {@link AnnounceLinecontroller }
     * 
     */
    public AnnounceLinecontroller getLc() {
        return lc;
    }

    /**
     * Sets the value of the lc property.
     * 
     * @param value allowed object is {@link AnnounceLinecontroller }
     * 
     */
    public void setLc(AnnounceLinecontroller value) {
        this.lc = value;
    }

    /**
     * Gets the value of the compare property.
     * 
     * @return possible object is {@link AnnounceCompare }
     * 
     */
    public AnnounceCompare getCompare() {
        return compare;
    }

    /**
     * Sets the value of the compare property.
     * 
     * @param value allowed object is {@link AnnounceCompare }
     * 
     */
    public void setCompare(AnnounceCompare value) {
        this.compare = value;
    }

    /**
     * Gets the value of the ptt property.
     * 
     * @return possible object is {@link AnnouncePtt }
     * 
     */
    public AnnouncePtt getPtt() {
        return ptt;
    }

    /**
     * Sets the value of the ptt property.
     * 
     * @param value allowed object is {@link AnnouncePtt }
     * 
     */
    public void setPtt(AnnouncePtt value) {
        this.ptt = value;
    }

    /**
     * Gets the value of the bb property.
     * 
     * @return possible object is {@link AnnounceBb }
     * 
     */
    public AnnounceBb getBb() {
        return bb;
    }

    /**
     * Sets the value of the bb property.
     * 
     * @param value allowed object is {@link AnnounceBb }
     * 
     */
    public void setBb(AnnounceBb value) {
        this.bb = value;
    }

    /**
     * Gets the value of the labeling property.
     * 
     * @return possible object is {@link AnnounceLabeling }
     * 
     */
    public AnnounceLabeling getLabeling() {
        return labeling;
    }

    /**
     * Sets the value of the labeling property.
     * 
     * @param value allowed object is {@link AnnounceLabeling }
     * 
     */
    public void setLabeling(AnnounceLabeling value) {
        this.labeling = value;
    }

    /**
     * Gets the value of the station property.
     * 
     * @return possible object is {@link AnnounceStation }
     * 
     */
    public AnnounceStation getStation() {
        return station;
    }

    /**
     * Sets the value of the station property.
     * 
     * @param value allowed object is {@link AnnounceStation }
     * 
     */
    public void setStation(AnnounceStation value) {
        // Unlike Action, several children may be set together here, because the schema uses a
        // sequence rather than a choice. They are written in propOrder order.
        this.station = value;
    }

}
