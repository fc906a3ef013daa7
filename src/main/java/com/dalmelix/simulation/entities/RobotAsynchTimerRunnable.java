package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Core;

public class RobotAsynchTimerRunnable implements Runnable {

	private final Robot robot;
	private final RobotTimerRule timer;
	
	public RobotAsynchTimerRunnable(Robot robot, RobotTimerRule timer) {
		this.robot = robot;
		this.timer = timer;
	}

	@Override
	public void run() {
		try {
			// Sleeps first, so the first run comes one delay after start. Paused rounds skip
			// execution but keep looping. Interruption or a negative delay ends the loop through
			// the catch.
			while (robot.isRunning()) {
				// wait until timer needs to be started
				Thread.sleep(timer.getDelay());

				// check if not paused
				if (isPaused()) {
					continue;
				}
				
				// execute timer
				robot.executeAsynchTimer(timer);
			}
		} catch (Exception e) {
			robot.logError(e.toString(), e);
		}
	}
	
	/**
	 * @return true if the simulation has started but is not running
	 */
	public boolean isPaused() {
		// now() > 0 separates a paused simulation from one that has not started yet.
		Core core = robot.getCore();
	    if (core != null && 
	    	core.now() > 0 && 
	    	!core.isRunning()) {
	    	return true;
	    }
	    
	    return false;
	}

}
