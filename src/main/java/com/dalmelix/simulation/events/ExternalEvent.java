/*
 * Runs an arbitrary Runnable as a simulation event at a given time, and reports itself as not
 * runtime-serializable.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;

/**
 * An event which executes a runnable
 */
public class ExternalEvent extends Event {

	/**
	 *	Automatically generated serial version ID
	 */
	private static final long serialVersionUID = 1L;
	
	protected Runnable handler;
	
	public ExternalEvent() { }
	
	public ExternalEvent(long time, Runnable handler) {
		super(time);
		this.handler = handler;
	}

	@Override
	public void onEvent() {
		handler.run();
	}
	
	/**
	 * The wrapped Runnable can be any code and need not be serializable, so this event always
	 * reports false.
	 */
	@Override
	public boolean isRuntimeSerializable() {
		return false;
	}

	public Runnable getHandler() {
		return handler;
	}

	public void setHandler(Runnable handler) {
		this.handler = handler;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", handler="+handler+"]";
	}
}
