/*
 * Holds the single optional ghost child element of a box's flags, named after the field; a null
 * ghost leaves the flags element empty.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Flags of a queried box.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "query-flags", propOrder = {"ghost"})
public class QueryFlags implements Serializable {

	private static final long serialVersionUID = 1L;

	protected QueryGhost ghost;

	public QueryGhost getGhost() {
		return ghost;
	}

	public void setGhost(QueryGhost value) {
		this.ghost = value;
	}
}
