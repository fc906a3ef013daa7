package com.dalmelix.simulation.telegrams.pcx.content;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Why a listen-io input was rejected. Written in lower case in the XML.
 */
@XmlType(name = "response-error")
@XmlEnum
public enum ResponseError {
	@XmlEnumValue("invalid")
	INVALID
}
