/*
 * Core event that calls check() on its assertions object when the core schedules it. The helper
 * creates it with the no-argument constructor and then sets the assertions and time before adding
 * it to the core.
 */
package com.dalmelix.simulation.testhelper;

import com.dalmelix.simulation.core.Event;

public class EntityTestHelperAssertionsEvent extends Event {
	private static final long serialVersionUID = 1L;

	protected EntityTestHelperAssertions assertions;

	public EntityTestHelperAssertionsEvent() {
	}

	public EntityTestHelperAssertionsEvent(EntityTestHelperAssertions assertions) {
		this.assertions = assertions;
	}

	@Override
	public void onEvent() {
		// The assertions must be set before the event runs, otherwise this line throws
		// NullPointerException.
		assertions.check();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName()
				+ " [time=" + time
				+ ", order=" + order
				+ ", created=" + created
				+ ", assertions=" + assertions + "]";
	}

	public EntityTestHelperAssertions getAssertions() {
		return assertions;
	}

	public void setAssertions(EntityTestHelperAssertions assertions) {
		this.assertions = assertions;
	}
}
