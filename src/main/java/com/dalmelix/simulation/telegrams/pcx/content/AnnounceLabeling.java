/*
 * Describes one label order. The propOrder writes the flags element first and then the value
 * elements, and the five remaining fields are attributes. Values come in only through the list
 * from getValues, as there is no setter for it.
 */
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
 * Label order for a box: layout and barcode, optional flags (skip) and the name/value pairs printed on the label.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-labeling", propOrder = {"flags", "values"})
public class AnnounceLabeling implements Serializable {

	private static final long serialVersionUID = 1L;

	protected AnnounceFlags flags;
	// Each list item is written as its own value element directly inside the labeling element,
	// with no wrapper around them.
	@XmlElement(name = "value")
	protected List<AnnounceValue> values;
	// Attributes absent from the XML stay null; null attributes are omitted when marshalling.
	@XmlAttribute(name = "from")
	protected String from;
	@XmlAttribute(name = "box")
	protected String box;
	@XmlAttribute(name = "order")
	protected String order;
	@XmlAttribute(name = "barcode")
	protected String barcode;
	@XmlAttribute(name = "layout")
	protected String layout;

	public AnnounceFlags getFlags() {
		return flags;
	}

	public void setFlags(AnnounceFlags value) {
		this.flags = value;
	}

	/**
	 * Live list, created on first call; never null.
	 */
	public List<AnnounceValue> getValues() {
		// Unmarshalling leaves the field null when no value element is present, so the first call
		// here is where an empty list appears.
		if (values == null) {
			values = new ArrayList<AnnounceValue>();
		}
		return values;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String value) {
		this.from = value;
	}

	public String getBox() {
		return box;
	}

	public void setBox(String value) {
		this.box = value;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String value) {
		this.order = value;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String value) {
		this.barcode = value;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String value) {
		this.layout = value;
	}
}
