/*
 * Binds the "response-completion" type: a list of operations children plus five attributes. tub
 * and location are kept as text, type and orientation as integers of any size, and testmode as a
 * boolean. The list is reached only through its getter, while the scalar attributes have getters
 * and setters.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-completion", propOrder = {"operations"})
public class ResponseCompletion
		implements
			Serializable
{
	
	private static final long		serialVersionUID	= 1L;
	
	// Without @XmlElement, each list entry is written as its own element named "operations" after
	// the field, one per ResponseOperations, in list order.
	protected List<ResponseOperations>	operations;
	
	@XmlAttribute(name = "tub")
	protected String					tub;
	
	@XmlAttribute(name = "location")
	protected String					location;
	
	@XmlAttribute(name = "type")
	protected BigInteger				type;
	
	@XmlAttribute(name = "orientation")
	protected BigInteger				orientation;
	
	// Being a primitive, testmode can never be null. It reads false when the attribute is absent
	// and is always written on marshalling, even when false.
	@XmlAttribute(name = "testmode")
	protected boolean					testmode;
	
	public List<ResponseOperations> getOperations() {
		
		// Lazy creation means getOperations never returns null; entries are added to or removed
		// from the returned list.
		if (this.operations == null)
		{
			this.operations = new ArrayList<ResponseOperations>();
		}
		return this.operations;
	}
	
	public String getTub() {
		
		return this.tub;
	}
	
	public void setTub(final String value) {
		
		this.tub = value;
	}
	
	public String getLocation() {
		
		return this.location;
	}
	
	public void setLocation(final String value) {
		
		this.location = value;
	}
	
	public BigInteger getType() {
		
		return this.type;
	}
	
	public void setType(final BigInteger value) {
		
		this.type = value;
	}
	
	public BigInteger getOrientation() {
		
		return this.orientation;
	}
	
	public void setOrientation(final BigInteger value) {
		
		this.orientation = value;
	}
	
	public boolean getTestmode() {
		
		return this.testmode;
	}
	
	public void setTestmode(final boolean value) {
		
		this.testmode = value;
	}
	
}
