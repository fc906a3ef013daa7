/*
 * JAXB binding for a scale element. It has an err text attribute and integer min and max
 * attributes, all optional.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-scale")
public class AnnounceScale
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    /**
     * Kept as text and null when absent. No parsing or checks are applied.
     */
    @XmlAttribute(name = "err")
    protected String err;
    /**
     * Uses BigInteger so that any schema integer fits without overflow. It is null when the
     * attribute is absent.
     */
    @XmlAttribute(name = "min")
    protected BigInteger min;
    /**
     * Uses BigInteger like min and is null when absent. Neither setter compares it with min.
     */
    @XmlAttribute(name = "max")
    protected BigInteger max;

    
    public String getErr() {
        return err;
    }

    
    public void setErr(String value) {
        this.err = value;
    }

    
    public BigInteger getMin() {
        return min;
    }

    
    public void setMin(BigInteger value) {
        this.min = value;
    }

    
    public BigInteger getMax() {
        return max;
    }

    
    public void setMax(BigInteger value) {
        this.max = value;
    }

}
