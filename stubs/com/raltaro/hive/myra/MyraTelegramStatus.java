// Stand-in for the outside library com.raltaro.hive.myra (not served by any registry): the fleet-controller
// link of MotumAGV, only the members it calls. JSON telegrams, one per line, over a MINA TCP client.
package com.raltaro.hive.myra;

import java.util.ArrayList;
import java.util.List;

/** The state an AGV reports to the fleet controller. */
public class MyraTelegramStatus extends MyraTelegram {
	/** An issue the AGV reports: its code, when it arose, a text and whether it blocks. */
	public static class Issue {
		public int code;
		public long timestamp;
		public String text;
		public boolean blocking;
	}

	public String mode;
	public int lastWaypoint;
	public double travelled;
	public double posx;
	public double posy;
	public double heading;
	public int battery;
	public boolean moving;
	public boolean loaded;
	public boolean picking;
	public boolean dropping;
	public double forkHeight;
	public String chargingState;
	public String commandState;
	public List<Issue> issues = new ArrayList<>();

	public void addIssue(int code, long timestamp, String text, boolean blocking) {
		Issue issue = new Issue();
		issue.code = code;
		issue.timestamp = timestamp;
		issue.text = text;
		issue.blocking = blocking;
		issues.add(issue);
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setLastWaypoint(int lastWaypoint) {
		this.lastWaypoint = lastWaypoint;
	}

	public void setTravelled(double travelled) {
		this.travelled = travelled;
	}

	public void setPosx(double posx) {
		this.posx = posx;
	}

	public void setPosy(double posy) {
		this.posy = posy;
	}

	public void setHeading(double heading) {
		this.heading = heading;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public void setMoving(boolean moving) {
		this.moving = moving;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public void setPicking(boolean picking) {
		this.picking = picking;
	}

	public void setDropping(boolean dropping) {
		this.dropping = dropping;
	}

	public void setForkHeight(double forkHeight) {
		this.forkHeight = forkHeight;
	}

	public void setChargingState(String chargingState) {
		this.chargingState = chargingState;
	}

	public void setCommandState(String commandState) {
		this.commandState = commandState;
	}
}
