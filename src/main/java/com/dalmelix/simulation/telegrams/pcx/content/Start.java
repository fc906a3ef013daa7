/*
 * The JAXB root element start, so it can be marshalled or unmarshalled as a whole document. Its
 * single child element, pemat (named after the field), holds a ResponsePemat and is null when the
 * element is missing.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "type-start", propOrder = "pemat")
@XmlRootElement(name = "start")
public class Start implements Serializable{

	private static final long serialVersionUID = 1L;

	protected ResponsePemat pemat;
	
	public ResponsePemat getPemat() {
		return pemat;
	}

	public void setPemat(ResponsePemat value) {
		this.pemat = value;
	}

}
