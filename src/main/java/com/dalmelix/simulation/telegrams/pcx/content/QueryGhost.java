/*
 * An instance marshals to an empty element; its name, ghost, comes from the field in QueryFlags
 * that holds it.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Empty marker: the box could not be identified.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "query-ghost")
public class QueryGhost implements Serializable {

	private static final long serialVersionUID = 1L;
}
