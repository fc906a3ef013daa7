/*
 * Maps the "response-labeling" XML type: label and flags become child elements, written in that
 * order because of propOrder, while from, order and box are attributes.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-labeling", propOrder = {
    "label",
    "flags"
})
public class ResponseLabeling implements Serializable{
	private static final long serialVersionUID = 1L;
	
	// These two fields have no @XmlElement, yet field access still maps them as child elements
	// named "label" and "flags" after the fields.
	protected LabelName label;
	protected ResponseFlags flags;
	// All three attributes stay raw strings, and nothing here parses or checks them.
	@XmlAttribute(name = "from")
	protected String from;
	@XmlAttribute(name = "order")
	protected String order;
	@XmlAttribute(name = "box")
	protected String box;
	
	public LabelName getLabel() {
		return label;
	}
	public void setLabel(LabelName value) {
		this.label = value;
	}
	public ResponseFlags getFlags() {
		return flags;
	}
	public void setFlags(ResponseFlags value) {
		this.flags = value;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String value) {
		this.from = value;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String value) {
		this.order = value;
	}
	public String getBox() {
		return box;
	}
	public void setBox(String value) {
		this.box = value;
	}

}
