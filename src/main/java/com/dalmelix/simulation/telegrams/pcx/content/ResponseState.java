package com.dalmelix.simulation.telegrams.pcx.content;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Whether a listen-io input was accepted. Written in lower case in the XML.
 */
@XmlType(name = "response-state")
@XmlEnum
public enum ResponseState {
	@XmlEnumValue("ok")
	OK,
	@XmlEnumValue("rejected")
	REJECTED
}
