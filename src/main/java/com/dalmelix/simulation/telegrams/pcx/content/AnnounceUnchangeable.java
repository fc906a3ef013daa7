/*
 * Binds the XML type announce-unchangeable through JAXB field access; having no fields, it reads
 * and writes as an empty element.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-unchangeable")
public class AnnounceUnchangeable implements Serializable{

  private static final long serialVersionUID = 1L;


}
