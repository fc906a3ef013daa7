package com.dalmelix.simulation.entities;

/**
 * Interface for all entities that act as srm transferpoint for connections with
 * SRM. Transferpoints are used to get or put items from/into the rack of the
 * parent SRM.
 */
public interface ISRMTranferpoint {

}
