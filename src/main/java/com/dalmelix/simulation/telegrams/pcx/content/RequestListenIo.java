/*
 * Type of the request's listen-io element: a list of "input" children, each a RequestInput,
 * written in list order.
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
@XmlType(name = "request-listen-io", propOrder = {"inputs"})
public class RequestListenIo
		implements
			Serializable
{

	private static final long serialVersionUID = 1L;
	
	@XmlElement(name = "input", required = true)
	protected List<RequestInput>	inputs;
	
	public List<RequestInput> getInputs() {
		
		// Created lazily so getInputs never returns null. Callers add entries to the returned list
		// because there is no setter.
		if (inputs == null)
		{
			inputs = new ArrayList<RequestInput>();
		}
		return this.inputs;
	}
	
}
