/*
 * Maps the "response-listen-io" XML type as a list of ResponseInput entries, each written as a
 * repeated "input" child element.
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
@XmlType(name = "response-listen-io", propOrder = {"inputs"})
public class ResponseListenIo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	@XmlElement(name = "input", required = true)
	protected List<ResponseInput> inputs;
	
	// Creates the list on the first call, so callers get an empty live list rather than null and
	// add inputs to it directly, as there is no setter.
	public List<ResponseInput> getInputs() {
		if (inputs == null) {
            inputs = new ArrayList<ResponseInput>();
        }
        return this.inputs;
	}
}
