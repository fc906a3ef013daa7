/*
 * Extends AccessTrack with a connecting aisle and a drive level, both fixed when the object is
 * built. Equality and the hash use these two fields together with the inherited racking aisle and
 * access level.
 */
package com.dalmelix.simulation.entities;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * An access track of a roaming flexi system: besides racking aisle and access level it names the
 * connecting aisle and the drive level.
 */
public class AccessTrackRoaming extends AccessTrack {

	private static final long serialVersionUID = 1L;

	private int connectingAisle;

	private int driveLevel;

	public AccessTrackRoaming(int rackingAisle, int accessLevel, int connectingAisle, int driveLevel) {
		super(rackingAisle, accessLevel);
		this.connectingAisle = connectingAisle;
		this.driveLevel = driveLevel;
	}

	public int getConnectingAisle() {
		return connectingAisle;
	}

	public int getDriveLevel() {
		return driveLevel;
	}

	@Override
	public int hashCode() {
		// Mixes in the superclass hash so that tracks that are equal under equals also get equal
		// hash codes.
		return new HashCodeBuilder().appendSuper(super.hashCode()).append(connectingAisle).append(driveLevel).toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// The cast below relies on super.equals having already turned down any obj it does not
		// accept.
		if (!super.equals(obj)) {
			return false;
		}
		AccessTrackRoaming rhs = (AccessTrackRoaming) obj;
		// For example, tracks (1, 2, 3, 4) and (1, 2, 3, 5) match in the inherited fields but
		// differ in driveLevel, so they are not equal.
		return new EqualsBuilder().append(connectingAisle, rhs.connectingAisle).append(driveLevel, rhs.driveLevel).isEquals();
	}

	@Override
	public String toString() {
		return "AccessTrackRoaming [rackingAisle=" + getRackingAisle() + ", accessLevel=" + getAccessLevel()
				+ ", connectingAisle=" + connectingAisle + ", driveLevel=" + driveLevel + "]";
	}
}
