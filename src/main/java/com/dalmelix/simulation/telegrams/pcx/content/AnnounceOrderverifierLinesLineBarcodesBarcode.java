/*
 * JAXB binding for a single barcode. It has a required code attribute and an optional type
 * attribute, both kept as text.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-orderverifier-lines-line-barcodes-barcode")
public class AnnounceOrderverifierLinesLineBarcodesBarcode
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    /**
     * Optional per barcode, so it is null whenever the attribute is missing. It is separate from
     * the type attribute of the enclosing barcodes group.
     */
    @XmlAttribute(name = "type")
    protected String type;
    @XmlAttribute(name = "code", required = true)
    protected String code;

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }

}
