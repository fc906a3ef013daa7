package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for response-orderverifier-Lines complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="response-orderverifier-Lines">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}line" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-orderverifier-Lines", propOrder = {
    "lines"
})
public class ResponseOrderverifierLines implements Serializable{

    private static final long serialVersionUID = 1L;
    // Each line element becomes one entry, in document order; the field stays null until
    // getLines() or setLines() is called.
    @XmlElement(name = "line")
    protected List<ResponseOrderverifierLinesLine> lines;

    // Stores the caller's list itself, not a copy, so later changes to it show here. Passing null
    // makes the next getLines() start a fresh empty list.
    public final void setLines(final List<ResponseOrderverifierLinesLine> lines) {
        this.lines = lines;
    }

	/**
	 * @return gets the list of lines.
	 */
	public List<ResponseOrderverifierLinesLine> getLines() {
		if (lines == null) {
			lines = new ArrayList<ResponseOrderverifierLinesLine>();
		}
		return this.lines;
	}

}
