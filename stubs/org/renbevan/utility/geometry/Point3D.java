// Stand-in for the outside library org.renbevan (not served by any registry): a mutable 3D point.
package org.renbevan.utility.geometry;

import java.io.Serializable;

public class Point3D implements Serializable {

	private static final long serialVersionUID = 1L;

	private double x;
	private double y;
	private double z;

	public Point3D(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** The neutral scale (1, 1, 1); a new instance on each call. */
	public static Point3D ONE() {
		return new Point3D(1, 1, 1);
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public double distanceTo(Point3D other) {
		double dx = x - other.x;
		double dy = y - other.y;
		double dz = z - other.z;
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/** Multiplies the coordinates in place. */
	public Point3D scale(double sx, double sy, double sz) {
		x *= sx;
		y *= sy;
		z *= sz;
		return this;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
