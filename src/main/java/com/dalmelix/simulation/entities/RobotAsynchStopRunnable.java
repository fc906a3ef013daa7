package com.dalmelix.simulation.entities;

/**
 * executes the robot's stop rules in a thread
 */
public class RobotAsynchStopRunnable implements Runnable {

	private final Robot robot;
	
	public RobotAsynchStopRunnable(Robot robot) {
		this.robot = robot;
	}

	@Override
	public void run() {
		// Exceptions are logged so they do not end the thread silently.
		try {
			robot.onAsynchRobotStop();
			
		} catch (Exception e) {
			robot.logError(e.toString(), e);
		}
	}

}
