/*
 * Declares an empty class with no fields or methods.
 */
package com.dalmelix.simulation.builders.flexiShuttle.matrix;

public class Dummy {
}
