/*
 * JAXB binding for a group of barcodes under one line. Each entry is written as a repeated barcode
 * element, and the group carries a type attribute.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-orderverifier-lines-line-barcodes", propOrder = {
    "barcodes"
})
public class AnnounceOrderverifierLinesLineBarcodes
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    // Marked required, so the schema expects at least one barcode element. On unmarshal, though,
    // an empty group simply leaves this null until the getter runs.
    @XmlElement(name = "barcode", required = true)
    protected List<AnnounceOrderverifierLinesLineBarcodesBarcode> barcodes;
    @XmlAttribute(name = "type", required = true)
    protected String type;

    // Creates the list lazily, so the result is never null. There is no setter, so entries are
    // added to the returned list in place.
    public List<AnnounceOrderverifierLinesLineBarcodesBarcode> getBarcodes() {
        if (barcodes == null) {
            barcodes = new ArrayList<AnnounceOrderverifierLinesLineBarcodesBarcode>();
        }
        return barcodes;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

}
