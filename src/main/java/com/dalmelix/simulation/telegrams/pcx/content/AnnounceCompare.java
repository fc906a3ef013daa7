package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Empty element; only its presence in an announce is noted.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-compare")
public class AnnounceCompare implements Serializable {

	private static final long serialVersionUID = 1L;
}
