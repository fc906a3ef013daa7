/*
 * Binds a to element to four string attributes, with no child elements; each value is kept as raw
 * text and is null when absent.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Target of an occupied report: the blocked target, the place, lump and mode.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-to")
public class ResponseTo implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "target")
	protected String target;
	@XmlAttribute(name = "at")
	protected String at;
	/**
	 * lump and at are plain strings and are not checked against the lump names a station status
	 * reports; any matching is left to callers.
	 */
	@XmlAttribute(name = "lump")
	protected String lump;
	@XmlAttribute(name = "mode")
	protected String mode;

	public String getTarget() {
		return target;
	}

	public void setTarget(String value) {
		this.target = value;
	}

	public String getAt() {
		return at;
	}

	public void setAt(String value) {
		this.at = value;
	}

	public String getLump() {
		return lump;
	}

	public void setLump(String value) {
		this.lump = value;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String value) {
		this.mode = value;
	}
}
