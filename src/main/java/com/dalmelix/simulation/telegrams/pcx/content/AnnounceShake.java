/*
 * JAXB binding for an empty shake marker element that carries no attributes or children.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-shake")
public class AnnounceShake
    implements Serializable
{

    private final static long serialVersionUID = 1L;

}
