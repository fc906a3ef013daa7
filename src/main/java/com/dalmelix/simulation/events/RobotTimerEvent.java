/*
 * Runs a RobotTimerRule on a Robot at a scheduled simulation time through the robot's
 * executeSynchTimer. The robot and the rule travel together in one event.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.Robot;
import com.dalmelix.simulation.entities.RobotTimerRule;

public class RobotTimerEvent extends Event {
	
	private static final long serialVersionUID = 1L;

	protected Robot robot;
	
	protected RobotTimerRule timer;
	
	/**
	 * Leaves robot and timer null until the setters run.
	 */
	public RobotTimerEvent() {
		
	}
	
	public RobotTimerEvent(long time, Robot robot, RobotTimerRule timer) {
		super(time);
		
		this.robot = robot;
		this.timer = timer;
	}

	/**
	 * The rule is not run here; the robot receives it and performs it.
	 */
	@Override
	public void onEvent() {
		robot.executeSynchTimer(timer);
	}
	
	public Robot getRobot() {
		return robot;
	}

	public void setRobot(Robot robot) {
		this.robot = robot;
	}

	public RobotTimerRule getTimer() {
		return timer;
	}

	public void setTimer(RobotTimerRule timer) {
		this.timer = timer;
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", robot="+robot+", timer="+timer+"]";
	}
	
}
