/*
 * Binds the XML type announce-urgent through JAXB field access; with no fields, any such element
 * maps to an empty instance.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-urgent")
public class AnnounceUrgent implements Serializable {

  private static final long serialVersionUID = 1L;


}
