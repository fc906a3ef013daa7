/*
 * JAXB binding for one line of an order-verifier announcement. It has an optional barcodes child
 * plus pieces and key attributes.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-orderverifier-lines-line", propOrder = {
    "barcodes"
})
public class AnnounceOrderverifierLinesLine
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    protected AnnounceOrderverifierLinesLineBarcodes barcodes;
    // Stored as raw text from the XML. Any parsing into a number is left to the reader. The
    // required flag only marks the attribute in the schema, so without schema validation an absent
    // attribute leaves this null.
    @XmlAttribute(name = "pieces", required = true)
    protected String pieces;
    // Stored as raw text like pieces, with the same null case when schema validation is not
    // applied.
    @XmlAttribute(name = "key", required = true)
    protected String key;

    public AnnounceOrderverifierLinesLineBarcodes getBarcodes() {
        return barcodes;
    }

    public void setBarcodes(AnnounceOrderverifierLinesLineBarcodes value) {
        this.barcodes = value;
    }

    public String getPieces() {
        return pieces;
    }

    public void setPieces(String value) {
        this.pieces = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
    }

}
