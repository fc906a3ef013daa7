/*
 * Declares a deprecated serializable class with no fields beyond its serial version.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

@Deprecated
public class VirtualSequenceStrategy implements Serializable
{

	private static final long serialVersionUID = 1L;

}
