/*
 * Contract for an identified location that, for a system, unit and position triple, returns the
 * item there and its x, y and z coordinates, plus default coordinates.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;

public interface IVirtualLocation {

	public String getId();

	public Item getItemAtLocation(int system, int unit, int position);

	public double getLocationPosx(int system, int unit, int position);

	public double getLocationPosy(int system, int unit, int position);

	public double getLocationPosz(int system, int unit, int position);

	public int getDefaultLocationX();

	public int getDefaultLocationY();

	public int getDefaultLocationZ();

}
