/*
 * Tells a Robot at a scheduled simulation time that it reached a RobotWaypoint, by calling
 * onWaypointArrived with that waypoint.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.Robot;
import com.dalmelix.simulation.entities.RobotWaypoint;

public class RobotWaypointArrivedEvent extends Event {

	private static final long serialVersionUID = 1L;

	private Robot robot;

	private RobotWaypoint waypoint;

	/**
	 * Both constructors set the inherited hide flag, so every instance starts with it true however
	 * it is built.
	 */
	public RobotWaypointArrivedEvent() {
		hide = true;
	}

	public RobotWaypointArrivedEvent(long time, Robot robot,
			RobotWaypoint waypoint) {
		// hide is set after super(time), so the base constructor cannot reset it.
		super(time);
		hide = true;
		this.robot = robot;
		this.waypoint = waypoint;
	}

	@Override
	public void onEvent() {
		robot.onWaypointArrived(waypoint);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [time=" + time + ", order="
				+ order + ", created=" + created + ", robot=" + robot
				+ ", waypoint=" + waypoint + "]";
	}

	public Robot getRobot() {
		return robot;
	}

	public void setRobot(Robot robot) {
		this.robot = robot;
	}

	public RobotWaypoint getWaypoint() {
		return waypoint;
	}

	public void setWaypoint(RobotWaypoint waypoint) {
		this.waypoint = waypoint;
	}

}
