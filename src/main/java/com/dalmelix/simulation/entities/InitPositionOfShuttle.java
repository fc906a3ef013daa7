package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.PropertyTooltip;

import java.io.Serializable;

/**
 * The Class InitPositionOfShuttle. -- Defining the initial Position of a shuttle
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class InitPositionOfShuttle implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/**
	 * There are no setters, so values change only through the full constructor. The empty
	 * constructor leaves shuttle null and every number at 0.
	 */
	@PropertyTooltip("Id of shuttle")
	private String shuttle;
	
	@PropertyTooltip("the aisle number which the shuttle drives in")
	private int rackingAisle;

	@PropertyTooltip("the rack/building access level (there are a maximum of 8 y/shuttle levels per access level")
	private int accessLevel;

	@PropertyTooltip("drive level (vertical level) of the shuttle within the access level")
	private int driveLevel;

	@PropertyTooltip("X position of the shuttle within the drive level")
	private int positionX;
	
	/**
	 * Gets the field names.
	 *
	 * @return the field names
	 */
	public static String[] getFieldNames() {
		// The names must equal the field names exactly and follow their order. Keep this list in
		// step when a field is added or renamed.
		return new String[] { "shuttle", "rackingAisle", "accessLevel", "driveLevel", "positionX" };
	}

	/**
	 * Instantiates a new empty entry.
	 */
	public InitPositionOfShuttle() {
	}

	/**
	 * Instantiates a new entry with values
	 * @param shuttle
	 * @param rackingAisle
	 * @param accessLevel
	 * @param driveLevel
	 * @param positionX
	 */
	public InitPositionOfShuttle(String shuttle, int rackingAisle, int accessLevel, int driveLevel, int positionX) {
		super();
		this.shuttle = shuttle;
		this.rackingAisle = rackingAisle;
		this.accessLevel = accessLevel;
		this.driveLevel = driveLevel;
		this.positionX = positionX;
	}

	/**
	 * prepare string for display in the gui
	 * 
	 * @return the display string
	 */
	@Override
	public String toString() {
		return "InitPositionOfShuttle [shuttle=" + shuttle + ", rackingAisle=" + rackingAisle + ", accessLevel="
				+ accessLevel + ", driveLevel=" + driveLevel + ", positionX=" + positionX + "]";
	}

	public String getShuttle() {
		return shuttle;
	}

	public int getRackingAisle() {
		return rackingAisle;
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	public int getDriveLevel() {
		return driveLevel;
	}

	public int getPositionX() {
		return positionX;
	}

}
