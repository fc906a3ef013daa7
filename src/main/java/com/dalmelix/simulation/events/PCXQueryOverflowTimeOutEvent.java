/*
 * Delivers a bin to a PCXBinScanner's onQueryOverflowTimeOut at a scheduled simulation time.
 * Scanner and bin come from the constructor or the setters and are read only when the event fires.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.PCXBinScanner;
import com.dalmelix.simulation.items.Bin;

public class PCXQueryOverflowTimeOutEvent extends Event {
	
	private static final long serialVersionUID = 1L;

	private Bin bin;
	
	private PCXBinScanner scanner;
	
	public PCXQueryOverflowTimeOutEvent() {
		
	}
	
	public PCXQueryOverflowTimeOutEvent(long time, PCXBinScanner scanner, Bin bin) {
		super(time);
		
		this.scanner = scanner;
		this.bin = bin;
		
	}
	
	/**
	 * Passes its own scheduled time along with the bin, so the scanner receives the due time
	 * directly.
	 */
	@Override
	public void onEvent() {
		scanner.onQueryOverflowTimeOut(time, bin);
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", scanner="+scanner+", bin= "+bin+"]";
	}

	public Bin getBin() {
		return bin;
	}

	public void setBin(Bin bin) {
		this.bin = bin;
	}

	public PCXBinScanner getScanner() {
		return scanner;
	}

	public void setScanner(PCXBinScanner scanner) {
		this.scanner = scanner;
	}

	
}
