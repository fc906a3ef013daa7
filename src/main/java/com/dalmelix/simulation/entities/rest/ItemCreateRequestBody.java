package com.dalmelix.simulation.entities.rest;

/**
 * The item create request.
 */

public class ItemCreateRequestBody {
	/**
	 * The loading unit id
	 */
	private String loadingUnitID;
	/**
	 * The point id, where the item was placed
	 */
	private String storageLocationID;
	/**
	 * The loading aid id
	 */
	private String loadAidID;
	/**
	 * The length of the item
	 */
	private int length;
	/**
	 * The width of the item
	 */
	private int width;
	/**
	 * The height of the item
	 */
	private int height;
	/**
	 * The weight of the item
	 */
	private int weight;

	/**
	 * Leaves both ids null and the dimensions and weight at zero. The class has no setters, so
	 * fields change only through the constructors.
	 */
	public ItemCreateRequestBody() {
	}

	/**
	 * Stores the values as given. Nothing checks them, so null ids and zero or negative sizes pass
	 * through.
	 */
	public ItemCreateRequestBody(String loadingUnitId, String storageLocationId, String loadAidId, int length,
			int width, int height, int weight) {
		loadingUnitID = loadingUnitId;
		storageLocationID = storageLocationId;
		loadAidID = loadAidId;
		this.length = length;
		this.width = width;
		this.height = height;
		this.weight = weight;
	}

	public String getLoadingUnitID() {
		return loadingUnitID;
	}

	public String getStorageLocationID() {
		return storageLocationID;
	}

	public String getLoadAidID() {
		return loadAidID;
	}

	public int getLength() {
		return length;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getWeight() {
		return weight;
	}

}
