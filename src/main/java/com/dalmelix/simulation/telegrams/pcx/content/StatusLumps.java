/*
 * Holds the entries of a lumps element, one lump child per list item, with no further wrapper.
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
 * The lumps of a station status.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "status-lumps", propOrder = {"lumps"})
public class StatusLumps implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "lump")
	protected List<StatusLump> lumps;

	/**
	 * Live list, created on first call; never null.
	 */
	public List<StatusLump> getLumps() {
		// The list is created only when first asked for, and callers add lumps through it; an
		// empty list marshals as an empty lumps element.
		if (lumps == null) {
			lumps = new ArrayList<StatusLump>();
		}
		return lumps;
	}
}
