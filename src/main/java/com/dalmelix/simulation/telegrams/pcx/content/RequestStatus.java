/*
 * Empty JAXB mapping of the "request-status" type: it carries no attributes or child elements.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "request-status")
public class RequestStatus {
	
}
