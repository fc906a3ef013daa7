/*
 * At its scheduled time, hands the stored bin to an IDeviatingCompletionHandler through
 * onDeviatingCompletion. The handler and the bin come from the constructor or from the setters, so
 * any handler type can receive the completion.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.IDeviatingCompletionHandler;
import com.dalmelix.simulation.items.Bin;

public class BinDeviatingCompletionEvent extends Event {
	private static final long serialVersionUID = 1L;

	protected IDeviatingCompletionHandler handler;
	
	protected Bin bin;

	public BinDeviatingCompletionEvent() {}
	
	public BinDeviatingCompletionEvent(long time, IDeviatingCompletionHandler handler, Bin bin) {
		super(time);
		this.handler = handler;
		this.bin = bin;
	}

	public IDeviatingCompletionHandler getHandler() {
		return handler;
	}

	public void setHandler(IDeviatingCompletionHandler handler) {
		this.handler = handler;
	}

	public Bin getBin() {
		return bin;
	}

	public void setBin(Bin bin) {
		this.bin = bin;
	}
	
	/**
	 * The handler must be set before the engine runs this event, or the call throws a
	 * NullPointerException; the bin is forwarded as stored, even when it is null.
	 */
	@Override
	public void onEvent() {
		handler.onDeviatingCompletion(bin);
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", handler="+handler+", bin="+bin+"]";
	}

}
