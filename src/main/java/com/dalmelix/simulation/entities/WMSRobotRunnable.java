/*
 * Carries the time stamped by the robot's synchronous poll onto a pooled thread and passes it to
 * the robot's asynchronous poll when run.
 */
package com.dalmelix.simulation.entities;

public class WMSRobotRunnable implements Runnable {

	private long time;
	private WMSRobot robot;
	
	public WMSRobotRunnable(WMSRobot robot) {
		this.robot = robot;
	}
	
	@Override
	public void run() {
		robot.onAsynchPollBusinessLogic(time);
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public WMSRobot getRobot() {
		return robot;
	}

	public void setRobot(WMSRobot robot) {
		this.robot = robot;
	}
}
