/*
 * Base for one named, categorised editor value: subclasses supply how text is checked and parsed
 * and the error text, and the base holds key, category and value. Properties order by category and
 * then by key, so sorting groups them by category. A null category becomes "General".
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.IPropertyContainer;

import java.io.Serializable;
import java.security.InvalidParameterException;

public abstract class Property implements Serializable, Cloneable, Comparable<Property>
{
	private static final long serialVersionUID = 1L;

	protected String key;
	protected String category;
	protected Object value;

	public Property()
	{
	}

	public Property(String key, Object value)
	{
		this(key, value, null);
	}

	public Property(String key, Object value, String category)
	{
		if (key == null)
		{
			throw new InvalidParameterException("property key is not allowed to be null");
		}

		this.key = key;
		this.value = value;
		if (category == null)
		{
			this.category = "General";
		}
		else
		{
			this.category = category;
		}

	}

	public abstract boolean check(String newValue);

	public abstract void parse(String newValue);

	public abstract String errorMessage();

	/**
	 * Shallow copy, so the clone shares the same value object; it returns null instead of throwing
	 * if copying fails.
	 */
	public Object clone()
	{
		try
		{
			return (Property) super.clone();
		}
		catch (Exception e)
		{

		}

		return null;
	}

	/**
	 * Returns null rather than a string when no value is set.
	 */
	public String toString()
	{
		if (value == null)
		{
			return null;
		}
		return value.toString();
	}

	/**
	 * Both category and key must be non-null on each side, and the no-argument constructor leaves
	 * them null.
	 */
	@Override
	public int compareTo(Property other)
	{
		int result = category.compareTo(other.category);
		if (result != 0)
		{
			return result;
		}
		return key.compareTo(other.key);
	}

	public boolean isNumeric()
	{
		return false;
	}

	/**
	 * No-op hook called before editing; subclasses such as PojoListProperty override it to load
	 * data that depends on the entity.
	 */
	public void onPrepareForEdit(IPropertyContainer entity)
	{

	}

	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		if (category == null)
		{
			this.category = "General";
		}
		else
		{
			this.category = category;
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

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public boolean mayBeEmpty()
	{
		return true;
	}

}
