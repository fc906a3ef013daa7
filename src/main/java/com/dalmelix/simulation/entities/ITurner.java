/*
 * Callback contract with one method that receives a turn angle.
 */
package com.dalmelix.simulation.entities;

public interface ITurner {

	void onTurned(double angle);
	
}
