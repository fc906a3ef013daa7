package com.dalmelix.simulation.telegrams.vmax.content;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *                 Specifies the overall status of the system
 *               
 * 
 * <p>
 * Java class for statusResponseStateEnumeration.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="statusResponseStateEnumeration">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}NCName">
 *     &lt;enumeration value="Ready"/>
 *     &lt;enumeration value="NotReady"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "statusResponseStateEnumeration", namespace = "http://warehouse.example/rowa-wwks2")
@XmlEnum
public enum StatusResponseStateEnumeration {

	/**
	 * value() gives the XML spelling, not the constant name: NOT_READY is written as "NotReady".
	 */
	@XmlEnumValue("Ready")
	READY("Ready"), @XmlEnumValue("NotReady")
	NOT_READY("NotReady");
	private final String value;

	StatusResponseStateEnumeration(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * This is an exact, case-sensitive match on the XML spelling. "Ready" gives READY, while
	 * "ready" or null throws IllegalArgumentException carrying the input.
	 */
	public static StatusResponseStateEnumeration fromValue(String v) {
		for (StatusResponseStateEnumeration c : StatusResponseStateEnumeration
				.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
