package com.dalmelix.simulation.entities;

/**
 * Interface for entities to use if the PCX connection is possible.
 */
public interface IConnectorPCXPartner {

}
