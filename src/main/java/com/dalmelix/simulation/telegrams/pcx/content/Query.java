/*
 * Binds the root query element through JAXB field access; each of the five fields is an optional
 * child element named after the field, except stockIn, which is written as stock-in. Nothing here
 * checks how many children are set, so callers must test each getter for null to find the one that
 * was sent.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Query sent by the simulation to the host; normally exactly one child is set. An empty propOrder leaves the children unordered.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "query", propOrder = {})
@XmlRootElement(name = "query")
public class Query implements Serializable {

	private static final long serialVersionUID = 1L;

	protected QueryPttQuery ptt;
	protected QueryBb bb;
	protected QueryLabeling labeling;
	// Explicit because the hyphenated XML name cannot be a Java field name.
	@XmlElement(name = "stock-in")
	protected QueryStockIn stockIn;
	// Written as verifier, after the field, not after its type name.
	protected QueryOrderverifier verifier;

	public QueryPttQuery getPtt() {
		return ptt;
	}

	public void setPtt(QueryPttQuery value) {
		this.ptt = value;
	}

	public QueryBb getBb() {
		return bb;
	}

	public void setBb(QueryBb value) {
		this.bb = value;
	}

	public QueryLabeling getLabeling() {
		return labeling;
	}

	public void setLabeling(QueryLabeling value) {
		this.labeling = value;
	}

	public QueryStockIn getStockIn() {
		return stockIn;
	}

	public void setStockIn(QueryStockIn value) {
		this.stockIn = value;
	}

	public QueryOrderverifier getVerifier() {
		return verifier;
	}

	public void setVerifier(QueryOrderverifier value) {
		this.verifier = value;
	}
}
