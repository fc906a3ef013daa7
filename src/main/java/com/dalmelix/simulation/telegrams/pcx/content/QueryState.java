package com.dalmelix.simulation.telegrams.pcx.content;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Readiness of a stock-in place group. Written in lower case in the XML.
 */
@XmlType(name = "query-state")
@XmlEnum
public enum QueryState {
	@XmlEnumValue("error")
	ERROR,
	@XmlEnumValue("ready")
	READY,
	@XmlEnumValue("waiting")
	WAITING
}
