// Stand-in for the outside library org.renbevan (not served by any registry): a box given by position and size.
package org.renbevan.utility.geometry;

import java.io.Serializable;

/** Width is the extent along X, length along Y, height along Z of the size point. */
public class Rectangle3D implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Point3D position;
	private final Point3D size;

	public Rectangle3D(Point3D position, Point3D size) {
		this.position = position;
		this.size = size;
	}

	public Point3D getPosition() {
		return position;
	}

	public double getWidth() {
		return size.getX();
	}

	public double getLength() {
		return size.getY();
	}

	public double getHeight() {
		return size.getZ();
	}

	@Override
	public String toString() {
		return "[" + position + " size " + size + "]";
	}
}
