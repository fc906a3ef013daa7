/*
 * Pairs a name that appears in a creator file with the name of a boolean tag to set on the item.
 * With JsonTypeInfo.Id.NONE, Jackson reads and writes it without any type identifier, and
 * @PropertyTooltip supplies a tooltip text for each field.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.properties.PropertyTooltip;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import java.io.Serializable;

/**
 * Maps a tag name used in a creator file to the boolean tag set on the item.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class AbstractFromFileCreatorTagDefintion implements Serializable {
	private static final long serialVersionUID = 1L;

	@PropertyTooltip("name used in the file")
	private String name;

	@PropertyTooltip("boolean tag set on the item")
	private String tag;

	public AbstractFromFileCreatorTagDefintion() {
	}

	/**
	 * Accepts any values, including null, without checking them.
	 */
	public AbstractFromFileCreatorTagDefintion(String name, String tag) {
		this.name = name;
		this.tag = tag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public String toString() {
		// A null field prints as "null", so name=null, tag=null reads "[name=null, tag=null]".
		return "AbstractFromFileCreatorTagDefintion [name=" + name + ", tag=" + tag + "]";
	}
}
