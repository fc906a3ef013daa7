/*
 * Fires at a scheduled simulation time by throwing a RuntimeException with the stored message,
 * which propagates out of onEvent to its caller.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;

public class RuntimeErrorEvent extends Event {
	
	private static final long serialVersionUID = 1L;

	protected String message;
	
	/**
	 * Here the exception is thrown with a null message.
	 */
	public RuntimeErrorEvent() {
		this.message = null;
	}
	
	public RuntimeErrorEvent(long time, String message) {
		super(time);
		
		this.message = message;
	}
	
	@Override
	public void onEvent() {
		throw new RuntimeException(message);
	}
	
	@Override
	public String toString() {
		// Uses a fixed class name, so subclasses would still print RuntimeErrorEvent.
		return "RuntimeErrorEvent [time="+time+", order="+order+", created="+created+", message="+message+"]";
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
}
