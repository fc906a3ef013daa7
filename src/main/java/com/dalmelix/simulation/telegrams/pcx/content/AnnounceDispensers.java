package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Written as "dispenser-list" inside a pile; holds repeated "dispenser" elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-dispensers", propOrder = {"dispensers"})
public class AnnounceDispensers implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "dispenser")
	protected List<AnnounceDispenser> dispensers;

	/**
	 * Live list, created on first call; never null.
	 */
	public List<AnnounceDispenser> getDispensers() {
		if (dispensers == null) {
			dispensers = new ArrayList<AnnounceDispenser>();
		}
		return dispensers;
	}
}
