/*
 * Base type for error sources, each identified by a string id.
 */
package com.dalmelix.simulation.entities.translog.errorgeneration;

public interface ErrorGenerator {

	String getId();

}
