/*
 * Carries one move order as a mutable serializable bean: the item, a named source with x/y/z
 * coordinates and a named destination with x/y/z coordinates. There is only a no-argument
 * constructor, so every field is filled through setters. Until then the item and the names are
 * null and all coordinates are 0.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;
import java.io.Serializable;

/**
 * An order of a virtual SCS lift: item with source and destination location.
 */
public class VirtualSCSOrder implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Held by reference: setItem stores the given object itself, so later changes to that item are
	 * visible through this order.
	 */
	private Item item;

	/**
	 * Source and destination names are independent of their coordinates; nothing here ties a name
	 * to its x/y/z values.
	 */
	private String source;

	private int sourceX;

	private int sourceY;

	private int sourceZ;

	private String destination;

	private int destinationX;

	private int destinationY;

	private int destinationZ;

	public VirtualSCSOrder() {
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getSourceX() {
		return sourceX;
	}

	public void setSourceX(int sourceX) {
		this.sourceX = sourceX;
	}

	public int getSourceY() {
		return sourceY;
	}

	public void setSourceY(int sourceY) {
		this.sourceY = sourceY;
	}

	public int getSourceZ() {
		return sourceZ;
	}

	public void setSourceZ(int sourceZ) {
		this.sourceZ = sourceZ;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public int getDestinationX() {
		return destinationX;
	}

	public void setDestinationX(int destinationX) {
		this.destinationX = destinationX;
	}

	public int getDestinationY() {
		return destinationY;
	}

	public void setDestinationY(int destinationY) {
		this.destinationY = destinationY;
	}

	public int getDestinationZ() {
		return destinationZ;
	}

	public void setDestinationZ(int destinationZ) {
		this.destinationZ = destinationZ;
	}

	@Override
	public String toString() {
		// Embeds the item's own toString, and prints null for the item and for the names that have
		// not been set.
		return "VirtualSCSOrder [item=" + item + ", source=" + source + ", sourceX=" + sourceX + ", sourceY=" + sourceY + ", sourceZ=" + sourceZ + ", destination=" + destination + ", destinationX=" + destinationX + ", destinationY=" + destinationY + ", destinationZ=" + destinationZ + "]";
	}
}
