/*
 * Holds the coordinates of one storage location of a rack (aisle, x, y, side and depth) plus an x
 * and y offset relative to the rack. It is a serializable bean with a setter for each field and no
 * checks, so any int or double is accepted, and toString lists all seven fields.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

/**
 * A storage location of a rack and its offset relative to the rack.
 */
public class AbstractRackLocation implements Serializable {
	private static final long serialVersionUID = 1L;

	private int aisle;

	private int x;

	private int y;

	private int side;

	private int depth;

	/**
	 * The offsets are doubles, unlike the integer coordinates, so they can hold fractional
	 * distances.
	 */
	private double offsetx;

	private double offsety;

	public AbstractRackLocation() {
	}

	public int getAisle() {
		return aisle;
	}

	public void setAisle(int aisle) {
		this.aisle = aisle;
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

	public int getSide() {
		return side;
	}

	public void setSide(int side) {
		this.side = side;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public double getOffsetx() {
		return offsetx;
	}

	public void setOffsetx(double offsetx) {
		this.offsetx = offsetx;
	}

	public double getOffsety() {
		return offsety;
	}

	public void setOffsety(double offsety) {
		this.offsety = offsety;
	}

	@Override
	public String toString() {
		return "AbstractRackLocation [aisle=" + aisle + ", x=" + x + ", y=" + y + ", side=" + side + ", depth=" + depth + ", offsetx=" + offsetx + ", offsety=" + offsety + "]";
	}
}
