package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Empty element; a ptt announce carrying a command is ignored by the simulation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-command")
public class AnnounceCommand implements Serializable {

	private static final long serialVersionUID = 1L;
}
