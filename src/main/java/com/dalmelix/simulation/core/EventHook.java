/*
 * Callback pair invoked around the handling of one Event.
 */
package com.dalmelix.simulation.core;

public interface EventHook {
	public void onBeforeEvent(Event e);
	public void onAfterEvent(Event e);
}
