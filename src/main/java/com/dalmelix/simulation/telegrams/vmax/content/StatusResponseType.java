package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *                 Describes the current status of the system
 * 
 * 
 * <p>
 * Java class for statusResponseType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="statusResponseType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://warehouse.example/rowa-wwks2}Component" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="Id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Source" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" />
 *       &lt;attribute name="Destination" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" />
 *       &lt;attribute name="State" use="required" type="{http://warehouse.example/rowa-wwks2}statusResponseStateEnumeration" />
 *       &lt;attribute name="StateText" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "statusResponseType", namespace = "http://warehouse.example/rowa-wwks2", propOrder = "components")
public class StatusResponseType implements Serializable {

	/**
	 * Kept at 1 so earlier serialized instances stay readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This list is the only element content, so propOrder names just it; attributes have no order.
	 * A null or empty list marshals to no Component elements, which minOccurs 0 allows.
	 */
	@XmlElement(name = "Component", namespace = "http://ssi-schaefer.com/rowa-wwks2")
	protected List<ComponentType> components;
	@XmlAttribute(name = "Id", required = true)
	protected String id;
	/**
	 * An unsignedInt reaches 4294967295, past int's range, hence long. The primitive reads 0 when
	 * never set, and the setter does not range-check.
	 */
	@XmlAttribute(name = "Source", required = true)
	@XmlSchemaType(name = "unsignedInt")
	protected long source;
	@XmlAttribute(name = "Destination", required = true)
	@XmlSchemaType(name = "unsignedInt")
	protected long destination;
	/**
	 * Required but without a default: state is null until set. A null attribute is left out when
	 * marshalling.
	 */
	@XmlAttribute(name = "State", required = true)
	protected StatusResponseStateEnumeration state;
	/**
	 * Optional text. Null omits the attribute, whereas an empty string writes StateText with no
	 * value.
	 */
	@XmlAttribute(name = "StateText")
	protected String stateText;

	/**
	 * Gets the value of the components property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the components property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getComponents().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ComponentType }
	 * 
	 * 
	 */
	public List<ComponentType> getComponents() {
		// The list is created on first call, so callers never receive null. The field itself stays
		// null until this getter or unmarshalling fills it.
		if (components == null) {
			components = new ArrayList<ComponentType>();
		}
		return this.components;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * Gets the value of the source property.
	 * 
	 */
	public long getSource() {
		return source;
	}

	/**
	 * Sets the value of the source property.
	 * 
	 */
	public void setSource(long value) {
		this.source = value;
	}

	/**
	 * Gets the value of the destination property.
	 * 
	 */
	public long getDestination() {
		return destination;
	}

	/**
	 * Sets the value of the destination property.
	 * 
	 */
	public void setDestination(long value) {
		this.destination = value;
	}

	/**
	 * Gets the value of the state property.
	 * 
	 * @return possible object is {@link StatusResponseStateEnumeration }
	 * 
	 */
	public StatusResponseStateEnumeration getState() {
		return state;
	}

	/**
	 * Sets the value of the state property.
	 * 
	 * @param value
	 *            allowed object is {@link StatusResponseStateEnumeration }
	 * 
	 */
	public void setState(StatusResponseStateEnumeration value) {
		this.state = value;
	}

	/**
	 * Gets the value of the stateText property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStateText() {
		return stateText;
	}

	/**
	 * Sets the value of the stateText property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setStateText(String value) {
		this.stateText = value;
	}

}
