/*
 * Binds the root lock element through JAXB; its single child element is named pemat after the
 * field, and a null pemat marshals an empty lock element.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Locks dispensers of a pemat; answered with "locked".
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "lock", propOrder = {"pemat"})
@XmlRootElement(name = "lock")
public class Lock implements Serializable {

	private static final long serialVersionUID = 1L;

	protected AnnouncePemat pemat;

	public AnnouncePemat getPemat() {
		return pemat;
	}

	public void setPemat(AnnouncePemat value) {
		this.pemat = value;
	}
}
