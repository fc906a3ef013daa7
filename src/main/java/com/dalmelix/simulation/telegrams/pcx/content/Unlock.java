/*
 * Binds the unlock root element, whose single optional child pemat reuses the ResponsePemat type;
 * XmlRootElement lets it be marshalled as a whole document.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Unlocks dispensers of a pemat; answered with "unlocked".
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "unlock", propOrder = {"pemat"})
@XmlRootElement(name = "unlock")
public class Unlock implements Serializable {

	private static final long serialVersionUID = 1L;

	// Bound as the element pemat by its field name; when it is null, unlock is written with no
	// child.
	protected ResponsePemat pemat;

	public ResponsePemat getPemat() {
		return pemat;
	}

	public void setPemat(ResponsePemat value) {
		this.pemat = value;
	}
}
