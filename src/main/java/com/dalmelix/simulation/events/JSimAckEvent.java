/*
 * Acknowledgement-timeout event that goes either to a JSimController or straight to a
 * JSimConveyor, depending on which constructor built it.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.obtedor.simulation.jsim.entities.JSimController;
import com.obtedor.simulation.jsim.entities.JSimConveyor;
import com.obtedor.simulation.telegrams.jsim.content.Box;

public class JSimAckEvent extends Event {
	
	private static final long serialVersionUID = 1L;
	
	private JSimController mController = null;
	private JSimConveyor mConveyor = null;
	private Box mBox = null;
	
	/**
	 * Conveyor-only form: with no controller, onEvent falls through to the conveyor's own
	 * onAckTimeout.
	 */
	public JSimAckEvent(JSimConveyor conveyor)
	{
		super();
		mConveyor = conveyor;
		mController = null;
		mBox = null;
	}
	
	public JSimAckEvent(Box box, JSimConveyor conveyor, JSimController cont)
	{
		super();
		mBox = box;
		mConveyor = conveyor;
		mController = cont;
	}
	
	@Override
	public void onEvent() {
		// The controller wins when set and gets the box and conveyor, so the conveyor's
		// onAckTimeout is not also called; with neither set, nothing happens.
		if(mController != null)
			mController.onAckTimeout(mBox,mConveyor);
		else if(mConveyor != null)
			mConveyor.onAckTimeout();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [time=" + time 
				+ ", order=" + order 
				+ ", created=" + created + ", entity=" + mController + "]";
	}

}
