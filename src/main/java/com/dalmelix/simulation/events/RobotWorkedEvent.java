/*
 * Hands a RobotWork item to a Robot's executeSynchWork at a scheduled simulation time. Like the
 * timer event, it pairs one robot with one unit of work.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.Robot;
import com.dalmelix.simulation.entities.RobotWork;

public class RobotWorkedEvent extends Event {
	
	private static final long serialVersionUID = 1L;

	protected Robot robot;
	
	protected RobotWork work;
	
	/**
	 * Leaves robot and work null until the setters run.
	 */
	public RobotWorkedEvent() {
		
	}
	
	public RobotWorkedEvent(long time, Robot robot, RobotWork work) {
		super(time);
		
		this.robot = robot;
		this.work = work;
	}

	@Override
	public void onEvent() {
		robot.executeSynchWork(work);
	}
	
	public Robot getRobot() {
		return robot;
	}

	public void setRobot(Robot robot) {
		this.robot = robot;
	}

	public RobotWork getWork() {
		return work;
	}

	public void setWork(RobotWork work) {
		this.work = work;
	}

	/**
	 * Lists robot and work after the inherited time, order and created values.
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", robot="+robot+", work="+work+"]";
	}
	
}
