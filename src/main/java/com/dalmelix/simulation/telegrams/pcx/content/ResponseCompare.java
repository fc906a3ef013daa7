package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Empty element; only its presence in a response is noted.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-compare")
public class ResponseCompare implements Serializable {

	private static final long serialVersionUID = 1L;
}
