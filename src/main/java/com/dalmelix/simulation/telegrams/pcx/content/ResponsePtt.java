/*
 * Binds a ptt element. Its children are written in the fixed order pickstart, completion, timing,
 * then any number of exception elements, and the from attribute goes on the element. The class
 * sets no rule between pickstart and completion, and each is written only when non-null.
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

/**
 * Pick-to-tub response of a station: pickstart, or completion with timing and exceptions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-ptt", propOrder = {"pickstart", "completion", "timing", "exceptions"})
public class ResponsePtt implements Serializable {

	private static final long serialVersionUID = 1L;

	protected ResponsePickstart pickstart;
	protected ResponseCompletion completion;
	protected ResponseTiming timing;
	// Each list entry is written as its own exception element with no wrapper, so an empty or null
	// list produces no exception elements.
	@XmlElement(name = "exception")
	protected List<ResponseException> exceptions;
	@XmlAttribute(name = "from")
	protected String from;

	public ResponsePickstart getPickstart() {
		return pickstart;
	}

	public void setPickstart(ResponsePickstart value) {
		this.pickstart = value;
	}

	public ResponseCompletion getCompletion() {
		return completion;
	}

	public void setCompletion(ResponseCompletion value) {
		this.completion = value;
	}

	public ResponseTiming getTiming() {
		return timing;
	}

	public void setTiming(ResponseTiming value) {
		this.timing = value;
	}

	/**
	 * Live list, created on first call; never null.
	 */
	public List<ResponseException> getExceptions() {
		// There is no setter, so callers add entries through the list this returns, for example
		// getExceptions().add(e); the list is created once and then kept.
		if (exceptions == null) {
			exceptions = new ArrayList<ResponseException>();
		}
		return exceptions;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String value) {
		this.from = value;
	}
}
