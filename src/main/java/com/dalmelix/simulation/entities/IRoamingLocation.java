package com.dalmelix.simulation.entities;

import java.util.Set;

/**
 * Interface to use an entity like a storage location entity in a rack.
 * 
 */
public interface IRoamingLocation {

	public boolean readyForRoaming();

	public boolean isRoamingLocation();

	/**
	 * Takes an error code, like the rack location lookups. Z is checked on its own by
	 * containsRoamingLocationWithZ.
	 */
	public boolean containsRoamingLocation(int toX, int toY, AbstractErrorCode errorCode);

	public boolean containsRoamingLocationWithZ(int toZ);

	public Set<String> getDefaultRoamingLocations();

	public double getRoamingLocationPosx(int toFromX);

	public double getRoamingLocationPosy(int toFromY);

	public int getConnectingAisle();

}
