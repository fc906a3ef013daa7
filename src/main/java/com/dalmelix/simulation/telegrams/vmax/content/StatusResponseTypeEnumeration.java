package com.dalmelix.simulation.telegrams.vmax.content;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *                 Specifies the type of the response
 *               
 * 
 * <p>
 * Java class for statusResponseTypeEnumeration.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="statusResponseTypeEnumeration">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}NCName">
 *     &lt;enumeration value="StorageSystem"/>
 *     &lt;enumeration value="BoxSystem"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "statusResponseTypeEnumeration", namespace = "http://warehouse.example/rowa-wwks2")
@XmlEnum
public enum StatusResponseTypeEnumeration {

	/**
	 * value() gives the XML spelling, not the constant name: STORAGE_SYSTEM is written as
	 * "StorageSystem".
	 */
	@XmlEnumValue("StorageSystem")
	STORAGE_SYSTEM("StorageSystem"), @XmlEnumValue("BoxSystem")
	BOX_SYSTEM("BoxSystem");
	private final String value;

	StatusResponseTypeEnumeration(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * This is an exact, case-sensitive match on the XML spelling. "BoxSystem" gives BOX_SYSTEM,
	 * while "boxsystem" or null throws IllegalArgumentException carrying the input.
	 */
	public static StatusResponseTypeEnumeration fromValue(String v) {
		for (StatusResponseTypeEnumeration c : StatusResponseTypeEnumeration
				.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
