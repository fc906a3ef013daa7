package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for announce-pemat complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}pile" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}flags" minOccurs="0"/>
 *         &lt;element ref="{}dispenser" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="box" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="order" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="from" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="type" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="boxtype" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="offset" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="prestart" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="add" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-pemat")
public class AnnouncePemat
    implements Serializable
{

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private final static long serialVersionUID = 1L;
    @XmlElement(name = "pile")
    protected List<AnnouncePile> piles;
    /**
     * Single optional flags element, null when absent. This differs from AnnounceStation, which
     * keeps a list of flags.
     */
    protected AnnouncePematFlags flags;
    /**
     * Every attribute of this type is optional. Each one stays null when absent, so callers must
     * check before use.
     */
    @XmlAttribute(name = "box")
    protected String box;
    @XmlAttribute(name = "order")
    protected String order;
    @XmlAttribute(name = "from")
    protected String from;
    @XmlAttribute(name = "type")
    protected String type;
    @XmlAttribute(name = "boxtype")
    protected String boxtype;
    /**
     * offset, prestart and add are BigInteger to match xs:integer, which has no size limit, so no
     * overflow occurs when reading. Narrowing with intValue() silently keeps only the low 32 bits,
     * for example 4294967297 becomes 1.
     */
    @XmlAttribute(name = "offset")
    protected BigInteger offset;
    @XmlAttribute(name = "prestart")
    protected BigInteger prestart;
    @XmlAttribute(name = "add")
    protected BigInteger add;
    /**
     * Top-level dispenser elements are held separately from the dispensers inside each pile. The
     * two lists are never merged.
     */
    @XmlElement(name = "dispenser")
    protected List<AnnounceDispenser> dispensers;

    /**
     * Gets the value of the piles property.
     *
     */
    public List<AnnouncePile> getPiles() {
        // Created on first call, so it never returns null. The list is live and there is no
        // setter, so piles are added through it. An empty list writes no pile elements.
        if (piles == null) {
            piles = new ArrayList<AnnouncePile>();
        }
        return piles;
    }

    /**
     * Gets the value of the flags property.
     * 
     * @return
     *     possible object is
     *     {@link AnnouncePematFlags }
     *     
     */
    public AnnouncePematFlags getFlags() {
        return flags;
    }

    /**
     * Sets the value of the flags property.
     * 
     * @param value
     *     allowed object is
     *     {@link AnnouncePematFlags }
     *     
     */
    public void setFlags(AnnouncePematFlags value) {
        this.flags = value;
    }

    /**
     * Gets the value of the box property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBox() {
        return box;
    }

    /**
     * Sets the value of the box property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBox(String value) {
        this.box = value;
    }

    /**
     * Gets the value of the order property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrder() {
        return order;
    }

    /**
     * Sets the value of the order property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrder(String value) {
        this.order = value;
    }

    /**
     * Gets the value of the from property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFrom() {
        return from;
    }

    /**
     * Sets the value of the from property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFrom(String value) {
        this.from = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the boxtype property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBoxtype() {
        return boxtype;
    }

    /**
     * Sets the value of the boxtype property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBoxtype(String value) {
        this.boxtype = value;
    }

    /**
     * Gets the value of the offset property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getOffset() {
        return offset;
    }

    /**
     * Sets the value of the offset property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setOffset(BigInteger value) {
        this.offset = value;
    }

    /**
     * Gets the value of the prestart property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getPrestart() {
        return prestart;
    }

    /**
     * Sets the value of the prestart property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setPrestart(BigInteger value) {
        this.prestart = value;
    }

    /**
     * Gets the value of the add property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getAdd() {
        return add;
    }

    /**
     * Sets the value of the add property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setAdd(BigInteger value) {
        this.add = value;
    }

	public List<AnnounceDispenser> getDispensers() {
        // Created lazily like piles. The field stays null until first access or until a dispenser
        // element is unmarshalled.
        if (dispensers == null) {
            dispensers = new ArrayList<AnnounceDispenser>();
        }
		return this.dispensers;
	}

}
