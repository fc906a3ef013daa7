/*
 * Holds one line read from a creator file: a time, a next value, an item id, the name of a type
 * definition and the item's tags. It is a serializable bean with one getter and setter per field,
 * and it checks none of the values.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

/**
 * One line of a creator file: when to create which item of which type definition with which tags.
 */
public class AbstractFromFileCreatorLine implements Serializable {
	private static final long serialVersionUID = 1L;

	private long time;

	private long next;

	private String itemId;

	private String typeDefintion;

	private String[] tags;

	public AbstractFromFileCreatorLine() {
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getNext() {
		return next;
	}

	public void setNext(long next) {
		this.next = next;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getTypeDefintion() {
		return typeDefintion;
	}

	public void setTypeDefintion(String typeDefintion) {
		this.typeDefintion = typeDefintion;
	}

	public String[] getTags() {
		return tags;
	}

	/**
	 * Keeps the caller's array itself, so later changes to that array also show up here.
	 */
	public void setTags(String[] tags) {
		this.tags = tags;
	}
}
