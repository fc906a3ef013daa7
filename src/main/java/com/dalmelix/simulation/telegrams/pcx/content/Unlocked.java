/*
 * JAXB-bound answer to an unlock request, holding one optional pemat element that JAXB reads and
 * writes through the field, because access is FIELD. It is Serializable, so it can also travel
 * through Java serialization.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Answer to "unlock", listing the unlocked dispensers with their keys.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "unlocked", propOrder = {"pemat"})
@XmlRootElement(name = "unlocked")
public class Unlocked implements Serializable {

	private static final long serialVersionUID = 1L;

	// The only child element of unlocked; while it is null, the element is left out of the XML.
	protected ResponsePemat pemat;

	public ResponsePemat getPemat() {
		return pemat;
	}

	public void setPemat(ResponsePemat value) {
		this.pemat = value;
	}
}
