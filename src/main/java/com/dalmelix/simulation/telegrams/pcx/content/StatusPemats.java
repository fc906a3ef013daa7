/*
 * Holds the entries of a pemats element as a list, each entry written as a pemat child in list
 * order.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The pemats of a controller status.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "status-pemats", propOrder = {"pemat"})
public class StatusPemats implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "pemat")
	protected List<StatusPemat> pemat;

	/**
	 * Live list, created on first call; never null.
	 */
	public List<StatusPemat> getPemat() {
		// Creating the list lazily lets callers add entries directly with getPemat().add(p); there
		// is no setter to replace it.
		if (pemat == null) {
			pemat = new ArrayList<StatusPemat>();
		}
		return pemat;
	}
}
