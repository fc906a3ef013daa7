/*
 * Binds the root locked element through JAXB. It carries a ResponsePemat where Lock carries an
 * AnnouncePemat, so request and answer use different types under the same element name pemat.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Answer to "lock", listing the locked dispensers of the pemat.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "locked", propOrder = {"pemat"})
@XmlRootElement(name = "locked")
public class Locked implements Serializable {

	private static final long serialVersionUID = 1L;

	protected ResponsePemat pemat;

	public ResponsePemat getPemat() {
		return pemat;
	}

	public void setPemat(ResponsePemat value) {
		this.pemat = value;
	}
}
