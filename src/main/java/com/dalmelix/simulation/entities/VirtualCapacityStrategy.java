/*
 * Declares an empty serializable class marked deprecated, holding only its serial version id.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

@Deprecated
public class VirtualCapacityStrategy implements Serializable {

	private static final long serialVersionUID = 1L;
}
