package com.dalmelix.simulation.entities;

/**
 * Interface to implement for an entity that is able of triggering sending
 * delete NGKP or PCX telegrams.
 */
public interface IDeleteTelegramSender {

	/**
	 * Switches the sending of delete telegrams for this entity on or off.
	 */
	public void setDeleteNotification(boolean deleteNotification);

}
