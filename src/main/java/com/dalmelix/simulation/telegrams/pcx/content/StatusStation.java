/*
 * Binds one station element: an optional lumps child, the text attributes name, status, test and
 * info, and a boolean estop attribute.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Status of one station with its lumps.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "status-station", propOrder = {"lumps"})
public class StatusStation implements Serializable {

	private static final long serialVersionUID = 1L;

	protected StatusLumps lumps;
	@XmlAttribute(name = "name")
	protected String name;
	@XmlAttribute(name = "status")
	protected String status;
	// test and info are strings, not booleans, so their text passes through unchanged and may be
	// null.
	@XmlAttribute(name = "test")
	protected String test;
	@XmlAttribute(name = "info")
	protected String info;
	// As a primitive boolean, estop is false when the attribute is absent and is always written on
	// marshal, so a marshalled station always carries an explicit estop value.
	@XmlAttribute(name = "estop")
	protected boolean estop;

	public StatusLumps getLumps() {
		return lumps;
	}

	public void setLumps(StatusLumps value) {
		this.lumps = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String value) {
		this.status = value;
	}

	public String getTest() {
		return test;
	}

	public void setTest(String value) {
		this.test = value;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String value) {
		this.info = value;
	}

	public boolean isEstop() {
		return estop;
	}

	public void setEstop(boolean value) {
		this.estop = value;
	}
}
