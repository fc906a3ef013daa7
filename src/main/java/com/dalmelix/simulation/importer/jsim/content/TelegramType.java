package com.dalmelix.simulation.importer.jsim.content;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for telegramType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="telegramType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="UNKNOWN"/>
 *     &lt;enumeration value="TT08"/>
 *     &lt;enumeration value="TT13"/>
 *     &lt;enumeration value="SDXP"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "telegramType")
@XmlEnum
public enum TelegramType {

	UNKNOWN("UNKNOWN"), @XmlEnumValue("TT08")
	TT_08("TT08"), @XmlEnumValue("TT13")
	TT_13("TT13"), SDXP("SDXP");

	private final String value;

	TelegramType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Matching is exact and case-sensitive. An unrecognised string or null throws
	 * IllegalArgumentException; it does not fall back to UNKNOWN.
	 */
	public static TelegramType fromValue(String v) {
		for (TelegramType c : TelegramType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
