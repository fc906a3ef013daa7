/*
 * Binds the status element: optional pemats and stations containers written in that order, then
 * the name, uptime and version attributes. XmlRootElement lets JAXB marshal and unmarshal it as a
 * whole document, not only as a nested element.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Controller status: root element, and also the "status" child of a request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "status", propOrder = {"pemats", "stations"})
@XmlRootElement(name = "status")
public class Status implements Serializable {

	private static final long serialVersionUID = 1L;

	protected StatusPemats pemats;
	protected StatusStations stations;
	@XmlAttribute(name = "name")
	protected String name;
	// uptime and version are kept as text and never parsed, so their format is whatever the sender
	// wrote.
	@XmlAttribute(name = "uptime")
	protected String uptime;
	@XmlAttribute(name = "version")
	protected String version;

	// Returns null when no pemats element was present; unlike StatusPemats.getPemat, this getter
	// creates nothing.
	public StatusPemats getPemats() {
		return pemats;
	}

	public void setPemats(StatusPemats value) {
		this.pemats = value;
	}

	public StatusStations getStations() {
		return stations;
	}

	public void setStations(StatusStations value) {
		this.stations = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getUptime() {
		return uptime;
	}

	public void setUptime(String value) {
		this.uptime = value;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String value) {
		this.version = value;
	}
}
