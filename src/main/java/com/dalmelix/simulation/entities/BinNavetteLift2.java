/*
 * Lift carriage of the bin navette, sized 0.8 on each axis with one place in x and y and two in z
 * in the "lift" space. It moves along z only, and every x is pinned to constantx, which is exposed
 * as an editable integer property.
 */
package com.dalmelix.simulation.entities;

public class BinNavetteLift2 extends BinNavette2 {

	private static final long serialVersionUID = 1L;

	protected int constantx; // lift position in navette x
	
	public BinNavetteLift2() {
		sizex = 0.8;
		sizey = 0.8;
		sizez = 0.8;
		placesx = 1;
		placesy = 1;
		placesz = 2;
		constantx = 30000;
		space = "lift";
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();

		setIntegerProperty("constantx", constantx, 0, "Navette Lift");
	}

	@Override
	public void onPropertiesChanged() {
		constantx = getIntegerProperty("constantx");

		super.onPropertiesChanged();
	}
	
	@Override
	public boolean moveAlongX() {
		return false;
	}

	@Override
	public boolean moveAlongY() {
		return false;
	}

	@Override
	public boolean moveAlongZ() {
		return true;
	}
	
	@Override
	public int computeX(int x) {
		// Ignores the requested x, so any x (e.g. 12000) yields constantx, 30000 by default.
		return constantx;
	}

	public int getConstantx() {
		return constantx;
	}

	public void setConstantx(int constantx) {
		this.constantx = constantx;
	}

}
