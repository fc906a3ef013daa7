/*
 * Maps each A-Frame channel status constant to the lowercase text returned by getError. That
 * string, not the constant name, is what callers see; for example, TIME_ERROR yields "time error"
 * with a space, and EMPTY_QUESTION yields "empty?".
 */
package com.dalmelix.simulation.entities;

public enum PCXAFrameChannelErrorMessages {
	OK("ok"),
	INACTIVE("inactive"),
	UNKNOWN("unknown"),
	EMPTY("empty"),
	EMPTY_QUESTION("empty?"),
	STUCK("stuck"),
	PROGRESS("progress"),
	FLASHING("flashing"),
	OVERLOAD("overload"),
	MAINTENANCE("maintenance"),
	COUNTING("counting"),
	VALVE("valve"),
	DIFFERENCE("difference"),
	INDEX("index"),
	RESET("reset"),
	MUCH("much"),
	DOWNLOAD("download"),
	ABORTED("aborted"),
	LATE2("late2"),
	UNKNOWN2("unkown2"),
	POSITION("position"),
	SENSOR("sensor"),
	DISCONNECTED("disconnected"),
	OFF("off"),
	TIME_ERROR("time error"),
	DISABLED("disabled"),
	INVALID("invalid"),
	LATE("late"),
	CAN("can"),
	NACK("nack"),
	ADJUST("adjust"),
	UNUSED("unused"),
	LOCKED("locked"),
	ACTIVE("active");
	
	/**
	 * Set only by the constructor, with no setter, so each constant's text is fixed.
	 */
	private String error;
	
	PCXAFrameChannelErrorMessages(final String error) {
		this.error = error;
	}
	
	public String getError() {
		return error;
	}

}
