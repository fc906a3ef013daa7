/*
 * Bin SRM transfer point extended with an MRS id and a wagon number, both kept as editable
 * properties. It also records its position at each reset as a ground position for the
 * IMRSTransferPoint interface. The pair of onAttributesChanged and onPropertiesChanged copies the
 * two fields to and from the property sheet.
 */
package com.dalmelix.simulation.entities;

public class BinMRSTransferPoint extends BinSRMTransferPoint implements
		IMRSTransferPoint {

	private static final long serialVersionUID = 1L;

	protected int mrsId;
	protected int wagonNumber;

	/**
	 * Captured from posx, posy and posz in onReset, so these hold the position at the last reset,
	 * not any position reached afterwards.
	 */
	protected transient double groundPosX;
	protected transient double groundPosY;
	protected transient double groundPosZ;

	public BinMRSTransferPoint() {
		wagonNumber = 0;
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("mrsId", mrsId, 0, "MRS");
		setIntegerProperty("wagonNumber", wagonNumber, 0, "MRS");
	}

	@Override
	public void onPropertiesChanged() {
		mrsId = getIntegerProperty("mrsId");
		wagonNumber = getIntegerProperty("wagonNumber");
		super.onPropertiesChanged();
	}

	@Override
	public Object clone() {
		try {
			return (BinMRSTransferPoint) super
					.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onReset() {
		super.onReset();
		// Runs after the superclass reset, so it records the position left by that reset.
		setGroundPosX(getPosx());
		setGroundPosY(getPosy());
		setGroundPosZ(getPosz());
	}

	@Override
	public String getToolTip() {
		// Appends the wagon number to the inherited tooltip.
		return super.getToolTip() + "<br>wagonNumber=" + getWagonNumber();
	}

	@Override
	public String getCategory() {
		return "Bin";
	}

	@Override
	public int getMrsId() {
		return mrsId;
	}

	public void setMrsId(int mrsId) {
		this.mrsId = mrsId;
	}

	@Override
	public int getWagonNumber() {
		return wagonNumber;
	}

	public void setWagonNumber(int wagonNumber) {
		this.wagonNumber = wagonNumber;
	}

	@Override
	public double getGroundPosX() {
		return groundPosX;
	}

	public void setGroundPosX(double groundPosX) {
		this.groundPosX = groundPosX;
	}

	@Override
	public double getGroundPosY() {
		return groundPosY;
	}

	public void setGroundPosY(double groundPosY) {
		this.groundPosY = groundPosY;
	}

	@Override
	public double getGroundPosZ() {
		return groundPosZ;
	}

	public void setGroundPosZ(double groundPosZ) {
		this.groundPosZ = groundPosZ;
	}

}
