/*
 * JAXB binding for an empty marker element, mapped to the schema type announce-last rather than to
 * the class name.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-last")
public class AnnounceStillageLast
    implements Serializable
{

    private final static long serialVersionUID = 1L;

}
