/*
 * Represents one get or put step of a storage and retrieval machine as a mutable bean that can be
 * sorted and copied. compareTo orders steps by ascending distance, so a sorted list or a priority
 * queue yields the nearest step first. clone gives a field-by-field copy that shares the same
 * item. Both order flags start false and are set on their own.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;
import java.io.Serializable;

/**
 * A get or put step of a virtual multi place SRM: item, rack location (x/y/z/side), fork place and the distance from the previous step.
 */
public class VirtualSRMOrder implements Serializable, Cloneable, Comparable<VirtualSRMOrder> {
	private static final long serialVersionUID = 1L;

	private Item item;

	private boolean getOrder;

	private boolean putOrder;

	private int x;

	private int y;

	private int z;

	private int side;

	private int forkX;

	private int forkY;

	private int forkZ;

	/**
	 * Distance from the previous step and the only key that compareTo uses, so it should be set
	 * before any sort.
	 */
	private double distance;

	public VirtualSRMOrder() {
	}

	/**
	 * Orders by distance, so that the nearest next step comes first.
	 */
	@Override
	public int compareTo(VirtualSRMOrder o) {
		// Double.compare gives a total order: with distances 2.5 and 1.0, the step at 1.0 sorts
		// first, and NaN sorts after every number.
		return Double.compare(distance, o.distance);
	}

	/**
	 * A shallow copy: the item is shared.
	 */
	@Override
	public Object clone() {
		try {
			// Object.clone copies each field, so coordinates, flags and distance become
			// independent while the item reference stays shared.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot occur because the class implements Cloneable; it is wrapped unchecked so
			// clone declares no checked exception.
			throw new IllegalStateException(e);
		}
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public boolean isGetOrder() {
		return getOrder;
	}

	public void setGetOrder(boolean getOrder) {
		this.getOrder = getOrder;
	}

	public boolean isPutOrder() {
		return putOrder;
	}

	public void setPutOrder(boolean putOrder) {
		this.putOrder = putOrder;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getZ() {
		return z;
	}

	public void setZ(int z) {
		this.z = z;
	}

	public int getSide() {
		return side;
	}

	public void setSide(int side) {
		this.side = side;
	}

	public int getForkX() {
		return forkX;
	}

	public void setForkX(int forkX) {
		this.forkX = forkX;
	}

	public int getForkY() {
		return forkY;
	}

	public void setForkY(int forkY) {
		this.forkY = forkY;
	}

	public int getForkZ() {
		return forkZ;
	}

	public void setForkZ(int forkZ) {
		this.forkZ = forkZ;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	@Override
	public String toString() {
		return "VirtualSRMOrder [item=" + item + ", getOrder=" + getOrder + ", putOrder=" + putOrder + ", x=" + x + ", y=" + y + ", z=" + z + ", side=" + side + ", forkX=" + forkX + ", forkY=" + forkY + ", forkZ=" + forkZ + ", distance=" + distance + "]";
	}
}
