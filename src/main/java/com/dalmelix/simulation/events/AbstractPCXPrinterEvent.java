/*
 * Base for scheduled events that target an AbstractPCXPrinter; it holds the printer and supplies
 * toString, while subclasses supply onEvent.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.AbstractPCXPrinter;

public abstract class AbstractPCXPrinterEvent extends Event {

	/**
	 * Automatically generated serial version ID
	 */
	private static final long serialVersionUID = 1L;

	protected final AbstractPCXPrinter printer;
	
	/**
	 * The printer field is final, so this constructor must assign it, and it leaves the printer
	 * null.
	 */
	public AbstractPCXPrinterEvent(){
		printer = null;
	}
	
	public AbstractPCXPrinterEvent(long time, AbstractPCXPrinter printer) {
		super(time);
		this.printer = printer;
	}
	
	public AbstractPCXPrinter getPrinter() {
		return printer;
	}
	
	
	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", ddo="+printer+"]";
	}

}
