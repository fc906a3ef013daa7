/*
 * Single callback signalling that positioning has finished.
 */
package com.dalmelix.simulation.entities;

public interface ISRMPositioner {

	public void onPositioningFinished();

}
