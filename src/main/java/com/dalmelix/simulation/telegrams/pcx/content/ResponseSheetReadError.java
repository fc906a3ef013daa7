/*
 * A JAXB type named response-sheetreaderror that carries one text attribute, barcode, through a
 * plain getter and setter. The barcode is kept unchanged as a String and stays null when the
 * attribute is absent.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-sheetreaderror")
public class ResponseSheetReadError implements Serializable{

	private static final long serialVersionUID = 1L;
	
	 @XmlAttribute(name = "barcode")
	 protected String barcode;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String value) {
        this.barcode = value;
    }

}
