/*
 * Binds one pemat element: optional error, empty and halfempty children written in that order,
 * plus a name attribute.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Status of one pemat: defective, empty and half-empty dispenser blocks.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "status-pemat", propOrder = {"error", "empty", "halfempty"})
public class StatusPemat implements Serializable {

	private static final long serialVersionUID = 1L;

	// Each child is a single field, so a pemat holds at most one of each; a null field is left out
	// on marshal, and its getter returns null without creating an instance.
	protected Error error;
	protected Empty empty;
	protected Halfempty halfempty;
	@XmlAttribute(name = "name")
	protected String name;

	public Error getError() {
		return error;
	}

	public void setError(Error value) {
		this.error = value;
	}

	public Empty getEmpty() {
		return empty;
	}

	public void setEmpty(Empty value) {
		this.empty = value;
	}

	public Halfempty getHalfempty() {
		return halfempty;
	}

	public void setHalfempty(Halfempty value) {
		this.halfempty = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}
}
