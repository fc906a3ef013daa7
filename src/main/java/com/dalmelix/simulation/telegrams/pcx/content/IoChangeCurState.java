package com.dalmelix.simulation.telegrams.pcx.content;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Level of an input in an io-change ("cur-state" attribute). Written in lower case in the XML.
 */
@XmlType(name = "io-change-cur-state")
@XmlEnum
public enum IoChangeCurState {
	@XmlEnumValue("high")
	HIGH,
	@XmlEnumValue("low")
	LOW
}
