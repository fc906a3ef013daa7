package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;

/**
 * Declares no fields and no onEvent override; all behaviour comes from Event.
 */
@Deprecated
public class BinFromFileCreatorReadEvent extends Event {

	/**
	 *	Automatically generated serial version ID
	 */
	private static final long serialVersionUID = 1L;
	
}
