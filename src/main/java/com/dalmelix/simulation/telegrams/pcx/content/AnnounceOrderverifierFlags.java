/*
 * JAXB binding for the flags element of an order-verifier announcement. It holds two optional
 * marker children, scan and skip. When marshalled, they are written in that order.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-orderverifier-flags", propOrder = {
    "scan",
    "skip"
})
public class AnnounceOrderverifierFlags
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    // Null means the scan element is absent. A non-null instance stands for an empty scan element.
    protected AnnounceOrderverifierScan scan;
    // Null means the skip element is absent. A non-null instance stands for an empty skip element.
    protected AnnounceOrderverifierSkip skip;

    public AnnounceOrderverifierScan getScan() {
        return scan;
    }

    public void setScan(AnnounceOrderverifierScan value) {
        this.scan = value;
    }

    public AnnounceOrderverifierSkip getSkip() {
        return skip;
    }

    public void setSkip(AnnounceOrderverifierSkip value) {
        this.skip = value;
    }

}
