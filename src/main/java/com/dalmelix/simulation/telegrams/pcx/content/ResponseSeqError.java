/*
 * A serializable JAXB type named response-seqerror with field access but no fields, so its XML
 * form is an empty element.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-seqerror")
public class ResponseSeqError implements Serializable{

	private static final long serialVersionUID = 1L;

}
