/*
 * Adds to the SRM pallet transfer point an MRS mapping id and a wagon number, both editable as
 * properties. On each reset it records its position as the ground position. The wagon number is
 * also shown in the tooltip.
 */
package com.dalmelix.simulation.entities;

/**
 * Transfer point for pallet wagons on MRS architecture.
 */
public class PalletMRSTransferPoint extends PalletSRMTransferPoint implements IMRSTransferPoint {

	private static final long serialVersionUID = 1L;

	/**
	 * Identifier for mapping with MRS information.
	 */
	protected int mrsId;

	/**
	 * Number of wagon at this position.
	 */
	protected int wagonNumber = 0;

	// runtime attributes

	/**
	 * Ground position on transfer point, taken from the position on reset.
	 */
	protected transient double groundPosX;
	protected transient double groundPosY;
	protected transient double groundPosZ;

	/**
	 * Puts mrsId in the "MRS" property group and wagonNumber in "TMRS"; onPropertiesChanged reads
	 * both back under the same keys.
	 */
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("mrsId", mrsId, 0, "MRS");
		setIntegerProperty("wagonNumber", wagonNumber, 0, "TMRS");
	}

	/**
	 * Reads the two values before the superclass processes its own properties.
	 */
	@Override
	public void onPropertiesChanged() {
		mrsId = getIntegerProperty("mrsId");
		wagonNumber = getIntegerProperty("wagonNumber");
		super.onPropertiesChanged();
	}

	/**
	 * If copying fails, the error is logged and null is returned.
	 */
	@Override
	public Object clone() {
		try {
			return (PalletMRSTransferPoint) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	/**
	 * Runs after super.onReset, so the stored ground position is the position the point has once
	 * the reset is done. The fields are transient and are captured again on every reset.
	 */
	@Override
	public void onReset() {
		super.onReset();
		setGroundPosX(getPosx());
		setGroundPosY(getPosy());
		setGroundPosZ(getPosz());
	}

	@Override
	public String getToolTip() {
		return super.getToolTip() + "<br>wagonNumber=" + getWagonNumber();
	}

	@Override
	public String getCategory() {
		return "Pallet";
	}

	public int getMrsId() {
		return mrsId;
	}

	public void setMrsId(int mrsId) {
		this.mrsId = mrsId;
	}

	public int getWagonNumber() {
		return wagonNumber;
	}

	public void setWagonNumber(int wagonNumber) {
		this.wagonNumber = wagonNumber;
	}

	public double getGroundPosX() {
		return groundPosX;
	}

	public void setGroundPosX(double groundPosX) {
		this.groundPosX = groundPosX;
	}

	public double getGroundPosY() {
		return groundPosY;
	}

	public void setGroundPosY(double groundPosY) {
		this.groundPosY = groundPosY;
	}

	public double getGroundPosZ() {
		return groundPosZ;
	}

	public void setGroundPosZ(double groundPosZ) {
		this.groundPosZ = groundPosZ;
	}

}
