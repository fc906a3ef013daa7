/*
 * Identifies one drive track in the rack by aisle, rack Y coordinate, access level and drive
 * level, with value equality over all four. toString and valueOf form a text round trip.
 * onlyAccessLevel, ofAccessLevel and asAccessTrack reduce a track to its aisle and access level.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.utils.RegexUtil;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.tuple.Pair;

public class DriveTrack implements Serializable {

	private static final long serialVersionUID = 1L;

	@PropertyTooltip("racking aisle number")
	private int rackingAisle;

	@PropertyTooltip("the rack/building access level (there are a maximum of 8 y/shuttle levels per access level)")
	private int accessLevel;

	@PropertyTooltip("drive level (vertical level) within the access level")
	private int driveLevel;

	@PropertyTooltip("rack Y coordinate")
	private int rackYCoord;

	public static String[] getFieldNames() {
		// Same order as the four-argument constructor.
		return new String[]{ "rackingAisle", "rackYCoord", "accessLevel", "driveLevel" };
	}

	public DriveTrack() {
		//Intentionally left blank
	}

	public DriveTrack(int rackingAisle, int rackYCoord, int accessLevel, int driveLevel) {
		this.rackingAisle = rackingAisle;
		this.rackYCoord = rackYCoord;
		this.accessLevel = accessLevel;
		this.driveLevel = driveLevel;
	}

	static public DriveTrack valueOf(String string) {
		// Any string without this prefix yields null, and a malformed number throws
		// NumberFormatException from Integer.parseInt. For "Track [rackingAisle=2, rackYCoord=5,
		// accessLevel=1, driveLevel=3]" the aisle is the text before the first comma with the
		// prefix removed, giving 2. The drive level is the text up to the closing bracket, giving
		// 3.
		if (string.startsWith("Track [rackingAisle=")) {
			int aisle = Integer.parseInt(string.split(",")[0].substring("Track [rackingAisle=".length()));
			int racky = Integer.parseInt(RegexUtil.splitAfter(string, "rackYCoord=").split(",")[0]);
			int accessLevel = Integer.parseInt(RegexUtil.splitAfter(string, "accessLevel=").split(",")[0]);
			int driveLevel = Integer.parseInt(RegexUtil.splitAfter(string, "driveLevel=").split("]")[0]);
			return new DriveTrack(aisle, racky, accessLevel, driveLevel);
		}
		return null;
	}

	@Override
	public String toString() {
		// This layout must stay in step with valueOf, which relies on the prefix, the key names
		// and the comma and bracket separators.
		return "Track [rackingAisle=" + rackingAisle + ", rackYCoord=" + rackYCoord + ", accessLevel=" + accessLevel
				+ ", driveLevel=" + driveLevel + "]";
	}

	@Override
	public int hashCode() {
		// Uses the same four fields as equals, so equal tracks always share a hash code.
		return new HashCodeBuilder().append(rackingAisle).append(rackYCoord).append(accessLevel)
				.append(driveLevel).toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Exact class comparison: a subclass instance never equals a DriveTrack.
		if (obj.getClass() != getClass()) {
			return false;
		}
		DriveTrack rhs = (DriveTrack) obj;
		return new EqualsBuilder().append(this.rackingAisle, rhs.rackingAisle).append(this.rackYCoord, rhs.rackYCoord)
				.append(this.accessLevel, rhs.accessLevel).append(this.driveLevel, rhs.driveLevel).isEquals();
	}

	public int getRackingAisle() {
		return rackingAisle;
	}

	public int getRackYCoord() {
		return rackYCoord;
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	public int getDriveLevel() {
		return driveLevel;
	}

	/**
	 * Returns only the aisle and x/access level of this drive level
	 * 
	 * @return (aisle, x)
	 */
	public Pair<Integer, Integer> onlyAccessLevel() {
		return Pair.of(rackingAisle, accessLevel);
	}

	/**
	 * Utility method which converts an access level pair (left=aisle, right=x) into
	 * a {@link DriveTrack}. note that driveLevel and y track will be default
	 * initialized to zero
	 * 
	 * @param accessLevel pair of aisle and access level
	 * @return the corresponding drive track
	 */
	static public DriveTrack ofAccessLevel(Pair<Integer, Integer> accessLevel) {
		// A round trip through onlyAccessLevel loses the other two values. For example (2, 5, 1,
		// 3) becomes (2, 1) and then (2, 0, 1, 0), which does not equal the original track.
		return new DriveTrack(accessLevel.getLeft(), 0, accessLevel.getRight(), 0);
	}
	

	public AccessTrack asAccessTrack() {
		// Keeps the same two values as onlyAccessLevel.
		return new AccessTrack(rackingAisle, accessLevel);
	}

	/**
	 * This is the only setter. Changing the aisle of a track held in a hash set or used as a map
	 * key changes its hash code.
	 */
	public void setRackingAisle(int rackingAisle) {
		this.rackingAisle = rackingAisle;
	}

}
