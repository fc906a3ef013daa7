package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for announce-orderverifier complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}flags" minOccurs="0"/>
 *         &lt;element ref="{}lines" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="order" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="box" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="from" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="pieces" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-orderverifier", propOrder = {
    "flags",
    "lines"
})
public class AnnounceOrderverifier
    implements Serializable
{

    // Changing this value makes previously serialized instances fail to deserialize. Serialization
    // also needs the types of the fields below to be Serializable.
    private final static long serialVersionUID = 1L;
    // With FIELD access, JAXB reads and writes the fields directly and never calls the setters, so
    // logic added to a setter does not run during unmarshalling. Un-annotated fields map to
    // elements named after the field, written flags then lines as fixed by propOrder, so renaming
    // a field renames its element.
    protected AnnounceOrderverifierFlags flags;
    protected AnnounceOrderverifierLines lines;
    // Optional attribute. It stays null when absent.
    @XmlAttribute(name = "order")
    protected String order;
    // required only marks the attribute in the schema. The field can still be null when the
    // attribute is missing and no schema validation runs.
    @XmlAttribute(name = "box", required = true)
    protected String box;
    @XmlAttribute(name = "from", required = true)
    protected String from;
    // The piece count is held as text and is never parsed here. Callers that need a number must
    // handle null and non-numeric values.
    @XmlAttribute(name = "pieces", required = true)
    protected String pieces;

    /**
     * Gets the value of the flags property.
     * 
     * @return
     *     possible object is
     *     {@link AnnounceOrderverifierFlags }
     *     
     */
    public AnnounceOrderverifierFlags getFlags() {
        return flags;
    }

    /**
     * Sets the value of the flags property.
     * 
     * @param value
     *     allowed object is
     *     {@link AnnounceOrderverifierFlags }
     *     
     */
    public void setFlags(AnnounceOrderverifierFlags value) {
        this.flags = value;
    }

    /**
     * Gets the value of the lines property.
     * 
     * @return
     *     possible object is
     *     {@link AnnounceOrderverifierLines }
     *     
     */
    public AnnounceOrderverifierLines getLines() {
        return lines;
    }

    /**
     * Sets the value of the lines property.
     * 
     * @param value
     *     allowed object is
     *     {@link AnnounceOrderverifierLines }
     *     
     */
    public void setLines(AnnounceOrderverifierLines value) {
        this.lines = value;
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
     * Sets the value of the pieces property.
     * 
     * @param pieces
     *     allowed object is
     *     {@link String }
     *     
     */
	public void setPieces(String pieces) {
		this.pieces = pieces;
	}

    /**
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
	public String getPieces() {
		return pieces;
	}

}
