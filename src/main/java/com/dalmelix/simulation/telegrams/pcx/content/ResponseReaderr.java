/*
 * Wraps a single optional reader child element; when the field is null, readerr is written as an
 * empty element.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Read error of a scanner, naming the reader.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-readerr", propOrder = {"reader"})
public class ResponseReaderr implements Serializable {

	private static final long serialVersionUID = 1L;

	// Bound by its field name as the element reader, the only entry in propOrder.
	protected ResponseReader reader;

	public ResponseReader getReader() {
		return reader;
	}

	public void setReader(ResponseReader value) {
		this.reader = value;
	}
}
