/*
 * Event built on AbstractPCXPrinterEvent that, when processed, passes its PCXBinInsertOrder to the
 * printer's onExecutedOrder.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.entities.AbstractPCXPrinter;
import com.dalmelix.simulation.entities.PCXBinInsertOrder;

public class PCXExecutingOrderEvent extends AbstractPCXPrinterEvent {

	private static final long serialVersionUID = 1L;

	// constructor for deserialization
	protected PCXExecutingOrderEvent() {
		// A final field must be assigned in every constructor, so the deserialization constructor
		// sets it to null explicitly.
		pcxBinInsertOrder = null;
	}
	
	public PCXExecutingOrderEvent(long time, AbstractPCXPrinter printer, PCXBinInsertOrder pcxBinInsertOrder) {
		// The parent constructor stores the time and the printer; this class keeps only the order.
		super(time, printer);
		this.pcxBinInsertOrder = pcxBinInsertOrder;
	}
	
	public PCXBinInsertOrder getPCXPrintOrder() {
		return pcxBinInsertOrder;
	}

	private final PCXBinInsertOrder pcxBinInsertOrder;
	 
	@Override
	public void onEvent() {
		// With a null printer, processing does nothing instead of throwing.
		if(printer != null) {
			printer.onExecutedOrder(pcxBinInsertOrder);
		}

	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [time=" + time 
				+ ", order=" + order 
				+ ", created=" + created + ", printer=" + printer + ", pcxOrder="
				+ pcxBinInsertOrder + "]";
	}
}
