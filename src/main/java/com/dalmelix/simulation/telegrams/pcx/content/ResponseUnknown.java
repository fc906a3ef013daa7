/*
 * A serializable JAXB type named response-unknown with field access but no fields, so it carries
 * nothing beyond its element.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-unknown")
public class ResponseUnknown implements Serializable{

	private static final long serialVersionUID = 1L;

}
