/*
 * Maps the "response-labelerror" XML type with no fields, so it marshals as an element with no
 * attributes or content and carries no data beyond the element itself.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-labelerror")
public class ResponseLabelerror implements Serializable{
	private static final long serialVersionUID = 1L;
}
