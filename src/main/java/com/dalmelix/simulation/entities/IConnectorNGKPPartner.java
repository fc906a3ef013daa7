package com.dalmelix.simulation.entities;

import java.util.List;

/**
 * Interface for entities to use if the NGKP connection is possible.
 */
public interface IConnectorNGKPPartner {

	public int getSenderId();

	public int getReceiverId();

	/**
	 * Every partner reports "NGKP2" unless it overrides this.
	 */
	public default String getNGKPConnectionType() {

		return ConnectorNGKPConnection.TYPE_NGKP2;

	}

	public List<ConnectorNGKPConnection> getNGKPConnections();

	/**
	 * Should be overriden by those entities that shall have so called MFS handling,
	 * NGKP telegrams being handled specifically for this entity.
	 * 
	 * @return The name of the MFS service
	 */
	public default String getMfsServiceName() {

		// null means this entity has no MFS service name.
		return null;

	}

}
