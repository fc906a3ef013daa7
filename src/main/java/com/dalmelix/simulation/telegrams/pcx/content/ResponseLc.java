/*
 * Maps the "response-lc" XML type as a list of ResponseLcLine entries, each written as a repeated
 * "line" child element.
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
@XmlType(name = "response-lc", propOrder = {"lines"})
public class ResponseLc implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@XmlElement(name = "line")
	protected List<ResponseLcLine> lines;
	
	// Creates the list on the first call, so it never returns null. Callers add lines to the
	// returned live list, since there is no setter.
	public List<ResponseLcLine> getLines() {
		if (lines == null) {
            lines = new ArrayList<ResponseLcLine>();
        }
        return this.lines;
	}
}
