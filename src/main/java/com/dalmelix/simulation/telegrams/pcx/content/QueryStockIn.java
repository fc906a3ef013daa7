/*
 * Binds the "query-stock-in" XML type: a list of "box" child elements of type QueryBox, plus the
 * from and status attributes. The list has no setter, so callers change the live list that
 * getBoxes returns.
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "query-stock-in", propOrder = {"boxes"})
public class QueryStockIn
		implements
			Serializable
{
	
	private static final long serialVersionUID = 1L;
	
	@XmlElement(name = "box", required = true)
	protected List<QueryBox>	boxes;
	
	@XmlAttribute(name = "from")
	protected String			from;
	
	@XmlAttribute(name = "status")
	protected QueryState		status;
	
	public List<QueryBox> getBoxes() {
		
		// The list is created on first access, so the getter never returns null. An object with no
		// box elements gives an empty, modifiable list, and whatever is added to it is marshalled.
		if (boxes == null)
		{
			boxes = new ArrayList<QueryBox>();
		}
		return this.boxes;
	}
	
	public String getFrom() {
		
		return from;
	}
	
	public void setFrom(final String value) {
		
		this.from = value;
	}
	
	public QueryState getStatus() {
		
		return status;
	}
	
	public void setStatus(final QueryState value) {
		
		this.status = value;
	}
	
}
