/*
 * Binds a root life element through JAXB with no fields to map, so it marshals to an empty element
 * and unmarshals to a fresh instance.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Keep-alive telegram "&lt;life/&gt;"; it has no content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "life")
@XmlRootElement(name = "life")
public class Life implements Serializable {

	private static final long serialVersionUID = 1L;
}
