package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.items.Pallet;

/**
 * Interface for an entity that is using pallet wrappers.
 */
public interface IPalletWrapper {

	/**
	 * Called with the pallet once it has been wrapped.
	 */
	public void onWrapped(Pallet pallet);

}
