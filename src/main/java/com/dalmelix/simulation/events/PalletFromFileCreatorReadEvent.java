/*
 * Declares only a serialVersionUID and adds no fields or behaviour to Event.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;

@Deprecated
public class PalletFromFileCreatorReadEvent extends Event {
	
	private static final long serialVersionUID = 1L;

}
