/*
 * Serializable record stating how many drive levels above and below one access level of a racking
 * aisle are disabled. Its identity is the (aisle, access level) pair alone: equals and hashCode
 * ignore the two counts. In a hash set, or as a map key, a second entry for the same pair
 * therefore counts as a duplicate even when its counts differ. getFieldNames lists the four fields
 * in the same order as the constructor arguments.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.properties.PropertyTooltip;

import java.io.Serializable;

public class DriveLevelsToDisableAboveAndBelowAccessLevel implements Serializable {

	private static final long serialVersionUID = 1L;

	@PropertyTooltip("racking aisle number")
	private int rackingAisle;

	@PropertyTooltip("access level granting access to")
	private int accessLevel;

	@PropertyTooltip("number of drive levels above to disable")
	private int driveLevelsToDisableAbove;

	@PropertyTooltip("number of drive levels below to disable")
	private int driveLevelsToDisableBelow;

	/**
	 * Leaves all four values at zero.
	 */
	public DriveLevelsToDisableAboveAndBelowAccessLevel() {
		// Intentionally left blank
	}

	public DriveLevelsToDisableAboveAndBelowAccessLevel(final int rackingAisle, final int accessLevel,
			final int driveLevelsToDisableAbove, final int driveLevelsToDisableBelow) {
		super();
		this.rackingAisle = rackingAisle;
		this.accessLevel = accessLevel;
		this.driveLevelsToDisableAbove = driveLevelsToDisableAbove;
		this.driveLevelsToDisableBelow = driveLevelsToDisableBelow;
	}

	/**
	 * A fresh array is built on each call, so a caller may change it without affecting later
	 * calls.
	 */
	public static String[] getFieldNames() {
		return new String[] { "rackingAisle", "accessLevel", "driveLevelsToDisableAbove",
				"driveLevelsToDisableBelow" };
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	public int getDriveLevelsToDisableAbove() {
		return driveLevelsToDisableAbove;
	}

	public int getDriveLevelsToDisableBelow() {
		return driveLevelsToDisableBelow;
	}

	public int getRackingAisle() {
		return rackingAisle;
	}

	public void setAccessLevel(final int accessLevel) {
		this.accessLevel = accessLevel;
	}

	public void setDriveLevelsToDisableAbove(final int driveLevelsToDisableAbove) {
		this.driveLevelsToDisableAbove = driveLevelsToDisableAbove;
	}

	public void setDriveLevelsToDisableBelow(final int driveLevelsToDisableBelow) {
		this.driveLevelsToDisableBelow = driveLevelsToDisableBelow;
	}

	public void setRackingAisle(final int rackingAisle) {
		this.rackingAisle = rackingAisle;
	}

	@Override
	public int hashCode() {
		// Only accessLevel and rackingAisle enter the hash, matching equals; for example aisle 2
		// and access level 1 give 31 * (31 * 1 + 1) + 2 = 994.
		final int prime = 31;
		int result = 1;
		result = prime * result + accessLevel;
		result = prime * result + rackingAisle;
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Classes are compared exactly, so an instance of a subclass never equals an instance of
		// this class.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final DriveLevelsToDisableAboveAndBelowAccessLevel other = (DriveLevelsToDisableAboveAndBelowAccessLevel) obj;
		// The two drive level counts are not compared.
		if (accessLevel != other.accessLevel) {
			return false;
		}
		if (rackingAisle != other.rackingAisle) {
			return false;
		}
		return true;
	}

}
