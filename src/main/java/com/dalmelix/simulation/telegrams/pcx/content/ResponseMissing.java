/*
 * Maps the "response-missing" XML type with no fields, so it marshals as an element with no
 * attributes or content.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-missing")
public class ResponseMissing implements Serializable{
	private static final long serialVersionUID = 1L;
}
