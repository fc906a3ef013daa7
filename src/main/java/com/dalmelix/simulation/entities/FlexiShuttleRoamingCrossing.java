/*
 * Value object naming a shuttle crossing by a storage aisle number and a centre z value. Equality
 * and hash both use exactly these two ints through the commons-lang builders, so equal crossings
 * hash alike. Because setters exist, changing a crossing while it is a map key or set member
 * breaks later lookups.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Storage location definition for the FLEXI shuttle
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class FlexiShuttleRoamingCrossing implements Serializable {

	private static final long serialVersionUID = 1L;

	private int storageAisle;
	private int centerZ;

	/**
	 * Leaves both values at 0 until the setters are called.
	 */
	public FlexiShuttleRoamingCrossing() {

	}

	public FlexiShuttleRoamingCrossing(final int storageAisle, final int centerZ) {

		this.storageAisle = storageAisle;
		this.centerZ = centerZ;

	}

	public int getStorageAisle() {

		return this.storageAisle;

	}

	public int getCenterZ() {

		return this.centerZ;

	}

	public void setStorageAisle(final int storageAisle) {

		this.storageAisle = storageAisle;

	}

	public void setCenterZ(final int centerZ) {

		this.centerZ = centerZ;

	}

	@Override
	public String toString() {

		return "FlexiShuttleRoamingCrossing [storageAisle=" + this.storageAisle + ", centerZ=" + this.centerZ + "]";

	}

	@Override
	public int hashCode() {

		return new HashCodeBuilder().append(this.storageAisle).append(this.centerZ).toHashCode();

	}

	@Override
	public boolean equals(final Object obj) {

		if (obj == null) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		// An exact class check, unlike instanceof, means a subclass instance never equals a plain
		// crossing.
		if (obj.getClass() != getClass()) {
			return false;
		}

		FlexiShuttleRoamingCrossing rhs = (FlexiShuttleRoamingCrossing) obj;

		return new EqualsBuilder().append(this.storageAisle, rhs.storageAisle).append(this.centerZ, rhs.centerZ)
				.isEquals();

	}

	public static String[] getFieldNames() {

		// The names match the two fields compared in equals.
		return new String[] { "storageAisle", "centerZ" };

	}

}
