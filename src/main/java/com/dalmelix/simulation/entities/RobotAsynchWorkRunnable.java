/*
 * Runs one RobotWork on its own thread: it sleeps for the work's delay, then has the robot execute
 * it, and any exception is logged through the robot.
 */
package com.dalmelix.simulation.entities;

public class RobotAsynchWorkRunnable implements Runnable {

	private final Robot robot;
	private final RobotWork work;
	
	public RobotAsynchWorkRunnable(Robot robot, RobotWork work) {
		this.robot = robot;
		this.work = work;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(work.getDelay());
			
			robot.executeAsynchWork(work);
			
		} catch (Exception e) {
			robot.logError(e.toString(), e);
		}
	}

}
