package com.dalmelix.simulation.entities.rest;

/**
 * The item delete request.
 */

public class ItemDeleteRequestBody {
	/**
	 * The loading unit id
	 */
	private String loadingUnitID;
	/**
	 * The point id, where the item was placed
	 */
	private String storageLocationID;
	
	public ItemDeleteRequestBody() {
	}

	/**
	 * Stores both ids as given; either may be null, since nothing here checks them.
	 */
	public ItemDeleteRequestBody(String loadingUnitID, String storageLocationID) {
		this.loadingUnitID = loadingUnitID;
		this.storageLocationID = storageLocationID;
	}

	public String getLoadingUnitID() {
		return loadingUnitID;
	}

	public String getStorageLocationID() {
		return storageLocationID;
	}
}
