package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Empty marker. A non-null heavy field in the pemat flags means the element is present.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-heavy")
public class AnnounceHeavy implements Serializable {

	private static final long serialVersionUID = 1L;
}
