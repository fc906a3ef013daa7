/*
 * Event that reports a printed label order by handing the PCXBinLabelOrder to the PCXBinLabeler's
 * onPrinted when processed.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.PCXBinLabelOrder;
import com.dalmelix.simulation.entities.PCXBinLabeler;

public class PCXLabeledEvent extends Event {

	private static final long serialVersionUID = 1L;

	protected PCXBinLabeler labeler;
	
	protected PCXBinLabelOrder labelOrder;
	
	/**
	 * Leaves labeler and labelOrder null; both setters must run before processing, since onEvent
	 * calls the labeler directly.
	 */
	public PCXLabeledEvent() {
		
	}
	
	public PCXLabeledEvent(long time, PCXBinLabeler labeler, PCXBinLabelOrder labelOrder) {
		super(time);
		this.labeler = labeler;
		this.labelOrder = labelOrder;
	}

	@Override
	public void onEvent() {
		// Whatever label order is stored when the event runs, including one replaced through
		// setLabelOrder, is what the labeler receives.
		labeler.onPrinted(labelOrder);
	}

	public PCXBinLabeler getLabeler() {
		return labeler;
	}

	public void setLabeler(PCXBinLabeler labeler) {
		this.labeler = labeler;
	}

	public PCXBinLabelOrder getLabelOrder() {
		return labelOrder;
	}

	public void setLabelOrder(PCXBinLabelOrder labelOrder) {
		this.labelOrder = labelOrder;
	}

	@Override
	public String toString() {
		// The label order is left out of the string form.
		return getClass().getSimpleName() + " [time=" + time 
				+ ", order=" + order 
				+ ", created=" + created + ", labeler=" + labeler + "]";
	}

}
