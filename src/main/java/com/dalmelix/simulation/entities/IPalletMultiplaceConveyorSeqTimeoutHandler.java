package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;

/**
 * Interface to implement for an entity that is using reorder conveyors to
 * handle movement completions. Entity will be used to sort pallets and won't
 * accept pallets in wrong order. This entity will need the given sequence index
 * for the !given! value where the current sequence should be synchronized, so
 * this entity can handle the remaining wrong sequenced pallets.
 */
public interface IPalletMultiplaceConveyorSeqTimeoutHandler {

	/**
	 * Receives the pallet whose sequencing timed out, so that the remaining wrongly sequenced
	 * pallets can be handled.
	 */
	public void onSequencingTimeoutExceeded(Item palItem);

}
