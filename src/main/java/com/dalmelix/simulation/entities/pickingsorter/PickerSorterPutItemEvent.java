/*
 * Scheduled event that places one item onto a sorter tray when it fires; the no-argument
 * constructor leaves tray and item null until the setters fill them.
 */
package com.dalmelix.simulation.entities.pickingsorter;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.core.Item;

public class PickerSorterPutItemEvent extends Event {
	private static final long serialVersionUID = 1L;

	private PickingSorterTray carrier;
	private Item item;
	
	public PickerSorterPutItemEvent() {
		super();
	}
	
	public PickerSorterPutItemEvent(PickingSorterTray carrier,Item item) {
		super();
		this.carrier = carrier;
		this.item = item;
	}
	
	public void onEvent() {
		carrier.addItem(null, item);
	}

	public PickingSorterTray getCarrier() {
		return carrier;
	}

	public void setCarrier(PickingSorterTray carrier) {
		this.carrier = carrier;
	}

	public Item getItem() {
		return item;
	}

	public void seItem(Item _item) {
		this.item = _item;
	}
}
