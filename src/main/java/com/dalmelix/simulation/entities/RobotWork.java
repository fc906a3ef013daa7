/*
 * Holds one named piece of robot work: the robot it belongs to, a delay, whether it runs
 * synchronously, and the Runnable to execute, plus start, stop and total times in nanoseconds that
 * are only stored here and must be filled in by callers through the setters.
 */
package com.dalmelix.simulation.entities;

public class RobotWork {

	protected Robot robot;
	protected String name;
	protected long delay;
	protected boolean synch;
	protected Runnable runnable;

	protected long startnano;
	protected long stopnano;
	protected long totalnano;
	
	public RobotWork() {
		super();
	}
	
	public RobotWork(Robot robot, String name, long delay, boolean synch, Runnable runnable) {
		super();
		this.robot = robot;
		this.name = name;
		this.delay = delay;
		this.synch = synch;
		this.runnable = runnable;
	}

	/**
	 * Converts the stored nanosecond total with integer division, so fractions are dropped:
	 * 2,500,000 ns gives 2 ms, and anything under 1,000,000 ns gives 0.
	 */
	public long getTotalmillis() {
		return (getTotalnano() / 1000000);
	}
	
	/**
	 * Returns a label for the synch flag, for display.
	 */
	public String getType() {
		if (synch) return "SYNCH";
		return "ASYNCH";
	}
	
	public Robot getRobot() {
		return robot;
	}

	public void setRobot(Robot robot) {
		this.robot = robot;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getDelay() {
		return delay;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public boolean isSynch() {
		return synch;
	}

	public void setSynch(boolean synch) {
		this.synch = synch;
	}

	public Runnable getRunnable() {
		return runnable;
	}

	public void setRunnable(Runnable runnable) {
		this.runnable = runnable;
	}

	public long getStartnano() {
		return startnano;
	}

	public void setStartnano(long startnano) {
		this.startnano = startnano;
	}

	public long getStopnano() {
		return stopnano;
	}

	public void setStopnano(long stopnano) {
		this.stopnano = stopnano;
	}

	public long getTotalnano() {
		return totalnano;
	}

	public void setTotalnano(long totalnano) {
		this.totalnano = totalnano;
	}

	@Override
	public String toString() {
		// Leaves out the Runnable and the three timing fields.
		return "RobotWork [robot=" + robot + ", name=" + name + ", delay=" + delay + ", synch=" + synch + "]";
	}

}
