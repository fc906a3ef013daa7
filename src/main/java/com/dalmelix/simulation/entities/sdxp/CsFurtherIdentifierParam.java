/*
 * Holds one key/value pair used as a further identifier on a load unit, exposed as the two string
 * properties whose names getFieldNames returns. clone gives a new instance whose fields refer to
 * the same two strings.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

@JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
public class CsFurtherIdentifierParam implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Returns the property names in the order key, value; each call builds a new array.
	 */
	public static String[] getFieldNames()
	{
		return new String[] { "key", "value" };
	}

	@StringProperty(
			allowEmpty = false,
			tooltip = "further identifier key"
	)
	private String key;

	@StringProperty(
			tooltip = "further identifier value"
	)
	private String value;

	public CsFurtherIdentifierParam() {}

	/**
	 * Stores both values as given, with no check for null or empty.
	 */
	public CsFurtherIdentifierParam(String key, String value)
	{
		super();
		this.key = key;
		this.value = value;
	}

	@Override
	public CsFurtherIdentifierParam clone()
	{
		try
		{
			return (CsFurtherIdentifierParam)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
