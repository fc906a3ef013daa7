package com.dalmelix.simulation.entities;

/**
 * Interface for entities to use if the PBLText connection is possible.
 */
public interface IConnectorPblTextPartner {

}
