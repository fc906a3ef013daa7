/*
 * Base for a group of checks that the helper runs as a core event at getTime(). The no-argument
 * constructor uses Long.MAX_VALUE, which the helper clamps to its timeout.
 */
package com.dalmelix.simulation.testhelper;

public abstract class EntityTestHelperAssertions {
	private long time;
	private String name;

	public EntityTestHelperAssertions() {
		this.time = Long.MAX_VALUE;
	}

	public EntityTestHelperAssertions(long time) {
		this.time = time;
	}

	public EntityTestHelperAssertions(long time, String name) {
		this.time = time;
		this.name = name;
	}

	public abstract void check();

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public String toString() {
		// Without a name, falls back to Object.toString().
		if (name != null) {
			return name + " at " + time;
		} else {
			return super.toString();
		}
	}
}
