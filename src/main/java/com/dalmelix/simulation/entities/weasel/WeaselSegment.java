/*
 * Holds one path segment: its ID, its start and end waypoints and their codes, its length, its
 * maximum speed, a driving attribute, five distance sensor settings and a list of intermediate
 * waypoints. The class only stores and returns these values and performs no checks. The nested
 * constants give the codes for direction and sensor values and fixed indices 0 to 5 for the first
 * six data fields, from the segment ID through the driving attribute. Objects are built either
 * empty, through the no-argument constructor and setters, or in one step by the full constructor,
 * which also reads the codes from both waypoints.
 */
package com.dalmelix.simulation.entities.weasel;

import java.io.Serializable;
import java.util.List;

public class WeaselSegment implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Direction codes 0 to 2; this class keeps them only as constants and no field refers to them.
	 */
	public final static short DIRECTION_STRAIGHT_ON = 0;
	public final static short DIRECTION_LEFT = 1;
	public final static short DIRECTION_RIGHT = 2;

	/**
	 * Sensor values where 1 means on and 0 means off, matching the five short sensor fields below.
	 */
	public final static short SENSOR_ENABLE = 1;
	public final static short SENSOR_DISEBLE = 0;

	/**
	 * Indices 0 to 5 for segment ID, from code, to code, length, max speed and driving attribute,
	 * in that order.
	 */
	public final static int COLUMN_SEGMENT_ID = 0;
	public final static int COLUMN_WAYPOINT_CODE_FROM = 1;
	public final static int COLUMN_WAYPOINT_CODE_TO = 2;
	public final static int COLUMN_LENGTH = 3;
	public final static int COLUMN_MAX_SPEED = 4;
	public final static int COLUMN_DRIVING_ATTRIBUTE = 5;

	protected int segmentId;
	protected WeaselWaypoint from;
	protected WeaselWaypoint to;
	/**
	 * Codes are copies taken when the constructor runs, so they are not updated by setFrom or
	 * setTo and can differ from the current waypoints.
	 */
	protected int waypointCodeFrom;
	protected int waypointCodeTo;
	protected int length;
	protected short maxSpeed;
	protected short drivingAttribute;
	protected short distanceSensorOuterLeft;
	protected short distanceSensorInnerLeft;
	protected short distanceSensorMiddle;
	protected short distanceSensorInnerRight;
	protected short distanceSensorOuterRight;
	/**
	 * Stored as the reference passed in, so later changes to that list show through here.
	 */
	protected List<WeaselWaypoint> intermediates;

	/**
	 * Leaves every field at 0 or null until the setters fill them.
	 */
	public WeaselSegment()
	{
	}

	/**
	 * Both from and to must be non-null, since their waypoint codes are read here and copied into
	 * waypointCodeFrom and waypointCodeTo.
	 */
	public WeaselSegment(int segmentId, WeaselWaypoint from, WeaselWaypoint to, int length, short maxSpeed, short drivingAttribute, short distanceSensorOuterLeft, short distanceSensorInnerLeft, short distanceSensorMiddle, short distanceSensorInnerRight, short distanceSensorOuterRight, List<WeaselWaypoint> intermediates)
	{
		super();
		this.segmentId = segmentId;
		this.from = from;
		this.to = to;
		this.waypointCodeFrom = from.getWaypointCode();
		this.waypointCodeTo = to.getWaypointCode();
		this.length = length;
		this.maxSpeed = maxSpeed;
		this.drivingAttribute = drivingAttribute;
		this.distanceSensorOuterLeft = distanceSensorOuterLeft;
		this.distanceSensorInnerLeft = distanceSensorInnerLeft;
		this.distanceSensorMiddle = distanceSensorMiddle;
		this.distanceSensorInnerRight = distanceSensorInnerRight;
		this.distanceSensorOuterRight = distanceSensorOuterRight;
		this.intermediates = intermediates;
	}

	@Override
	public String toString()
	{
		// Includes the toString of both waypoints and of the intermediates list.
		return "WeaselSegment [segmentId=" + segmentId + ", from=" + from + ", to=" + to + ", waypointCodeFrom=" + waypointCodeFrom + ", waypointCodeTo=" + waypointCodeTo + ", length=" + length + ", maxSpeed=" + maxSpeed + ", drivingAttribute=" + drivingAttribute + ", distanceSensorOuterLeft=" + distanceSensorOuterLeft + ", distanceSensorInnerLeft=" + distanceSensorInnerLeft + ", distanceSensorMiddle=" + distanceSensorMiddle + ", distanceSensorInnerRight=" + distanceSensorInnerRight + ", distanceSensorOuterRight=" + distanceSensorOuterRight + ", intermediates=" + intermediates + "]";
	}

	public int getSegmentId()
	{
		return segmentId;
	}

	public void setSegmentId(int segmentId)
	{
		this.segmentId = segmentId;
	}

	public WeaselWaypoint getFrom()
	{
		return from;
	}

	/**
	 * Does not change waypointCodeFrom; call setWaypointCodeFrom as well to keep the two in step.
	 */
	public void setFrom(WeaselWaypoint from)
	{
		this.from = from;
	}

	public WeaselWaypoint getTo()
	{
		return to;
	}

	/**
	 * Does not change waypointCodeTo; call setWaypointCodeTo as well to keep the two in step.
	 */
	public void setTo(WeaselWaypoint to)
	{
		this.to = to;
	}

	public int getWaypointCodeFrom()
	{
		return waypointCodeFrom;
	}

	public void setWaypointCodeFrom(int waypointCodeFrom)
	{
		this.waypointCodeFrom = waypointCodeFrom;
	}

	public int getWaypointCodeTo()
	{
		return waypointCodeTo;
	}

	public void setWaypointCodeTo(int waypointCodeTo)
	{
		this.waypointCodeTo = waypointCodeTo;
	}

	public int getLength()
	{
		return length;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	public short getMaxSpeed()
	{
		return maxSpeed;
	}

	public void setMaxSpeed(short maxSpeed)
	{
		this.maxSpeed = maxSpeed;
	}

	public short getDrivingAttribute()
	{
		return drivingAttribute;
	}

	public void setDrivingAttribute(short drivingAttribute)
	{
		this.drivingAttribute = drivingAttribute;
	}

	public short getDistanceSensorOuterLeft()
	{
		return distanceSensorOuterLeft;
	}

	public void setDistanceSensorOuterLeft(short distanceSensorOuterLeft)
	{
		this.distanceSensorOuterLeft = distanceSensorOuterLeft;
	}

	public short getDistanceSensorInnerLeft()
	{
		return distanceSensorInnerLeft;
	}

	public void setDistanceSensorInnerLeft(short distanceSensorInnerLeft)
	{
		this.distanceSensorInnerLeft = distanceSensorInnerLeft;
	}

	public short getDistanceSensorMiddle()
	{
		return distanceSensorMiddle;
	}

	public void setDistanceSensorMiddle(short distanceSensorMiddle)
	{
		this.distanceSensorMiddle = distanceSensorMiddle;
	}

	public short getDistanceSensorInnerRight()
	{
		return distanceSensorInnerRight;
	}

	public void setDistanceSensorInnerRight(short distanceSensorInnerRight)
	{
		this.distanceSensorInnerRight = distanceSensorInnerRight;
	}

	public short getDistanceSensorOuterRight()
	{
		return distanceSensorOuterRight;
	}

	public void setDistanceSensorOuterRight(short distanceSensorOuterRight)
	{
		this.distanceSensorOuterRight = distanceSensorOuterRight;
	}

	public List<WeaselWaypoint> getIntermediates()
	{
		return intermediates;
	}

	/**
	 * Replaces the stored reference; the list passed in is kept as given.
	 */
	public void setIntermediates(List<WeaselWaypoint> intermediates)
	{
		this.intermediates = intermediates;
	}
}
