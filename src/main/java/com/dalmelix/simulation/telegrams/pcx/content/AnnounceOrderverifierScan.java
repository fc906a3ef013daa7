/*
 * JAXB binding for an empty scan marker. Its presence in the flags element is the only information
 * it carries.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-orderverifier-scan")
public class AnnounceOrderverifierScan
    implements Serializable
{

    /**
     * Fixed at 1, so serialized instances stay readable as long as the class shape is unchanged.
     */
    private final static long serialVersionUID = 1L;

}
