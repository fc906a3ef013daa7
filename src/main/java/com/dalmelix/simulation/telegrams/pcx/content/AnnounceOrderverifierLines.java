/*
 * JAXB binding for the lines container of an order-verifier announcement. It holds a list of line
 * entries, each written as a repeated line element.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-orderverifier-lines", propOrder = {
    "lines"
})
public class AnnounceOrderverifierLines
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    @XmlElement(name = "line")
    protected List<AnnounceOrderverifierLinesLine> lines;

    // Creates the list lazily, so callers get a non-null list even when no line elements were
    // read. There is no setter, so entries are added by changing the returned list in place.
    public List<AnnounceOrderverifierLinesLine> getLines() {
        if (lines == null) {
            lines = new ArrayList<AnnounceOrderverifierLinesLine>();
        }
        return lines;
    }

}
