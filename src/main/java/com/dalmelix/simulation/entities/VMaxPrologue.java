package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.utils.CoreUtils;

/**
 * Named VMax prologue with no behaviour of its own beyond resolving its VMax. vMaxId and
 * prologueId round-trip through the "vMax" editor properties. On each reset the VMax matching
 * vMaxId is looked up again through CoreUtils.
 */
public class VMaxPrologue extends Entity {
	private static final long serialVersionUID = 1L;

	protected int vMaxId;
	protected int prologueId;
	protected transient VMax vMax;

	public VMaxPrologue() {
		sizex = 0.5;
		sizey = 0.5;
		sizez = 1;
	}

	@Override
	public String getCategory() {
		return "Bin";
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("vMaxId", vMaxId, "vMax");
		setIntegerProperty("prologueId", prologueId, "vMax");
	}

	@Override
	public void onPropertiesChanged() {
		// Unlike the conveyors, the superclass runs first and the ids are read afterwards.
		super.onPropertiesChanged();
		this.vMaxId = getIntegerProperty("vMaxId");
		this.prologueId = getIntegerProperty("prologueId");
	}

	@Override
	public void onReset() {
		super.onReset();
		vMax = CoreUtils.getVMax(core, vMaxId);
	}

	public int getvMaxId() {
		return vMaxId;
	}

	public void setvMaxId(int vMaxId) {
		this.vMaxId = vMaxId;
	}

	public int getPrologueId() {
		return prologueId;
	}

	public void setPrologueId(int prologueId) {
		this.prologueId = prologueId;
	}


}
