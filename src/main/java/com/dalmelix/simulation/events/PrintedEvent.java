/*
 * Calls a PalletPrinter's onPrinted with a stored pallet at a scheduled simulation time. Printer
 * and pallet come from the constructor or the setters.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.PalletPrinter;
import com.dalmelix.simulation.items.Pallet;

public class PrintedEvent extends Event {
	
	private static final long serialVersionUID = 1L;

	protected PalletPrinter printer;
	
	protected Pallet pallet;
	
	/**
	 * Leaves printer and pallet null until the setters run; firing earlier throws a
	 * NullPointerException.
	 */
	public PrintedEvent() {
		
	}
	
	public PrintedEvent(long time, PalletPrinter printer, Pallet pallet) {
		super(time);
		
		this.printer = printer;
		this.pallet = pallet;
	}
	
	public PalletPrinter getPrinter() {
		return printer;
	}

	public void setPrinter(PalletPrinter printer) {
		this.printer = printer;
	}

	public Pallet getPallet() {
		return pallet;
	}

	public void setPallet(Pallet pallet) {
		this.pallet = pallet;
	}

	/**
	 * Delegates entirely to the printer; the event keeps no result.
	 */
	@Override
	public void onEvent() {
		printer.onPrinted(pallet);
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", printer="+printer+", pallet="+pallet+"]";
	}
}
