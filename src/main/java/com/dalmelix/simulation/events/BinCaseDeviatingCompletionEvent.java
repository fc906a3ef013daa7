/*
 * When run, tells a BinCaseConveyor that a bin's deviation has completed by passing the stored bin
 * to its onDeviatingCompletion. The conveyor and the bin come from the constructor or from the
 * setters.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.BinCaseConveyor;
import com.dalmelix.simulation.items.Bin;

public class BinCaseDeviatingCompletionEvent extends Event {
	private static final long serialVersionUID = 1L;

	protected BinCaseConveyor conveyor;
	
	protected Bin bin;

	public BinCaseDeviatingCompletionEvent() {}
	
	public BinCaseDeviatingCompletionEvent(long time, BinCaseConveyor conveyor, Bin bin) {
		super(time);
		this.conveyor = conveyor;
		this.bin = bin;
	}

	public BinCaseConveyor getConveyor() {
		return conveyor;
	}

	public void setConveyor(BinCaseConveyor conveyor) {
		this.conveyor = conveyor;
	}

	public Bin getBin() {
		return bin;
	}

	public void setBin(Bin bin) {
		this.bin = bin;
	}
	
	/**
	 * If no conveyor was set, as after the no-argument constructor alone, this throws a
	 * NullPointerException; a null bin is passed on unchecked.
	 */
	@Override
	public void onEvent() {
		conveyor.onDeviatingCompletion(bin);
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", conveyor="+conveyor+", bin="+bin+"]";
	}

}
