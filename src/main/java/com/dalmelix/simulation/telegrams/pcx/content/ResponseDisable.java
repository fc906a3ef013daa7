/*
 * Empty mapping of the "response-disable" XML type: with no fields bound, an instance records only
 * that the element was there.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-disable")
public class ResponseDisable
		implements
			Serializable
{
	
	private static final long serialVersionUID = 1L;
	
}
