/*
 * Package-private base for trigger events that carry a source entity plus an input item and an
 * output item; both constructors mark the event hidden, and subclasses supply onEvent.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.core.Item;

/**
 * 	Abstract base class for all trigger events.
 */
abstract class AbstractTriggerEvent extends Event {

	/**
	 *	Automatically generated serial version ID
	 */
	private static final long serialVersionUID = 1L;
	
	protected Entity from;
	protected Item input;
	protected Item output;
	
	/**
	 * Also sets hide, so an event built empty and filled through the setters is hidden just like
	 * one built with values.
	 */
	public AbstractTriggerEvent() {
		this.hide = true;
	}

	public AbstractTriggerEvent(long time, Entity from, Item input, Item output) {
		super(time);
		this.from = from;
		this.hide = true;
		this.input = input;
		this.output = output;
	}

	public Entity getFrom() {
		return from;
	}

	public void setFrom(Entity from) {
		this.from = from;
	}

	public Item getInput() {
		return input;
	}

	public void setInput(Item input) {
		this.input = input;
	}

	public Item getOutput() {
		return output;
	}

	public void setOutput(Item output) {
		this.output = output;
	}
}
