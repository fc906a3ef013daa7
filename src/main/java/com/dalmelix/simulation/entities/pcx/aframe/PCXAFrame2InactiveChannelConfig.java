/*
 * Serializable value naming the inactive channels of an A-Frame: how many trailing channels, on
 * which side and in which module range. equals and hashCode both use all three fields, so equal
 * configs hash alike and can serve as set entries or map keys.
 */
package com.dalmelix.simulation.entities.pcx.aframe;

import java.io.Serializable;

public class PCXAFrame2InactiveChannelConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum Side {
		BOTH, LEFT, RIGHT
	}

	/**
	 * Count of trailing channels that are inactive; 0 is the default.
	 */
	private int lastXChannels;
	private Side side;
	private PCXAFrame2ModuleRange moduleRange;

	public int getLastXChannels() {
		return lastXChannels;
	}

	public void setLastXChannels(int lastXChannels) {
		this.lastXChannels = lastXChannels;
	}

	public Side getSide() {
		return side;
	}

	public void setSide(Side side) {
		this.side = side;
	}

	public PCXAFrame2ModuleRange getModuleRange() {
		return moduleRange;
	}

	public void setModuleRange(PCXAFrame2ModuleRange moduleRange) {
		this.moduleRange = moduleRange;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Standard 31-multiplier combination; null references contribute 0.
		result = prime * result + lastXChannels;
		result = prime * result + ((moduleRange == null) ? 0 : moduleRange.hashCode());
		result = prime * result + ((side == null) ? 0 : side.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PCXAFrame2InactiveChannelConfig other = (PCXAFrame2InactiveChannelConfig) obj;
		if (lastXChannels != other.lastXChannels)
			return false;
		if (moduleRange == null) {
			if (other.moduleRange != null)
				return false;
		} else if (!moduleRange.equals(other.moduleRange))
			return false;
		// Enum constants are compared by identity, which also covers two null sides.
		if (side != other.side)
			return false;
		return true;
	}

}
