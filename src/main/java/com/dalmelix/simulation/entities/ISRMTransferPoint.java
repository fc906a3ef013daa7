package com.dalmelix.simulation.entities;

/**
 * Interface for all entities that are used as transferpoint for an SRM.
 *
 */
public interface ISRMTransferPoint extends ISRMTranferpoint {

}
