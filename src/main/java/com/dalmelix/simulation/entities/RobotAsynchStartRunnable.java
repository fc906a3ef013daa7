package com.dalmelix.simulation.entities;

/**
 * executes the robot's start rules in a thread
 */
public class RobotAsynchStartRunnable implements Runnable {

	private final Robot robot;
	
	public RobotAsynchStartRunnable(Robot robot) {
		this.robot = robot;
	}

	@Override
	public void run() {
		// Exceptions are logged so they do not end the thread silently.
		try {
			robot.onAsynchRobotStart();
			
		} catch (Exception e) {
			robot.logError(e.toString(), e);
		}
	}

}
