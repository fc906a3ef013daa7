package com.dalmelix.simulation.entities;

/**
 * Interface to implement for an entity that is able of creating items by a
 * telegram.
 */
public interface ICreatorFromTelegram extends ICreator {

	/**
	 * Because this extends ICreator, implementers also provide getId and interrupt handling.
	 */
	public void onFromTelegramCreate();

}
