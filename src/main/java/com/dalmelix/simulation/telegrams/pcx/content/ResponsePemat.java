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
 * <p>Java class for response-pemat complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="response-pemat">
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
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-pemat")
public class ResponsePemat implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * pile elements become entries of this list in document order; the field is null until
	 * getPiles() creates it.
	 */
	@XmlElement(name = "pile")
	protected List<ResponsePile> piles;
	/**
	 * flags has no annotation, so FIELD access binds it as an element named after the field.
	 * Renaming the field renames the element, and the field is null when the element is absent.
	 */
	protected ResponsePematFlags flags;
	@XmlAttribute(name = "box")
	protected String box;
	@XmlAttribute(name = "order")
	protected String order;
	/**
	 * box, order and from are bound as plain strings and are left null when their attributes are
	 * missing.
	 */
	@XmlAttribute(name = "from")
	protected String from;
	/**
	 * dispenser elements fill this list in document order. Callers change it only through
	 * getDispensers(), since there is no setter.
	 */
	@XmlElement(name = "dispenser")
	protected List<ResponseDispenser> dispensers;

	/**
	 * Gets the value of the pile property.
	 * 
	 * <p>This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the pile property.
	 * 
	 * <p>For example, to add a new item, do as follows:
	 * <pre>
	 *    getPiles().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>Objects of the following type(s) are allowed in the list
	 * {@link ResponsePile }
	 * 
	 * 
	 */
	public List<ResponsePile> getPiles() {
		// Never returns null. The new list stays attached, so additions through the returned list
		// are marshalled with this object.
		if (piles == null) {
			piles = new ArrayList<ResponsePile>();
		}
		return this.piles;
	}

	/**
	 * Gets the value of the flags property.
	 * 
	 * possible object is
	 * {@link ResponsePematFlags }
	 * 
	 */
	public ResponsePematFlags getFlags() {
		return flags;
	}

	/**
	 * Sets the value of the flags property.
	 * 
	 * allowed object is
	 * {@link ResponsePematFlags }
	 * 
	 */
	public void setFlags(ResponsePematFlags value) {
		this.flags = value;
	}

	/**
	 * Gets the value of the box property.
	 * 
	 * possible object is {@link String }
	 * 
	 */
	public String getBox() {
		return box;
	}

	/**
	 * Sets the value of the box property.
	 * 
	 * allowed object is {@link String }
	 * 
	 */
	public void setBox(String value) {
		this.box = value;
	}

	/**
	 * Gets the value of the order property.
	 * 
	 * possible object is {@link String }
	 * 
	 */
	public String getOrder() {
		return order;
	}

	/**
	 * Sets the value of the order property.
	 * 
	 * allowed object is {@link String }
	 * 
	 */
	public void setOrder(String value) {
		this.order = value;
	}

	/**
	 * Gets the value of the from property.
	 * 
	 * possible object is {@link String }
	 * 
	 */
	public String getFrom() {
		return from;
	}

	/**
	 * Sets the value of the from property.
	 * 
	 * allowed object is {@link String }
	 * 
	 */
	public void setFrom(String value) {
		this.from = value;
	}

	/**
	 * Gets the value of the dispenser property.
	 * 
	 * <p>This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the dispenser property.
	 * 
	 * <p>For example, to add a new item, do as follows:
	 * <pre>
	 *    getDispensers().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>Objects of the following type(s) are allowed in the list
	 * {@link ResponseDispenser }
	 * 
	 * 
	 */
	public List<ResponseDispenser> getDispensers() {
		// Same lazy creation as getPiles(): the first call attaches an empty list, and later calls
		// return that same list.
		if (dispensers == null) {
			dispensers = new ArrayList<ResponseDispenser>();
		}
		return this.dispensers;
	}

}
