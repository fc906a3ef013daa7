/*
 * Carries a picked bin and its PCXBinPickOrder to a PCXBinConveyor at a scheduled simulation time.
 * When the event fires, onEvent hands both to the conveyor's onPicked. The three references are
 * set either together by the full constructor or one by one through the setters, and the event
 * holds no logic of its own.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.PCXBinConveyor;
import com.dalmelix.simulation.entities.PCXBinPickOrder;
import com.dalmelix.simulation.items.Bin;

public class PCXPickedEvent extends Event {
	
	private static final long serialVersionUID = 1L;

	protected PCXBinPickOrder pickOrder;
	
	protected Bin bin;
	
	protected PCXBinConveyor conveyor;
	
	/**
	 * Leaves every reference null, so all three setters must run before the event fires.
	 */
	public PCXPickedEvent() {
		
	}
	
	public PCXPickedEvent(long time, PCXBinConveyor conveyor, Bin bin, PCXBinPickOrder pickOrder) {
		super(time);
		
		this.conveyor = conveyor;
		this.bin = bin;
		this.pickOrder = pickOrder;
	}
	
	@Override
	public void onEvent() {
		conveyor.onPicked(bin, pickOrder);
	}

	public PCXBinPickOrder getPickOrder() {
		return pickOrder;
	}

	public void setPickOrder(PCXBinPickOrder pickOrder) {
		this.pickOrder = pickOrder;
	}
	
	public Bin getBin() {
		return bin;
	}

	public void setBin(Bin bin) {
		this.bin = bin;
	}

	public PCXBinConveyor getConveyor() {
		return conveyor;
	}

	public void setConveyor(PCXBinConveyor conveyor) {
		this.conveyor = conveyor;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", conveyor="+conveyor+", bin="+bin+", pickOrder="+pickOrder+"]";
	}

	
}
