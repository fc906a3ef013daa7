/*
 * Binds the XML type announce-verify via JAXB field access; as it holds no fields, it marshals to
 * an empty element.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-verify")
public class AnnounceVerify implements Serializable {

  private static final long serialVersionUID = 1L;


}
