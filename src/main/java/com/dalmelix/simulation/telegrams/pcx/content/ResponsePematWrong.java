/*
 * A serializable JAXB type named response-pemat-wrong with field access and no fields, so its
 * instances carry no data beyond their element.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-pemat-wrong")
public class ResponsePematWrong implements Serializable{

	private static final long serialVersionUID = 1L;

}
