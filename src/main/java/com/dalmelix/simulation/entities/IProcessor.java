/*
 * Single callback signalling that processing has finished.
 */
package com.dalmelix.simulation.entities;

public interface IProcessor {

	public void onProcessed();

}
